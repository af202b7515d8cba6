/*
 * Defines the contract for the home screens: the Presenter makes the API calls (logout, password,
 * bookings, booking status, location, duty, access token), and the View receives results through
 * callbacks, with setLoading shown around requests.
 */
package com.eltadex.ui.homeActivity.fragment.home

import com.eltadex.models.app.models.BookingData
import com.eltadex.ui.base.BaseView

import java.util.HashMap

import okhttp3.ResponseBody

interface HomeContract {
    interface View: BaseView{
        fun apiLogoutDone()
        fun setLoading(isLoading: Boolean)
        fun loginSuccessPassword()
        /**
         * loginError gets the error body and status code of a failed response, while loginFailure
         * takes no arguments.
         */
        fun loginError(errorBody: ResponseBody?, statusCode: Int)
        fun loginFailure()
        fun getBooking(data: BookingData, hasBooking :Boolean,isActive :Boolean)
        fun apiAccessToken()
        fun locationUpdate()
    }

    interface Presenter{
        fun apiLogout()
        fun setPassword(data: HashMap<String, String>)
        fun apiGetBooking()
        fun apiUpdateBookingStatus(status :HashMap<String,String>, isActive :Boolean)
        fun apiUpdateLocation(location :HashMap<String, String>)
        fun apiUpdateDuty(status :HashMap<String,String>)
        fun apiAccessToken()
    }
}
