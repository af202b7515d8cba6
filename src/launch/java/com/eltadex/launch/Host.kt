package com.eltadex.launch

import android.os.Looper
import com.eltadex.stubs.Backend
import org.robolectric.Shadows.shadowOf

/**
 * The host's part that Robolectric does not play: the backend stand-in on this machine, the
 * settings that point the app at it, and Android's main-thread delivery of Retrofit replies.
 */
object Host {

    /** Started once, before the app's first request: RetrofitClient reads its base URLs once. */
    val backend: Backend by lazy {
        // Retrofit calls back on the main looper only when it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik")
        val backend = Backend.start()
        System.setProperty("api.url", backend.url)
        System.setProperty("upload.url", backend.url)
        System.setProperty("directions.url", backend.url + "directions/")
        backend
    }

    /** Runs the main looper until [done] holds (true) or [millis] pass (false). */
    fun idleUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }
}
