/*
 * Takes a phone number and, depending on the boolean "isLogin" extra, sends it through
 * LoginPresenter as a login (type 1) or registration (type 0) request. init relabels the same
 * screen for each mode, and the mode is read again when the request is built and when the reply is
 * routed. loginSuccess routes on whether the account already has a password: to the password
 * screen, to HomeActivity or to OTP verification. A 400 error reopens this screen in registration
 * mode, and passwordLoginSuccess routes on whether the profile has been completed.
 */
package com.eltadex.ui.login

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.eltadex.R
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.login.forgotPassword.ForgotActivity
import com.eltadex.ui.login.otp.OTPActivity
import com.eltadex.ui.register.RegisterActivity
import com.eltadex.utils.PrefsManager
import com.eltadex.utils.displayApiError
import com.eltadex.utils.hideKeyboard
import com.eltadex.utils.showSnack
import okhttp3.ResponseBody

/**
 * Login Activity taking the user's contact number
 */
class LoginActivity : AppCompatActivity(), View.OnClickListener,
    LoginContract.View {

    /**
     * Sends a user with a completed profile to HomeActivity and one without to RegisterActivity; a
     * null profileUpdated throws at the !!.
     */
    override fun passwordLoginSuccess(data: LoginDatas) {

        if (data.profileUpdated!!) {
            val intent = Intent(
                this,
                HomeActivity::class.java
            )
            // Clearing the task leaves HomeActivity as the only screen, so back cannot return to
            // login.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            finish()
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)



        } else {
            val intent = Intent(
                this,
                RegisterActivity::class.java
            )
            // Unlike the home branch, this branch does not finish the activity, so back from
            // registration returns here.
            intent.putExtra("splash",false)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }

    }
    //presenter initialization
    private val presenter = LoginPresenter()

    /**
     * Created in onCreate and null before that, hence the safe calls.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loadingDialog = LoadingDialog(this)
        init()
    }

    /**
     * call initial methods for login class
     */
    private fun init() {

        presenter.attachView(this)
        setListener()

        // The extra defaults to false, so a missing extra puts the screen in registration mode.
        if (intent.getBooleanExtra("isLogin", false)) {
            findViewById<TextView>(R.id.tvWelcome).text = getString(R.string.login_to_account)
            findViewById<TextView>(R.id.tvLogin).text = getString(R.string.login)

        } else {
            findViewById<TextView>(R.id.tvWelcome).text = getString(R.string.register_to_account)
            findViewById<TextView>(R.id.tvLogin).text = getString(R.string.submit)

        }
    }

    private fun setListener() {

        findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvForgot).setOnClickListener(this)
    }

    /**
     * performing click listener
     */
    override fun onClick(view: View?) {

        when (view?.id) {

            R.id.tvLogin -> {
                findViewById<TextView>(R.id.tvLogin).hideKeyboard()
                // Whitespace-only input counts as empty. The length check below also uses trimmed
                // text, so "12345" (length 5) gets the valid-number message and "9876543210"
                // (length 10) passes, although phoneNo is sent untrimmed.
                if (findViewById<EditText>(R.id.etContact).text.trim().isEmpty()) {
                    findViewById<TextView>(R.id.tvLogin).showSnack(
                        getString(R.string.login_error_number)
                    )
                } else if (findViewById<EditText>(R.id.etContact).text.trim().length < 10) {
                    findViewById<TextView>(R.id.tvLogin).showSnack(
                        getString(R.string.login_valid_number)
                    )
                } else {
                    val login: HashMap<String, String> = HashMap()
                    login["phoneNo"] = "" + findViewById<EditText>(R.id.etContact).text.toString()

                    // Uses the REG_ID saved in PrefsManager, or the default when none is stored.
                    login["deviceId"] = "" + PrefsManager.get().getString("REG_ID", "")

                    // Type 1 means login and type 0 means registration, matching the mode chosen
                    // in init.
                    if (intent.getBooleanExtra("isLogin", false)) {
                        login["type"] = "1"

                    } else {
                        login["type"] = "0"

                    }

                    // The presenter replies through loginSuccess, loginError or loginFailure.
                    presenter.performRegisters(login)
                }
            }

            R.id.ivBack -> {

                findViewById<TextView>(R.id.tvLogin).hideKeyboard()
                onBackPressed()
            }

            R.id.tvForgot -> {
                findViewById<TextView>(R.id.tvLogin).hideKeyboard()
                val intent = Intent(
                    this,
                    ForgotActivity::class.java
                )
                // This screen is finished before ForgotActivity opens, so back from there does not
                // return here.
                finish()
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        }
    }

    /**
     * The reverse slide animation plays as the activity finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    /**
     * on activity destroy then this method is called
     */
    override fun onDestroy() {

        super.onDestroy()
        // The presenter is detached first, and then the loader is hidden so the dialog does not
        // outlive the activity.
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    /**
     * set loader view
     */
    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    /**
     * On login success
     */
    override fun loginSuccess(passwordSet: Boolean?) {

        // When a password exists, the number goes to LoginPasswordActivity and this screen stays
        // on the stack for back navigation; a null passwordSet throws at the !!.
        if (passwordSet!!) {
            val intent = Intent(
                this,
                LoginPasswordActivity::class.java
            )
            intent.putExtra("number", findViewById<EditText>(R.id.etContact).text.toString())
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        } else {

            // Without a password, login mode goes straight to HomeActivity and registration mode
            // goes to OTPActivity; both pass the number and finish this screen.
            if(intent.getBooleanExtra("isLogin", false)) {

                val intent = Intent(
                    this,
                    HomeActivity::class.java
                )
                intent.putExtra("number", findViewById<EditText>(R.id.etContact).text.toString())
                finish()
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }else {
                val intent = Intent(
                    this,
                    OTPActivity::class.java
                )
                intent.putExtra("number", findViewById<EditText>(R.id.etContact).text.toString())
                finish()
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        }
    }

    /**
     * Api failure for login presenter
     */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {

        // Status 400 restarts this activity in registration mode (isLogin false) and finishes the
        // current one, while both branches still show the error through displayApiError.
        if (statusCode == 400) {
            val intent = Intent(
                this,
                LoginActivity::class.java
            )
            intent.putExtra("isLogin", false)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            finish()
            displayApiError(errorBody, statusCode)
        } else {

            displayApiError(errorBody, statusCode)
        }
    }

    /**
     * On failure
     */
    override fun loginFailure() {

        // The snack is anchored to the login button.
        findViewById<TextView>(R.id.tvLogin).showSnack(getString(R.string.error_api_failure))
    }

    private fun setPassword() {

        try {
            val dialog =
                Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.dialog_password)
            dialog.setCancelable(false)
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            val etPassword: EditText = dialog.findViewById(R.id.etPassword)
            val tvThanks: TextView = dialog.findViewById(R.id.tvThanks)
            val title: TextView = dialog.findViewById(R.id.title)
            tvThanks.text = "LOGIN"
            title.text = "Enter Password"
            tvThanks.setOnClickListener {
                if (etPassword.text.trim().isEmpty()) {
                    tvThanks.showSnack(
                        getString(R.string.password_empty)
                    )
                } else {

                    val data: java.util.HashMap<String, String> = java.util.HashMap()
                    data.put("phoneNo", findViewById<EditText>(R.id.etContact).text.toString() + "")
                    data.put("password", etPassword.text.toString() + "")
                    data.put("deviceId", PrefsManager.get().getString("REG_ID", "") + "")


                    presenter.performLogin(data)

                }

                dialog.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
