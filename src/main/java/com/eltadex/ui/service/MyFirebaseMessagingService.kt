/*
 * Receives push messages and registration tokens from Firebase Cloud Messaging. A message that
 * arrives while an API token is stored is shown using its title and message fields. First the
 * HomeFragment callAPI hook is invoked if it is set, then a bundled ringtone is played, and then a
 * notification that opens SplashActivity with a push flag is posted. Refreshed tokens are saved
 * under REG_ID.
 */
package com.eltadex.ui.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.eltadex.R
import com.eltadex.ui.homeActivity.fragment.HomeFragment
import com.eltadex.ui.splashactivity.SplashActivity
import com.eltadex.utils.Log
import com.eltadex.utils.PrefsManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    val TAG = "FirebaseMessagService"


    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        try {
            Log.e(TAG, "Dikirim dari: ${remoteMessage!!.data}")
            Log.e(TAG, "onMessageReceived")
            // Only show notifications while a user is logged in
            if (PrefsManager.get().getString("PREF_API_TOKEN", "").isNotEmpty() && remoteMessage.data != null) {
                showNotification(remoteMessage.data["title"], remoteMessage.data["message"])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNotification(title: String?, body: String?) {
        try {
            // The token is checked again here, and any exception from the callAPI hook is caught
            // so the notification is still shown.
            if (PrefsManager.get().getString("PREF_API_TOKEN", "").isNotEmpty()) {
                HomeFragment.callAPI?.callAPI()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.e("11", "push")
        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtra("push", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 with FLAG_ONE_SHOT lets this pending intent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + R.raw.ringtone)
        // The ringtone is played directly, independently of any sound the notification itself
        // makes.
        RingtoneManager.getRingtone(this, defaultSoundUri).play()

        val notificationBuilder = NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // From Android O a notification needs a channel. The channel takes the message title as
        // its name and the body as its description, and creating it again with the same id updates
        // these.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            val description = body
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannelId = getString(R.string.default_notification_channel_id)
            val channel = NotificationChannel(notificationChannelId, title, importance)
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel)
            notificationBuilder.setChannelId(notificationChannelId)
        }

        // The fixed id 0 means each new notification replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onNewToken(token: String?) {
        Log.d("token", "Refreshed token")
        if (token!!.isNotEmpty()) {
            PrefsManager.get().save("REG_ID", token)
        }

    }
}
