/*
 * Defines the contract between the register screen and its presenter: the presenter runs the
 * profile and image upload requests, then reports loading state and each outcome back through the
 * view.
 */
package com.eltadex.ui.register

import com.eltadex.models.app.LoginSendData
import com.eltadex.ui.base.BaseView
import okhttp3.RequestBody
import okhttp3.ResponseBody

interface RegisterContract {
    interface View : BaseView {
        fun setLoading(isLoading:Boolean)
        fun loginError(errorBody: ResponseBody?, statusCode: Int)
        fun loginSuccess()
        fun loginFailure()
        fun loginSuccessImage(imageUrl: String, optionImage: Int)
    }

    interface Presenter {
        fun performLogin(loginData: LoginSendData)
        fun uploadImage(map: HashMap<String, RequestBody>, optionImage: Int)
    }
}
