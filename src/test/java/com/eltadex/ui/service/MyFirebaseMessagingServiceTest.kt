/*
 * Exercises the push-message service in two states. With a signed-up session and the home screen
 * open, a message must post one notification carrying the message's title and text, and must
 * trigger another bookings fetch that shows the newly assigned booking. With no session, no
 * notification is posted, yet a new token is still stored under REG_ID.
 */
package com.eltadex.ui.service

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import android.view.View.VISIBLE
import com.eltadex.AppTest
import com.eltadex.R
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.launch
import com.eltadex.signUp
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.utils.PrefsManager
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import kotlinx.android.synthetic.main.fragment_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class MyFirebaseMessagingServiceTest : AppTest() {

    /**
     * Each call builds and creates a new service; the tests then call its callbacks directly.
     */
    private fun push() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    private fun notifications() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Reads the backend's request log so a test can compare the count against a baseline taken
     * before acting.
     */
    private fun bookingFetches() = backend.requests().count { it == "POST /Ambulance/getBookings" }

    private val message = RemoteMessage(mapOf("title" to "New booking", "message" to "Patient waiting at Civil Lines"))

    @Test
    fun messageWhileLoggedInNotifiesAndRefreshesTheBooking() {
        val phone = signUp().phoneNo!!
        val before = bookingFetches()
        val home = launch<HomeActivity>()
        // The home screen fetches bookings once on launch. Waiting for that fetch keeps it from
        // satisfying the later check.
        await { bookingFetches() == before + 1 }
        // The booking is assigned after the launch fetch, so only a refresh caused by the message
        // can show it.
        backend.assignBooking(phone, "Meena Devi", "9811111111", "Civil Lines", 28.68, 77.22)

        // The device's media player: Robolectric's plays a source only once told of it.
        val ringtone = Uri.parse("android.resource://com.eltadex/" + R.raw.ringtone)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, ringtone), ShadowMediaPlayer.MediaInfo(200, 0))
        push().onMessageReceived(message)
        // Advances the main looper by 500 ms so that main-thread work due within that time can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Uses >= because the refresh may be followed by further fetches.
        await { bookingFetches() >= before + 2 && home.rlBooking.visibility == VISIBLE }
        assertEquals("Meena Devi", home.tvName.text.toString())
        assertEquals("notifications", 1, notifications().size)
        assertEquals("New booking", notifications()[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Patient waiting at Civil Lines", notifications()[0].extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun withoutSessionNoNotificationAndANewTokenIsStored() {
        val service = push()
        service.onMessageReceived(message)
        assertTrue(notifications().isEmpty())
        service.onNewToken("tok")
        assertEquals("tok", PrefsManager.get().getString("REG_ID", ""))
    }
}
