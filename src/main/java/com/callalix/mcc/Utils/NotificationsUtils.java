/*
 * Builds and posts notifications that open LoginActivity, and builds the notification used by the
 * sync services. showNotification registers the location channel, sets title and text, copies
 * routing extras into the launch intent and posts under one shared id. createSyncNotification
 * registers the sync channel and returns a notification without posting it.
 */
package com.callalix.mcc.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.callalix.mcc.Activities.LoginActivity;
import com.callalix.mcc.R;

import java.util.Map;

public class NotificationsUtils {

    /**
     * Ids run from 1 to 6; nothing here maps an id back to a constant.
     */
    public enum NotificationType{
        TaskActivity_ASSIGNED       (1),
        TaskActivity_STARTED        (2),
        TaskActivity_CANCELLED      (3),
        TaskActivity_FINISHED       (4),
        AgreementPdf_CREATE         (5),
        DeliveryAssigned            (6);

        private final int id;
        NotificationType(int id) { this.id  = id; }
        public int getValue() { return id; }
    }

    /**
     * Public and non-final; every showNotification call posts under this id, so each new
     * notification replaces the one shown before.
     */
    public static int NOTIFICATION_ID = 1;

    public static void showNotification(Context context, String title, String message, Map<String, String> data ) {

        // On API 26+ a notification on an unregistered channel is not shown, so the channel is
        // created first; creating it again with the same id is harmless.
        createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, Constant.Notification_Location_Channel_ID);
        builder.setSmallIcon( R.drawable.ic_stat_ac_unit);
        builder.setContentTitle(title);
        builder.setTicker(title);
        builder.setContentText(message);

        builder.setAutoCancel(true);
        // On API 26+ sound and lights follow the channel's low importance, so these defaults take
        // effect only on older versions.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent targetIntent = new Intent(context, LoginActivity.class);
        // Only "type" and "recordId" are forwarded, each only when present; a null map gives an
        // intent with no extras.
        if( data != null) {
            if( data.get("type") != null)
                targetIntent.putExtra("type", data.get("type"));
            if( data.get("recordId") != null)
                targetIntent.putExtra("recordId", data.get("recordId"));
        }

        PendingIntent pendingIntent;
        // API 31+ requires an explicit mutability flag. The fixed request code 1 with
        // FLAG_UPDATE_CURRENT makes all these notifications share one PendingIntent, whose extras
        // are overwritten by the latest call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 1, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 1, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(pendingIntent);
        mNotifyMgr.notify(NOTIFICATION_ID, builder.build());
    }

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(Constant.Notification_Location_Channel_ID, Constant.Notification_Location_Channel_Name, importance);
            channel.setDescription(Constant.Notification_Location_Channel_Desc);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /** The notification of the sync services while they run in the foreground, on its own channel. */
    public static Notification createSyncNotification(Context context) {
        // Registers the sync channel on API 26+ and returns the notification without posting it;
        // it sets no title or tap action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constant.Notification_Channel_ID, Constant.Notification_Channel_Name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(Constant.Notification_Channel_Desc);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, Constant.Notification_Channel_ID)
                .setSmallIcon(R.drawable.ic_stat_ac_unit)
                .setContentText(Constant.Notification_Channel_Desc)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

}
