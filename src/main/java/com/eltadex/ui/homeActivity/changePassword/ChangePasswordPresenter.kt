/*
 * Sends the change-password request for the attached view and turns the outcome into that view's
 * callbacks, switching the loading dialog on before the call and off in each callback.
 */
package com.eltadex.ui.homeActivity.changePassword

import com.eltadex.models.app.models.LoginResponse
import com.eltadex.network.RetrofitClient
import com.eltadex.ui.base.BasePresenterImpl
import com.eltadex.utils.PrefsManager
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements business logic and acts as the go-between for the ChangePaswordActivity
 */
class ChangePasswordPresenter : BasePresenterImpl<ChangePasswordContract.View>(), ChangePasswordContract.Presenter {

    override fun performLogin(map: HashMap<String, String>) {

        view?.setLoading(true)

        // The call is queued asynchronously with the token stored under PREF_API_TOKEN; callbacks
        // reach the view through view?, so after detachView they update nothing.
        RetrofitClient.api.apiChangePwd(PrefsManager.get().getString("PREF_API_TOKEN", "") ,map).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    view?.loginSuccess()
                } else {
                    view?.loginError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<LoginResponse>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()

            }
        })
    }
}
