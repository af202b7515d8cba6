package com.eltadex.utils

import android.content.Context
import android.net.ConnectivityManager
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.eltadex.R
import com.eltadex.models.ApiResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import okhttp3.ResponseBody

// Each function has an extension form and a plain form. On the JVM both would get the same
// signature, so the plain forms carry a @JvmName.

/**
 * Shows, in a Toast, the "message" field of the server's JSON error body. When the body is
 * missing, is not JSON or has no message, shows R.string.error_api_failure instead.
 * [statusCode] is not used: the text comes only from the body.
 */
@Suppress("UNUSED_PARAMETER")
fun Context.displayApiError(errorBody: ResponseBody?, statusCode: Int) {
    val message = try {
        errorBody?.string()?.let { Gson().fromJson(it, ApiResponse::class.java)?.message }
    } catch (e: IOException) {
        null
    } catch (e: JsonParseException) {
        null
    }
    val text = if (message.isNullOrBlank()) getString(R.string.error_api_failure) else message
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

@JvmName("displayApiErrorFor")
fun displayApiError(context: Context, errorBody: ResponseBody?, statusCode: Int) =
    context.displayApiError(errorBody, statusCode)

/**
 * True when a network is connected. Otherwise shows R.string.no_internet in a Toast and
 * returns false.
 */
fun Context.isNetworkActiveWithMessage(): Boolean {
    val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    val isConnected = connectivity?.activeNetworkInfo?.isConnected == true
    if (!isConnected) {
        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
    }
    return isConnected
}

@JvmName("isNetworkActiveWithMessageFor")
fun isNetworkActiveWithMessage(context: Context): Boolean = context.isNetworkActiveWithMessage()

/**
 * Shows [message] in an AlertDialog with OK and Cancel buttons. Both buttons only close it.
 */
fun Context.showMessageOKCancel(message: String) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(R.string.ok, null)
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

@JvmName("showMessageOKCancelFor")
fun showMessageOKCancel(context: Context, message: String) = context.showMessageOKCancel(message)
