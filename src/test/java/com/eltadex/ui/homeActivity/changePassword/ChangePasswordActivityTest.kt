/*
 * Exercises the change-password screen by filling its old, new and confirm fields, tapping the
 * submit view, and reading the result from the stub backend, the latest toast and the snackbar.
 * Every test first creates an account through the shared sign-up helper. The refusal test counts
 * backend requests before and after, so validation has to reject bad input on the device. The
 * eye-icon test checks that each toggle changes only the masking of its own field.
 */
package com.eltadex.ui.homeActivity.changePassword

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.eltadex.AppTest
import com.eltadex.R
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.launch
import com.eltadex.signUp
import com.eltadex.snackText
import kotlinx.android.synthetic.main.activity_chage_pwd.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class ChangePasswordActivityTest : AppTest() {

    /**
     * Confirm defaults to the new password, so a caller passes it only to test a mismatch. The
     * launched activity is returned so callers can read its finishing state or snackbar.
     */
    private fun submit(old: String, new: String, confirm: String = new) = launch<ChangePasswordActivity>().apply {
        etOldPwd.setText(old)
        etNewPwd.setText(new)
        etConfirmNewPwd.setText(confirm)
        tvLogin.performClick()
    }

    @Test
    fun rightOldPasswordChangesItOnTheServerAndCloses() {
        val phone = signUp(password = "Pass1@").phoneNo!!
        val activity = submit("Pass1@", "New2#pw")
        // The change is asynchronous, so the stored password is read only once the screen has
        // started finishing.
        await { activity.isFinishing }
        assertEquals("New2#pw", backend.account(phone)!!.password)
        assertEquals(activity.getString(R.string.changed_sucessfully), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checksRunInOrderAndStopBeforeAnyRequest() {
        signUp(password = "Pass1@")
        val before = backend.requests().size
        fun refusal(old: String, new: String, confirm: String = new) = submit(old, new, confirm).let { snackText(it) }
        val a = RuntimeEnvironment.getApplication()
        assertEquals(a.getString(R.string.password_old_empty), refusal("", ""))
        // The old password has no uppercase letter and the new field is empty, yet the strength
        // message wins, so the old password's strength is checked before the new field's
        // emptiness.
        assertEquals(a.getString(R.string.password_atleast_empty), refusal("pass1@", ""))
        assertEquals(a.getString(R.string.password_new_empty), refusal("Pass1@", ""))
        // "Pass1" has no special character, so it is refused with the same strength message.
        assertEquals(a.getString(R.string.password_atleast_empty), refusal("Pass1@", "Pass1"))
        assertEquals(a.getString(R.string.password_new_match_empty), refusal("Pass1@", "New2#pw", "New2#px"))
        // Unchanged count: none of the five refusals reached the server.
        assertEquals(before, backend.requests().size)
    }

    @Test
    fun eachEyeIconRevealsItsOwnField() {
        signUp(password = "Pass1@")
        val activity = launch<ChangePasswordActivity>()
        // ivEye toggles the old-password field and ivEyes the new one, and the confirm field stays
        // masked.
        activity.ivEye.performClick()
        activity.ivEyes.performClick()
        assertTrue(activity.etOldPwd.transformationMethod is HideReturnsTransformationMethod)
        assertTrue(activity.etNewPwd.transformationMethod is HideReturnsTransformationMethod)
        assertTrue(activity.etConfirmNewPwd.transformationMethod is PasswordTransformationMethod)
    }
}
