/*
 * Listens for connectivity broadcasts and starts the image and movement sync services whenever
 * NetworkUtil reports a Wi-Fi or mobile connection. Any other status only logs NetworkUtil's
 * status text.
 */
package com.callalix.mcc.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.callalix.mcc.Services.ImageSyncService;
import com.callalix.mcc.Services.MovementSyncService;
import com.callalix.mcc.Utils.NetworkUtil;
import com.callalix.mcc.Utils.Util;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            int status = NetworkUtil.getConnectivityStatus(context);
            // Every status other than these two, including no connection, takes the logging
            // branch, and nothing already running is stopped there.
            if (status == NetworkUtil.TYPE_WIFI ||
                    status == NetworkUtil.TYPE_MOBILE) {
                // Both go through startForegroundService: a plain start is refused in the background.
                ContextCompat.startForegroundService(context, new Intent(context, ImageSyncService.class));
                ContextCompat.startForegroundService(context, new Intent(context, MovementSyncService.class));
            } else {
                Util.LogD("Network Status", "" + NetworkUtil.getConnectivityStatusString(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
