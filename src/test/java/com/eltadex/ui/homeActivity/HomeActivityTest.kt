package com.eltadex.ui.homeActivity

import android.app.Dialog
import android.os.Looper
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.TextView
import com.eltadex.AppTest
import com.eltadex.R
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.idle
import com.eltadex.launch
import com.eltadex.launch.Host
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.signUp
import com.eltadex.ui.homeActivity.fragment.HomeFragment
import com.eltadex.utils.PrefsManager
import java.time.Duration
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.fragment_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeActivityTest : AppTest() {

    /** The dialogs now showing whose layout has [id]. */
    private fun shown(id: Int): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<TextView?>(id) != null }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Fails the test with a NullPointerException if no profile is stored.
     */
    private fun profile() = PrefsManager.get().getObject("PREF_PROFILE", LoginDatas::class.java)!!

    @Test
    fun dutySwitchPostsFreeThenOffDuty() {
        val phone = signUp().phoneNo!!
        val home = launch<HomeActivity>()
        home.switchLocation.isChecked = true
        // The switch change reaches the backend asynchronously, so the test polls the recorded
        // status instead of asserting at once.
        await { backend.dutyStatus(phone) == "FREE" }
        home.switchLocation.isChecked = false
        await { backend.dutyStatus(phone) == "OFFDUTY" }
    }

    @Test
    fun unapprovedAccountIsHeldByTheAdminAlertUntilApproved() {
        val phone = signUp(approved = false).phoneNo!!
        launch<HomeActivity>()
        val alert = shown(R.id.tvCnf).single()
        assertEquals("Admin Verification", alert.text(R.id.title))
        assertEquals("Thank You for Registering your ambulance with EltaDex. Please wait for admin to approve your account", alert.text(R.id.text))
        assertEquals("Retry", alert.text(R.id.tvThanks))
        assertEquals("Logout", alert.text(R.id.tvCnf))

        alert.findViewById<TextView>(R.id.tvThanks).performClick()
        // Retry asks the server again; the alert that comes back must carry the not-approved
        // message.
        await { shown(R.id.tvCnf).isNotEmpty() }
        val again = shown(R.id.tvCnf).single()
        assertEquals("Admin has not approved your account", again.text(R.id.text))

        backend.approve(phone)
        again.findViewById<TextView>(R.id.tvThanks).performClick()
        await { profile().adminVerified == true }
        // Runs the remaining main-looper work so the alert's dismissal has happened before the
        // check.
        idle()
        assertTrue(shown(R.id.tvCnf).isEmpty())
    }

    @Test
    fun approvedAccountWithoutPasswordSetsOneOnTheServer() {
        val phone = signUp(password = null).phoneNo!!
        launch<HomeActivity>()
        val dialog = shown(R.id.etPassword).single()
        assertEquals("Set Password", dialog.text(R.id.title))
        // This password differs from the accepted one by having no capital letter and no symbol.
        dialog.findViewById<EditText>(R.id.etPassword).setText("ambu1go")
        dialog.findViewById<TextView>(R.id.tvThanks).performClick()
        assertTrue(dialog.isShowing) // the refusal leaves the dialog open for another try
        dialog.findViewById<EditText>(R.id.etPassword).setText("Ambu1@go")
        dialog.findViewById<TextView>(R.id.tvThanks).performClick()
        await { profile().passwordSet == true }
        // The server must hold exactly the typed password, and the dialog must have closed itself.
        assertEquals("Ambu1@go", backend.account(phone)!!.password)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun destroyedHomeClosesItsAlertStopsPollingAndIsLetGo() {
        signUp(approved = false)
        // The backend keeps its request log for the whole run, so the count is measured from this
        // point.
        val before = backend.requests().count { it == "POST /Ambulance/getBookings" }
        // A controller is kept rather than using launch, so the test can take the activity through
        // pause, stop and destroy.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        Host.idleUntil(1000) { false } // no booking is assigned, so the next fetch waits 30 s
        assertEquals(before + 1, backend.requests().count { it == "POST /Ambulance/getBookings" })
        val alert = shown(R.id.tvCnf).single()
        controller.pause().stop().destroy()
        assertFalse(alert.isShowing)
        // Destroying must clear both static listener references, or they would keep the dead
        // activity and fragment reachable.
        assertNull(HomeActivity.updateDuty)
        assertNull(HomeFragment.callAPI)
        // Moves the looper clock past the 30 s refetch delay. The real-time sleep gives any
        // request that did start time to reach the backend, so an unchanged count shows that no
        // poll ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        Thread.sleep(500)
        assertEquals(before + 1, backend.requests().count { it == "POST /Ambulance/getBookings" })
    }

    @Test
    fun showButtonHidesAndShowsTheBookingPanel() {
        val phone = signUp().phoneNo!!
        // A booking assigned before launch makes the fragment show its panel once the first fetch
        // returns.
        backend.assignBooking(phone, "Ravi Kumar", "9000000001", "Sector 17", 30.74, 76.78)
        val home = launch<HomeActivity>()
        await { home.rlBooking.visibility == VISIBLE }
        assertEquals(VISIBLE, home.tvShow.visibility)
        // tvShow toggles the panel's visibility and flips its own label between Show and Hide.
        home.tvShow.performClick()
        assertEquals(GONE, home.rlBooking.visibility)
        assertEquals("Show", home.tvShow.text.toString())
        home.tvShow.performClick()
        assertEquals(VISIBLE, home.rlBooking.visibility)
        assertEquals("Hide", home.tvShow.text.toString())
    }
}
