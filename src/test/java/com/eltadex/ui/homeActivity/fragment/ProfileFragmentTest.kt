/*
 * Checks the profile page of the home screen: the driver's name and phone, the activity opened by
 * each link, and logout. profilePage launches HomeActivity, waits until the ProfileFragment has a
 * view, and drains the activities started so far, so every later nextStarted call sees only what a
 * tap started. The logout test checks on the server and in prefs that the session ended while two
 * stored values survived.
 */
package com.eltadex.ui.homeActivity.fragment

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import com.eltadex.AppTest
import com.eltadex.await
import com.eltadex.launch
import com.eltadex.network.RetrofitClient
import com.eltadex.nextStarted
import com.eltadex.signUp
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.homeActivity.changePassword.ChangePasswordActivity
import com.eltadex.ui.homeActivity.fragment.profile.terms.TermsAndPrivacy
import com.eltadex.ui.register.EditProfileActivity
import com.eltadex.ui.splashactivity.SplashActivity
import com.eltadex.utils.PrefsManager
import kotlinx.android.synthetic.main.fragment_profile.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ProfileFragmentTest : AppTest() {

    /** The profile page (page 1) of a freshly opened HomeActivity, with nothing left to start. */
    private lateinit var home: HomeActivity

    private fun profilePage(): View {
        // Sets the shared home field, which the logout test reads later to check that the activity
        // is finishing.
        home = launch<HomeActivity>()
        var page: View? = null
        await { home.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().firstOrNull()?.view?.also { page = it } != null }
        // Discards every activity started during launch, so it cannot be mistaken for one started
        // by a tap.
        while (nextStarted() != null) Unit
        return page!!
    }

    private fun opens(link: View): android.content.Intent {
        link.performClick()
        // Fails with a null-pointer exception if the tap started nothing.
        return nextStarted()!!
    }

    @Test
    fun showsNameAndPhoneAndOpensEachPage() {
        val phone = signUp().phoneNo!!
        val page = profilePage()
        assertEquals("Test Driver", page.tvName.text.toString())
        // The field named tvEmail shows the phone number.
        assertEquals(phone, page.tvEmail.text.toString())
        assertEquals(EditProfileActivity::class.java.name, opens(page.tvEditProfile).component!!.className)
        assertEquals(ChangePasswordActivity::class.java.name, opens(page.tvChangePwd).component!!.className)
        // Each remaining link opens TermsAndPrivacy with its own "terms" extra: 2, 4, 3 and 1 in
        // order.
        for ((link, terms) in listOf(page.tvTerms to 2, page.tvPrivacy to 4, page.tvHelp to 3, page.tvContact to 1)) {
            val next = opens(link)
            assertEquals(TermsAndPrivacy::class.java.name, next.component!!.className)
            assertEquals(terms, next.getIntExtra("terms", 0))
        }
    }

    @Test
    fun logoutEndsTheSessionKeepsRegIdAndTutorialAndOpensSplash() {
        signUp()
        PrefsManager.get().save("REG_ID", "reg-42")
        // The token is read before logout so it can be tried against the server afterwards.
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "")
        val page = profilePage()
        page.tvLogout.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // generateSequence stops at the first null, so each poll drains the pending intents until
        // the splash screen shows up.
        await { generateSequence { nextStarted() }.any { it.component?.className == SplashActivity::class.java.name } }
        // The old token is refused with 401, so logout also ended the session on the server.
        assertEquals(401, RetrofitClient.api.apiAccessToken(token).execute().code())
        // The registration id and the tutorial flag keep their values, while the token is cleared
        // and the stored profile is removed.
        assertEquals("reg-42", PrefsManager.get().getString("REG_ID", ""))
        assertEquals("123", PrefsManager.get().getString("PREF_TUTORIAL", ""))
        assertEquals("", PrefsManager.get().getString("PREF_API_TOKEN", ""))
        assertNull(PrefsManager.get().getObject("PREF_PROFILE", Any::class.java))
        assertTrue(home.isFinishing)
    }
}
