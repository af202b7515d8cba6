/*
 * Sends the register profile and image upload requests asynchronously through Retrofit and reports
 * each result to the attached view. Both methods turn loading on before enqueueing and turn it off
 * as the first step of every callback. Each callback then makes one of three calls: a success
 * call, loginError with the error body and status code for a non-2xx response, or loginFailure
 * when the request did not complete. Calls on view use safe calls, so results that arrive with no
 * view attached are dropped.
 */
package com.eltadex.ui.register

import com.eltadex.models.ApiResponse
import com.eltadex.models.app.LoginSendData
import com.eltadex.models.app.models.LoginResponse
import com.eltadex.network.RetrofitClient
import com.eltadex.ui.base.BasePresenterImpl
import com.eltadex.utils.PrefsManager
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterPresenter : BasePresenterImpl<RegisterContract.View>(), RegisterContract.Presenter {
    override fun performLogin(loginData: LoginSendData) {
        view?.setLoading(true)
        val call: Call<LoginResponse> = RetrofitClient.api.apiProfile(PrefsManager.get().getString("PREF_API_TOKEN", ""), loginData)
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // Saved before loginSuccess is called, so any reader of PREF_PROFILE triggered
                    // by that call already sees the new profile.
                    PrefsManager.get().save("PREF_PROFILE", response.body()!!.data)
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

    override fun uploadImage(map: HashMap<String, RequestBody>, optionImage: Int) {
        view?.setLoading(true)
        val call: Call<ApiResponse<LoginResponse>> = RetrofitClient.uploadApi.uploadImage(map)
        call.enqueue(object : Callback<ApiResponse<LoginResponse>> {
            override fun onResponse(call: Call<ApiResponse<LoginResponse>>?, response: Response<ApiResponse<LoginResponse>>) {
                view?.setLoading(false)
                if (response.isSuccessful) {
                    // optionImage is passed back unchanged alongside the original image URL, so
                    // the view can tell which upload finished.
                    view?.loginSuccessImage(response.body()!!.data!!.original!!, optionImage)
                } else {
                    view?.loginError(response.errorBody(), response.code())
                }
            }

            override fun onFailure(call: Call<ApiResponse<LoginResponse>>?, t: Throwable) {
                view?.setLoading(false)
                view?.loginFailure()
            }
        })

    }

}
