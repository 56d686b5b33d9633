package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Activities.LoginActivity;
import com.callalix.mcc.Fragments.PendingDeliveryDetailsFragment;
import com.callalix.mcc.Services.AppFirebaseMessagingService;
import com.callalix.mcc.Services.LocationUpdateService;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Jobs 13 and 14: after login the driver's position goes to Firebase; a push opens its record,
 * and a new push token reaches the server.
 */
public class TrackingAndPushTest extends AppTestCase {

    @Test
    public void positionFixesLandUnderTheDriversNode() throws Exception {
        hostDevices();
        loginToMain("driver1", "pass123");
        // Login starts tracking; the intent it started the service with is reused to build the
        // service here.
        Intent tracking = waitForService(LocationUpdateService.class);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // The device hands a fix to the service through the fused-location callback.
        LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class, tracking).create().startCommand(0, 1).get();
        Location fix = new Location("fused");
        fix.setLatitude(25.2048);
        fix.setLongitude(55.2708);
        // The private field locationCallback is reached by reflection, so renaming it breaks this
        // test.
        Field callback = LocationUpdateService.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(service)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));

        // Reads at once, since the stub hears the stored value when the listener is added.
        Map<?, ?> driver = (Map<?, ?>) read("drivers/dubai/DRIVER1");
        assertEquals(25.2048, (Double) driver.get("lat"), 1e-9);
        // One fix gives exactly one history entry.
        assertEquals(1, ((Map<?, ?>) read("tracking/dubai/DRIVER1/location_history")).size());
    }

    @Test
    public void pushForADeliveryOpensItAndANewTokenIsSent() throws Exception {
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        AppFirebaseMessagingService messaging = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        // A push of type 6 with record 12 should lead, once tapped, to the pending-delivery
        // detail.
        data.put("type", "6");
        data.put("recordId", "12");
        messaging.onMessageReceived(new RemoteMessage(data, "Delivery assigned", "RA-1002"));

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap goes through LoginActivity, which starts the main screen; that screen is built
        // from the intent it started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        FragmentMainActivity opened = Robolectric.buildActivity(FragmentMainActivity.class, waitForStart(login, FragmentMainActivity.class)).setup().get();
        assertTrue(top(opened) instanceof PendingDeliveryDetailsFragment);

        messaging.onNewToken("token-2");
        // The new token is sent to the server for device D001.
        waitFor(() -> "token-2".equals(server.deviceTokens.get("D001")));
    }

    /** What the Firebase stand-in holds at a path. */
    private static Object read(String path) {
        // The value is set by the time of the return, because the stub listener hears it at once.
        // The listener is left registered, and the result is null where nothing is stored.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }
}
