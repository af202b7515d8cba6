/*
 * Starts the app from the manifest's launcher intent and prints what the first two screens show.
 * start() touches Host.backend before any activity exists. It then builds the launcher activity
 * and moves the main looper's clock forward two seconds. Last, it builds whatever activity was
 * started in that time. show() walks each view tree depth first.
 */
package com.eltadex.launch

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android does, under Robolectric: the Application from the manifest, then the
 * manifest's launcher activity; after the splash delay it prints the screen shown next.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        Host.backend
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        show(start(launcher))
        // Runs the posts due within those two seconds of looper time; if no activity was started
        // by then, the next line throws.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        show(start(shadowOf(app).nextStartedActivity))
        println("Backend stand-in: ${Host.backend.url}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()

    private fun show(activity: Activity) {
        val texts = ArrayList<String>()
        collect(activity.window.decorView, texts)
        println("Screen: ${activity.javaClass.simpleName} ${texts.joinToString(" | ", "[", "]")}")
    }

    private fun collect(view: View, texts: ArrayList<String>) {
        // A hidden or fully clipped view is skipped with all its children, so only text on screen
        // is printed.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
