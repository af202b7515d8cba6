/*
 * Checks that the location service, once created and started, posts the latitude and longitude
 * saved in preferences to the backend at least twice, no less than 2000 ms apart, and posts
 * nothing more after it is destroyed.
 */
package com.eltadex.ui.service

import com.eltadex.AppTest
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.signUp
import com.eltadex.stubs.Backend.LocationPost
import com.eltadex.utils.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class HomeServiceTest : AppTest() {

    @Test
    fun postsTheSavedFixEveryThreeSecondsUntilDestroyed() {
        val phone = signUp().phoneNo!!
        PrefsManager.get().save("LATITUDE", "30.71")
        PrefsManager.get().save("LONGITUDE", "76.81")
        val service = Robolectric.buildService(HomeService::class.java).create().startCommand(0, 1)
        await(10000) { backend.locations(phone).isNotEmpty() }
        // The first post's arrival time; the check below needs the second post to come at least
        // 2000 ms after it.
        val first = System.currentTimeMillis()
        await(10000) { backend.locations(phone).size == 2 }
        assertTrue(System.currentTimeMillis() - first >= 2000)
        assertEquals(List(2) { LocationPost(30.71, 76.81) }, backend.locations(phone))

        service.destroy()
        // 3.5 s is long enough that a timer still running with a shorter period would have posted
        // a third fix.
        Thread.sleep(3500)
        assertEquals(2, backend.locations(phone).size)
    }
}
