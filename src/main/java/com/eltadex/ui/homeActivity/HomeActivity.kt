package com.eltadex.ui.homeActivity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.eltadex.R
import com.eltadex.models.app.models.BookingData
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.ui.customViews.LoadingDialog
import com.eltadex.ui.homeActivity.fragment.HomeFragment
import com.eltadex.ui.homeActivity.fragment.ProfileFragment
import com.eltadex.ui.homeActivity.fragment.home.HomeContract
import com.eltadex.ui.homeActivity.fragment.home.HomePresenter
import com.eltadex.ui.homeActivity.fragment.home.ShowHide
import com.eltadex.utils.PrefsManager
import com.eltadex.utils.displayApiError
import com.eltadex.utils.showSnack
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_home.view.*
import okhttp3.ResponseBody

@SuppressLint("Registered")
class HomeActivity : AppCompatActivity(), View.OnClickListener,
    HomeContract.View, UpdateDuty, ShowHide {
    override fun locationUpdate() { }
    /**
     * Static references to the latest created instance, set in init(), so other classes can call
     * back into this activity. Both are null before any HomeActivity has run init() and again once
     * that instance is destroyed.
     */
    companion object { var updateDuty: UpdateDuty? = null ; var showHide: ShowHide? = null }
    private var loadingDialog: LoadingDialog? = null;
    private val dialogs = ArrayList<Dialog>()
    private val fragmentsList = ArrayList<Fragment>()
    private var isBooking = true
    private val presenter = HomePresenter()
    private var dataUser = LoginDatas()

    // region override

    override fun getBooking(data: BookingData, hasBooking: Boolean, isActive: Boolean) { }

    override fun updateData(enabled: Boolean?) {
        // Forwards to the Boolean overload below. A null value throws.
        updateData(enabled!!)
    }

    override fun showHide(show: Boolean?) {
        if(show!!)
            tvShow.visibility = View.VISIBLE
        else
            tvShow.visibility =  View.GONE
    }

    override fun loginSuccessPassword() { }

    @SuppressLint("WrongConstant")
    override fun apiAccessToken() {
        dataUser = PrefsManager.get().getObject("PREF_PROFILE", LoginDatas::class.java)!!
        // Same gate as in init(), run again after a fresh token, with a shorter message for a
        // still unapproved account.
        if(dataUser.adminVerified!!) {
            if(!dataUser.passwordSet!!)
                setPassword()
        } else {
            alertPopup(this, "Admin Verification", "Admin has not approved your account", "Admin")
        }
    }

    override fun apiLogoutDone() { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        init()
    }

    /*
    * to initialize the variables, adapters and listeners
    * for this activity.
    * @params none
    * @returns nothing
    * */
    @SuppressLint("WrongConstant")
    private fun init() {
        updateDuty = this
        showHide = this
        loadingDialog = LoadingDialog(this)
        presenter.attachView(this)
        setViewPager()
        setListener()
        // A status is sent only while isBooking is true. On is sent as "FREE" and off as
        // "OFFDUTY".
        switchLocation.setOnCheckedChangeListener { _, isChecked ->
            if (isBooking) {
                val hashMap = HashMap<String, String>()
                if (isChecked) {
                    hashMap.put("status", "FREE")
                    switchLocation.text = "On Duty"
                } else {
                    hashMap.put("status", "OFFDUTY")
                    switchLocation.text = "Off Duty"
                }
                presenter.apiUpdateDuty(hashMap)
            }
        }
        // If reading the profile fails, dataUser keeps its previous value and the checks below run
        // on that.
        try {
            dataUser = PrefsManager.get().getObject("PREF_PROFILE", LoginDatas::class.java)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A null adminVerified or passwordSet throws here. An unverified account gets the blocking
        // alert, and a verified one without a password gets the password dialog.
        if(dataUser.adminVerified!!) {
            if(!dataUser.passwordSet!!)
                setPassword()
        } else {
            alertPopup(this, "Admin Verification",
                "Thank You for Registering your ambulance with EltaDex. Please wait for admin to approve your account", "Admin")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Hides the loading dialog and the alert or password dialog so none is left showing on a
        // destroyed activity, and lets go of the static references if they still point here.
        loadingDialog?.setLoading(false)
        dialogs.forEach { it.dismiss() }
        if (updateDuty === this) updateDuty = null
        if (showHide === this) showHide = null
    }

    /*
    * creating the list of the fragments which will be used in this
    * activity in tab.
    * @param none
    * @return nothing
    * */
    private fun addFragments() {
        // Cleared first so that calling this again does not add the pages twice.
        fragmentsList.clear()
        fragmentsList.add(HomeFragment())
        fragmentsList.add(ProfileFragment())
    }

    /*
    * setting the default fragment and its operation on swipe
    * @param none
    * @return nothing
    * */
    private fun setViewPager() {
        addFragments()
        viewpagers.adapter = CommonPagerAdapter(supportFragmentManager, fragmentsList)
        // Highlights the Home tab and selects page 0 at start.
        changeViews(0,contentMain.ivHome, R.drawable.ic_home_blue_24dp,contentMain.tvHome)
        // With only two pages, any limit of 1 or more keeps both fragments alive.
        viewpagers.offscreenPageLimit = 4
        viewpagers.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) { }
        })
    }

    /*
    * changing the tab bottom views according to the selected fragment
    * @param position- position of the selected fragment
    * @return nothing
    * */
    private fun changeViews(pos: Int, imageView: ImageView, drawable: Int, textView: TextView) {
        // Resets both tabs to grey before the chosen one is highlighted.
        deselectFragment()
        viewpagers.currentItem = pos
        imageView.setImageResource(drawable)
        textView.setTextColor(ContextCompat.getColor(this, R.color.app_color))
    }

    /*
    * all the unused fragments will be de-selected during pager change
    * @param none
    * @return nothing
    * */
    private fun deselectFragment() {
        contentMain.ivHome.setImageResource(R.drawable.ic_home_grey_24dp)
        contentMain.ivProfile.setImageResource(R.drawable.ic_person_grey_24dp)
        tvHome.setTextColor(ContextCompat.getColor(this, R.color.greys))
        tvSetting.setTextColor(ContextCompat.getColor(this, R.color.greys))
    }

    /*
    * listeners are added to the views
    * @param none
    * @return nothing
    * */
    private fun setListener() {
        contentMain.llHome.setOnClickListener(this)
        contentMain.llProfile.setOnClickListener(this)
        tvTitle.setOnClickListener(this)
        tvShow.setOnClickListener(this)
    }

    /*
    * on click events will be handled here
    * @param view - view which has been clicked
    * @return nothing
    * */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llHome -> { changeViews(0,contentMain.ivHome, R.drawable.ic_home_blue_24dp,contentMain.tvHome) }
            // Position 3 is past the last of the two pages. ViewPager clamps it to index 1, so
            // this opens ProfileFragment.
            R.id.llProfile -> { changeViews(3, contentMain.ivProfile, R.drawable.ic_person_blue_24dp, contentMain.tvSetting) }
            R.id.tvShow -> {
                // The next state is chosen from the current label, so the label must read "Hide"
                // while content is shown.
                if (tvShow.text.toString().equals("Hide")) {
                    tvShow.text = "Show"
                    HomeFragment.showHide?.showHide(false)
                } else {
                    HomeFragment.showHide?.showHide(true)
                    tvShow.text = "Hide"
                }
            }
        }
    }

    /*
    * calling the default onBackPressed,
    * @param none
    * @return nothing
    * */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    // endregion

    // region adapter

    inner class CommonPagerAdapter : FragmentStatePagerAdapter {
        private var fragmentsList: List<Fragment>? = null
        private var titleList: ArrayList<String> = ArrayList()

        constructor(fm: FragmentManager, fragmentsList: List<Fragment>) : super(fm) {
            this.fragmentsList = fragmentsList
        }

        constructor(fm: FragmentManager, fragmentsList: List<Fragment>, titleList: ArrayList<String>) : super(fm) {
            this.fragmentsList = fragmentsList
            this.titleList = titleList
        }

        override fun getItem(position: Int): Fragment {
            return fragmentsList!![position]
        }

        override fun getCount(): Int {
            return fragmentsList!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Returns an empty title when no title list was given.
            return if (titleList.size > 0) titleList[position] else ""
        }
    }

    // region api

    override fun setLoading(isLoading: Boolean) {
        loadingDialog?.setLoading(isLoading)
    }

    /*
    * on Error response from the server,
    * message will be displayed in snack bar for the api errors.
    * @param errorBody- response body
    * @param statusCode- status code of the response
    * @returns Nothing
    * */
    override fun loginError(errorBody: ResponseBody?, statusCode: Int) {
        displayApiError(this, errorBody, statusCode)
    }

    /*
   * on Failure response from the server,
   * message will be displayed in snack bar
   * @returns Nothing
   * */
    override fun loginFailure() {
        showSnack(llHome, getString(R.string.error_api_failure))
    }

    /**
     * Also enables or disables the duty switch, so its listener and its enabled state follow the
     * same flag.
     */
    fun updateData(value: Boolean) {
        this.isBooking = value
        switchLocation.isEnabled = isBooking
    }

    @SuppressLint("WrongViewCast")
    private fun alertPopup(activity: Activity, title: String, message: String, customMessage: String) {
        try {
            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialogs.add(dialog)
            dialog.setContentView(R.layout.dialog_alert)
            // Cannot be cancelled, so the user must pick Retry or Logout.
            dialog.setCancelable(false)
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val text = dialog.findViewById<TextView>(R.id.text)
            val tvThanks = dialog.findViewById<TextView>(R.id.tvThanks)
            val tvCnf = dialog.findViewById<TextView>(R.id.tvCnf)
            val tvTitle = dialog.findViewById<TextView>(R.id.title)
            tvTitle.text = title
            tvThanks.text = "Retry"
            tvCnf.text = "Logout"
            text.text = message
            tvThanks.setOnClickListener {
                // Asks for the token again. apiAccessToken() then checks admin approval once more.
                presenter.apiAccessToken()
                dialog.dismiss()
            }
            // asks for confirmation before logging out
            tvCnf.setOnClickListener {
                AlertDialog.Builder(activity)
                    .setTitle("Logout")
                    .setMessage("Are you sure you want to logout?")
                    .setPositiveButton("Yes") { _, _ -> presenter.apiLogout() }
                    .setNegativeButton("No", DialogDismissListener)
                    .show()
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setPassword() {
        try {
            val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialogs.add(dialog)
            dialog.setContentView(R.layout.dialog_password)
            dialog.setCancelable(false)
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val text = dialog.findViewById<TextView>(R.id.title)
            val etPassword = dialog.findViewById<EditText>(R.id.etPassword)
            val tvThanks = dialog.findViewById<TextView>(R.id.tvThanks)
            tvThanks.text = "Submit"
            text.text = "Set Password"
            tvThanks.setOnClickListener {
                // An empty or all-whitespace password gets its own message before the pattern
                // check.
                if(etPassword.text.trim().length == 0) {
                    showSnack(tvThanks, getString(R.string.password_empty))
                } else if(!isValidPassword(etPassword.text.toString())) {
                    showSnack(etPassword, getString(R.string.password_atleast_empty))
                } else {
                    val map = HashMap<String, String>()
                    map.put("password", "" + etPassword.text.toString())
                    presenter.setPassword(map)
                    // Closes only once a valid password is sent; after a validation message the
                    // dialog stays open for another try.
                    dialog.dismiss()
                }
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isValidPassword(password: String): Boolean {
        // A match needs at least one digit, one uppercase letter and one of @#$%^&+= or !, no
        // whitespace, and four or more characters. "Ab1!" matches; "ab1!" fails for lack of an
        // uppercase letter.
        val PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#\$%^&+=!])(?=\\S+\$).{4,}\$"
        val pattern = Pattern.compile(PASSWORD_PATTERN)
        val matcher = pattern.matcher(password)
        return matcher.matches()
    }

    // endregion

}
