/*
 * Covers the phone-number screen in both of its modes, chosen by the "isLogin" extra. Sign-up
 * stores the session and opens OTP entry, while login with an unknown number reopens the screen in
 * registration mode. Login with a known number goes to the password screen if the account has a
 * password, and otherwise goes straight home. Checks on the number are shown that stop before any
 * request is sent.
 */
package com.eltadex.ui.login

import android.content.Intent
import com.eltadex.R
import com.eltadex.AppTest
import com.eltadex.await
import com.eltadex.awaitStarted
import com.eltadex.backend
import com.eltadex.launch
import com.eltadex.newPhone
import com.eltadex.nextStarted
import com.eltadex.signUp
import com.eltadex.snackText
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.login.otp.OTPActivity
import com.eltadex.utils.PrefsManager
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    private fun submit(phone: String, isLogin: Boolean): LoginActivity {
        // The isLogin extra selects between login (true) and registration (false).
        val activity = launch<LoginActivity>(Intent().putExtra("isLogin", isLogin))
        activity.etContact.setText(phone)
        activity.tvLogin.performClick()
        return activity
    }

    @Test
    fun signUpStoresTheSessionAndOpensOtp() {
        val phone = newPhone()
        submit(phone, false)
        // The whole check sits inside await because the OTP and the started activity both arrive
        // asynchronously. nextStarted consumes the intent, so the asserts run on the first
        // activity started.
        await { backend.lastOtp(phone) != null && nextStarted()?.also { assertEquals(OTPActivity::class.java.name, it.component!!.className); assertEquals(phone, it.getStringExtra("number")) } != null }
        // The token is stored with a "bearer " prefix.
        assertEquals("bearer " + backend.account(phone)!!.accessToken, PrefsManager.get().getString("PREF_API_TOKEN", ""))
    }

    @Test
    fun unknownNumberOnLoginReopensInRegistrationMode() {
        val activity = submit(newPhone(), true)
        val next = awaitStarted()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The screen is reopened with isLogin false, which means registration mode, and the old
        // one finishes.
        assertFalse(next.getBooleanExtra("isLogin", true))
        assertEquals("This number is not registered, please sign up", ShadowToast.getTextOfLatestToast())
        assert(activity.isFinishing)
    }

    @Test
    fun numberChecksStopBeforeAnyRequest() {
        val before = backend.requests().size
        // A number made only of spaces gets the empty-number message.
        val blank = submit("  ", true)
        assertEquals(blank.getString(R.string.login_error_number), snackText(blank))
        // A number that is too short gets the valid-number message instead.
        val short = submit("98765 432", true)
        assertEquals(short.getString(R.string.login_valid_number), snackText(short))
        assertEquals(before, backend.requests().size)
    }

    @Test
    fun loginOpensThePasswordScreenWhenAPasswordIsSetElseHome() {
        val withPassword = newPhone()
        signUp(withPassword)
        submit(withPassword, true)
        val next = awaitStarted()
        assertEquals(LoginPasswordActivity::class.java.name, next.component!!.className)
        assertEquals(withPassword, next.getStringExtra("number"))

        val noPassword = newPhone()
        // With a null password the account has none, so login skips the password screen.
        signUp(noPassword, password = null)
        val activity = submit(noPassword, true)
        assertEquals(HomeActivity::class.java.name, awaitStarted().component!!.className)
        assert(activity.isFinishing)
    }
}
