package com.callalix.mcc.Services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;


import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.SyncMovement;
import com.callalix.mcc.Network.Entities.Request.SaveMovementRequest;
import com.callalix.mcc.Network.Entities.Response.SaveMovementResponse;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.NotificationsUtils;
import com.callalix.mcc.Utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads every locally saved movement with sync status 0 and marks each one as 1 after the server
 * confirms it.
 */
public class MovementSyncService extends IntentService {

    public MovementSyncService() {
        super(MovementSyncService.class.getName());
        // With redelivery on, if the process is killed mid-sync the intent is delivered again.
        // Rows already marked 1 are then not sent a second time.
        setIntentRedelivery(true);
    }

    public MovementSyncService(String name) {
        super(MovementSyncService.class.getName());
        setIntentRedelivery(true);
    }

    /** Started as a foreground service, so that a start from the background is allowed too. */
    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(1102, NotificationsUtils.createSyncNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Util.LogD("Sync Movement Service", "Started");

        ArrayList<SyncMovement> movementList = DatabaseManager.getInstance(getApplicationContext()).getMovementJsonBySyncStatus(0);
        if (movementList != null && movementList.size() > 0) {

            // -1 is the fallback when no index is stored; the base URL is switched only for a
            // stored index, otherwise the current one is kept.
            int urlIndex = AppUtils.getUrlIndex(getApplicationContext(), -1);
            if (urlIndex > -1) {
                String[] urls = getResources().getStringArray(R.array.company_urls);
                String url = urls[urlIndex];
                WebServiceFactory.changeApiBaseUrl(url);
            }

            syncMovements(movementList);
        }

        Util.LogD("Sync Movement Service", "End");
    }


    private void syncMovements(ArrayList<SyncMovement> movementList) {
        for (int i = 0; i < movementList.size(); i++) {
            Log.e("Id", "" + movementList.get(i).getId());
            // The auth token is read again for each row, and rows are sent one after another on
            // this worker thread.
            saveMovement(movementList.get(i), AppUtils.getAuthToken(getApplicationContext()));
        }
    }

    /**
     * Sends one stored row synchronously. Any failure, including bad JSON or a network error, is
     * printed and the row keeps status 0, so it is retried on the next run.
     */
    private void saveMovement(SyncMovement syncMovement, String authToken) {
        try {
            Type listType = new TypeToken<ArrayList<MovementInfo>>() {
            }.getType();
            ArrayList<MovementInfo> movementInfo = new GsonBuilder().create().fromJson(syncMovement.getJson(), listType);

            SaveMovementRequest saveMovementRequest = new SaveMovementRequest();
            saveMovementRequest.setMovements(movementInfo);

            Call<WebResponse<SaveMovementResponse>> call = WebServiceFactory.createService(WebService.class).saveMovement(saveMovementRequest, authToken);
            Response<WebResponse<SaveMovementResponse>> response = call.execute();
            if (response != null) {
                WebResponse<SaveMovementResponse> res = response.body();
                // A row is marked synced only when the body is present, has a result, and reports
                // success.
                if (res != null && res.getResult() != null && res.isSuccess()) {

                    DatabaseManager.getInstance(getApplicationContext()).updateMovementJsonStatusByID(syncMovement.getId(), 1);
                    // Endpoint type 1 triggers a check-card email for every returned movement id.
                    if(syncMovement.getEndpointType() == 1 && res.getResult().getMovementIds() != null ) {
                        ArrayList<Long> resIds  = res.getResult().getMovementIds();
                        for(int cardIndex = 0; cardIndex < resIds.size(); cardIndex++ ) {
                            emailCheckCard(resIds.get(cardIndex), authToken);
                        }
                    }

                    if(res.getResult().getMovementIds() != null ) {
                        ArrayList<Long> resIds  = res.getResult().getMovementIds();
                        // The indexes returned for movements with new marks are used directly as
                        // positions in the server's id list, which assumes the ids come back in
                        // the same order and count as the movements sent.
                        List<Integer> newMarkIndexes = AppUtils.checkNewMarkInMovement(movementInfo);
                        for(int i=0; i<newMarkIndexes.size(); i++) {
                            emailCheckCardForNewMarks(resIds.get(newMarkIndexes.get(i)), authToken);
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Fire-and-forget: both outcomes are ignored, so a failed email is neither retried nor logged.
     */
    public void emailCheckCard(long movementId, String authToken) {

        Call<ResponseBody> call = WebServiceFactory.createService(WebService.class).emailCheckCard("" + movementId, authToken);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


    }

    public void emailCheckCardForNewMarks(long movementId, String authToken) {

        Call<ResponseBody> call = WebServiceFactory.createService(WebService.class).emailCheckCardForNewMarks("" + movementId, authToken);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


    }
}
