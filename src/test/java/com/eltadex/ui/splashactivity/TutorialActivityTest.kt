/*
 * Walks the tutorial's three pages with Next and Previous, checking the page and the Next button's
 * label at each step. Finish on the last page must then store PREF_TUTORIAL, open the first screen
 * and finish the tutorial.
 */
package com.eltadex.ui.splashactivity

import com.eltadex.AppTest
import com.eltadex.launch
import com.eltadex.nextStarted
import com.eltadex.utils.PrefsManager
import kotlinx.android.synthetic.main.activity_tutorial.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TutorialActivityTest : AppTest() {

    @Test
    fun nextAndPreviousWalkTheThreePagesAndFinishOpensTheFirstScreen() {
        val activity = launch<TutorialActivity>()
        fun on(page: Int, label: String) {
            assertEquals(page, activity.viewPager.currentItem)
            assertEquals(label, activity.tvNext.text.toString())
        }
        assertEquals(3, activity.viewPager.adapter!!.count)
        // Previous on the first page must leave the pager on page 0.
        activity.tvPrevious.performClick()
        on(0, "Next")
        activity.tvNext.performClick()
        on(1, "Next")
        activity.tvNext.performClick()
        on(2, "Finish")
        activity.tvPrevious.performClick()
        on(1, "Next")
        activity.tvNext.performClick()
        on(2, "Finish")
        // Reaching the last page alone neither opens a screen nor marks the tutorial seen; only
        // the click below does.
        assertNull(nextStarted())
        assertEquals("", PrefsManager.get().getString("PREF_TUTORIAL", ""))

        activity.tvNext.performClick()
        assertEquals(FirstActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(PrefsManager.get().getString("PREF_TUTORIAL", "").isNotEmpty())
        assertTrue(activity.isFinishing)
    }
}
