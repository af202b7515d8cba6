package com.eltadex.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * The app's stored settings (token, profile, flags), kept in one SharedPreferences file.
 * The App class calls initialize() once in onCreate; after that get() returns the one instance.
 */
class PrefsManager private constructor(private val prefs: SharedPreferences) {
    private val gson = Gson()

    /**
     * Never null: returns [default] when the key is absent.
     */
    fun getString(key: String, default: String): String {
        return prefs.getString(key, default) ?: default
    }

    /**
     * Saving null removes the key, so getString then returns its default.
     */
    fun save(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    /**
     * Stores [value] as JSON. A null value is stored as JSON null, which getObject reads back as
     * null.
     */
    fun save(key: String, value: Any?) {
        save(key, gson.toJson(value))
    }

    /**
     * Reads back an object stored with save(key, value), or null when the key is absent.
     */
    fun <T> getObject(key: String, type: Class<T>): T? {
        val json = prefs.getString(key, null) ?: return null
        return gson.fromJson(json, type)
    }

    fun removeAll() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "eltadex_prefs"
        private var instance: PrefsManager? = null

        /**
         * Called by the Application once per process.
         */
        fun initialize(context: Context) {
            instance = PrefsManager(
                context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            )
        }

        /**
         * Throws IllegalStateException if initialize() has not been called yet.
         */
        fun get(): PrefsManager {
            return checkNotNull(instance) { "PrefsManager.initialize(context) has not been called" }
        }
    }
}
