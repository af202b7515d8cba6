package com.eltadex.ui.homeActivity.fragment.profile.terms

import android.content.Intent
import com.eltadex.AppTest
import com.eltadex.R
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.launch
import kotlinx.android.synthetic.main.activity_terms.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TermsAndPrivacyTest : AppTest() {

    @Test
    fun termsPageShowsTheServersHtml() {
        val html = "<html><body><h1>Terms</h1><p>Drive safely, rev ${System.nanoTime()}.</p></body></html>"
        backend.setContent("TERMS_CONDITIONS", html)
        val activity = launch<TermsAndPrivacy>(Intent().putExtra("terms", 2))
        assertEquals(activity.getString(R.string.terms_conditions), activity.tvTitle.text.toString())
        await { shadowOf(activity.webView).lastLoadData?.data == html }
        assertEquals("text/html", shadowOf(activity.webView).lastLoadData.mimeType)
    }
}
