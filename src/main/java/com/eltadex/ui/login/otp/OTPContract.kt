/*
 * Defines the calls between the OTP screen and its presenter: code-check, resend and password
 * requests, plus the loading, error and per-request success callbacks the view must handle.
 */
package com.eltadex.ui.login.otp

import com.eltadex.models.app.models.LoginDatas
import com.eltadex.ui.base.BaseView
import okhttp3.ResponseBody

interface OTPContract {

    interface View : BaseView {

        fun setLoading(isLoading: Boolean)

        fun loginError(errorBody: ResponseBody?, statusCode: Int)

        fun loginFailure()

        fun loginSuccess(data: LoginDatas)

        fun loginSuccessPassword(data: LoginDatas)

        fun loginSuccessResend()

    }

    interface Presenter {
        fun performLogin(map: HashMap<String, String>)

        fun performResend(map: HashMap<String, String>)

        fun setPassword(map: HashMap<String, String>)
    }


}
