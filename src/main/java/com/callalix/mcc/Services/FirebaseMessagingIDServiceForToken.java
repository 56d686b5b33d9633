/*
 * Handles only token refreshes and uploads each new token the same way AppFirebaseMessagingService
 * does. The upload is skipped when no auth token is saved; otherwise it is sent asynchronously
 * with that auth token. Success is logged and failure is ignored.
 */
package com.callalix.mcc.Services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.callalix.mcc.Network.Entities.Request.UpdateTokenRequest;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseMessagingIDServiceForToken extends FirebaseMessagingService {
    /**
     * Used for the masked token log; the success log below uses a different tag.
     */
    private static final String TAG = "FirebaseMessagingIDServiceForToken";

    @Override
    public void onNewToken(String token) {
        updatePushToken(token);
    }

    private void updatePushToken(String token) {
        // The early return leaves the token unsent while the saved auth token is empty.
        if (AppUtils.getAuthToken(getApplicationContext()).length() < 1)
            return;

        try {
            Util.LogD(TAG, "Refreshed token: ***********");

            UpdateTokenRequest req = new UpdateTokenRequest();
            req.setToken(token);
            Call<WebResponse<Object>> call = WebServiceFactory.createService(WebService.class).updateDeviceToken(req, AppUtils.getAuthToken(getApplicationContext()));
            // Retrofit calls onResponse for any HTTP reply it receives, error statuses included,
            // so the success log does not prove the server accepted the token, and onFailure does
            // nothing.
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
            e.printStackTrace();
        }
    }
}
