/*
 * Runs the home screen's server calls. Each method reads the stored token from PrefsManager (an
 * empty string if none is saved), queues one Retrofit request, and reports the outcome to the
 * attached view. Every callback first turns the loading indicator off. A successful reply then
 * goes to a view method, a non-success status goes to loginError with the error body and code, and
 * a transport failure goes to loginFailure. setPassword and apiAccessToken also write the returned
 * profile to preferences. setPassword replaces the stored token as well, so requests made after it
 * use the new value.
 */
package com.eltadex.ui.homeActivity.fragment.home

import com.eltadex.models.app.SucessResponse
import com.eltadex.models.app.models.BookingData
import com.eltadex.models.app.models.BookingResponse
import com.eltadex.models.app.models.LoginResponse
import com.eltadex.models.app.models.UpdateLocation
import com.eltadex.network.RetrofitClient
import com.eltadex.ui.base.BasePresenterImpl
import com.eltadex.utils.Log
import com.eltadex.utils.PrefsManager
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no fields of its own. The only state it touches is the view held by BasePresenterImpl and
 * the preference keys PREF_API_TOKEN and PREF_PROFILE. If the view reference is null when a reply
 * arrives, the view? calls do nothing and the result is not shown.
 */
class HomePresenter : BasePresenterImpl<HomeContract.View>(), HomeContract.Presenter {


    /**
     * Unlike most methods here, this one does not turn the loading indicator on, but its callbacks
     * still turn it off.
     */
    override fun apiGetBooking() {
        Log.e("apiGetBooking","apiGetBooking")
        RetrofitClient
            .api
            .apiGetBooking(PrefsManager.get().getString("PREF_API_TOKEN",""))
            .enqueue(object : Callback<BookingResponse> {
                override fun onResponse(call: Call<BookingResponse>?, response: Response<BookingResponse>) {
                    view?.setLoading(false)
                    if (response.isSuccessful) {
                        // A booking counts as present only when both data and its _id are
                        // non-null. For example, a reply whose data has no _id sends a fresh empty
                        // BookingData with both flags false, so the view gets a placeholder
                        // instead of a partial booking.
                        if(response.body()!!.data!=null && response.body()!!.data!!._id !=null)
                        view?.getBooking(response.body()!!.data!!,true,true)
                        else
                            view?.getBooking(BookingData(),false,false)
                    } else {
                        view?.loginError(response.errorBody(), response.code())
                    }
                }
                override fun onFailure(call: Call<BookingResponse>?, t: Throwable) {
                    view?.setLoading(false)
                    view?.loginFailure()
                }
            })
    }


    /**
     * The map's entries go to the server exactly as given. A success carries nothing back except
     * the locationUpdate signal, and this call does not turn the loading indicator on.
     */
    override fun apiUpdateLocation(map: HashMap<String, String>) {
        Log.e("apiUpdateLocation","apiUpdateLocation")
        RetrofitClient
            .api
            .apiUpdateLocation(PrefsManager.get().getString("PREF_API_TOKEN",""),map)
            .enqueue(object : Callback<UpdateLocation> {
                override fun onResponse(call: Call<UpdateLocation>?, response: Response<UpdateLocation>) {
                    view?.setLoading(false)
                    if (response.isSuccessful) {
                        view?.locationUpdate()
                    } else {
                        view?.loginError(response.errorBody(), response.code())
                    }
                }
                override fun onFailure(call: Call<UpdateLocation>?, t: Throwable) {
                    view?.setLoading(false)
                    view?.loginFailure()
                }
            })
    }

    /**
     * Turns the loading indicator on before sending. A successful reply only turns it off again
     * and gives the view no other signal, so the view learns of success only by the indicator
     * going away.
     */
    override fun apiUpdateDuty(map: HashMap<String, String>) {
        view?.setLoading(true)
        RetrofitClient
            .api
            .apiUpdateDuty(PrefsManager.get().getString("PREF_API_TOKEN",""),map)
            .enqueue(object : Callback<UpdateLocation> {
                override fun onResponse(call: Call<UpdateLocation>?, response: Response<UpdateLocation>) {
                    view?.setLoading(false)
                    if (response.isSuccessful) {
                    } else {
                        view?.loginError(response.errorBody(), response.code())
                    }
                }
                override fun onFailure(call: Call<UpdateLocation>?, t: Throwable) {
                    view?.setLoading(false)
                    view?.loginFailure()
                }
            })
    }

    /**
     * On success the new profile and token are stored before loginSuccessPassword runs, so the
     * view can read both from preferences.
     */
    override fun setPassword(map: HashMap<String, String>) {
        view?.setLoading(true)
        RetrofitClient
            .api
            .apiSetPassword(PrefsManager.get().getString("PREF_API_TOKEN",""),map)
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>) {
                    view?.setLoading(false)
                    if (response.isSuccessful) {
                        PrefsManager.get().save("PREF_PROFILE", response.body()!!.data)
                        // The token is stored with its "bearer " prefix, so every other method can
                        // pass the saved string as it is. For example, an accessToken of abc is
                        // stored as "bearer abc".
                        PrefsManager.get().save("PREF_API_TOKEN", "bearer ${response.body()?.data!!.accessToken}")
                        view?.loginSuccessPassword()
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
     * isActive is never sent to the server. It is only handed back to the view with the returned
     * booking.
     */
    override fun apiUpdateBookingStatus(map: HashMap<String, String>, isActive: Boolean) {
        view?.setLoading(true)
        RetrofitClient
            .api
            .apiUpdateStatus(PrefsManager.get().getString("PREF_API_TOKEN",""),map)
            .enqueue(object : Callback<BookingResponse> {
                override fun onResponse(call: Call<BookingResponse>?, response: Response<BookingResponse>) {
                    view?.setLoading(false)
                    if (response.isSuccessful) {
                        // Here the second flag is always true and the third is the caller's
                        // isActive. In apiGetBooking, both flags follow whether the booking has an
                        // _id. A reply without booking data leaves the view as the tap set it.
                        response.body()?.data?.let { view?.getBooking(it,true,isActive) }
                    } else {
                        view?.loginError(response.errorBody(), response.code())
                    }
                }
                override fun onFailure(call: Call<BookingResponse>?, t: Throwable) {
                    view?.setLoading(false)
                    view?.loginFailure()
                }
            })
    }

    /**
     * On success this method only notifies the view through apiLogoutDone. The stored token and
     * profile stay in preferences after it runs.
     */
    override fun apiLogout() {
        view?.setLoading(true)
        RetrofitClient
            .api
            .apiLogout(PrefsManager.get().getString("PREF_API_TOKEN",""))
            .enqueue(object : Callback<SucessResponse> {
                override fun onResponse(call: Call<SucessResponse>?, response: Response<SucessResponse>) {
                    view?.setLoading(false)
                    if (response.isSuccessful) {
                        view?.apiLogoutDone()
                    } else {
                        view?.loginError(response.errorBody(), response.code())
                    }
                }
                override fun onFailure(call: Call<SucessResponse>?, t: Throwable) {
                    view?.setLoading(false)
                    view?.loginFailure()
                }
            })
    }

    /**
     * Fetches the profile using the current token. Unlike setPassword, it saves only PREF_PROFILE,
     * so the stored token stays the same.
     */
    override fun apiAccessToken() {
        view?.setLoading(true)
        RetrofitClient
            .api
            .apiAccessToken(PrefsManager.get().getString("PREF_API_TOKEN",""))
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>) {
                    view?.setLoading(false)
                    if (response.isSuccessful) {
                        // The profile is saved before the view is notified, so the view reads the
                        // new one.
                        PrefsManager.get().save("PREF_PROFILE", response.body()!!.data)
                        view?.apiAccessToken()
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
