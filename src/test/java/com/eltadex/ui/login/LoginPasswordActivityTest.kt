/*
 * Covers the password login screen, which is launched with the phone number as an extra. It checks
 * the eye toggle and the forgot link, and it checks where a correct password leads: home for a
 * completed profile, registration for an incomplete one. A wrong password leaves the user on the
 * same screen.
 */
package com.eltadex.ui.login

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.eltadex.AppTest
import com.eltadex.await
import com.eltadex.awaitStarted
import com.eltadex.backend
import com.eltadex.launch
import com.eltadex.newPhone
import com.eltadex.nextStarted
import com.eltadex.signUp
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.login.forgotPassword.ForgotActivity
import com.eltadex.ui.register.RegisterActivity
import com.eltadex.utils.PrefsManager
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginPasswordActivityTest : AppTest() {

    private fun login(phone: String, password: String): LoginPasswordActivity {
        val activity = launch<LoginPasswordActivity>(Intent().putExtra("number", phone))
        activity.etPassword.setText(password)
        activity.tvLogin.performClick()
        return activity
    }

    @Test
    fun eyeTogglesMaskingAndForgotOpensTheForgotScreen() {
        val activity = launch<LoginPasswordActivity>(Intent().putExtra("number", newPhone()))
        // The field starts masked, and each tap on the eye switches between masked and revealed.
        assertTrue(activity.etPassword.transformationMethod is PasswordTransformationMethod)
        activity.ivEye.performClick()
        assertTrue(activity.etPassword.transformationMethod is HideReturnsTransformationMethod)
        activity.ivEye.performClick()
        assertTrue(activity.etPassword.transformationMethod is PasswordTransformationMethod)
        activity.tvForgot.performClick()
        assertEquals(ForgotActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun rightPasswordOpensHomeWhenTheProfileIsCompleteElseRegistration() {
        val done = newPhone()
        signUp(done)
        // The sign-up helper's default password is expected to be "Pass1@", which this login
        // relies on.
        login(done, "Pass1@")
        assertEquals(HomeActivity::class.java.name, awaitStarted().component!!.className)
        assertEquals("bearer " + backend.account(done)!!.accessToken, PrefsManager.get().getString("PREF_API_TOKEN", ""))
        // The request log records the method and path, so it shows that the password-login
        // endpoint was used.
        assertTrue(backend.requests().contains("POST /Ambulance/passwordLogin"))

        val half = newPhone()
        // An account without a completed profile or approval is sent to registration, with the
        // "splash" extra set to false.
        signUp(half, profile = false, approved = false)
        login(half, "Pass1@")
        val next = awaitStarted()
        assertEquals(RegisterActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("splash", true))
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndStays() {
        val phone = newPhone()
        signUp(phone)
        val activity = login(phone, "Wrong1@")
        // The reply is asynchronous, so the test waits for any toast before comparing it with the
        // server's message.
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid phone number or password", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
        assertFalse(activity.isFinishing)
    }
}
