package com.callalix.mcc.Services;

import android.app.IntentService;
import android.content.Intent;


import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Models.MarkImage;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.NotificationsUtils;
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
        // If the process dies mid-run, the system restarts the service and redelivers the intent,
        // so the queue is tried again.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in the foreground so the upload can go on in the background. A notification shown
        // with the same id 1101 would be replaced.
        startForeground(1101, NotificationsUtils.createSyncNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only an index of 0 or more switches the base URL to that entry of company_urls;
        // otherwise the current URL is kept.
        int urlIndex = AppUtils.getUrlIndex(getApplicationContext(), -1);
        if (urlIndex > -1) {
            WebServiceFactory.changeApiBaseUrl(getResources().getStringArray(R.array.company_urls)[urlIndex]);
        }
        DatabaseManager databaseManager = DatabaseManager.getInstance(getApplicationContext());
        // The queue is read once, so photos added during the run wait for the next run.
        ArrayList<MarkImage> images = databaseManager.getImagesBySyncStatus(0);
        for (MarkImage image : images) {
            // Each photo is tried on its own, so one failure, such as a missing file, is logged
            // and the loop goes on. That photo keeps status 0.
            try {
                File file = new File(image.getImagePath());
                RequestBody guid = RequestBody.create(MediaType.parse("text/plain"), image.getGuid());
                MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file));
                Response<ResponseBody> response = WebServiceFactory.createService(WebService.class)
                        .uploadFile(guid, part, AppUtils.getAuthToken(getApplicationContext())).execute();
                // Only a 2xx answer marks the row 1; any other answer leaves it 0 for a retry.
                if (response.isSuccessful()) {
                    databaseManager.updateImageStatusByID(image.getId(), 1);
                }
            } catch (Exception e) {
                Util.LogE("Image Sync Service", "" + e);
            }
        }
        // Removes the notification once the queue is done; IntentService stops itself after
        // onHandleIntent returns.
        stopForeground(true);
    }
}
