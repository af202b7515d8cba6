/*
 * Screen that asks for a phone number and requests a password through ForgotPresenter. The
 * activity attaches itself as the presenter's view in init and builds a request map when tvLogin
 * is clicked. It then receives the outcome through the ForgotContract.View callbacks: setLoading
 * shows or hides the LoadingDialog, success shows a toast and closes the screen, and errors appear
 * as a snackbar or through displayApiError. onDestroy detaches the view again.
 */
package com.eltadex.ui.login.forgotPassword

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.eltadex.R
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.utils.displayApiError
import com.eltadex.utils.hideKeyboard
import com.eltadex.utils.showSnack
import kotlinx.android.synthetic.main.activity_forgot.*
import okhttp3.ResponseBody

class ForgotActivity : AppCompatActivity(), View.OnClickListener, ForgotContract.View {



    /**
     * Created with the activity, attached in init and detached in onDestroy.
     */
    private val presenter = ForgotPresenter()

    private var loadingDialog: LoadingDialog? = null


    /**
     * Called by ForgotPresenter on a 2xx reply; it closes this screen through onBackPressed so the
     * slide-out animation runs.
     */
    override fun loginSuccess() {
        Toast.makeText(this, "Password sent over your registered number.", Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot)
        this.loadingDialog = LoadingDialog(this)
        init()
    }

    /** method to initialise extra methods */
    private fun init() {
        presenter.attachView(this)
        setListener()
    }

    private fun setListener() {
        tvLogin.setOnClickListener(this)
        ivBack.setOnClickListener(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    override fun onClick(view: android.view.View?) {
        when (view?.id) {
            R.id.ivBack -> onBackPressed()

            R.id.tvLogin -> {
                hideKeyboard(tvLogin)
                when {
                    // A blank or whitespace-only entry stops here. Otherwise the untrimmed text is
                    // sent as phoneNo with a fixed countryCode, so " 98 " is sent as " 98 ".
                    etContact.text.trim().isEmpty() -> tvLogin.showSnack(getString(R.string.login_error_number))
                    else -> {
                        val map = HashMap<String, String>()
                        map["phoneNo"] = "" + etContact.text.toString()
                        map["countryCode"] = "+91"
                        this.presenter.performLogin(map)
                    }

                }
            }

        }

    }


    override fun onDestroy() {
        super.onDestroy()
        this.presenter.detachView()
        this.loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        this.loadingDialog?.setLoading(isLoading)
    }


    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        displayApiError(errorBody, statusCode)
    }

    override fun loginFailure() {
        tvLogin.showSnack(getString(R.string.error_api_failure))
    }
}
