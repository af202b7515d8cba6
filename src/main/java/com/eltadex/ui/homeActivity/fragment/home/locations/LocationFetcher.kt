package com.eltadex.ui.homeActivity.fragment.home.locations

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * Requests location updates from the GPS and network providers through LocationManager and hands
 * every fix to listener together with priority. Updates start as soon as the fetcher is created;
 * connect() starts them again after destroy().
 *
 * The LocationManager is taken from the application context, so a fetcher made by an activity or
 * a service does not hold on to it.
 */
class LocationFetcher(
    context: Context,
    private val listener: LocationUpdate,
    private val intervalMillis: Long,
    private val priority: Int
) {

    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            listener.onLocationChanged(location, priority)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    init {
        connect()
    }

    /**
     * True when the GPS or the network provider is switched on.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Registers for updates every intervalMillis from each of the two providers the device has,
     * delivered on the main looper. Any earlier registration of this fetcher is removed first, so
     * calling it twice does not double the fixes. Without location permission the request is
     * skipped and no fixes arrive.
     */
    fun connect() {
        destroy()
        val providers = locationManager.allProviders
        for (provider in arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (!providers.contains(provider)) {
                continue
            }
            try {
                locationManager.requestLocationUpdates(provider, intervalMillis, 0f,
                        locationListener, Looper.getMainLooper())
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stops the updates; connect() can start them again.
     */
    fun destroy() {
        try {
            locationManager.removeUpdates(locationListener)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }
}
