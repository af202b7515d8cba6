/*
 * Shows a map and a booking panel, asks the presenter for the current booking, and moves that
 * booking through the status steps START, REACHED, REACHED_HOSPITAL and COMPLETE. When the view is
 * created it sets up the MapView, registers itself in the companion statics, requests a booking,
 * and asks for location and call permissions before it starts a LocationFetcher. Location fixes
 * are kept as strings and also saved to PrefsManager. Once a booking with coordinates arrives,
 * drawPath downloads a driving route in one AsyncTask, parses it in a second, and draws it as a
 * polyline. Re-polls and retries are all posted on one Handler, so onDestroy can cancel them
 * together.
 */
package com.eltadex.ui.homeActivity.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.eltadex.R
import com.eltadex.models.app.models.BookingData
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.homeActivity.fragment.home.CallAPI
import com.eltadex.ui.homeActivity.fragment.home.DirectionsJSONParser
import com.eltadex.ui.homeActivity.fragment.home.HomeContract
import com.eltadex.ui.homeActivity.fragment.home.HomePresenter
import com.eltadex.ui.homeActivity.fragment.home.ShowHide
import com.eltadex.ui.homeActivity.fragment.home.locations.LocationFetcher
import com.eltadex.ui.homeActivity.fragment.home.locations.LocationUpdate
import com.eltadex.ui.service.HomeService
import com.eltadex.utils.DialogPopup
import com.eltadex.utils.Log
import com.eltadex.utils.PrefsManager
import com.eltadex.utils.displayApiError
import com.eltadex.utils.hideKeyboard
import com.eltadex.utils.showSnack
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import kotlinx.android.synthetic.main.fragment_home.*
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.HashMap

class HomeFragment : Fragment(), HomeContract.View, LocationUpdate, ShowHide, CallAPI {

    /**
     * Built in onViewCreated, so it is null only before the view exists; callers use ?. for that
     * reason.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * True while a route to destLatLng is on the map. Each location fix then clears the map and
     * requests the route again, so the line follows the device. Getting no booking, COMPLETE, and
     * callAPI all reset it.
     */
    private var pathDraw = false

    /**
     * Interface entry point with a nullable argument. A null value throws at !!. A non-null value
     * goes to the Boolean overload below, because that overload is the more specific match, so the
     * call does not recurse.
     */
    override fun showHide(show: Boolean?) {
        showHide(show!!)
    }

    /**
     * Only toggles the booking panel. It does not touch the map or the step buttons.
     */
    fun showHide(show: Boolean) {
        if (show) {
            rlBooking.visibility = View.VISIBLE
        } else {
            rlBooking.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Both are set to this in init(), so they point at the most recently created fragment;
         * they are null before any init() and again once that fragment is destroyed.
         */
        var showHide: ShowHide? = null
        var callAPI: CallAPI? = null
    }

    private var googleMaps: GoogleMap? = null
    private var locationFetcherForeground: LocationFetcher? = null
    /**
     * Guards the permission-denied dialog. Repeated denials while the dialog is open do not stack
     * more dialogs. It is cleared only when OK is pressed.
     */
    private var popShow = false
    /**
     * Handler() binds to the looper of the thread that constructs the fragment. Every delayed
     * poll, location push and drawPath retry goes through it, and onDestroy drops them all with
     * removeCallbacksAndMessages(null).
     */
    private val handler = Handler()

    private val presenter = HomePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(view.context)

        setMapView(savedInstanceState)

        init()
    }

    /**
     * Also runs again from onRequestPermissionsResult after a grant. A second pass asks for the
     * booking again, rechecks permissions (now granted, so connectLocation reconnects the existing
     * fetcher), and reattaches the click listener.
     */
    private fun init() {
        callAPI = this
        showHide = this
        presenter.attachView(this)
        presenter.apiGetBooking()

        checkPermissionMethod()

        keepScreenOn()

        tvContactNumberValue.setOnClickListener {
            callIntent()
        }
    }

    private fun callIntent() {
        // ACTION_CALL dials without confirmation and needs CALL_PHONE, which is why that
        // permission is requested together with location; without it the dialer opens instead.
        val intent = Intent(if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:" + tvContactNumberValue.text.toString())
        startActivity(intent)
    }

    /**
     * Sets the flag on the host activity's window, so it stays after this fragment goes away.
     * Nothing in this class clears it.
     */
    private fun keepScreenOn() {
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.displayApiError(errorBody, statusCode)
    }

    override fun loginFailure() {
        ivNoData.showSnack(getString(R.string.error_api_failure))
    }

    override fun apiAccessToken() {

    }

    override fun loginSuccessPassword() {
    }

    override fun apiLogoutDone() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter before stopping location updates, then hides any loading dialog
        // still shown, drops the pending polls and retries, and lets go of the static references.
        presenter.detachView()

        disConnectLocation()

        loadingDialog?.setLoading(false)
        handler.removeCallbacksAndMessages(null)
        if (showHide === this) showHide = null
        if (callAPI === this) callAPI = null
    }

    override fun onDestroyView() {
        // The MapView is told about destruction before super tears down the view hierarchy that
        // holds it.
        mapView.onDestroy()
        super.onDestroyView()
    }


    private fun setMapView(savedInstanceState: Bundle?) {

        // A MapView needs its host's lifecycle forwarded (onPause, onResume and onDestroyView pass
        // it on too); onResume is called here so the map renders right after creation.
        mapView.onCreate(savedInstanceState)

        mapView.onResume()

        try {
            // Failures are only printed; getMapAsync below still runs.
            MapsInitializer.initialize(activity);
        } catch (e: Exception) {
            e.printStackTrace();
        }

        // googleMaps stays null until this callback runs. Every map call elsewhere uses ?. so work
        // before then is skipped, except the !! in ParserTask.
        mapView.getMapAsync { map ->
            googleMaps = map;
            // Turns on the my-location layer on each camera change. If location permission is
            // missing, the Maps SDK throws a SecurityException, which is caught here and retried
            // on the next change.
            map.setOnCameraChangeListener {
                try {
                    map.isMyLocationEnabled = true;
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * On the first call it creates the fetcher with a 10 000 ms interval (1000 * 10L). Later calls
     * reuse it and call connect(). In both paths a popup is shown when device location is off.
     * Every exception is swallowed, including a null activity at the !! checks.
     */
    internal fun connectLocation() {
        try {
            if (locationFetcherForeground == null) {
                locationFetcherForeground = LocationFetcher(activity!!,
                        this, 1000 * 10L, 2)
                if (!locationFetcherForeground!!.isLocationEnabled(activity!!)) {
                    try {
                        DialogPopup().alertPopup(activity!!,
                                resources.getString(R.string.loc_disabled),
                                resources.getString(R.string.please_enter_loc),
                                "Location")
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }

                }
            } else {
                locationFetcherForeground!!.connect()
                if (!locationFetcherForeground!!.isLocationEnabled(activity!!)) {

                    DialogPopup().alertPopup(activity!!,
                            resources.getString(R.string.loc_disabled),
                            resources.getString(R.string.please_enter_loc),
                            "Location")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onDestroy. If no fetcher was ever created, it does nothing.
     */
    private fun disConnectLocation() {
        try {
            if (locationFetcherForeground != null) {
                locationFetcherForeground!!.destroy();
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    /**
     * Empty until the first fix arrives. drawPath treats an empty latitude as meaning there is no
     * fix yet. longitude is always set together with it, so the two are read as a pair.
     */
    private var latitude = "";
    private var longitude = "";
    /**
     * Last known booking status. getBooking sets it from the server, and the step buttons
     * overwrite it at once on tap. setStepButtons reads it to decide which step is enabled.
     */
    private var bookingStatus = ""

    /**
     * Null fixes are ignored. Each fix is stored and persisted. If a route is showing, the map is
     * cleared and the route requested again from the new origin. Only the first fix after
     * creation, guarded by locationOnce, centres the camera and pushes the position to the
     * presenter.
     */
    override fun onLocationChanged(location: Location?, priority: Int) {
        if (location != null) {
            latitude = "" + location.latitude
            longitude = "" + location.longitude
            PrefsManager.get().save("LATITUDE", "" + latitude)
            PrefsManager.get().save("LONGITUDE", "" + longitude)
            if (pathDraw) {
                googleMaps?.clear()
                drawPath(destLatLng!!)
            }
            if (locationOnce) {
                moveToCurrentLocation(LatLng(location.latitude, location.longitude))
                locationOnce = false

                val hashMap: HashMap<String, String> = HashMap()
                hashMap["lat"] = "" + latitude
                hashMap["lng"] = "" + longitude

                presenter.apiUpdateLocation(hashMap)
            }
        }
    }

    /**
     * HomeService runs only while this fragment is paused; onResume stops it again.
     */
    override fun onPause() {
        super.onPause()
        mapView.onPause()
        activity!!.startService(Intent(activity, HomeService::class.java))
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        activity!!.stopService(Intent(activity, HomeService::class.java))
    }

    /**
     * Sends the latitude and longitude held when the delay ends, not the ones held at call time.
     * Example: a call at t=0 followed by a fix at t=5 s sends the t=5 s values at t=10 s. If there
     * has been no fix yet, both strings are empty.
     */
    override fun locationUpdate() {
        handler.postDelayed({
            val hashMap: HashMap<String, String> = HashMap()
            hashMap["lat"] = "" + latitude
            hashMap["lng"] = "" + longitude

            presenter.apiUpdateLocation(hashMap)
        }, 10000)

    }


    /**
     * There are three outcomes. Active with an _id: the booking is stored, duty is updated with
     * false, and the panel is shown. Active but _id null: the presenter is asked again after 30 s.
     * Anything else: the panel is hidden, route redrawing stops, duty is updated with true, and
     * the poll repeats after 30 s.
     */
    override fun getBooking(data: BookingData, hasBooking: Boolean, isActive: Boolean) {
        if (hasBooking && isActive) {
            if (data._id != null) {
                dataHome = data
                // Only a non-null status replaces bookingStatus. A null keeps whatever the
                // previous booking or tap left there.
                data.status?.let {
                    bookingStatus = it
                }

                HomeActivity.updateDuty?.updateData(false)
                showBooking(data)
            } else {
                handler.postDelayed({
                    presenter.apiGetBooking()
                }, 30000)
            }
        } else {
            HomeActivity.showHide?.showHide(false)
            rlBooking.visibility = View.GONE
            pathDraw = false
            HomeActivity.updateDuty?.updateData(true)
            handler.postDelayed({
                presenter.apiGetBooking()
            }, 30000)
        }
    }


    /**
     * Runtime permissions exist only above API 22. On older versions they are granted at install,
     * so location starts straight away.
     */
    private fun checkPermissionMethod() {
        if (Build.VERSION.SDK_INT > 22) {
            if (checkIfAlreadyHavePermission()) {
                connectLocation()
            } else {
                requestForSpecificPermission()
            }
        } else {
            connectLocation()
        }
    }

    private fun requestForSpecificPermission() {
        // Request code 101 is matched in this fragment's onRequestPermissionsResult, and the order
        // of this array fixes the grantResults indices 0..2.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE), 101)
    }

    /**
     * True only when all three permissions are held. Missing CALL_PHONE alone therefore sends the
     * user through the request flow, even with location granted.
     */
    private fun checkIfAlreadyHavePermission(): Boolean {

        val coarseLocation = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION);
        val fineLocation = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION);
        val callPhone = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CALL_PHONE);

        return coarseLocation == PackageManager.PERMISSION_GRANTED
                && fineLocation == PackageManager.PERMISSION_GRANTED
                && callPhone == PackageManager.PERMISSION_GRANTED
    }

    /**
     * If the request is cancelled, grantResults is empty. Index 0 then throws, and the outer catch
     * swallows it, so nothing further happens until checkPermissionMethod runs again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            when (requestCode) {
                101 -> {

                    val coarseLocation = grantResults[0] == PackageManager.PERMISSION_GRANTED
                    val fineLocation = grantResults[1] == PackageManager.PERMISSION_GRANTED
                    val callPhone = grantResults[2] == PackageManager.PERMISSION_GRANTED


                    // After a grant, connectLocation runs here and again through init's
                    // checkPermissionMethod. The second call takes the reconnect branch.
                    if (coarseLocation && fineLocation && callPhone) {
                        connectLocation()
                        init()
                    } else {
                        if (!popShow) {
                            popShow = true
                            val message = resources.getString(R.string.permission);
                            showMessageOKCancel(message, DialogInterface.OnClickListener { dialog, which ->
                                popShow = false
                                // Opens this app's system settings page. Result code 100 brings
                                // control back to onActivityResult, which checks the permissions
                                // again.
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val uri = Uri.fromParts("package", activity!!.packageName, null)
                                intent.data = uri
                                startActivityForResult(intent, 100)
                            })
                        }
                    }
                    return
                }
                else -> {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }

    }

    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(activity!!)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("" + resources.getString(R.string.ok), okListener)
                .create()
                .show()
    }

    /**
     * Returning from the settings page with request code 100 runs the permission check again. This
     * either starts location or asks again, and a new denial shows the dialog once more if popShow
     * is false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            run {
                try {
                    checkPermissionMethod()
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the panel, clears the map and draws the route to the booking's coordinates. It then
     * picks the current step and binds the four step buttons. Each call replaces the listeners, so
     * taps always use the latest booking's _id.
     */
    private fun showBooking(data: BookingData) {

        rlBooking.visibility = View.VISIBLE
        HomeActivity.showHide?.showHide(true)

        try {
            tvName.text = "" + data.name
            tvLocation.text = "" + data.address
            tvContactNumberValue.text = "" + data.phoneNo
        } catch (e: Exception) {
            e.printStackTrace();
        }

        googleMaps?.clear();


        try {
            // Coordinates are stored longitude first: index 1 is latitude and index 0 is
            // longitude. A missing location or a short list throws, which is caught, and no route
            // is drawn.
            val lat = data.location!!.coordinates[1].toFloat().toDouble()
            val lon = data.location!!.coordinates[0].toFloat().toDouble()

            drawPath(LatLng(lat, lon))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ivNoData.hideKeyboard()

        // Only fills an empty status. A status already set by a tap on this screen is not
        // overwritten by the booking data passed in here.
        if (bookingStatus.isEmpty() && data.status != null && data.status!!.isNotEmpty()) {
            bookingStatus = data.status!!
        }
        setStepButtons(bookingStatus)

        // Each step tap updates bookingStatus and redraws the buttons right away, without waiting
        // for the presenter's reply. For example, tapping START shows Start and Reached, with only
        // Reached enabled.
        tvStart.setOnClickListener {
            ivNoData.hideKeyboard()
            googleMaps?.clear()

            val hashMap = HashMap<String, String>()
            hashMap["bookingId"] = "" + data._id
            hashMap["status"] = "START"

            bookingStatus = "START"
            presenter.apiUpdateBookingStatus(hashMap, true)
            setStepButtons(bookingStatus)
        }

        tvReached.setOnClickListener {
            ivNoData.hideKeyboard()
            googleMaps?.clear()

            val hashMap = HashMap<String, String>()
            hashMap["bookingId"] = "" + data._id
            hashMap["status"] = "REACHED"

            bookingStatus = "REACHED"
            presenter.apiUpdateBookingStatus(hashMap, true)
            setStepButtons(bookingStatus)
        }

        tvReachedHospital.setOnClickListener {
            ivNoData.hideKeyboard()
            googleMaps?.clear()

            val hashMap = HashMap<String, String>()
            hashMap["bookingId"] = "" + data._id
            hashMap["status"] = "REACHED_HOSPITAL"

            bookingStatus = "REACHED_HOSPITAL"
            presenter.apiUpdateBookingStatus(hashMap, true)
            setStepButtons(bookingStatus)
        }

        tvComplete.setOnClickListener {
            ivNoData.hideKeyboard()
            googleMaps?.clear()

            val hashMap = HashMap<String, String>()
            hashMap["bookingId"] = "" + data._id
            hashMap["status"] = "COMPLETE"

            bookingStatus = "COMPLETE"
            // Unlike the other steps, COMPLETE passes false. setStepButtons then schedules the 30
            // s booking poll, and the panel is hidden here.
            presenter.apiUpdateBookingStatus(hashMap, false)
            setStepButtons(bookingStatus)

            rlBooking.visibility = View.GONE
            HomeActivity.showHide?.showHide(false)
        }
    }

    /**
     * First resets all four buttons to black text, grey background, disabled and invisible. Then
     * it shows the steps done so far plus the next step, and enables only that next one in white
     * on blue. Example: "REACHED" shows Start, Reached and Reached-hospital, with only
     * Reached-hospital enabled. An unknown status leaves all four hidden.
     */
    private fun setStepButtons(bookingStatus: String) {
        tvStart.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        tvReached.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        tvReachedHospital.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        tvComplete.setTextColor(ContextCompat.getColor(activity!!, R.color.black))

        tvStart.setBackgroundResource(R.drawable.drawable_grey)
        tvReached.setBackgroundResource(R.drawable.drawable_grey)
        tvReachedHospital.setBackgroundResource(R.drawable.drawable_grey)
        tvComplete.setBackgroundResource(R.drawable.drawable_grey)

        tvStart.isEnabled = false
        tvReached.isEnabled = false
        tvReachedHospital.isEnabled = false
        tvComplete.isEnabled = false


        tvStart.visibility = View.INVISIBLE
        tvReached.visibility = View.INVISIBLE
        tvReachedHospital.visibility = View.INVISIBLE
        tvComplete.visibility = View.INVISIBLE

        // An empty status is treated like ASSIGN_DRIVER, so a booking without a status starts at
        // the first step.
        if (bookingStatus == "ASSIGN_DRIVER" || bookingStatus.isEmpty()) {
            tvStart.visibility = View.VISIBLE
            tvStart.isEnabled = true
            tvStart.setTextColor(ContextCompat.getColor(activity!!, R.color.white))

            tvStart.setBackgroundResource(R.drawable.drawable_bluw)

        } else if (bookingStatus == "START") {

            tvStart.visibility = View.VISIBLE
            tvReached.visibility = View.VISIBLE

            tvReached.isEnabled = true
            tvReached.setTextColor(ContextCompat.getColor(activity!!, R.color.white))

            tvReached.setBackgroundResource(R.drawable.drawable_bluw)
        } else if (bookingStatus == "REACHED") {

            tvStart.visibility = View.VISIBLE
            tvReached.visibility = View.VISIBLE
            tvReachedHospital.visibility = View.VISIBLE

            tvReachedHospital.isEnabled = true
            tvReachedHospital.setTextColor(ContextCompat.getColor(activity!!, R.color.white))

            tvReachedHospital.setBackgroundResource(R.drawable.drawable_bluw)
        } else if (bookingStatus == "REACHED_HOSPITAL") {

            tvStart.visibility = View.VISIBLE
            tvReached.visibility = View.VISIBLE
            tvReachedHospital.visibility = View.VISIBLE

            tvComplete.visibility = View.VISIBLE
            tvComplete.isEnabled = true
            tvComplete.setTextColor(ContextCompat.getColor(activity!!, R.color.white))

            tvComplete.setBackgroundResource(R.drawable.drawable_bluw)
        } else if (bookingStatus == "COMPLETE") {
            pathDraw = false
            HomeActivity.updateDuty?.updateData(true)
            handler.postDelayed({
                presenter.apiGetBooking()
            }, 30000)
        }
    }

    /**
     * Target of the current route. onLocationChanged reads it with !! whenever pathDraw is true,
     * so pathDraw must only become true after this is set, as drawPath does.
     */
    private var destLatLng: LatLng? = null
    /**
     * Without a fix, it retries itself every 3 s through the handler until latitude is set;
     * onDestroy cancels any pending retry. With a fix, it records the destination, builds the URL
     * (which also places the markers and moves the camera) and starts the download.
     */
    private fun drawPath(latLng: LatLng) {
        Log.e("", "drawPath==" + latLng)

        if (latitude.trim().isNotEmpty()) {
            val originLatLng = LatLng(latitude.toDouble(), longitude.toDouble())
            Log.e("", "origin ==drawPath==" + originLatLng)
        }
        try {
            if (latitude.trim().isEmpty().not()) {
                pathDraw = true

                destLatLng = latLng

                val originLatLng = LatLng(latitude.toDouble(), longitude.toDouble())

                val url = getDirectionsUrl(originLatLng, latLng)

                val downloadTask = DownloadTask()

                downloadTask.execute(url)
            } else {
                handler.postDelayed({
                    googleMaps?.clear()
                    drawPath(latLng)
                }, 3000)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("LongLogTag")
    private fun getDirectionsUrl(origin: LatLng, dest: LatLng): String {
        Log.e("===", "origin==" + origin)
        Log.e("===", "dest==" + dest)

        drawMarker(origin, dest)

        // Origin of route
        val str_origin = "origin=" + origin.latitude + "," + origin.longitude

        // Destination of route
        val str_dest = "destination=" + dest.latitude + "," + dest.longitude

        // Sensor and travel mode
        val sensor = "sensor=false"
        val mode = "mode=driving"

        // Building the parameters to the web service
        val parameters = "$str_origin&$str_dest&$sensor&$mode"

        // Output format
        val output = "json"

        // Building the url to the web service
        val url = System.getProperty("directions.url", "https://maps.googleapis.com/maps/api/directions/") + "$output?$parameters"

        Log.e("urls==", "$url")
        return "$url&key=YOUR_GOOGLE_MAPS_API_KEY"
    }


    /**
     * The origin marker uses the ambulance icon and the destination keeps the default pin. The
     * camera is centred on the origin, not fitted to both points.
     */
    private fun drawMarker(origin: LatLng, dest: LatLng) {

        val markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ambulance)

        val originMarker = MarkerOptions()
                .position(origin)
                .title("Marker in")
                .snippet("start route")
                .icon(markerIcon)

        googleMaps?.addMarker(originMarker)

        val destinationMarker = MarkerOptions()
                .position(dest)
                .title("Marker in")
                .snippet("end route")

        googleMaps?.addMarker(destinationMarker)

        val boundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()
                .include(origin)

        moveToCurrentLocation(origin)
    }


    @SuppressLint("LongLogTag")
    @Throws(IOException::class)
    private fun downloadUrl(strUrl: String): String {

        var data = ""
        var iStream: InputStream? = null
        var urlConnection: HttpURLConnection? = null
        try {
            val url = URL(strUrl)

            // Creating an http connection to communicate with url
            urlConnection = url.openConnection() as HttpURLConnection

            // Connecting to url
            urlConnection.connect()

            // Reading data from url
            iStream = urlConnection.inputStream

            val br = BufferedReader(InputStreamReader(iStream))

            val sb = StringBuffer()

            br.useLines { line -> line.forEach { sb.append(it) } }
            data = sb.toString()

            br.close()

        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("Exception while downloading url", e.toString())
        } finally {
            iStream?.close()
            urlConnection?.disconnect()
        }
        return data
    }

    // Fetches data from url passed
    @SuppressLint("StaticFieldLeak")
    inner class DownloadTask : AsyncTask<String, Void, String>() {

        /**
         * Only url[0] is used. It runs off the UI thread and never throws, because downloadUrl's
         * errors become an empty string.
         */
        override fun doInBackground(vararg url: String): String {

            var data = ""

            try {
                data = downloadUrl(url[0])
            } catch (e: Exception) {
                Log.d("Background Task", e.toString())
            }

            return data

        }

        /**
         * Runs on the UI thread and chains into parsing. An empty body makes JSONObject throw
         * inside ParserTask, which then returns null and draws nothing.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                val parserTask = ParserTask()
                parserTask.execute(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /** Parses the Google Directions response and draws the route */
    @SuppressLint("StaticFieldLeak")
    inner class ParserTask : AsyncTask<String, Int, List<List<HashMap<String, String>>>>() {

        // Parsing the data in non-ui thread
        override fun doInBackground(vararg jsonData: String): List<List<HashMap<String, String>>>? {

            // Stays null when the JSON cannot be parsed. onPostExecute treats that as "draw
            // nothing".
            var routes: List<List<HashMap<String, String>>>? = null

            try {
                val jObject = JSONObject(jsonData[0])
                val parser = DirectionsJSONParser()
                routes = parser.parse(jObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return routes

        }

        // Executes in UI thread, after the parsing process
        override fun onPostExecute(result: List<List<HashMap<String, String>>>?) {
            // Each route is a list of maps. Element 0 holds "distance", element 1 holds
            // "duration", and every later element is a "lat"/"lng" point. Zero routes or a null
            // result leaves the map as it is.
            if (result == null) {
                return
            }
            try {
                var points: ArrayList<LatLng?>
                var lineOptions: PolylineOptions? = null
                val markerOptions = MarkerOptions()
                var distance = ""
                var duration = ""

                try {
                    if (result.size < 1) {
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val boundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()

                // Traversing through all the routes
                for (i in result.indices) {
                    points = ArrayList()
                    lineOptions = PolylineOptions()

                    // Fetching i-th route
                    val path = result[i]

                    // Fetching all the points in i-th route
                    var j = 0
                    val size = path.size

                    while (j < size) {
                        val point = path[j]

                        if (j == 0) {    // Get distance from the list
                            distance = point["distance"] as String
                        } else if (j == 1) { // Get duration from the list
                            duration = point["duration"] as String
                        } else {

                            val lat = point["lat"]!!.toDouble()
                            val lng = point["lng"]!!.toDouble()
                            val position = LatLng(lat, lng)

                            points.add(position)
                            boundsBuilder.include(position)
                        }
                        j++;
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points)
                    lineOptions.width(7f)
                    lineOptions.color(Color.parseColor("#26ABE3"))

                }

                // googleMaps is dereferenced with !! here. If the map is not ready, the exception
                // is caught by the surrounding try and nothing is drawn.
                googleMaps!!.addPolyline(lineOptions)

                var bounds = boundsBuilder.build()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Keeps only the characters '0' through '9', because '/' and ':' are their neighbours in the
     * character table. For example, "a-1b2" becomes "12", and empty input gives an empty string.
     */
    fun stripNonDigits(input: CharSequence
    ): String {
        val sb = StringBuilder(input.length)
        for (i in 0 until input.length) {
            val c = input[i]
            if (c > '/' && c < ':') {
                sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Gates the one-time camera move and location push in onLocationChanged. Nothing in this class
     * sets it back to true.
     */
    private var locationOnce = true
    private var dataHome: BookingData = BookingData()

    /**
     * Jumps to zoom level 15 at the given point, then runs a 1000 ms zoom animation to the same
     * level.
     */
    private fun moveToCurrentLocation(currentLocation: LatLng) {
        googleMaps?.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15f))
        googleMaps?.animateCamera(CameraUpdateFactory.zoomTo(15f), 1000, null)
    }

    /**
     * Clears the map through runOnUiThread, because this may be reached from outside the UI
     * thread. It stops route redrawing, marks duty with true, and asks for the booking again after
     * only 500 ms instead of the usual 30 s.
     */
    override fun callAPI() {
        try {
            activity!!.runOnUiThread {
                googleMaps?.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        pathDraw = false

        HomeActivity.updateDuty?.updateData(true)
        handler.postDelayed({
            presenter.apiGetBooking()
        }, 500)
    }
}
