/*
 * Registers a number directly through the API, then drives the OTP screen. A wrong code leaves the
 * screen in place, a resend makes exactly one more request, and the code the backend last issued
 * opens registration with the token and the verified profile stored.
 */
package com.eltadex.ui.login.otp

import android.content.Intent
import com.eltadex.AppTest
import com.eltadex.await
import com.eltadex.awaitStarted
import com.eltadex.backend
import com.eltadex.launch
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.network.RetrofitClient
import com.eltadex.newPhone
import com.eltadex.nextStarted
import com.eltadex.ui.register.RegisterActivity
import com.eltadex.utils.PrefsManager
import kotlinx.android.synthetic.main.activity_otp.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class OTPActivityTest : AppTest() {

    @Test
    fun wrongOtpStaysThenTheResentOtpStoresTheSessionAndOpensRegistration() {
        val phone = newPhone()
        // Registering through the API creates a pending account with an OTP without going through
        // the login screen.
        RetrofitClient.api.apiRegisters(hashMapOf("phoneNo" to phone, "deviceId" to "", "type" to "0")).execute()
        val activity = launch<OTPActivity>(Intent().putExtra("number", phone))
        fun submit(code: String) { activity.etCode.setText(code); activity.tvSubmit.performClick() }

        // The test relies on "0000" not matching the issued code.
        submit("0000")
        await { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        assertNull(nextStarted())
        assertFalse(activity.isFinishing)

        // Resend requests are counted before the tap, so exactly one more is expected after it.
        val resends = backend.requests().count { it == "POST /Ambulance/otpResend" }
        activity.tvResend.performClick()
        await { ShadowToast.getTextOfLatestToast() == "Otp sent successfully." }
        assertEquals(resends + 1, backend.requests().count { it == "POST /Ambulance/otpResend" })

        // The latest code from the backend is used, because the resend replaced the earlier one.
        submit(backend.lastOtp(phone)!!)
        assertEquals(RegisterActivity::class.java.name, awaitStarted().component!!.className)
        assertEquals("bearer " + backend.account(phone)!!.accessToken, PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val profile = PrefsManager.get().getObject("PREF_PROFILE", LoginDatas::class.java)!!
        assertEquals(phone, profile.phoneNo)
        // After verification, the stored profile carries the phone number and otpVerify set to
        // true.
        assertTrue(profile.otpVerify!!)
    }
}
