package com.eltadex.ui.homeActivity.fragment.profile.terms

import com.eltadex.models.app.TermsReponse
import com.eltadex.ui.base.BaseView
import okhttp3.ResponseBody

/**
 *Interface to contains contracts for Terms Activity
 */
interface TermsContracts {

    /**
     * These are the callbacks TermsPresenters uses. Despite their login names, they report the
     * result of the terms request.
     */
    interface View : BaseView {

        /**
         * On login success
         */
        fun loginSuccess(data: TermsReponse)

        /**
         * Api error response for terms presenter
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
     * The map must carry a "type" key, such as "TERMS_CONDITIONS".
     */
    interface Presenter {
        /**
         * Terms Api and Privacy Policy
         */
        fun apiTerms(map: HashMap<String, String>)

    }
}
