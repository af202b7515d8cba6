/*
 * Runs the home screen against the stub backend: a booking is assigned to the signed-up driver,
 * the permission prompt is answered, and the test follows the booking card, the saved and posted
 * location, the route drawn on the map and the four status buttons. Helpers detect the loading
 * dialog by its progress-bar content, and assert which step button is the current one. The second
 * test leaves the permission prompt unanswered to show that tapping the contact number falls back
 * to the dialer.
 */
package com.eltadex.ui.homeActivity.fragment

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CALL_PHONE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.eltadex.AppTest
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.idle
import com.eltadex.launch
import com.eltadex.nextStarted
import com.eltadex.signUp
import com.eltadex.stubs.Backend.LocationPost
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.utils.PrefsManager
import com.google.android.gms.maps.model.LatLng
import java.time.Duration
import kotlinx.android.synthetic.main.fragment_home.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeFragmentTest : AppTest() {

    /**
     * Rounds to five decimals, e.g. 30.7166637 → 3071666.37 → 3071666 → 30.71666, the precision at
     * which the route points are compared.
     */
    private fun round5(v: Double) = Math.round(v * 1e5) / 1e5

    /** The loading dialog is up while a status update waits for its reply. */
    private fun loading() = ShadowDialog.getShownDialogs().any {
        // Only a dialog whose content view starts with a ProgressBar counts, so other dialogs that
        // are showing are ignored.
        it.isShowing && it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ProgressBar
    }

    /** Only [next] is enabled; it and the steps before it are visible, the later ones not. */
    private fun assertNext(steps: List<TextView>, next: Int) = steps.forEachIndexed { i, b ->
        assertEquals("${b.text} enabled", i == next, b.isEnabled)
        // Example with next = 1: step 0 is visible but disabled, step 1 is visible and enabled,
        // and steps 2 and 3 are invisible.
        assertEquals("${b.text} visibility", if (i <= next) VISIBLE else INVISIBLE, b.visibility)
    }

    @Test
    fun assignedBookingIsShownRoutedAndTakenThroughItsSteps() {
        val app = RuntimeEnvironment.getApplication()
        val phone = signUp().phoneNo!!
        // The returned booking id is kept so its status history can be read after each button
        // press.
        val id = backend.assignBooking(phone, "Asha Rani", "9876543210", "12 Mall Road", 30.7333148, 76.7794179)
        val home = launch<HomeActivity>()
        // First run: the driver grants the prompt, and Android answers the activity with the code asked.
        val asked = shadowOf(home).lastRequestedPermission
        // Both location permissions and the call permission are asked for in one prompt, in this
        // order.
        assertEquals(listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CALL_PHONE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // One grant result for each of the three requested permissions, sent with the request code
        // the activity used.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(3) { PERMISSION_GRANTED })
        await { home.rlBooking.visibility == VISIBLE }
        assertEquals("Asha Rani", home.tvName.text.toString())
        assertEquals("12 Mall Road", home.tvLocation.text.toString())
        assertEquals("9876543210", home.tvContactNumberValue.text.toString())
        val steps = listOf(home.tvStart, home.tvReached, home.tvReachedHospital, home.tvComplete)
        assertNext(steps, 0)

        // The fix is stamped with the current time and its coordinates are later expected
        // unchanged in prefs and in the backend.
        val fix = Location("gps").apply { latitude = 30.70001; longitude = 76.70002; time = System.currentTimeMillis() }
        shadowOf(app.applicationContext.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        idle()
        // The coordinates are saved as strings under these keys.
        assertEquals("30.70001", PrefsManager.get().getString("LATITUDE", ""))
        assertEquals("76.70002", PrefsManager.get().getString("LONGITUDE", ""))
        await { backend.locations(phone) == listOf(LocationPost(30.70001, 76.70002)) }

        // The route waits for a fix, retrying every 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val map = home.mapView.map
        await(20000) { map.polylines.isNotEmpty() }
        val origin = LatLng(30.70001, 76.70002)
        // The destination goes through Float because the marker is expected at single precision,
        // not at the double given when the booking was assigned.
        val dest = LatLng(30.7333148.toFloat().toDouble(), 76.7794179.toFloat().toDouble())
        assertEquals(listOf(origin, dest), map.markers.map { it.position })
        // Five points evenly spaced from origin (i = 0) to destination (i = 4). Joining subList(0,
        // 3) and subList(2, 5) gives points 0, 1, 2, 2, 3, 4, with the middle point repeated.
        val pts = (0..4).map { i ->
            LatLng(round5(origin.latitude + (dest.latitude - origin.latitude) * i / 4), round5(origin.longitude + (dest.longitude - origin.longitude) * i / 4))
        }
        // After the grant init() runs again and fetches the booking twice, so the route may lie twice over itself.
        map.polylines.forEach { assertEquals(pts.subList(0, 3) + pts.subList(2, 5), it.points) }

        val statuses = listOf("START", "REACHED", "REACHED_HOSPITAL", "COMPLETE")
        // Each press sends the next status. The history grows by one entry after ASSIGN_DRIVER,
        // and the following button becomes current; after COMPLETE no button is left to check.
        steps.forEachIndexed { i, button ->
            button.performClick()
            await { !loading() } // the reply (with the server's status) has been handled
            assertEquals(listOf("ASSIGN_DRIVER") + statuses.take(i + 1), backend.booking(id)!!.statusHistory)
            if (i < 3) assertNext(steps, i + 1)
        }
        // When the booking is complete, the card is hidden.
        assertEquals(GONE, home.rlBooking.visibility)
    }

    @Test
    fun withoutCallPermissionTheContactNumberOpensTheDialer() {
        val phone = signUp().phoneNo!!
        backend.assignBooking(phone, "Asha Rani", "9876543210", "12 Mall Road", 30.73, 76.77)
        // The permission prompt is never answered here, so the call permission is not granted.
        val home = launch<HomeActivity>()
        await { home.rlBooking.visibility == VISIBLE }
        home.tvContactNumberValue.performClick()
        // The tap starts a dial intent with a tel: URI, which needs no call permission.
        val dial = nextStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9876543210", dial.dataString)
    }
}
