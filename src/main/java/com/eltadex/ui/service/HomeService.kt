/*
 * Runs as a started, unbound service that opens a location fetcher and attaches itself as the
 * HomePresenter's view, leaving all view callbacks empty. onCreate builds the worker thread, and
 * onStartCommand starts it once, guarded by isRunning. The thread then sends the saved latitude
 * and longitude through the presenter every DELAY milliseconds until an exception or interrupt
 * stops it. onDestroy closes the location fetcher and interrupts the thread if it was started.
 */
package com.eltadex.ui.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.util.Log
import com.eltadex.models.app.models.BookingData
import com.eltadex.ui.homeActivity.fragment.home.HomeContract
import com.eltadex.ui.homeActivity.fragment.home.HomePresenter
import com.eltadex.ui.homeActivity.fragment.home.locations.LocationFetcher
import com.eltadex.ui.homeActivity.fragment.home.locations.LocationUpdate
import com.eltadex.utils.PrefsManager
import okhttp3.ResponseBody

class HomeService : Service(), HomeContract.View, LocationUpdate {

    private val TAG: String = HomeService::class.java.simpleName
    private var mythread: MyThread? = null
    private val presenter: HomePresenter = HomePresenter()
    private var locationFetcherForeground: LocationFetcher? = null

    /**
     * Creates the fetcher on the first call and only reconnects it on later calls. Either way it
     * then checks whether location is enabled, and any exception is printed rather than thrown.
     */
    internal fun connectLocation() {
        try {
            if (locationFetcherForeground == null) {
                // Updates every 10 seconds with priority value 2
                locationFetcherForeground = LocationFetcher(this@HomeService, this, 10000L, 2)
                locationFetcherForeground!!.isLocationEnabled(this@HomeService)
            } else {
                locationFetcherForeground!!.connect()
                locationFetcherForeground!!.isLocationEnabled(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun disConnectLocation() {
        try {
            if (locationFetcherForeground != null) {
                locationFetcherForeground!!.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Set by the first start command and cleared by the worker when it catches an exception. It
     * keeps the loop going and also stops a second start of the same Thread, which would throw.
     */
    var isRunning = false
    override fun locationUpdate() {
    }
    companion object {

        /**
         * Pause between location sends in milliseconds: 3000, so within a 10 second fetch interval
         * the thread sends three or four times.
         */
        val DELAY: Long = 3000

    }

    override fun onCreate() {
        super.onCreate()
        connectLocation()
        presenter.attachView(this)

        Log.d(TAG, "onCreate")
        mythread = MyThread()
    }

    @Synchronized
    override fun onDestroy() {
        super.onDestroy()
        disConnectLocation()
        Log.d(TAG, "onDestroy")
        if (isRunning) {
            // Interrupting the worker during its sleep throws InterruptedException, which the
            // worker catches; it then clears isRunning and leaves the loop.
            mythread?.interrupt()
        }
    }


    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
    }

    override fun loginFailure() {
    }

    override fun loginSuccessPassword() {

    }


    override fun setLoading(isLoading: Boolean) {
    }

    @SuppressLint("CheckResult")
    fun homeApi(userId: String) {

    }

    override fun apiLogoutDone() {
    }

    override fun apiAccessToken() {
    }

    override fun getBooking(data: BookingData, hasBooking: Boolean, isActive: Boolean) {
    }


    @Synchronized
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStart")
        if (!isRunning) {
            isRunning = true

            mythread?.start()
        }
        // With START_NOT_STICKY, a service killed by the system is not recreated until it is
        // started again.
        return START_NOT_STICKY
    }

    // Sends the last saved location to the server every DELAY milliseconds
    inner class MyThread : Thread() {
        override fun run() {
            while (isRunning) {
                Log.d(TAG, "Running")
                try {
                    val hashMap = HashMap<String, String>()
                    hashMap["lat"]=""+PrefsManager.get().getString("LATITUDE","")
                    hashMap["lng"]=""+PrefsManager.get().getString("LONGITUDE","")
                    presenter.apiUpdateLocation(hashMap)
                    Thread.sleep(DELAY)
                } catch (e: Exception) {
                    isRunning = false
                    e.printStackTrace()
                }

            }

        }
    }

    override fun onLocationChanged(location: Location?, priority: Int) {
    }
}
