package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Services.MovementSyncService;
import com.callalix.mcc.Utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Job 6: without a network the check-out is kept on the device, and it reaches the server when
 * the network comes back.
 */
public class OfflineSyncTest extends AppTestCase {

    @Test
    public void offlineCheckOutIsSentWhenTheNetworkComesBack() throws Exception {
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        // Waits for master sync to fill the locations, so the location suggestion exists before
        // the network goes off.
        waitFor(() -> DatabaseManager.getInstance(main.getApplicationContext()).getRecordCount("vehicle_location") > 0);
        setNetwork(false);

        Fragment agreement = openEntry(main, R.id.menu_agreement_out, "AgreementFragment");
        ((EditText) agreement.getView().findViewById(R.id.vehicle_fleet_number)).setText("1001");
        ((EditText) agreement.getView().findViewById(R.id.customerreferencenumber)).setText("RA-1001");
        ((EditText) agreement.getView().findViewById(R.id.kilometer)).setText("15100");
        ((EditText) agreement.getView().findViewById(R.id.fuel)).setText("8/8");
        pickSuggestion(agreement, R.id.location, "Dubai");
        click(agreement.getView().findViewById(R.id.vs_action_next));
        checklistPhotosAndMarks(main);
        finishWithSignatures(main, "Saved offline");

        DatabaseManager db = DatabaseManager.getInstance(main.getApplicationContext());
        // The offline check-out queues six images and one movement row.
        waitFor(() -> db.getImagesBySyncStatus(0).size() == 6);
        assertEquals(1, db.getMovementJsonBySyncStatus(0).size());
        assertTrue(server.movements.size() == 1);

        // With the server down the row stays unsent.
        server.stop();
        runService(new Intent(main, MovementSyncService.class));
        assertEquals(1, db.getMovementJsonBySyncStatus(0).size());
        // Same port, so the address the app already uses reaches the new server.
        server = StubServer.start(StubServer.PORT);
        // The new server knows the driver's session, as the real one would still.
        server.sessions.put(AppUtils.getAuthToken(main), server.data().getAsJsonArray("users").get(0).getAsJsonObject());

        // The network comes back: the receiver starts both services, which send everything.
        Application app = RuntimeEnvironment.getApplication();
        // Drains the started services so the next two are the ones the receiver starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // Services the app started before are not the receiver's.
        }
        setNetwork(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the receiver run before its started services are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Both are run; the test does not depend on their order.
        Intent first = shadowOf(app).getNextStartedService(), second = shadowOf(app).getNextStartedService();
        runService(first);
        runService(second);
        waitFor(() -> db.getMovementJsonBySyncStatus(0).isEmpty() && db.getImagesBySyncStatus(0).isEmpty());
        assertTrue(server.openMovements.containsKey("V1"));
        assertEquals(6, server.images.size());
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline; a connected Wi-Fi network means online.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Plays the system starting a service the app asked for, and waits for its work. */
    private static void runService(Intent intent) throws Exception {
        // The service class comes from the intent's component, so any service the app started can
        // be run.
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().get();
        // Called directly with start id 1, as the system would after create.
        service.onStartCommand(intent, 0, 1);
        // Gives the service's background work three seconds; the caller's assertions read its
        // results right after.
        Thread.sleep(3000);
    }
}
