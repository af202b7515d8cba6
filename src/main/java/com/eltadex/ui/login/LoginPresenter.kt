/*
 * Runs the login and registration requests for a LoginContract.View. Each method turns loading on
 * and enqueues an asynchronous Retrofit call. A successful response saves the returned profile
 * under PREF_PROFILE and the access token, prefixed with "bearer ", under PREF_API_TOKEN, then
 * notifies the view. Other HTTP responses go to loginError and transport failures to loginFailure,
 * and both paths turn loading off first. Every view call uses view?, so the callbacks tolerate a
 * missing view.
 */
package com.eltadex.ui.login

import com.eltadex.models.app.models.LoginResponse
import com.eltadex.network.RetrofitClient
import com.eltadex.ui.base.BasePresenterImpl
import com.eltadex.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPresenter: BasePresenterImpl<LoginContract.View>(), LoginContract.Presenter {

    override fun performLogin(map: HashMap<String, String>) {
        val apiService = RetrofitClient.api
        view?.setLoading(true)

        val call = apiService.apiLogin(map)
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>) {

                view?.setLoading(false)
                if (response.isSuccessful) {
                    // Profile and token are stored before the view is told, so both are saved by
                    // the time it switches screens.
                    PrefsManager.get().save("PREF_PROFILE",
                            response.body()!!.data)
                    PrefsManager.get().save("PREF_API_TOKEN",
                    "bearer " + response.body()?.data!!.accessToken)
                    // On the login path the view gets the whole data object, which it uses to
                    // decide between home and registration.
                    view?.passwordLoginSuccess(response.body()!!.data!!)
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

    /**
     * Follows the same flow as performLogin against apiRegisters. Here any exception from the
     * preference writes is only printed, and loginSuccess is still called with passwordSet.
     */
    override fun performRegisters(map: HashMap<String, String>) {

        val apiService = RetrofitClient.api
        view?.setLoading(true)

        val call = apiService.apiRegisters(map)
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>) {

                view?.setLoading(false)
                if (response.isSuccessful) {
                    try {
                        PrefsManager.get().save("PREF_PROFILE",
                                response.body()!!.data)
                        PrefsManager.get().save("PREF_API_TOKEN",
                                "bearer " + response.body()?.data!!.accessToken)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    view?.loginSuccess(response.body()!!.data!!.passwordSet)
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
