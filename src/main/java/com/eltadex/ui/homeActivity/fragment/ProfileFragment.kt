/*
 * Shows the signed-in user's stored profile (picture, name and phone number) and sends taps on its
 * menu entries to the edit-profile, change-password and TermsAndPrivacy screens or to logout. It
 * serves as the HomeContract.View for a private HomePresenter, attached in init and detached in
 * onDestroy. Logout runs from a confirmation dialog to presenter.apiLogout and then to the
 * apiLogoutDone callback, which wipes preferences and restarts the app at SplashActivity. init
 * runs from onViewCreated, because it reads the fragment's view.
 */
package com.eltadex.ui.homeActivity.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.eltadex.R
import com.eltadex.models.app.models.BookingData
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.ui.homeActivity.changePassword.ChangePasswordActivity
import com.eltadex.ui.homeActivity.fragment.home.HomeContract
import com.eltadex.ui.homeActivity.fragment.home.HomePresenter
import com.eltadex.ui.homeActivity.fragment.profile.terms.TermsAndPrivacy
import com.eltadex.ui.register.EditProfileActivity
import com.eltadex.ui.splashactivity.SplashActivity
import com.eltadex.utils.displayApiError
import com.eltadex.utils.showSnack
import com.eltadex.utils.PrefsManager

import okhttp3.ResponseBody

class ProfileFragment : Fragment(), HomeContract.View, View.OnClickListener {
    /**
     * HomeContract.View is shared with other home screens, so callbacks this screen has no use for
     * (location, password, booking and access token) are left empty.
     */
    override fun locationUpdate() {
    }

    override fun loginSuccessPassword() {
    }

    override fun getBooking(data: BookingData, hasBooking: Boolean, isActive: Boolean) {
    }

    override fun apiAccessToken() {
    }

    override fun apiLogoutDone() {
        // Keep the push registration id across the preference wipe
        val regId = PrefsManager.get().getString("REG_ID", "")
        PrefsManager.get().removeAll()
        PrefsManager.get().save("REG_ID", regId ?: "")
        // The preference wipe also removes PREF_TUTORIAL, so it is saved again with a non-empty
        // value.
        PrefsManager.get().save("PREF_TUTORIAL", "123")
        val intent= Intent(activity,SplashActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops every activity in the current task, so Back cannot return
        // to the logged-in screens after the splash screen opens.
        intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity!!.finish()
    }

    /**
     * The presenter lives as long as the fragment, but it only calls back between attachView in
     * init and detachView in onDestroy.
     */
    private val presenter: HomePresenter = HomePresenter()
    /**
     * The dialog stays null until onViewCreated, so a setLoading call before then does nothing
     * because of the safe call.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * This default holds only until init replaces it with the profile stored under PREF_PROFILE.
     */
    private var dataUser: LoginDatas = LoginDatas()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(view.context)
        init()
    }

    private fun init() {
        // If getObject returns null here, the !! throws, so a profile must be saved before this
        // fragment is shown.
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", LoginDatas::class.java)!!
        presenter.attachView(this)
        setOnclickListener()

        // A blank picture value such as "  " trims to length 0, so no load starts and the layout's
        // own image stays.
        if (dataUser.profilePicture != null && dataUser.profilePicture!!.trim().length > 0) {
            Glide.with(this)
                    .load(dataUser.profilePicture)
                    .apply(RequestOptions.circleCropTransform())
                    .into(view!!.findViewById<ImageView>(R.id.ivUser))
        }

        view!!.findViewById<TextView>(R.id.tvName).text = dataUser.fullName
        view!!.findViewById<TextView>(R.id.tvEmail).text = dataUser.phoneNo
    }

    private fun setOnclickListener() {
        // Every menu entry uses this fragment as its listener, and onClick tells the entries apart
        // by view id.
        view!!.findViewById<TextView>(R.id.tvEditProfile).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvContact).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvTerms).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvPrivacy).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvHelp).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvChangePwd).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the tap is ignored.
        when(v?.id) {
            R.id.tvEditProfile -> {
                startActivity(Intent(activity, EditProfileActivity::class.java))
                // The slide animation is set right after startActivity so that it applies to this
                // transition.
                activity!!.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            // The TermsAndPrivacy entries differ only in the "terms" extra: Contact 1, Terms 2,
            // Help 3, Privacy 4.
            R.id.tvHelp -> {
                val intent = Intent(activity!!, TermsAndPrivacy::class.java)
                intent.putExtra("terms", 3)
                startActivity(intent)
                activity!!.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvChangePwd -> {
                startActivity(Intent(activity!!, ChangePasswordActivity::class.java))
                activity!!.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvTerms -> {
                val intent = Intent(activity!!, TermsAndPrivacy::class.java)
                intent.putExtra("terms", 2)
                startActivity(intent)
                activity!!.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvContact -> {
                val intent = Intent(activity!!, TermsAndPrivacy::class.java)
                intent.putExtra("terms", 1)
                startActivity(intent)
                activity!!.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvPrivacy -> {
                val intent = Intent(activity!!, TermsAndPrivacy::class.java)
                intent.putExtra("terms", 4)
                startActivity(intent)
                activity!!.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvLogout -> {
                logout()
            }
        }
    }

    private fun logout() {
        // The dialog cannot be cancelled, so it closes only through its buttons. The "yes" answer
        // sits on the neutral button and is the only path that starts the logout call.
        AlertDialog.Builder(activity!!)
                .setMessage(resources.getString(R.string.are_sure_logout))
                .setCancelable(false)
                .setNegativeButton(android.R.string.no) { dialogInterface, _ -> dialogInterface.dismiss() }
                .setNeutralButton(android.R.string.yes) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    presenter.apiLogout()
                }
                .show()
    }

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    /**
     * If the fragment is no longer attached, context is null and the error is not shown.
     */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        context?.let { displayApiError(it,errorBody, statusCode) }
    }

    override fun loginFailure() {
        // The snackbar is anchored to the edit-profile entry, so it needs the fragment's view to
        // still exist.
        showSnack(view!!.findViewById<TextView>(R.id.tvEditProfile), getString(R.string.error_api_failure))
    }

    override fun onDestroy() {
        super.onDestroy()
        // After detaching, the presenter's late results no longer reach this fragment, and the
        // loading dialog is hidden so it does not outlive the screen.
        presenter.detachView()
        loadingDialog?.setLoading(false)
    }
}
