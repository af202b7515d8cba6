/*
 * Collects the password for a phone number passed in the "number" intent extra, sends it to
 * LoginPresenter with a stored device id, and moves to the next screen when the presenter calls
 * back through LoginContract.View. The activity attaches itself to the presenter in init and
 * detaches in onDestroy. It reuses the activity_login layout and switches it into password mode.
 * showHide tracks whether the password is masked.
 */
package com.eltadex.ui.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.eltadex.R
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.login.forgotPassword.ForgotActivity
import com.eltadex.ui.register.RegisterActivity
import com.eltadex.utils.PrefsManager
import com.eltadex.utils.displayApiError
import com.eltadex.utils.hideKeyboard
import com.eltadex.utils.showSnack
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.ResponseBody

class LoginPasswordActivity: AppCompatActivity(), View.OnClickListener, LoginContract.View {

    /**
     * Called after a successful password login. When profileUpdated is true, it clears the whole
     * task so Back cannot return here, then opens HomeActivity. When it is false, this activity
     * stays on the stack and RegisterActivity opens with splash=false.
     */
    override fun passwordLoginSuccess(data: LoginDatas) {
        if (data.profileUpdated!!) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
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



    /**
     * 1 means the password is masked and 0 means it shows as plain text; the eye button flips
     * between them.
     */
    private var showHide = 1
    private val presenter = LoginPresenter()
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        loadingDialog = LoadingDialog(this)
        init()

    }

    private fun init() {

        showHide = 1
        // Attached before the listeners are set, so that any login click already has a view for
        // the presenter to call back.
        presenter.attachView(this)

        setListener()
        // Hides the contact-entry fields and shows the password, forgot and eye controls, turning
        // the shared layout into the password step.
        tvContact.visibility = View.GONE
        etContact.visibility = View.GONE

        tvPassword.visibility = View.VISIBLE
        etPassword.visibility = View.VISIBLE
        tvForgot.visibility = View.VISIBLE
        ivEye.visibility = View.VISIBLE

        tvWelcome.text = getString(R.string.login_to_account)
        tvLogin.text = getString(R.string.login)

    }

    private fun setListener() {
        tvLogin.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        tvForgot.setOnClickListener(this)
        ivEye.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                hideKeyboard(tvLogin)
                onBackPressed()
            }
            R.id.tvForgot -> {
                hideKeyboard(tvLogin)
                startActivity(Intent(this, ForgotActivity::class.java))
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.ivEye -> {
                hideKeyboard(tvLogin)
                if (showHide == 1) {
                    etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    // Puts the cursor back at the end of the text after the display mode changes.
                    etPassword.setSelection(etPassword.text.length)
                    showHide = 0
                } else {
                    showHide = 1
                    etPassword.transformationMethod = PasswordTransformationMethod()
                    etPassword.setSelection(etPassword.text.length)
                }
            }
            R.id.tvLogin -> {

                hideKeyboard(tvLogin)
                // Only an empty or whitespace-only password is rejected. When accepted, the
                // untrimmed text is what gets sent.
                if (etPassword.text.toString().trim().isEmpty()) {
                    showSnack(tvLogin, getString(R.string.password_empty))

                } else {
                    val map = HashMap<String, String>()
                    map["phoneNo"] = "" + intent.getStringExtra("number")
                    map["password"] = "" + etPassword.text.toString()
                    // The device id is read from the REG_ID preference and defaults to an empty
                    // string when it was never saved.
                    map["deviceId"] = "" + PrefsManager.get().getString("REG_ID", "")
                    presenter.performLogin(map)
                }

            }
        }
    }

    /**
     * Closes this screen with the reverse slide animation rather than the forward one.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    /**
     * Detaches from the presenter and turns the loading dialog off when the screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    /**
     * Opens HomeActivity with the same "number" extra and finishes this screen. The passwordSet
     * argument does not change the route.
     */
    override fun loginSuccess(passwordSet: Boolean?) {

        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("number", getIntent().getStringExtra("number"))
        finish()
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    /**
     * A non-successful HTTP response arrives here with its raw error body and status code, which
     * displayApiError turns into a message.
     */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        displayApiError(this, errorBody, statusCode)
    }

    /**
     * Reached when the request itself failed, not when the server answered, so only a generic
     * API-failure snack is shown.
     */
    override fun loginFailure() {
        showSnack(tvLogin, getString(R.string.error_api_failure))
    }
}
