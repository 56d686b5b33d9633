/*
 * Handles push messages and token refreshes. A new token is uploaded with the saved auth token,
 * but only when an auth token is stored. A message with a notification part is routed in up to
 * three ways. A CurrentTaskActivityEvent is posted for task-activity types that have a listener. A
 * CustomEvent goes on the bus when something subscribes to it, and otherwise a system notification
 * is shown. Data-only messages produce nothing here.
 */
package com.callalix.mcc.Services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalix.mcc.Events.CurrentTaskActivityEvent;
import com.callalix.mcc.Events.CustomEvent;
import com.callalix.mcc.Network.Entities.Request.UpdateTokenRequest;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.NotificationsUtils;
import com.callalix.mcc.Utils.Util;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    String TAG = FirebaseMessagingService.class.getName();

    @Override
    public void onNewToken(String token) {
        // Passes the refreshed token straight to updatePushToken, which drops it when no auth
        // token is saved.
        updatePushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        try {

            Util.LogD("notification",""+remoteMessage.getData().toString());

            // With no saved auth token, nothing is dispatched; if reading the token throws, the
            // catch below lets processing continue.
            if (AppUtils.getAuthToken(this).length() < 1)
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(remoteMessage.getNotification() != null ){

            // A task's own screen reloads it when a push about that task activity arrives.
            Map<String, String> taskData = remoteMessage.getData();
            // Only types numbered at or below TaskActivity_FINISHED's value qualify, and only
            // while a subscriber exists. The parsing happens outside the try, so a non-numeric
            // type or recordId ends the method with NumberFormatException.
            if (taskData != null && taskData.get("type") != null && taskData.get("recordId") != null
                    && Integer.parseInt(taskData.get("type")) <= NotificationsUtils.NotificationType.TaskActivity_FINISHED.getValue()
                    && EventBus.getDefault().hasSubscriberForEvent(CurrentTaskActivityEvent.class)) {
                EventBus.getDefault().post(new CurrentTaskActivityEvent(Integer.parseInt(taskData.get("recordId"))));
            }
            // Bus delivery and the system notification exclude each other, but the task event
            // above may already have been posted for the same message.
            if (EventBus.getDefault().hasSubscriberForEvent(CustomEvent.class)) {
                int notificationType = 0, recordId = 0;
                Map<String, String> data = remoteMessage.getData();
                if(data != null){
                    // A missing type or recordId falls back to 0; for example, data holding only
                    // type "5" posts CustomEvent(title, body, 5, 0).
                    notificationType = remoteMessage.getData().get("type") != null ? Integer.parseInt(remoteMessage.getData().get("type")) : 0;
                    recordId = remoteMessage.getData().get("recordId") != null ? Integer.parseInt(remoteMessage.getData().get("recordId")) : 0;
                }
                EventBus.getDefault().post(new CustomEvent(remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody(), notificationType, recordId));
            }else {
                // With no subscriber, a system notification is built with the whole data map
                // attached.
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                // With no title, the body is used as the title as well; a missing body stays empty.
                if(notification.getTitle() != null)
                    NotificationsUtils.showNotification(this, "" + notification.getTitle(), notification.getBody(), remoteMessage.getData());
                else
                    NotificationsUtils.showNotification(this, notification.getBody(), notification.getBody(), remoteMessage.getData());
            }
        }
    }


    /**
     * Uploads the token, passing the saved auth token as a second argument, and returns early when
     * none is stored, so a token refreshed before login is not sent from here.
     */
    private void updatePushToken(String token){
        if (AppUtils.getAuthToken(getApplicationContext()).length() < 1)
            return;

        try {
            // The token itself is masked in the log.
            Util.LogD("MainActivity", "Refreshed token: ***********");

            UpdateTokenRequest req = new UpdateTokenRequest();
            req.setToken(token);
            Call<WebResponse<Object>> call = WebServiceFactory.createService(WebService.class).updateDeviceToken(req, AppUtils.getAuthToken(getApplicationContext()));
            // The call runs asynchronously. Retrofit calls onResponse for any HTTP reply, error
            // statuses included, so the success log does not confirm acceptance. onFailure does
            // nothing, so a failed upload is not retried.
            call.enqueue(new Callback<WebResponse<Object>>() {
                @Override
                public void onResponse(Call<WebResponse<Object>> call, Response<WebResponse<Object>> response) {
                    Util.LogD("MainActivity", "Token Refreshed Successfully ");
                }

                @Override
                public void onFailure(Call<WebResponse<Object>> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            // Exceptions raised while building or enqueuing the call are printed, not rethrown.
            e.printStackTrace();
        }
    }
}
