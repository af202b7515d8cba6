/*
 * Runs the OTP screen's three network requests asynchronously through RetrofitClient. Each call
 * switches the view's loading state on and switches it off again in every callback. Non-2xx
 * replies go to loginError and transport failures go to loginFailure. The code-check and password
 * requests store the returned profile and a bearer token in PrefsManager, and setPassword sends
 * the token stored by an earlier login with its own request.
 */
package com.eltadex.ui.login.otp

import com.eltadex.models.app.models.LoginResponse
import com.eltadex.models.app.models.OtpResponse
import com.eltadex.network.RetrofitClient
import com.eltadex.ui.base.BasePresenterImpl
import com.eltadex.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OTPPresenter : BasePresenterImpl<OTPContract.View>(), OTPContract.Presenter {
    override fun performLogin(map: HashMap<String, String>) {
        this.view?.setLoading(true)
        RetrofitClient.api.apiOtp(map).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>) {
                this@OTPPresenter.view?.setLoading(false)
                if (response.isSuccessful) {

                    // Profile and token are written before the view callback, so they are saved
                    // even when no view is attached. With accessToken "abc", PREF_API_TOKEN
                    // becomes "bearer abc".
                    PrefsManager.get().save("PREF_PROFILE", response.body()!!.data)
                    PrefsManager.get().save("PREF_API_TOKEN", "bearer ${response.body()?.data!!.accessToken}")

                    this@OTPPresenter.view?.loginSuccess(response.body()?.data!!)
                } else
                    view?.loginError(response.errorBody(), response.code())
            }

            override fun onFailure(call: Call<LoginResponse>?, t: Throwable) {
                this@OTPPresenter.view?.setLoading(false)
                this@OTPPresenter.view?.loginFailure()
            }


        })
    }

    override fun performResend(map: HashMap<String, String>) {
        this.view?.setLoading(true)
        RetrofitClient.api.apiOtpResend(map).enqueue(object : Callback<OtpResponse> {
            override fun onResponse(call: Call<OtpResponse>?, response: Response<OtpResponse>) {
                this@OTPPresenter.view?.setLoading(false)
                if (response.isSuccessful) {

                    // The response body is not read; a 2xx status alone counts as success.
                    this@OTPPresenter.view?.loginSuccessResend()
                } else
                    view?.loginError(response.errorBody(), response.code())
            }

            override fun onFailure(call: Call<OtpResponse>?, t: Throwable) {
                this@OTPPresenter.view?.setLoading(false)
                this@OTPPresenter.view?.loginFailure()
            }


        })
    }



    override fun setPassword(map: HashMap<String, String>) {
        this.view?.setLoading(true)
        // Passes the token stored by performLogin as the first API argument.
        RetrofitClient.api.apiSetPassword(PrefsManager.get().getString("PREF_API_TOKEN", ""), map).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>) {
                this@OTPPresenter.view?.setLoading(false)
                if (response.isSuccessful) {

                    // A successful reply replaces the stored profile and token, and the view then
                    // routes through loginSuccessPassword.
                    PrefsManager.get().save("PREF_PROFILE", response.body()!!.data)
                    PrefsManager.get().save("PREF_API_TOKEN", "bearer ${response.body()?.data!!.accessToken}")

                    this@OTPPresenter.view?.loginSuccessPassword(response.body()?.data!!)
                } else
                    view?.loginError(response.errorBody(), response.code())
            }

            override fun onFailure(call: Call<LoginResponse>?, t: Throwable) {
                this@OTPPresenter.view?.setLoading(false)
                this@OTPPresenter.view?.loginFailure()
            }


        })

    }


}
