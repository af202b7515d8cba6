package com.eltadex.utils

/**
 * Forwards to android.util.Log, so the app logs through one place.
 */
object Log {
    fun e(tag: String, msg: String) {
        android.util.Log.e(tag, msg)
    }

    fun d(tag: String, msg: String) {
        android.util.Log.d(tag, msg)
    }
}
