/*
 * Loads the terms page with HTML stored in the stub backend, then checks the title, the content
 * loaded into the WebView and how a link in the page is handled.
 */
package com.eltadex.ui.homeActivity.fragment.profile.terms

import android.content.Intent
import com.eltadex.AppTest
import com.eltadex.R
import com.eltadex.await
import com.eltadex.backend
import com.eltadex.launch
import kotlinx.android.synthetic.main.activity_terms.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TermsAndPrivacyTest : AppTest() {

    @Test
    fun termsPageShowsTheServersHtml() {
        // nanoTime makes the HTML different on every run, so a match cannot come from an earlier
        // load.
        val html = "<html><body style=\"width:100%\"><h1 id=\"t\">Terms</h1><p>Drive safely, rev ${System.nanoTime()}.</p><a href=\"#t\">Top</a></body></html>"
        backend.setContent("TERMS_CONDITIONS", html)
        // A "terms" value of 2 is expected to select the terms-and-conditions title and content.
        val activity = launch<TermsAndPrivacy>(Intent().putExtra("terms", 2))
        assertEquals(activity.getString(R.string.terms_conditions), activity.tvTitle.text.toString())
        val web = shadowOf(activity.webView)
        // The content arrives asynchronously, so the test polls until the last loadDataWithBaseURL
        // carries exactly this HTML.
        await { web.lastLoadDataWithBaseURL?.data == html }
        assertEquals("text/html", web.lastLoadDataWithBaseURL.mimeType)

        // A link in the page opens inside the view.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(activity.webView, backend.url + "help"))
        assertEquals(backend.url + "help", web.lastLoadedUrl)
    }
}
