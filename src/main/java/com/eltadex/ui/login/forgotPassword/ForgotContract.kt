/*
 * Defines the calls between the forgot-password screen and its presenter: one request method, plus
 * loading, success, HTTP-error and failure callbacks.
 */
package com.eltadex.ui.login.forgotPassword

import com.eltadex.ui.base.BaseView
import okhttp3.ResponseBody

interface ForgotContract {

    interface View : BaseView{

        fun setLoading(isLoading : Boolean)
        fun loginError(errorBody: ResponseBody?, statusCode: Int)

        fun loginFailure()

        fun loginSuccess()

    }

    interface Presenter {
        fun performLogin(map: HashMap<String, String>)

    }



}
