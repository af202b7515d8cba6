package com.eltadex

import android.app.Application
import com.eltadex.utils.PrefsManager

/**
 * Application class named in the manifest. It sets up PrefsManager once, since PrefsManager.get()
 * takes no context.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        PrefsManager.initialize(this)
    }
}
