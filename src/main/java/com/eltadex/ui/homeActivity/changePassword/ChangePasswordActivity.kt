/*
 * Shows the change-password form, checks the old, new and confirmation fields locally, and hands
 * the old and new passwords to ChangePasswordPresenter. The presenter calls the API and reports
 * back through the ChangePasswordContract.View methods this activity implements. It is attached in
 * onCreate and detached in onDestroy, and the LoadingDialog is shown and hidden through
 * setLoading. Three eye icons each toggle masking on their own field.
 */
package com.eltadex.ui.homeActivity.changePassword

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import com.eltadex.R
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.utils.displayApiError
import com.eltadex.utils.hideKeyboard
import com.eltadex.utils.showSnack
import kotlinx.android.synthetic.main.activity_chage_pwd.*
import okhttp3.ResponseBody
import java.util.HashMap
import java.util.regex.Pattern

/**
 * Change Password Screen
 */
class ChangePasswordActivity : AppCompatActivity(), View.OnClickListener, ChangePasswordContract.View {

    /**
     * Created with the activity; it holds this view only between attachView in init and detachView
     * in onDestroy.
     */
    private val presenter: ChangePasswordPresenter = ChangePasswordPresenter()
    private var loadingDialog: LoadingDialog? = null

    private var showHide: Int = 1  // 1 - next tap shows the old password, 0 - next tap hides it
    private var showHideNew: Int = 1  // the same for the new password
    private var showHideConfirm: Int = 1  // the same for the confirmation


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chage_pwd)
        loadingDialog = LoadingDialog(this)
        init()
    }

    /**
     * Resets all three eye flags to the masked state and attaches the view before wiring clicks,
     * so any request started by a tap already has a view to report to.
     */
    private fun init() {
            showHide = 1
            showHideNew = 1
            showHideConfirm = 1
        presenter.attachView(this)
        setListener()
    }

    private fun setListener() {
        tvLogin.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivEye.setOnClickListener(this)
        ivEyes.setOnClickListener(this)
        ivEyess.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                hideKeyboard(tvLogin)
                onBackPressed()
            }

            R.id.tvLogin -> {
                hideKeyboard(tvLogin)

                // Checks run in order and only the first failure shows a snackbar. For example,
                // old password abc1 passes the empty check but fails isValidPassword, lacking an
                // uppercase letter and a special character, so the new fields are not examined.
                if (etOldPwd.text.trim().isEmpty())
                    showSnack(tvLogin, getString(R.string.password_old_empty))
                else if (!isValidPassword(etOldPwd.text.toString()))
                    showSnack(tvLogin, getString(R.string.password_atleast_empty))
                else if (etNewPwd.text.trim().isEmpty())
                    showSnack(tvLogin, getString(R.string.password_new_empty))
                else if (!isValidPassword(etNewPwd.text.toString()))
                    showSnack(tvLogin, getString(R.string.password_atleast_empty))
                else if (etConfirmNewPwd.text.trim().isEmpty())
                    showSnack(tvLogin, getString(R.string.password_new_empty))
                else if (etConfirmNewPwd.text.trim() != etNewPwd.text.trim())
                    showSnack(tvLogin, getString(R.string.password_new_match_empty))
                else {
                    // The old password goes under password and the new one under newPassword; the
                    // confirmation is not sent.
                    var params = HashMap<String, String>()
                    params.put("password", "" + etOldPwd.text.toString())
                    params.put("newPassword", "" + etNewPwd.text.toString())
                    presenter.performLogin(params)
                }
            }

            // Each eye icon has its own flag, so a tap on one leaves the others as they were.
            R.id.ivEye -> {
                hideKeyboard(tvLogin)
                // Showing swaps in HideReturnsTransformationMethod. Swapping the transformation
                // moves the cursor, so setSelection puts it back at the end of the text.
                if (showHide == 1) {
                    //show
                    etOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    etOldPwd.setSelection(etOldPwd.getText().length)
                    showHide = 0;
                } else {
                    //hide
                    showHide = 1;
                    etOldPwd.setTransformationMethod(PasswordTransformationMethod())
                    etOldPwd.setSelection(etOldPwd.getText().length)
                }
            }
            R.id.ivEyes -> {
                hideKeyboard(tvLogin)
                if (showHideNew == 1) {
                    //show
                    etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    etNewPwd.setSelection(etNewPwd.getText().length)
                    showHideNew = 0;
                } else {
                    //hide
                    showHideNew = 1;
                    etNewPwd.setTransformationMethod(PasswordTransformationMethod())
                    etNewPwd.setSelection(etNewPwd.getText().length)
                }
            }
            R.id.ivEyess -> {
                hideKeyboard(tvLogin)
                if (showHideConfirm == 1) {
                    //show
                    etConfirmNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    etConfirmNewPwd.setSelection(etConfirmNewPwd.getText().length)
                    showHideConfirm = 0;
                } else {
                    //hide
                    showHideConfirm = 1;
                    etConfirmNewPwd.setTransformationMethod(PasswordTransformationMethod())
                    etConfirmNewPwd.setSelection(etConfirmNewPwd.getText().length)
                }
            }
        }
    }

    /**
     * Finishes explicitly and plays a slide-out animation; loginSuccess reuses this to leave the
     * screen after a successful change.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    /**
     * Detaching first means a response arriving later finds a null view and updates nothing; the
     * dialog is then dismissed so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginSuccess() {
        Toast.makeText(this, getString(R.string.changed_sucessfully), Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    /**
     * The error body and HTTP status of a non-successful response are handed to displayApiError.
     */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        displayApiError(this@ChangePasswordActivity,errorBody,statusCode)
    }


    override fun loginFailure() {
        showSnack(tvLogin, getString(R.string.error_api_failure))
    }


    // At least one digit, one uppercase letter, one special character, no whitespace, length 4+
    private fun isValidPassword(password: String): Boolean {
        // For example, Pass1! matches, with digit 1, uppercase P, special character ! and six
        // characters, while pass1! fails for lack of an uppercase letter; the pattern is compiled
        // anew on each call.
        val passwordPattern = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#\$%^&+=!])(?=\\S+\$).{4,}\$"
        return Pattern.compile(passwordPattern).matcher(password).matches()
    }

}
