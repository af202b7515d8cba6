/*
 * Covers registration for an account that has no password, no completed profile and no approval.
 * filled() launches the screen and fills every field except the password, so each test can set or
 * leave the password. Tests cover uploading a document through the content picker and saving,
 * keeping the profile picture separate from documents, cancelling the storage prompt, the terms
 * and privacy links, password strength refused before any request, and removing a row from the
 * document list.
 */
package com.eltadex.ui.register

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.eltadex.AppTest
import com.eltadex.R
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.launch
import com.eltadex.nextStarted
import com.eltadex.pngIn
import com.eltadex.signUp
import com.eltadex.snackText
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.homeActivity.fragment.profile.terms.TermsAndPrivacy
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.item_document.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RegisterActivityTest : AppTest() {

    /**
     * The password is left empty so each test can set its own.
     */
    private fun filled(): RegisterActivity = launch<RegisterActivity>().apply {
        etUserName.setText("Ravi Kumar")
        etLicence.setText("DL-77")
        etVehicle.setText("KA-01-7")
        etAmbReg.setText("AMB-7")
    }

    @Test
    fun uploadedDocumentAndProfileAreSavedThenHomeOpens() {
        // These flags make the signed-up account one that still needs registration.
        val phone = signUp(password = null, profile = false, approved = false).phoneNo!!
        val activity = filled()
        // The contact field is filled from the signed-up account.
        assertEquals(phone, activity.etContact.text.toString())
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.tvUpload.performClick()
        val pick = nextStarted()!!
        // With storage permission granted, the upload tap opens a content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val file = pngIn(activity.cacheDir, "doc.png")
        // The picker result is a file URI, and the test waits for it to appear as one row in the
        // document list.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        await { activity.recyclerView.adapter!!.itemCount == 1 }

        activity.etPassword.setText("Pass1@")
        activity.tvSignup.performClick()
        await { nextStarted()?.component?.className == HomeActivity::class.java.name }
        val account = backend.account(phone)!!
        assertEquals("Ravi Kumar", account.fullName)
        assertEquals("Pass1@", account.password)
        // Saving marks the profile as updated on the server.
        assertTrue(account.profileUpdated)
        val url = account.documents.single()
        // The saved document must be a URL of one of the backend's uploads.
        assertTrue(url, backend.uploads().any { url == backend.url + "uploads/" + it.name })
    }

    @Test
    fun profilePictureStaysTheProfilePictureWhenADocumentIsTappedDuringItsUpload() {
        // Same check as on the edit-profile screen: a document tap during the picture's upload
        // must not turn the picture into a document.
        val phone = signUp(password = null, profile = false, approved = false).phoneNo!!
        val activity = filled()
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.ivUser.performClick()
        activity.onImageSampled(pngIn(activity.cacheDir, "me.png"))
        activity.tvUpload.performClick()
        await { !ShadowDialog.getLatestDialog().isShowing } // the upload has answered
        assertEquals(0, activity.recyclerView.adapter!!.itemCount)

        activity.etPassword.setText("Pass1@")
        activity.tvSignup.performClick()
        await { nextStarted()?.component?.className == HomeActivity::class.java.name }
        assertEquals(backend.url + "uploads/" + backend.uploads().last().name, backend.account(phone)!!.profilePicture)
    }

    @Test
    fun cancelledStoragePromptOpensNoPicker() {
        signUp(password = null, profile = false, approved = false)
        val activity = launch<RegisterActivity>()
        activity.tvUpload.performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // Consumes the permission prompt so the later null check sees only a picker.
        nextStarted() // the prompt itself
        activity.onRequestPermissionsResult(asked.requestCode, arrayOf(), IntArray(0))
        assertNull(nextStarted())
    }

    @Test
    fun termsAndPrivacyLinksOpenTheirPages() {
        signUp(password = null, profile = false, approved = false)
        val activity = launch<RegisterActivity>()
        // tvTerms1 is expected to open TermsAndPrivacy with "terms" 2, and tvprivacy1 with 4, the
        // same values as on the profile page.
        for ((link, terms) in listOf(activity.tvTerms1 to 2, activity.tvprivacy1 to 4)) {
            link.performClick()
            val next = nextStarted()!!
            assertEquals(TermsAndPrivacy::class.java.name, next.component!!.className)
            assertEquals(terms, next.getIntExtra("terms", 0))
        }
    }

    @Test
    fun passwordWithoutUppercaseOrSpecialIsRefusedBeforeAnyRequest() {
        signUp(password = null, profile = false, approved = false)
        val before = backend.requests().size
        // "pass1@" has no uppercase letter and "Pass1" has no special character. Each gets a fresh
        // screen, and the password is passed as the assertion message to show which one failed.
        for (password in listOf("pass1@", "Pass1")) {
            val activity = filled()
            activity.etPassword.setText(password)
            activity.tvSignup.performClick()
            assertEquals(password, activity.getString(R.string.password_atleast_empty), snackText(activity))
        }
        // Neither refusal sent a request.
        assertEquals(before, backend.requests().size)
    }

    @Test
    fun crossRemovesThatRowFromTheGivenList() {
        signUp(password = null, profile = false, approved = false)
        val activity = launch<RegisterActivity>()
        // The adapter is given this list, and the assertion later reads the same list, so removal
        // is expected to change the caller's list.
        val list = arrayListOf(backend.url + "uploads/a", backend.url + "uploads/b", backend.url + "uploads/c")
        activity.recyclerView.adapter = DocumentAdapter(activity, list)
        // The test waits until the row at position 1 is laid out before taking its cross.
        await { activity.recyclerView.findViewHolderForAdapterPosition(1) != null }
        // A quick second tap, before the list is laid out again, removes nothing more.
        val cross = activity.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.ivCross
        repeat(2) { cross.performClick() }
        // Only the tapped row's entry is removed, and the other two stay in order.
        assertEquals(listOf(backend.url + "uploads/a", backend.url + "uploads/c"), list)
        // After layout, two rows remain on screen.
        await { activity.recyclerView.childCount == 2 }
    }
}
