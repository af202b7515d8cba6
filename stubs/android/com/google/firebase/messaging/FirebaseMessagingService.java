// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. No push host exists here:
// a run or test plays the host by calling onMessageReceived / onNewToken on the app's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) { }

    public void onNewToken(String token) { }

    @Override public IBinder onBind(Intent intent) { return null; }
}
