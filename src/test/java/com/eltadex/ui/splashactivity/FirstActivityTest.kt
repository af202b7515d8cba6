/*
 * Checks the first screen's two buttons. Login opens the login screen with isLogin true, and
 * sign-up opens it with isLogin false; with no active network, neither opens anything and each
 * click shows the no-internet toast.
 */
package com.eltadex.ui.splashactivity

import android.content.Context
import android.net.ConnectivityManager
import com.eltadex.AppTest
import com.eltadex.R
import com.eltadex.launch
import com.eltadex.nextStarted
import com.eltadex.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_first.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FirstActivityTest : AppTest() {

    @Test
    fun loginAndSignUpOpenTheLoginScreenInTheirModes() {
        val activity = launch<FirstActivity>()
        activity.tvLogin.performClick()
        val login = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertTrue(login.getBooleanExtra("isLogin", false))
        activity.tvSignup.performClick()
        val signUp = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, signUp.component!!.className)
        assertFalse(signUp.getBooleanExtra("isLogin", true))
    }

    @Test
    fun withoutNetworkNothingOpensAndAMessageIsShown() {
        val activity = launch<FirstActivity>()
        // Clearing the active network info makes the device look offline before either click.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        activity.tvLogin.performClick()
        activity.tvSignup.performClick()
        assertNull(nextStarted())
        // One toast per click.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
    }
}
