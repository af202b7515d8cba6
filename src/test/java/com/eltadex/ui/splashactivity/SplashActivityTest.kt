/*
 * Checks where the splash screen routes after its two-second delay, given the stored state. A
 * fresh install goes to the tutorial; a seen tutorial or a session without a verified OTP goes to
 * the first screen; a completed profile goes home; a verified number without a profile goes to
 * registration with the splash extra set. Leaving the splash early must open nothing.
 */
package com.eltadex.ui.splashactivity

import com.eltadex.AppTest
import com.eltadex.launch
import com.eltadex.nextStarted
import com.eltadex.network.RetrofitClient
import com.eltadex.signUp
import com.eltadex.newPhone
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.register.RegisterActivity
import com.eltadex.utils.PrefsManager
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {

    /** Launches the splash, lets its 2 s pass and returns the screen it opened. */
    private var lastRoute: Intent? = null

    private fun routed(): String {
        launch<SplashActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Kept so a test can read the opened intent's extras after checking its class.
        lastRoute = nextStarted()
        return lastRoute!!.component!!.className
    }

    @Test
    fun freshInstallOpensTheTutorialThenTheFirstScreenOnceSeen() {
        assertEquals(TutorialActivity::class.java.name, routed())
        // Mimics the tutorial's finish, which leaves PREF_TUTORIAL non-empty, so the second launch
        // must skip the tutorial.
        PrefsManager.get().save("PREF_TUTORIAL", "123")
        assertEquals(FirstActivity::class.java.name, routed())
    }

    @Test
    fun splashLeftBeforeTheDelayOpensNothing() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controller.get().onBackPressed()
        // Destroying the activity before idling checks that the pending route is dropped with it,
        // not merely delayed.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(nextStarted())
    }

    @Test
    fun sessionWithCompletedProfileOpensHome() {
        signUp()
        assertEquals(HomeActivity::class.java.name, routed())
    }

    @Test
    fun sessionWithVerifiedOtpButNoProfileOpensRegistrationFromSplash() {
        signUp(profile = false)
        assertEquals(RegisterActivity::class.java.name, routed())
        assertTrue(lastRoute!!.getBooleanExtra("splash", false))
    }

    @Test
    fun sessionBeforeOtpOpensTheFirstScreen() {
        val phone = newPhone()
        // Registers through the API directly without the OTP step, then saves the returned profile
        // and a bearer token as the session.
        val data = RetrofitClient.api
            .apiRegisters(hashMapOf("phoneNo" to phone, "deviceId" to "", "type" to "0")).execute().body()!!.data!!
        PrefsManager.get().save("PREF_PROFILE", data)
        PrefsManager.get().save("PREF_API_TOKEN", "bearer " + data.accessToken)
        assertEquals(FirstActivity::class.java.name, routed())
    }
}
