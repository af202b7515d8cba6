/*
 * Splash screen that waits two seconds and then routes by stored preferences. With an API token,
 * it reads the saved profile and goes to HomeActivity when the profile is updated, to
 * RegisterActivity flagged "splash" when only the OTP is verified, and to FirstActivity otherwise.
 * Without a token, it goes to FirstActivity if the tutorial marker is set and to TutorialActivity
 * if not. Every branch finishes the splash, so pressing back does not return to it.
 */
package com.eltadex.ui.splashactivity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import com.eltadex.R
import com.eltadex.models.app.models.LoginDatas
import com.eltadex.ui.homeActivity.HomeActivity
import com.eltadex.ui.register.RegisterActivity
import com.eltadex.utils.PrefsManager

class SplashActivity : AppCompatActivity() {

    /**
     * Kept as a field so that onDestroy can cancel the pending delayed route.
     */
    private var handler: Handler = Handler()
    /**
     * A default instance, replaced from preferences only on the token path.
     */
    private var dataUser = LoginDatas()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        init()
    }

    private fun init() {
        handler.postDelayed({
            val accessToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
            // An empty string, which is also the default when nothing is stored, counts as logged
            // out.
            if (accessToken.isNotEmpty()) {
                // When a token is present, a saved profile is required: a null result throws here,
                // and so do null profileUpdated or otpVerify values below.
                dataUser =
                    PrefsManager.get().getObject("PREF_PROFILE", LoginDatas::class.java)!!

                // profileUpdated is checked first, so a profile with both flags set goes to the
                // home screen.
                if (dataUser.profileUpdated!!) {
                    val i = Intent(this, HomeActivity::class.java)
                    startActivity(i)
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish()
                } else {
                    if (dataUser.otpVerify!!) {
                        val i = Intent(this, RegisterActivity::class.java)
                        i.putExtra("splash", true)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        finish()
                    } else {
                        val i = Intent(this, FirstActivity::class.java)
                        startActivity(i)
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        finish()
                    }
                }
            } else {
                val tutorial = PrefsManager.get().getString("PREF_TUTORIAL", "")
                // Any non-empty value counts here; TutorialActivity writes one when the user
                // finishes.
                if (tutorial.isNotEmpty()) {

                    var i = Intent(this, FirstActivity::class.java)
                    startActivity(i)
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                    finish()
                } else {
                    val i = Intent(this, TutorialActivity::class.java)
                    startActivity(i)
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                    finish()
                }
            }
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A splash left before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null)
    }
}
