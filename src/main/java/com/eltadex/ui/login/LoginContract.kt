package com.eltadex.ui.login

import com.eltadex.models.app.models.LoginDatas
import com.eltadex.ui.base.BaseView
import okhttp3.ResponseBody

/**
 *Interface to contains contracts for Login Activity
 */
interface LoginContract {

    /**
     * These callbacks are implemented by LoginActivity. loginSuccess carries only whether a
     * password exists, while passwordLoginSuccess carries the account data used for routing.
     */
    interface View : BaseView {

        /**
         * On login success
         */
        fun loginSuccess(passwordSet: Boolean?)

        /**
         * On login success apis
         */
        fun passwordLoginSuccess(data: LoginDatas)

        /**
         * Api failure for login presenter
         */
        fun loginError(errorBody: ResponseBody?, statusCode: Int)

        /**
         * On failure
         */
        fun loginFailure()

        /**
         * set loader view
         */
        fun setLoading(isLoading: Boolean)
    }

    /**
     * LoginActivity sends phoneNo, deviceId and type to performRegisters, and sends phoneNo,
     * password and deviceId to performLogin.
     */
    interface Presenter {
        /**
         * Login Method
         */
        fun performLogin(map: HashMap<String, String>)

        /**
         * Register Method
         */
        fun performRegisters(map: HashMap<String, String>)

    }
}
