/*
 * Screen that verifies a one-time code for the phone number passed in the "number" intent extra.
 * Clicks build request maps for OTPPresenter: resend sends only the number, and submit sends the
 * number and the entered code after checking that the code is not blank. The presenter answers
 * through the OTPContract.View callbacks. Both success callbacks use the profileUpdated flag to
 * open either HomeActivity as a fresh task or RegisterActivity on top of this screen. The activity
 * is attached as the view in init and detached in onDestroy.
 */
package com.eltadex.ui.login.otp

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.eltadex.R
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.register.RegisterActivity
import com.eltadex.utils.displayApiError
import com.eltadex.utils.hideKeyboard
import com.eltadex.utils.showSnack
import kotlinx.android.synthetic.main.activity_otp.*
import okhttp3.ResponseBody

class OTPActivity : AppCompatActivity(), View.OnClickListener, OTPContract.View {

    private val presenter = OTPPresenter()

    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        this.loadingDialog = LoadingDialog(this)
        init()
    }

    /** method to initialise extra methods */
    private fun init() {
        presenter.attachView(this)
        setListener()
        tvNumb.text = " ${intent.getStringExtra("number")}"
    }

    private fun setListener() {
        tvSubmit.setOnClickListener(this)
        tvResend.setOnClickListener(this)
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

            R.id.tvResend -> {
                hideKeyboard(tvSubmit)
                val map = HashMap<String, String>()
                map["phoneNo"] = "" + intent.getStringExtra("number")
                this.presenter.performResend(map)
            }

            R.id.tvSubmit -> {
                hideKeyboard(tvSubmit)
                when {
                    // Whitespace-only codes count as empty; a non-blank code is sent untrimmed as
                    // otp.
                    etCode.text.trim().isEmpty() -> tvSubmit.showSnack(getString(R.string.login_error_code))
                    else -> {
                        val map = HashMap<String, String>()
                        map["phoneNo"] = "" + intent.getStringExtra("number")
                        map["otp"] = "" + etCode.text.toString()
                        presenter.performLogin(map)
                    }

                }
            }

        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaches from the presenter, whose callbacks reach the view only through a nullable
        // reference, then hides any dialog still showing.
        this.presenter.detachView()
        this.loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        this.loadingDialog?.setLoading(isLoading)
    }

    /**
     * Called after a successful OTP check. When profileUpdated is true, CLEAR_TASK with NEW_TASK
     * drops the whole back stack, so Back cannot return to the login screens. Otherwise
     * RegisterActivity opens above this screen, which stays in the stack. profileUpdated must be
     * non-null, since !! throws otherwise.
     */
    override fun loginSuccess(data: LoginDatas) {

        if (data.profileUpdated!!) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            finish()
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        } else {
            startActivity(Intent(this, RegisterActivity::class.java))
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
    }

    /**
     * Uses the same routing as loginSuccess and is called after setPassword; the only difference
     * is that RegisterActivity also receives "splash" set to false.
     */
    override fun loginSuccessPassword(data: LoginDatas) {

        if (data.profileUpdated!!) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            finish()
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        } else {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("splash", false)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }

    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        displayApiError(errorBody, statusCode)
    }


    override fun loginFailure() {
        tvSubmit.showSnack(getString(R.string.error_api_failure))
    }

    override fun loginSuccessResend() {
        Toast.makeText(this, "Otp sent successfully.", Toast.LENGTH_SHORT).show()
    }


}
