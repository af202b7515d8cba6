/*
 * Declares the ambulance backend's HTTP endpoints. Retrofit turns each method into a Call that the
 * caller must execute or enqueue. Most methods send form-encoded fields taken from a HashMap.
 * Authenticated methods pass the authorization header value exactly as given, so any prefix must
 * already be in the string.
 */
package com.eltadex.network

import com.eltadex.models.ApiResponse
import com.eltadex.models.app.LoginSendData
import com.eltadex.models.app.SucessResponse
import com.eltadex.models.app.Terms
import com.eltadex.models.app.models.BookingResponse
import com.eltadex.models.app.models.LoginResponse
import com.eltadex.models.app.models.OtpResponse
import com.eltadex.models.app.models.UpdateLocation
import java.util.HashMap
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.QueryMap

interface VotestersApi{

   @Multipart
    @POST("/api/uploadImage")
    fun uploadImage(
        @PartMap map: Map<String, @JvmSuppressWildcards RequestBody>
    ): Call<ApiResponse<LoginResponse>>

    /**
     * Each map entry is sent as one URL-encoded form field.
     */
    @FormUrlEncoded
    @POST("/Ambulance/Login")
    fun apiRegisters(
        @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<LoginResponse>

    @FormUrlEncoded
    @POST("/Ambulance/OtpVerification")
    fun apiOtp(
        @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<LoginResponse>

    @FormUrlEncoded
    @PUT("/Ambulance/setPassword")
    fun apiSetPassword(
      @Header("authorization") header:String, @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<LoginResponse>

    /**
     * The reply is parsed into the field-less UpdateLocation, so only the HTTP status and headers
     * carry information.
     */
    @FormUrlEncoded
    @POST("/Ambulance/updateLocation")
    fun apiUpdateLocation(
      @Header("authorization") header:String, @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<UpdateLocation>

    /**
     * Authenticates by header alone, with no form fields, and returns the same LoginResponse shape
     * as the other login calls.
     */
    @POST("/Ambulance/accessTokenLogin")
    fun apiAccessToken(
        @Header("authorization")header:String
    ): Call<LoginResponse>

    @FormUrlEncoded
    @PUT("/Ambulance/changePassword")
    fun apiChangePwd(
        @Header("authorization") header:String, @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<LoginResponse>

    /**
     * Unlike apiOtp, this call's reply keeps its data as a plain string in OtpResponse.
     */
    @FormUrlEncoded
    @POST("/Ambulance/otpResend")
    fun apiOtpResend(
        @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<OtpResponse>

    @FormUrlEncoded
    @POST("/Ambulance/passwordLogin")
    fun apiLogin(
        @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<LoginResponse>

    /**
     * Sends the profile as a JSON body through the Gson converter rather than as form fields.
     */
    @PUT("/Ambulance/editAmbulance")
    fun apiProfile(
        @Header("authorization") token:String,
        @Body data:LoginSendData): Call<LoginResponse>

    /**
     * Each map entry is appended to the URL as a query parameter.
     */
    @GET("/Content/listContent")
    fun apiTerms(
        @QueryMap data:HashMap<String,@JvmSuppressWildcards String>): Call<Terms>

    @FormUrlEncoded
    @POST("/Ambulance/forgotPassword")
    fun apiForgot(
        @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<LoginResponse>

    /**
     * The reply's data field maps to a single BookingData.
     */
    @FormUrlEncoded
    @POST("/Ambulance/statusUpdate")
    fun apiUpdateStatus(
        @Header("authorization") header:String, @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<BookingResponse>

    /**
     * Like apiUpdateLocation, its reply body maps to the empty UpdateLocation.
     */
    @FormUrlEncoded
    @POST("/Ambulance/dutyStatus")
    fun apiUpdateDuty(
        @Header("authorization") header:String, @FieldMap data:HashMap<String,@JvmSuppressWildcards String>
    ): Call<UpdateLocation>


    @PUT("/Ambulance/logout")
    fun apiLogout(
        @Header("authorization") header:String
    ): Call<SucessResponse>

    /**
     * The response maps its data field to one BookingData object, not a list.
     */
    @POST("/Ambulance/getBookings")
    fun apiGetBooking(
        @Header("authorization") header:String
    ): Call<BookingResponse>

}
