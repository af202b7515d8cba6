/*
 * Covers the forgot-password screen. A known number gets a new password that the backend both
 * sends and stores, and the screen closes. A blank number is refused before any request. While the
 * stub backend is offline, the screen stays open and shows the failure message.
 */
package com.eltadex.ui.login.forgotPassword

import com.eltadex.AppTest
import com.eltadex.R
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.launch
import com.eltadex.newPhone
import com.eltadex.signUp
import com.eltadex.snackText
import kotlinx.android.synthetic.main.activity_forgot.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ForgotActivityTest : AppTest() {

    private fun submit(phone: String): ForgotActivity {
        val activity = launch<ForgotActivity>()
        activity.etContact.setText(phone)
        activity.tvLogin.performClick()
        return activity
    }

    @Test
    fun knownNumberGetsANewPasswordAndTheScreenCloses() {
        val phone = newPhone()
        signUp(phone)
        val activity = submit(phone)
        await { activity.isFinishing }
        // The password the backend sent must be the one now stored on the account.
        val sent = backend.lastSentPassword(phone)
        assertNotEquals(null, sent)
        assertEquals(sent, backend.account(phone)!!.password)
        assertEquals("Password sent over your registered number.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blankNumberIsRejectedBeforeAnyRequest() {
        val before = backend.requests().size
        // A number made only of spaces is treated as empty.
        val activity = submit("   ")
        assertEquals(activity.getString(R.string.login_error_number), snackText(activity))
        assertEquals(before, backend.requests().size)
    }

    @Test
    fun lostConnectionShowsTheFailureMessage() {
        val phone = newPhone()
        signUp(phone)
        // The finally block turns the backend back online even if an assertion fails, so later
        // tests are not affected.
        backend.offline = true
        try {
            val activity = submit(phone)
            // The wait is longer because a failed connection takes a while to report.
            await(15000) { snackText(activity) != null }
            assertEquals(activity.getString(R.string.error_api_failure), snackText(activity))
            assertFalse(activity.isFinishing)
        } finally {
            backend.offline = false
        }
    }
}
