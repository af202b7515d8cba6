/*
 * Shows one of four server-provided text pages (contact, terms and conditions, help or privacy
 * policy) in a WebView, chosen by the integer "terms" extra of the launching intent. On create it
 * attaches itself to TermsPresenters, sets the title and asks the presenter for that page type.
 * The presenter drives the loading dialog through setLoading and answers through loginSuccess,
 * loginError or loginFailure. Links tapped in the rendered HTML open in the same WebView, with the
 * loader shown until the page finishes.
 */
package com.eltadex.ui.homeActivity.fragment.profile.terms

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.eltadex.R
import com.eltadex.models.app.TermsReponse
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.utils.displayApiError
import com.eltadex.utils.showSnack
import okhttp3.ResponseBody

class TermsAndPrivacy : AppCompatActivity(), View.OnClickListener,
    TermsContracts.View {


    //presenter initialization
    private val presenter = TermsPresenters()

    /**
     * Null until onCreate builds it, so every use goes through a safe call.
     */
    private var loadingDialog: LoadingDialog? = null


    /**
     * Called by the presenter after a successful response, with the page content.
     */
    override fun loginSuccess(data: TermsReponse) {

        // The description is HTML text, not a URL, so it is loaded as data with the text/html
        // type, unencoded, so that '#' and '%' in it stay as written.
        findViewById<WebView>(R.id.webView)
            .loadDataWithBaseURL(null, data.description, "text/html", "UTF-8", null)
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        loadingDialog = LoadingDialog(this)
        init()
    }


    private fun init() {

        // Attached before any request so that the presenter's first setLoading(true) reaches this
        // activity.
        presenter.attachView(this)
        // Installed before any content loads, so link taps are handled by myWebClient.
        findViewById<WebView>(R.id.webView).webViewClient = myWebClient()
        findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(this)

        // Extra 1 selects CONTACT_US, 2 TERMS_CONDITIONS and 3 HELP; any other value, including
        // the default 0 when the extra is missing, falls through to PRIVACY_POLICY.
        if (intent.getIntExtra("terms", 0) == 1) {

            findViewById<TextView>(R.id.tvTitle).setText(resources.getString(R.string.contact_uss).toString() + "")
            val query: HashMap<String, String> = HashMap()
            query["type"] = "CONTACT_US"
            presenter.apiTerms(query)
        } else if (intent.getIntExtra("terms", 0) == 2) {

            findViewById<TextView>(R.id.tvTitle).setText(resources.getString(R.string.terms_conditions).toString() + "")
            val query: HashMap<String, String> = HashMap()
            query["type"] = "TERMS_CONDITIONS"
            presenter.apiTerms(query)
        } else if (intent.getIntExtra("terms", 0) == 3) {

            findViewById<TextView>(R.id.tvTitle).setText(resources.getString(R.string.help).toString() + "")
            val query: HashMap<String, String> = HashMap()
            query["type"] = "HELP"
            presenter.apiTerms(query)

        } else {

            findViewById<TextView>(R.id.tvTitle).setText(resources.getString(R.string.privacy_policy).toString() + "")
            val query: HashMap<String, String> = HashMap()
            query["type"] = "PRIVACY_POLICY"
            presenter.apiTerms(query)

        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    /**
     * Hiding the loader here keeps the dialog from outliving the activity while a request is still
     * pending.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        displayApiError(errorBody, statusCode)
    }

    override fun loginFailure() {

        findViewById<ImageView>(R.id.ivBack).showSnack(getString(R.string.error_api_failure))
    }

    override fun onClick(view: View?) {

        when (view?.id) {

            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }


    /**
     * Shows the loading dialog when a link inside the page is followed, and hides it once any page
     * in the WebView finishes loading.
     */
    inner class myWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

        }

        /**
         * Returning true after loading the URL in this same view keeps link navigation inside the
         * WebView rather than handing it to the system.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            loadingDialog?.setLoading(true)

            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            loadingDialog?.setLoading(false)
        }
    }
}
