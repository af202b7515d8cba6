/*
 * Collects a driver's registration form, uploads a profile picture and two lists of document
 * images one at a time, and submits everything through RegisterPresenter. Tapping an upload target
 * sets profileDocument to choose a slot, checks the storage permission and opens ImagePicker. The
 * picked file is passed to GetSampledImage together with the external cache path and 800, and the
 * result is uploaded; the presenter answers through loginSuccessImage with the URL and slot. The
 * documents and ambulanceDocument lists are shared with their DocumentAdapters, so appending to a
 * list and notifying its adapter refreshes the screen. Signup validates the fields in a fixed
 * order, builds a LoginSendData and calls performLogin, and success clears the task and opens
 * HomeActivity.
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
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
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
import com.eltadex.ui.homeActivity.fragment.profile.terms.TermsAndPrivacy
import com.eltadex.ui.splashactivity.FirstActivity
import com.eltadex.utils.GetSampledImage
import com.eltadex.utils.ImagePicker
import com.eltadex.utils.PrefsManager
import com.eltadex.utils.RetrofitUtils
import com.eltadex.utils.displayApiError
import com.eltadex.utils.hideKeyboard
import com.eltadex.utils.isNetworkActiveWithMessage
import com.eltadex.utils.showMessageOKCancel
import com.eltadex.utils.showSnack

import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_register.*

import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Serves as the click listener for every view registered in setListener, the presenter's view, and
 * the listener for both the picker and the sampler callbacks.
 */
class RegisterActivity : AppCompatActivity(), View.OnClickListener, RegisterContract.View, ImagePicker.ImagePickerListener, GetSampledImage.OnImageSampledListener {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog is created before init so that setLoading callbacks triggered by later
        // requests have a dialog to show.
        setContentView(R.layout.activity_register)
        loadingDialog=LoadingDialog(this)

        init()
    }
    /**
     * Assigned in init before setListener registers it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imagePicker: ImagePicker
    private var loadingDialog: LoadingDialog?=null


    /**
     * Order matters: the picker must exist before setListener attaches to it, and the presenter is
     * attached before any click can reach it. A LoginDatas must already be stored under
     * PREF_PROFILE with a phoneNo, because both reads use !!.
     */
    private fun init() {
        showHide = 1
        imagePicker = ImagePicker(this)
        presenter.attachView(this)
        setListener()
        setupDocumentRecyclers()

        dataUser = PrefsManager.get().getObject("PREF_PROFILE", LoginDatas::class.java)!!

        // Prefills the contact field with the stored number; the empty-string prefix turns the
        // value into text.
        etContact.setText(""+dataUser.phoneNo!!)
    }

    private fun setListener() {
        imagePicker.setImagePickerListener(this)
        tvSignup.setOnClickListener(this)
        tvUpload.setOnClickListener(this)
        ivUser.setOnClickListener (this)
        ivBack .setOnClickListener(this)
        tvTerms1.setOnClickListener(this)
        tvprivacy1.setOnClickListener(this)
        tvUploadAmbulance.setOnClickListener(this)
        ivEye.setOnClickListener(this)

    }

    override fun onBackPressed() {
        // super.onBackPressed already finishes the activity; the branch only chooses what comes
        // next and which animation runs.
        super.onBackPressed()
        // Opened with "splash" true, back restarts FirstActivity in a fresh task; otherwise the
        // activity just closes with the reverse slide.
        if(intent.getBooleanExtra("splash",false)){
            val intent= Intent(this, FirstActivity::class.java)
            intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            finish()
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }else {
            finish()
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
        }


    }

    /**
     * Keeps the two radio buttons exclusive by setting the other one to the opposite state, e.g.
     * checking radioFemale unchecks radioMale.
     */
    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            when (view.getId()) {
                R.id.radioFemale -> {
                    radioMale.isChecked=!view.isChecked()
                }
                R.id.radioMale -> {
                    radioFemale.isChecked=!view.isChecked()
                }
            }
        }
    }

    /**
     * Stays empty until an upload returns with slot 0; signup sends it only when it is not blank.
     */
    private var profilePictureUrl:String =""
    /**
     * Needed because checkPermissionStatus uses the API 23 Activity permission methods.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onClick(view: View?) {
        when (view?.id) {



            R.id.tvTerms1 ->{
                // Both links open TermsAndPrivacy and differ only in the "terms" extra, 2 here and
                // 4 for privacy.
                val intent= Intent(this, TermsAndPrivacy::class.java)
                intent.putExtra("terms",2)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvprivacy1 ->{
                val intent= Intent(this, TermsAndPrivacy::class.java)
                intent.putExtra("terms",4)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

            // Slot 0 means the next sampled image is previewed in ivUser and, once uploaded,
            // becomes profilePictureUrl.
            R.id.ivUser ->{
                profileDocument=0
                hideKeyboard(tvSignup)
                checkPermissionStatus()
            }
            R.id.ivBack ->{

                onBackPressed()


            }


                R.id.ivEye -> {


                    hideKeyboard(etPassword)
                // showHide 1 means the text is masked: the tap reveals it and sets 0, and the next
                // tap masks it again. The cursor is moved to the end because changing the
                // transformation resets the selection.
                if(showHide==1) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    etPassword.setSelection(etPassword.getText().length)
                    showHide=0

                }else {
                    showHide=1
                    etPassword.setTransformationMethod(PasswordTransformationMethod());
                    etPassword.setSelection(etPassword.getText().length);



                }
            }


            R.id.tvUpload ->{
                // profileDocument picks where the next upload goes: 0 is the profile picture, 1 is
                // documents, 2 is ambulanceDocument. The upload carries it and hands it back.
                profileDocument=1


                hideKeyboard(tvSignup)
                checkPermissionStatus()
            }
            R.id.tvUploadAmbulance ->{
                // Slot 2 sends the uploaded URL into ambulanceDocument and its recycler.
                profileDocument=2
                hideKeyboard(tvSignup)
                checkPermissionStatus()
            }

            R.id.tvSignup ->{
                hideKeyboard(tvSignup)
                // No validation runs offline; after that only the first failing check shows a
                // snackbar, in the order name, contact, licence, vehicle, registration, password
                // empty, password rule.
                if (isNetworkActiveWithMessage(this)) {

                    if (etUserName.getText().toString().trim().isEmpty()) {
                        showSnack(tvSignup, getString(R.string.login_error_shop_name))
                    } else if (etContact.text.toString().trim().isEmpty()) {
                        showSnack(tvSignup, getString(R.string.login_error_number))
                    }
                    else if (etLicence.text.toString().trim().isEmpty()) {
                        showSnack(tvSignup, getString(R.string.login_error_licence))
                    } else if (etVehicle.text.toString().trim().isEmpty()){
                        showSnack(tvSignup, getString(R.string.login_error_vehicle))
                    } else if (etAmbReg.text.toString().trim().isEmpty()) {
                        showSnack(tvSignup, getString(R.string.login_error_ambulance))
                    }
                    else if (etPassword.text.toString().trim().isEmpty()) {
                        showSnack(etPassword, getString(R.string.password_empty))
                    } else if( !isValidPassword(etPassword.text.toString())){
                        showSnack(etPassword, getString(R.string.password_atleast_empty))
                    }
                    else {




                        // Built only after every check passes; the empty-string prefixes make each
                        // field plain text.
                        val data = LoginSendData()

                        if(profilePictureUrl.trim().length>0) {
                            data.profilePicture=profilePictureUrl
                        }

                        data.fullName=""+etUserName.text.toString()
                        data.phoneNo=""+etContact.text.toString()

                        data.drivingLicence=""+etLicence.text.toString()
                        data.vehicleNo=""+etVehicle.text.toString()
                        data.registrationNo=""+etAmbReg.text.toString()
                        data.password=""+etPassword.text.toString()

                        // Association is sent as typed and is never checked, so it may be empty.
                        data.association=etAssociate.text.toString()

                            // The gender radio pair maps to the type: radioMale checked gives
                            // "BLS", anything else, including neither checked, gives "ALS".
                            if (radioMale.isChecked) {
                                data.type = "BLS"


                            } else {

                                data.type = "ALS"

                            }



                        // Image lists are copied into the request only when they hold URLs, so an
                        // empty list leaves the request's own lists untouched.
                        if (documents.size > 0)
                        { data.documents.addAll(documents)}


                        if (ambulanceDocument.size > 0)
                        {
                            data.registrationImage.addAll(ambulanceDocument)
                        }

                        // The outcome returns through loginSuccess, loginError or loginFailure.
                        presenter.performLogin(data)


                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view and clears the loading dialog as the activity is destroyed.
        presenter.detachView()

        loadingDialog?.setLoading(false)

    }

    /**
     * A property initializer runs while the activity is constructed, so the presenter exists
     * before onCreate calls init.
     */
    private val presenter = RegisterPresenter()

    override fun setLoading(isLoading: Boolean) {
       loadingDialog?.setLoading(isLoading)
    }

    override fun loginSuccess() {
        val intent= Intent(this, HomeActivity::class.java)
        // Clearing the task means back from HomeActivity cannot return to this form.
        intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        finish()
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

    }

    override fun loginError(errorBody: ResponseBody?, statusCode: Int)  = displayApiError(this, errorBody, statusCode)

    override fun loginFailure() {
        showSnack(tvSignup, getString(R.string.error_api_failure))
    }
    // Storage Permissions
    private val MY_PERMISSIONS_REQUEST_STORAGE = 20
    @android.support.annotation.RequiresApi(Build.VERSION_CODES.M)
    /**
     * Checks the storage permission and opens the image picker when it is granted,
     * otherwise requests it
     */
    private fun checkPermissionStatus() {
        // Both branches make the same request; the rationale check changes only whether the method
        // returns early, so the answer always arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission
                            .WRITE_EXTERNAL_STORAGE
                    ),
                    MY_PERMISSIONS_REQUEST_STORAGE
                )
                return
            }

            // No explanation needed, we can request the permission.
            requestPermissions(
                arrayOf(
                    Manifest.permission
                        .WRITE_EXTERNAL_STORAGE
                ),
                MY_PERMISSIONS_REQUEST_STORAGE
            )
        } else {
            // Already granted: the picker opens at once without a request.
            imagePicker.showImagePicker()
        }
    }



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 20 is handled; other codes fall through without action.
        when (requestCode) {

            MY_PERMISSIONS_REQUEST_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A single permission is requested, so grantResults usually has one entry and
                    // the size check lets the picker open.
                    if (grantResults.size < 2 || grantResults[1] == PackageManager
                            .PERMISSION_GRANTED
                    ) {
                        imagePicker.showImagePicker()
                    }
                } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // An explicit denial shows the storage_permission message instead of the
                    // picker.
                    showMessageOKCancel(this, getString(R.string.storage_permission))
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                    // Reached when grantResults is empty (a cancelled request): the picker opens
                    // only if the permission is held anyway.
                    imagePicker.showImagePicker()
                }
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Picker results go to ImagePicker, which reports the chosen file through
        // onImageSelectedFromPicker.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }
    private var getSampledImage: GetSampledImage? = null

    /**
     * Sample The Image
     */
    override
    fun onImageSelectedFromPicker(imageFile: File?) {
        // A null file is ignored. Without an external cache directory the image skips sampling and
        // goes straight to onImageSampled.
        if (imageFile != null) {

            if (externalCacheDir?.absolutePath != null) {
                getSampledImage = GetSampledImage()
                getSampledImage?.setListener(this@RegisterActivity)
                getSampledImage?.sampleImage(
                    imageFile.absolutePath, externalCacheDir?.absolutePath!!,
                    800
                )
            } else
                onImageSampled(imageFile)
        }

    }

    private var imageFile: File? = null
    private var profileDocument:Int=0
    /**
     * The file is stored for uploadImage and handed back to the picker with !!, so the sampler
     * must report a non-null file. Only slot 0 gets a circular preview before upload; every slot
     * is then uploaded.
     */
    override fun onImageSampled(imageFile: File?) {
        this.imageFile = imageFile
        imagePicker.setImageFile(imageFile!!)

        if (profileDocument== 0) {

        Glide.with(this)
            .load(imageFile)
            .apply(RequestOptions.circleCropTransform())
            .into(ivUser)
    }
        uploadImage()

}

    private fun uploadImage() {
        // Builds a one-entry multipart map whose key comes from imageToRequestBodyKey("image",
        // name). With no imageFile the map is empty, but the upload is still sent with the current
        // slot.
        val hashMap: HashMap<String, RequestBody> = HashMap()
        imageFile?.let {
            hashMap.put(
                RetrofitUtils.imageToRequestBodyKey("image", it.name),
                RetrofitUtils.imageToRequestBody(it)
            )
        }
        presenter.uploadImage(hashMap, profileDocument)
    }

    override fun loginSuccessImage(imageUrl: String, optionImage: Int) {
        // The branch follows optionImage, the profileDocument set when the upload started.
        if(optionImage==0){
            profilePictureUrl=imageUrl
            Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(ivUser)
            return
        }
        else  if(optionImage==1){
            documents.add(imageUrl)
            recyclerView.adapter!!.notifyDataSetChanged()
        }else{
            ambulanceDocument.add(imageUrl)
            recyclerViewAmbulance.adapter!!.notifyDataSetChanged()
        }


    }
    /**
     * The adapters hold these same list instances, so the lists must be changed in place;
     * assigning new lists would leave the adapters showing the old ones.
     */
    private var documents=ArrayList<String>()
    private var ambulanceDocument=ArrayList<String>()
    private var dataUser = LoginDatas()

    private fun setupDocumentRecyclers() {
        // Both recyclers scroll horizontally, each bound to its own URL list.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = DocumentAdapter(this, documents)
        recyclerViewAmbulance.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewAmbulance.adapter = DocumentAdapter(this, ambulanceDocument)

    }
    /**
     * 1 means the password is masked, 0 means it is visible.
     */
    private var showHide=1

    /**
     * The password must contain a digit, an uppercase letter and one of @#$%^&+=!, have no
     * whitespace and be at least 4 characters long. "Ab1@" matches, while "ab1@" fails for lack of
     * an uppercase letter. The pattern is compiled on every call.
     */
    private fun isValidPassword(password: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        val  PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#\$%^&+=!])(?=\\S+$).{4,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN)
        matcher = pattern.matcher(password)
        return matcher.matches()
    }

}
