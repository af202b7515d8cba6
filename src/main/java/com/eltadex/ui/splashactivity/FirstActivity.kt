/*
 * Entry screen with login and signup buttons. Both open LoginActivity with an "isLogin" extra that
 * selects the mode, and only after the network check passes; otherwise the screen stays put. A
 * private helper builds a notification that reopens SplashActivity with a "push" extra. It creates
 * a channel first on Android O and later, posts the notification, and then plays the same raw
 * sound through a ringtone.
 */
package com.eltadex.ui.splashactivity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

import androidx.annotation.RequiresApi

import com.eltadex.R
import com.eltadex.ui.login.LoginActivity
import com.eltadex.utils.Log
import com.eltadex.utils.hideKeyboard
import com.eltadex.utils.isNetworkActiveWithMessage

import kotlinx.android.synthetic.main.activity_first.*

class FirstActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first)
        // init must run after setContentView, because the synthetic view references resolve
        // against the inflated layout.
        init()

    }

    private fun init() {

        tvLogin.setOnClickListener(this)
        tvSignup.setOnClickListener(this)

    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onClick(v: View?) {

        // v is nullable, so a null view yields a null id and matches neither branch.
        when (v?.id) {

            R.id.tvSignup -> {
                hideKeyboard(tvLogin)
                // Navigation proceeds only when this check returns true.
                if (isNetworkActiveWithMessage(this)) {
                    var intent = Intent(this, LoginActivity::class.java)
                    // Passing false selects signup mode; the login branch passes true and is
                    // otherwise identical.
                    intent.putExtra("isLogin", false)
                    startActivity(intent)
                    // This must follow startActivity so that the slide animations apply to this
                    // transition.
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

            R.id.tvLogin -> {
                hideKeyboard(tvLogin)
                if (isNetworkActiveWithMessage(this)) {
                    var intent = Intent(this, LoginActivity::class.java)
                    intent.putExtra("isLogin", true)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }

        }


    }

    private fun showNotification(title: String, message: String) {
        Log.e("11", "push");
        val intent = Intent(this, SplashActivity::class.java);
        intent.putExtra("push", true);
        // CLEAR_TOP brings an existing SplashActivity forward and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        val largeIcon =
            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val soundUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.song)
        val notificationBuilder = NotificationCompat.Builder(this)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(largeIcon)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)

            .setContentIntent(pendingIntent)

        notificationBuilder.setSound(soundUri)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so below that only the builder's own sound
        // setting applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            // The channel id comes from a string resource, while the channel's name and
            // description are this notification's title and message.
            val channelId = getString(R.string.default_notification_channel_id)
            val channel =
                NotificationChannel(
                    channelId,
                    title,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            channel.description = message
            notificationManager.createNotificationChannel(channel)

            notificationBuilder.setChannelId(channelId)
        }


        // Because the id is fixed at 0, each new notification replaces the one before it.
        notificationManager.notify(0, notificationBuilder.build())
        playSound()
    }


    private fun playSound() {
        // Any failure in getting or playing the ringtone, including a null ringtone, is printed
        // and swallowed, so it never reaches the caller.
        try {
            val notification: Uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.song)
            val r = RingtoneManager.getRingtone(this, notification)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
