package com.callalix.mcc.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Models.MarkImage;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Foreground service that uploads every queued photo (mark_image rows with sync status 0) by its
 * guid to api/fileupload/SaveMovement and marks each sent one 1. It stops when the queue is done;
 * a photo that fails stays 0 for the next run.
 */
public class ImageSyncService extends IntentService {

    public ImageSyncService() {
        super(ImageSyncService.class.getName());
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constant.Notification_Channel_ID, Constant.Notification_Channel_Name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(Constant.Notification_Channel_Desc);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, Constant.Notification_Channel_ID)
                .setSmallIcon(R.drawable.ic_stat_ac_unit)
                .setContentText(Constant.Notification_Channel_Desc)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        startForeground(1101, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int urlIndex = AppUtils.getUrlIndex(getApplicationContext(), -1);
        if (urlIndex > -1) {
            WebServiceFactory.changeApiBaseUrl(getResources().getStringArray(R.array.company_urls)[urlIndex]);
        }
        DatabaseManager databaseManager = DatabaseManager.getInstance(getApplicationContext());
        ArrayList<MarkImage> images = databaseManager.getImagesBySyncStatus(0);
        for (MarkImage image : images) {
            try {
                File file = new File(image.getImagePath());
                RequestBody guid = RequestBody.create(MediaType.parse("text/plain"), image.getGuid());
                MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file));
                Response<ResponseBody> response = WebServiceFactory.createService(WebService.class)
                        .uploadFile(guid, part, AppUtils.getAuthToken(getApplicationContext())).execute();
                if (response.isSuccessful()) {
                    databaseManager.updateImageStatusByID(image.getId(), 1);
                }
            } catch (Exception e) {
                Util.LogE("Image Sync Service", "" + e);
            }
        }
        stopForeground(true);
    }
}
