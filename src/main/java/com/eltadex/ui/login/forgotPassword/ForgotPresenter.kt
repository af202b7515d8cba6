/*
 * Sends the forgot-password request asynchronously through RetrofitClient and reports the result
 * to the attached view.
 */
package com.eltadex.ui.login.forgotPassword

import com.eltadex.models.app.models.LoginResponse
import com.eltadex.network.RetrofitClient
import com.eltadex.ui.base.BasePresenterImpl
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPresenter : BasePresenterImpl<ForgotContract.View>(), ForgotContract.Presenter {
    override fun performLogin(map: HashMap<String, String>) {
        // Loading is switched on before the call is enqueued, and each callback below switches it
        // off before reporting, so the dialog closes on every outcome.
        this.view?.setLoading(true)
        RetrofitClient.api.apiForgot(map).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>) {
                this@ForgotPresenter.view?.setLoading(false)
                if (response.isSuccessful) {
                    this@ForgotPresenter.view?.loginSuccess()

                } else
                    view?.loginError(response.errorBody(), response.code())
            }

            // Called when no HTTP response arrives, such as on a network error; a non-2xx reply
            // goes to loginError instead.
            override fun onFailure(call: Call<LoginResponse>?, t: Throwable) {
                this@ForgotPresenter.view?.setLoading(false)
                this@ForgotPresenter.view?.loginFailure()
            }


        })
    }


}
