/*
 * Fetches a text page by sending the given query map to the apiTerms endpoint, then reports the
 * result to the attached TermsContracts.View. The loader is shown before the call is queued and
 * hidden in both callbacks before any result is passed on. Every view call is a safe call, so
 * nothing is delivered when no view is attached.
 */
package com.eltadex.ui.homeActivity.fragment.profile.terms

import com.eltadex.models.app.Terms
import com.eltadex.network.RetrofitClient
import com.eltadex.ui.base.BasePresenterImpl
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *Presenter Class to  have business logic for Terms Activity(apicalls)
 * and communicate with views(activity) by using callback of view (Contract)
 */
class TermsPresenters : BasePresenterImpl<TermsContracts.View>(),
    TermsContracts.Presenter {


    override fun apiTerms(map: HashMap<String, String>) {

        view?.setLoading(true)

        RetrofitClient.api
            .apiTerms(map)
            .enqueue(object : Callback<Terms> {

                override fun onResponse(
                    call: Call<Terms>?,
                    response: Response<Terms>
                ) {
                    view?.setLoading(false)

                    // Only 2xx codes count as success; a body or data that is null makes the !!
                    // throw, and other codes pass their error body and code to loginError.
                    if (response.isSuccessful) {
                        view?.loginSuccess(response.body()!!.data!!)
                        return
                    }

                    view?.loginError(response.errorBody(), response.code())

                }

                override fun onFailure(call: Call<Terms>?, t: Throwable) {
                    view?.setLoading(false)
                    view?.loginFailure()
                }
            })
    }
}
