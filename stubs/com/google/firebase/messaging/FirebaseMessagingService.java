/*
 * Stand-in for Firebase Cloud Messaging's service (the push host is not rebuilt here): a plain
 * Service. Whoever plays the host (the launcher or a test) delivers a message or a new token by
 * calling onMessageReceived or onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
