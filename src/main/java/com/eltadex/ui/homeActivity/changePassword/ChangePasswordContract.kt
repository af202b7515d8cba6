package com.eltadex.ui.homeActivity.changePassword

import com.eltadex.ui.base.BaseView
import okhttp3.ResponseBody
import java.util.HashMap

/**
 * Change password presenter contract
 */
interface ChangePasswordContract {

    // View should extend this
    interface View : BaseView {
        /**
         * True shows the blocking dialog, false hides it.
         */
        fun setLoading(isLoading: Boolean)
        fun loginSuccess()
        /**
         * For non-2xx replies. The body may be null.
         */
        fun loginError(errorBody: ResponseBody?,statusCode:Int)
        /**
         * Called when no response was received at all.
         */
        fun loginFailure()
    }

    // Presenter should extend this
    interface Presenter {
        /**
         * Map keys are "password" and "newPassword".
         */
        fun performLogin(map: HashMap<String, String>)
    }
}
