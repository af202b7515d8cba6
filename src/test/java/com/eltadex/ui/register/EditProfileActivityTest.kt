/*
 * Covers the edit-profile screen. It is filled from the signed-up account, saves changed fields to
 * the server, and opens home. The tests also check that a document tap during a profile-picture
 * upload does not turn the picture into a document, and that cancelling the storage prompt opens
 * no picker.
 */
package com.eltadex.ui.register

import android.Manifest
import com.eltadex.AppTest
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.launch
import com.eltadex.nextStarted
import com.eltadex.pngIn
import com.eltadex.signUp
import com.eltadex.ui.homeActivity.HomeActivity
import kotlinx.android.synthetic.main.activity_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class EditProfileActivityTest : AppTest() {

    @Test
    fun showsTheStoredProfileAndSavesChangesOnTheServer() {
        val phone = signUp(type = "BLS").phoneNo!!
        val activity = launch<EditProfileActivity>()
        // The account type BLS is expected to show as the radioMale button being checked.
        assertTrue(activity.radioMale.isChecked) // BLS
        assertEquals("", activity.etEmail.text.toString())
        assertEquals("Test Driver", activity.etUserName.text.toString())
        assertEquals(phone, activity.etContact.text.toString())
        assertEquals("DL-1", activity.etLicence.text.toString())
        assertEquals("V-1", activity.etVehicle.text.toString())
        assertEquals("R-1", activity.etAmbReg.text.toString())

        activity.etUserName.setText("Asha Rao")
        activity.etEmail.setText("asha@example.com")
        activity.tvSignup.performClick()
        // Saving is asynchronous, so the test polls until home is started.
        await { nextStarted()?.component?.className == HomeActivity::class.java.name }
        val account = backend.account(phone)!!
        assertEquals("Asha Rao", account.fullName)
        assertEquals("asha@example.com", account.email)
        // Fields that were not edited, like the licence and the type, keep their values on the
        // server.
        assertEquals("DL-1", account.drivingLicence)
        assertEquals("BLS", account.type)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun profilePictureStaysTheProfilePictureWhenADocumentIsTappedDuringItsUpload() {
        val phone = signUp().phoneNo!!
        val activity = launch<EditProfileActivity>()
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The profile picture is chosen, and then the document upload is tapped while the
        // picture's upload is still in progress.
        activity.ivUser.performClick()
        activity.onImageSampled(pngIn(activity.cacheDir, "me.png"))
        activity.tvUpload.performClick()
        await { !ShadowDialog.getLatestDialog().isShowing } // the upload has answered
        // The uploaded image does not appear in the document list.
        assertEquals(0, activity.recyclerView.adapter!!.itemCount)
        activity.tvSignup.performClick()
        await { nextStarted()?.component?.className == HomeActivity::class.java.name }
        // The picture's URL is built from the name of the last upload the backend received.
        assertEquals(backend.url + "uploads/" + backend.uploads().last().name, backend.account(phone)!!.profilePicture)
    }

    @Test
    fun cancelledStoragePromptOpensNoPicker() {
        signUp()
        val activity = launch<EditProfileActivity>()
        activity.tvUpload.performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // Consumes the permission prompt so the later null check sees only a picker.
        nextStarted() // the prompt itself
        // Empty permission and result arrays are how a cancelled prompt is reported.
        activity.onRequestPermissionsResult(asked.requestCode, arrayOf(), IntArray(0))
        assertNull(nextStarted())
    }
}
