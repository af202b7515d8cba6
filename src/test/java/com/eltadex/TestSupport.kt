package com.eltadex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eltadex.launch.Host
import com.eltadex.models.app.LoginSendData
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.network.RetrofitClient
import com.eltadex.stubs.Backend
import com.eltadex.utils.PrefsManager
import java.io.File
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: runs each under Robolectric, with the host's part (the backend
 * stand-in and the settings pointing at it) in place before the app's first request.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startHost() {
        Host.backend
    }
}

val backend: Backend get() = Host.backend

private val numbers = AtomicInteger()

/** A phone number no other test has used: the backend keeps its accounts for the whole run. */
fun newPhone(): String = "98" + (10000000 + numbers.incrementAndGet())

/**
 * Takes [phone] through sign-up on the backend with the app's own API (as the screens do) and
 * stores the session as the presenters do. Returns the stored profile.
 */
fun signUp(
    phone: String = newPhone(), password: String? = "Pass1@", profile: Boolean = true,
    approved: Boolean = true, type: String? = null
): LoginDatas {
    val api = RetrofitClient.api
    api.apiRegisters(hashMapOf("phoneNo" to phone, "deviceId" to "", "type" to "0")).execute()
    var data = api.apiOtp(hashMapOf("phoneNo" to phone, "otp" to backend.lastOtp(phone)!!)).execute().body()!!.data!!
    val token = "bearer " + data.accessToken
    if (password != null) data = api.apiSetPassword(token, hashMapOf("password" to password)).execute().body()!!.data!!
    if (profile) data = api.apiProfile(token, LoginSendData().apply {
        fullName = "Test Driver"; phoneNo = phone; drivingLicence = "DL-1"; vehicleNo = "V-1"; registrationNo = "R-1"
        this.type = type
    }).execute().body()!!.data!!
    if (approved) {
        backend.approve(phone)
        data = api.apiAccessToken(token).execute().body()!!.data!!
    }
    PrefsManager.get().save("PREF_PROFILE", data)
    PrefsManager.get().save("PREF_API_TOKEN", "bearer " + data.accessToken)
    return data
}

/** Creates, starts and resumes [T] with [intent], as Android does for a started activity. */
inline fun <reified T : Activity> launch(intent: Intent = Intent()): T =
    Robolectric.buildActivity(T::class.java, intent.setClass(RuntimeEnvironment.getApplication(), T::class.java))
        .setup().get()

/** The activity the app last asked Android to start, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Waits for the app to ask Android to start an activity and returns that intent. */
fun awaitStarted(): Intent {
    var next: Intent? = null
    await { nextStarted()?.also { next = it } != null }
    return next!!
}

/** Runs the main looper until [done] holds, failing the test when it never does. */
fun await(millis: Long = 5000, done: () -> Boolean) = check(Host.idleUntil(millis, done)) { "timed out" }

/** Writes a 1x1 PNG named [name] into [dir], as a picked image. */
fun pngIn(dir: File, name: String): File = File(dir, name).apply {
    writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
}

/** Runs what is due on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The text of the snackbar shown in [activity], or null. */
fun snackText(activity: Activity): String? {
    idle()
    return find(activity.window.decorView, android.support.design.R.id.snackbar_text)?.text?.toString()
}

private fun find(view: View, id: Int): TextView? {
    if (view.id == id && view is TextView) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), id)?.let { return it }
    return null
}
