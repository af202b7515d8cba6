/*
 * Loads the stored profile from PrefsManager into editable fields, lets the user replace the
 * profile picture and add document images, and sends the edited profile through RegisterPresenter.
 * Images follow one path: a tap sets profileDocument, checkPermissionStatus asks for storage
 * permission or opens ImagePicker, and the picked file comes back through
 * onImageSelectedFromPicker. When an external cache directory exists, the file is sampled down by
 * GetSampledImage, then uploaded, and the presenter hands the URL to loginSuccessImage. Saving
 * checks the required fields, builds a LoginSendData and calls performLogin, and success opens
 * HomeActivity. The presenter is attached in init and detached in onDestroy.
 */
package com.eltadex.ui.register

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.RadioButton

import androidx.annotation.RequiresApi

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.eltadex.R
import com.eltadex.models.app.LoginSendData
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.utils.displayApiError
import com.eltadex.utils.hideKeyboard
import com.eltadex.utils.isNetworkActiveWithMessage
import com.eltadex.utils.showMessageOKCancel
import com.eltadex.utils.showSnack
import com.eltadex.utils.GetSampledImage
import com.eltadex.utils.ImagePicker
import com.eltadex.utils.PrefsManager
import com.eltadex.utils.RetrofitUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_profile.*

import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Serves as the presenter's view and as the listener for both the picker and the sampler, so all
 * three call back into this activity.
 */
class EditProfileActivity : AppCompatActivity(), View.OnClickListener, RegisterContract.View,
        ImagePicker.ImagePickerListener, GetSampledImage.OnImageSampledListener {

    private lateinit var imagePicker: ImagePicker
    private val presenter = RegisterPresenter()
    private var loadingDialog: LoadingDialog? = null
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private val MY_PERMISSIONS_REQUEST_STORAGE = 20
    /**
     * Stays empty until a profile picture upload succeeds; saving sends profilePicture only when
     * this is non-blank.
     */
    private var profilePictureUrl = ""
    private var getSampledImage: GetSampledImage? = null
    private var imageFile: File? = null
    /**
     * Slot for the next picked image: 0 from ivUser, 1 from tvUpload, 2 from tvUploadAmbulance.
     */
    private var profileDocument = 0
    /**
     * These two lists are handed to DocumentAdapter in setupDocumentRecyclers and are then changed in
     * place, so they are never reassigned.
     */
    private val documents = ArrayList<String>()
    private val ambulanceDocuments = ArrayList<String>()
    /**
     * Replaced in init by the profile stored under PREF_PROFILE.
     */
    private var dataUser = LoginDatas()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // The dialog is created before init, so setLoading calls from the presenter always find
        // it.
        loadingDialog = LoadingDialog(this)
        init()
    }

    private fun init() {
        imagePicker = ImagePicker(this)
        presenter.attachView(this)
        setListener()
        // The !! throws if no profile is stored, so this screen needs a saved profile before it
        // opens.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", LoginDatas::class.java)!!
        // This runs outside setData's try, so a null phoneNo throws here; setData later sets the
        // same field again.
        etContact.setText("" + dataUser.phoneNo!!)
        setData()
    }

    /**
     * Keeps the two radio buttons opposite by hand: tapping radioFemale, which is then checked,
     * sets radioMale to unchecked, and the reverse.
     */
    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            when (view.getId()) {
                R.id.radioFemale -> {
                    radioMale.setChecked(!view.isChecked)
                }
                R.id.radioMale -> {
                    radioFemale.setChecked(!view.isChecked)
                }
            }
        }
    }

    private fun setData() {
        // Any exception stops the remaining fields from being filled; it is only printed.
        // Prefixing with "" turns a null field into the text "null"; the e-mail, which
        // registration does not ask for, is filled only when stored.
        try {
            // A null or blank URL skips loading, so ivUser keeps whatever image the layout gives
            // it.
            if (dataUser.profilePicture != null && dataUser.profilePicture!!.trim().toString().length > 0) {
                Glide.with(this)
                        .load(dataUser.profilePicture)
                        .apply(RequestOptions.circleCropTransform())
                        .into(ivUser)
            }
            if (dataUser.email != null && dataUser.email!!.length > 0)
                etEmail.setText("" + dataUser.email)
            etUserName.setText("" + dataUser.fullName)
            etContact.setText("" + dataUser.phoneNo)
            etLicence.setText("" + dataUser.drivingLicence)

            // Copies stored URLs into the lists that back the adapters, before
            // setupDocumentRecyclers creates those adapters.
            if (dataUser.documents != null && dataUser.documents!!.size > 0) {
                documents.addAll(dataUser.documents!!)
            }
            if (dataUser.registrationImage != null && dataUser.registrationImage!!.size > 0) {
                ambulanceDocuments.addAll(dataUser.registrationImage!!)
            }
            setupDocumentRecyclers()
            etVehicle.setText("" + dataUser.vehicleNo)
            etAmbReg.setText("" + dataUser.registrationNo)

            // Any stored type other than "BLS" checks radioFemale.
            val isBls = dataUser.type.equals("BLS")

            if (isBls) {
                radioMale.setChecked(true)
            } else {
                radioFemale.setChecked(true)
            }
            if (dataUser.association != null && dataUser.association!!.length > 0)
                etAssociate.setText("" + dataUser.association)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun setListener() {
        imagePicker.setImagePickerListener(this)
        tvSignup.setOnClickListener(this)
        tvUpload.setOnClickListener(this)
        ivUser.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        tvUploadAmbulance.setOnClickListener(this)
    }

    /**
     * After the default back handling, finish and the slide-right animation close the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    /**
     * Needs API 23 because checkPermissionStatus calls requestPermissions and
     * shouldShowRequestPermissionRationale on the activity.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvUpload -> {
                // profileDocument records which slot the next picked image fills; uploadImage
                // sends it with the request and loginSuccessImage routes the result by it.
                profileDocument = 1
                hideKeyboard(tvSignup)
                checkPermissionStatus()
            }
            R.id.tvSignup -> {
                hideKeyboard(tvSignup)
                // Validation runs only with a network. The first field that is empty after
                // trimming shows its message and stops the save; e-mail and association are
                // optional.
                if (this.isNetworkActiveWithMessage()) {
                    if (etUserName.text.trim().length == 0) {
                        tvSignup.showSnack(getString(R.string.login_error_shop_name))
                    } else if (etContact.text.trim().length == 0) {
                        tvSignup.showSnack(getString(R.string.login_error_number))
                    } else if (etLicence.text.trim().length == 0) {
                        tvSignup.showSnack(getString(R.string.login_error_licence))
                    } else if (etVehicle.text.trim().length == 0) {
                        tvSignup.showSnack(getString(R.string.login_error_vehicle))
                    } else if (etAmbReg.text.trim().length == 0) {
                        tvSignup.showSnack(getString(R.string.login_error_ambulance))
                    } else {
                        // Every field is read from the screen at save time, so edits need no
                        // separate tracking.
                        val data = LoginSendData()
                        if (profilePictureUrl.trim().length > 0)
                            data.profilePicture = profilePictureUrl
                        data.fullName = "" + etUserName.text.toString()
                        data.phoneNo = "" + etContact.text.toString()
                        data.email = "" + etEmail.text.toString()
                        data.drivingLicence = "" + etLicence.text.toString()
                        data.vehicleNo = "" + etVehicle.text.toString()
                        data.registrationNo = "" + etAmbReg.text.toString()
                        // Association is sent as typed, without the "" prefix the other fields
                        // get.
                        data.association = etAssociate.text.toString()
                        // radioMale checked sends type "BLS", otherwise "ALS". setData checks
                        // radioMale when the stored type equals "BLS".
                        if (radioMale.isChecked) {
                            data.type = "BLS"
                        }else{
                            data.type = "ALS"
                        }
                        // Sends every URL in the lists, both those loaded from the stored profile
                        // and those uploaded on this screen.
                        if (documents.size > 0) {
                            data.documents.addAll(documents)
                        }
                        if (ambulanceDocuments.size > 0) {
                            data.registrationImage.addAll(ambulanceDocuments)
                        }
                        // The outcome arrives at loginSuccess, loginError or loginFailure.
                        presenter.performLogin(data)
                    }
                }
            }
            R.id.tvUploadAmbulance -> {
                profileDocument = 2
                hideKeyboard(tvSignup)
                checkPermissionStatus()
            }
            R.id.ivUser -> {
                profileDocument = 0
                hideKeyboard(tvSignup)
                checkPermissionStatus()
            }
            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view from the presenter and then hides the dialog in case a request was
        // still running.
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    override fun loginSuccess() {
        val i = Intent(this, HomeActivity::class.java)
        // Finishing before starting HomeActivity takes this screen off the back stack.
        finish()
        startActivity(i)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        displayApiError(errorBody, statusCode)
    }

    override fun loginFailure() {
        tvSignup.showSnack(getString(R.string.error_api_failure))
    }


    /**
     * Both branches make the same request, so no rationale is shown and the rationale check
     * changes nothing. If the permission is already held, the picker opens at once.
     */
    @RequiresApi(23)
    private fun checkPermissionStatus() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    MY_PERMISSIONS_REQUEST_STORAGE
                )
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    MY_PERMISSIONS_REQUEST_STORAGE
                )
            }
        } else {
            imagePicker.showImagePicker()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only one permission is requested, so grantResults has one entry and this
                    // check passes whenever the first is granted.
                    if (grantResults.size < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        imagePicker.showImagePicker()
                    }
                } else if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial shows the storage permission message instead of the picker.
                    showMessageOKCancel(getString(R.string.storage_permission))
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // A cancelled request gives empty arrays; the picker opens only if the
                    // permission is held anyway.
                    imagePicker.showImagePicker()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // All activity results go to imagePicker, which reports a chosen file through
        // onImageSelectedFromPicker.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onImageSelectedFromPicker(imageFile: File?) {
        // A null file is ignored, so nothing is uploaded.
        imageFile?.let {
            val cacheDir = externalCacheDir?.absolutePath
            if (cacheDir != null) {
                getSampledImage = GetSampledImage()
                getSampledImage?.setListener(this)
                // The sampled copy is written into the external cache, and the result comes back
                // through onImageSampled.
                getSampledImage?.sampleImage(imageFile.absolutePath, cacheDir, 800)
            } else {
                // Without an external cache directory, the picked file is uploaded unsampled.
                onImageSampled(imageFile)
            }
        }
    }

    override fun onImageSampled(imageFile: File?) {
        this.imageFile = imageFile
        // The !! throws if the sampler reports a null file.
        imagePicker.setImageFile(this.imageFile!!)


        // Only the profile slot shows a local preview; document images appear in their lists after
        // the upload returns.
        if (profileDocument == 0) {
            Glide.with(this)
                    .load(imageFile)
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivUser)
        }
        // Uploading starts as soon as each image is ready, so every pick is sent before the
        // profile is saved.
        uploadImage()
    }

    private fun uploadImage() {
        val map = HashMap<String, RequestBody>()

        if (imageFile != null) {
            // The file goes in as a single part, under a key built from "image" and the file name.
            map.put(RetrofitUtils.imageToRequestBodyKey("image", this.imageFile!!.name), RetrofitUtils.imageToRequestBody(this.imageFile!!))
        }
        // The second argument is the slot being filled, handed back with the URL. If imageFile is
        // null, the call is still made, with an empty map.
        presenter.uploadImage(map, profileDocument)
    }

    /**
     * The target list is chosen from optionImage, the slot the upload was started for, not from
     * profileDocument as it stands when the upload returns: 0 stores the URL as the new profile
     * picture and shows it, 1 adds to documents and 2 adds to ambulanceDocuments. The adapters
     * are created in setupDocumentRecyclers, so it must run before any upload can finish.
     */
    override fun loginSuccessImage(imageUrl: String, optionImage: Int) {
        if (optionImage == 0) {
            profilePictureUrl = imageUrl
            Glide.with(this)
                    .load(imageUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivUser)
        } else if (optionImage == 1) {
            documents.add(imageUrl)
            recyclerView.adapter!!.notifyDataSetChanged()
        } else {
            ambulanceDocuments.add(imageUrl)
            recyclerViewAmbulance.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Both lists scroll horizontally, and each adapter shares its list with this activity, so
     * adding a URL and notifying is enough to show it.
     */
    private fun setupDocumentRecyclers() {

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = DocumentAdapter(this, documents)

        recyclerViewAmbulance.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewAmbulance.adapter = DocumentAdapter(this, ambulanceDocuments)

    }

}
