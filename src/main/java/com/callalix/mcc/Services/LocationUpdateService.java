package com.callalix.mcc.Services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Models.UserTracking;
import com.callalix.mcc.Network.Entities.Response.LoginResponse;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Foreground service that reads fused location updates and, for a signed-in user, writes the
 * latest position to one database node and appends a history entry under a separate "tracking"
 * node.
 */
public class LocationUpdateService extends Service {

    private static final String LOG = "LocationUpdateService";
    private DatabaseReference databaseReference, trackingDatabaseReference;
    private DatabaseReference tokenDataBaseReference;
    private WifiManager.WifiLock wifiWakeLock;
    private PowerManager.WakeLock cpuWakeLock;
    private long currentMillis;
    /**
     * Static so other code can read the last fix without binding; they stay 0.0 until the first
     * non-null location arrives.
     */
    public static double lastKnownLat, lastKnownLong;
    FusedLocationProviderClient fusedLocationClient;

    /**
     * Updates are requested every second, but a new fix is only delivered after a move of at least
     * 500 metres, so a still device sends little.
     */
    private static final long INTERVAL = 1000;
    private static final long FASTEST_INTERVAL = 1000;
    private static final long SMALLEST_DISP = 500;

    private LocationRequest mLocationRequest;

    /**
     * Builds the request once in onCreate; both the settings check and requestLocationUpdates use
     * this same object, so it must exist before either.
     */
    private void initLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setSmallestDisplacement(SMALLEST_DISP);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    public LocationUpdateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // Set here and refreshed on each upload.
        currentMillis = System.currentTimeMillis();
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationUpdateService:CPU");

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiWakeLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "LocationUpdateService");
        initLocationRequest();

        Util.LogD(LOG, "onCreate");



        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // Updates start only after the settings check succeeds; if location settings are off, the
        // service keeps running in the foreground but never receives a fix.
        checkSettingAndStartLocationUpdate();
    }


    private void checkSettingAndStartLocationUpdate() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(getApplicationContext()).checkLocationSettings(builder.build());

        result.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                startLocationUpdate();
            }
        });


        result.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A service cannot show the resolution dialog, so the failure is left as is.
            }
        });
    }


    /**
     * 1 marks the first history entry written by this service instance; it drops to 0 after the
     * first successful push, so only that entry carries the check-in flag.
     */
    private int checkedInStatus = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Util.LogD(LOG, "onStartCommand");
        // Called on every start command, before anything else, so the service is promoted to the
        // foreground each time it is started.
        startForeGround();

        // The listener is attached only once per instance; later start commands skip this block
        // because the reference is already set.
        if (tokenDataBaseReference == null) {
            LoginResponse loginResponse = AppUtils.getLoginInfo(LocationUpdateService.this);
            if (loginResponse != null && loginResponse.getStartingNode().length() > 0 && loginResponse.getNormalizeUserName().length() > 0) {
                String starting_node = loginResponse.getStartingNode();
                // Only a starting node with exactly two slash-separated parts is used, and its
                // second part names the tracking branch: "a/b" maps to "tracking/b/<user>/...",
                // while "a" or "a/b/c" attaches nothing.
                String[] parts = starting_node.split("/");
                if (parts.length == 2) {
                    tokenDataBaseReference = FirebaseDatabase.getInstance().getReference(Constant.TRACKING_START_NODE + parts[1]).child("" + loginResponse.getNormalizeUserName()).child("user_checkin_status").child("session_token");
                    tokenDataBaseReference.addValueEventListener(tokenChangeListener);
                }
            }

        }

        return START_STICKY;
    }

    /**
     * Compares the session token stored on the server with the local auth token. A mismatch is
     * only logged; the service keeps running.
     */
    ValueEventListener tokenChangeListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null && dataSnapshot.getValue() != null) {


                try {

                    Util.LogD("Location Update", "t " + dataSnapshot.getValue().toString());

                    String localToken = AppUtils.getAuthToken(LocationUpdateService.this);
                    Util.LogD("Location Update Local token", "t " + localToken);

                    // An empty or missing local token skips the comparison entirely.
                    if (localToken != null && localToken.length() > 0)
                        if (!localToken.equals(dataSnapshot.getValue().toString())) {
                            Util.LogD("STOP SERVICE IGNORE", "t " + localToken);
                        }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates are removed before the token listener so no further writes start during
        // teardown.
        stopLocationUpdate();

        if(tokenDataBaseReference!=null){
            tokenDataBaseReference.removeEventListener(tokenChangeListener);
        }

        Util.LogD(LOG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Handles one fix: stores it in the static fields, then, only when a Firebase user is signed
     * in, updates the current-position node and appends a history entry.
     */
    public void onLocationChanged(Location lastLocation) {

        if (lastLocation == null)
            return;

        try {
            lastKnownLat = lastLocation.getLatitude();
            lastKnownLong = lastLocation.getLongitude();

            Util.LogD(LOG, "loc " + lastLocation.getLatitude() + " , " + lastLocation.getLongitude());


            // The static latitude and longitude are updated before this check, so they change even
            // when nobody is signed in.
            boolean isLogin = FirebaseAuth.getInstance().getCurrentUser() != null;
            if (!isLogin)
                return;


            // Both locks are held only across the two database writes. If any exception escapes
            // before the release calls, the outer catch releases them.
            cpuWakeLock.acquire();
            wifiWakeLock.acquire();


            // The database path is resolved lazily from the stored login and then cached for the
            // life of the service, so a later change of login does not move it.
            if (databaseReference == null) {

                LoginResponse loginResponse = AppUtils.getLoginInfo(LocationUpdateService.this);
                if (loginResponse != null && loginResponse.getStartingNode().length() > 0 && loginResponse.getNormalizeUserName().length() > 0) {

                    Util.LogD("node", loginResponse.getStartingNode() + "/" + loginResponse.getNormalizeUserName());

                    databaseReference = FirebaseDatabase.getInstance().getReference("" + loginResponse.getStartingNode()).child("" + loginResponse.getNormalizeUserName());

                }


            }

            if (databaseReference != null) {

                currentMillis = System.currentTimeMillis();


                try {

                    Map<String, Object> map = new HashMap<>();

                    // A failure while building the name is caught here, so lat, lon and dateTime
                    // are still written.
                    try {
                        LoginResponse loginResponse = AppUtils.getLoginInfo(LocationUpdateService.this);
                        if (loginResponse != null) {
                            String name = loginResponse.getFirstName() + " " + loginResponse.getLastName();

                            map.put("name", name);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    map.put("lat", lastLocation.getLatitude());
                    map.put("lon", lastLocation.getLongitude());

                    map.put("dateTime", AppUtils.getDateFromMili(System.currentTimeMillis(), "dd MMM, yyyy h:mm:ss a"));

                    // updateChildren merges these keys into the node and leaves other children as
                    // they are.
                    databaseReference.updateChildren(map);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            // Uses the same two-part starting-node rule as the token listener, writing under
            // "location_history".
            if (trackingDatabaseReference == null) {

                LoginResponse loginResponse = AppUtils.getLoginInfo(LocationUpdateService.this);
                if (loginResponse != null && loginResponse.getStartingNode().length() > 0 && loginResponse.getNormalizeUserName().length() > 0) {
                    String starting_node = loginResponse.getStartingNode();
                    String[] parts = starting_node.split("/");
                    if (parts.length == 2) {

                        trackingDatabaseReference = FirebaseDatabase.getInstance().getReference(Constant.TRACKING_START_NODE + parts[1]).child("" + loginResponse.getNormalizeUserName()).child("location_history");


                    }
                }


            }

            if (trackingDatabaseReference != null) {

                try {

                    UserTracking userTracking = new UserTracking(AppUtils.getDateFromMili(System.currentTimeMillis(), "dd-MM-yyyy"), lastLocation.getLatitude(), lastLocation.getLongitude(), checkedInStatus);
                    // push() creates a new child key for every call, so each fix adds an entry and
                    // none is overwritten.
                    trackingDatabaseReference.push().setValue(userTracking);

                    checkedInStatus = 0;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            cpuWakeLock.release();
            wifiWakeLock.release();


        } catch (Exception ex) {
            ex.printStackTrace();
            if (cpuWakeLock.isHeld())
                cpuWakeLock.release();
            if (wifiWakeLock.isHeld())
                wifiWakeLock.release();
        }

    }


    private boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(LocationUpdateService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }


    /**
     * Without fine-location permission the service stops itself rather than requesting updates.
     */
    private void startLocationUpdate() {
        if (!checkLocationPermission()) {
            stopSelf();
            return;
        }


        // Callbacks run on the main looper, so onLocationChanged and its database calls execute on
        // the main thread.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());

    }


    private void stopLocationUpdate() {
        try {
            // Errors from removing updates are ignored, so destroy continues even if updates were
            // never started.
            fusedLocationClient.removeLocationUpdates(locationCallback);
        } catch (Exception ex) {

        }

    }

    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            // A single result can hold several batched fixes; each is handled in order, oldest
            // first as delivered.
            for (Location location : locationResult.getLocations()) {



                onLocationChanged(location);
                Util.LogD(LOG, location.toString());
            }

        }


    };


    /**
     * Appends one line per call to a file under a relative sdcard path, creating the file first if
     * needed.
     */
    public void appendLog(String text) {
        File logFile = new File("sdcard/locationlog.file");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // true to append to the end of the file
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts notification 1102 on "channel_002". The route service uses the same channel with id
     * 1103, so both can show at once.
     */
    private void startForeGround() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, Constant.Notification_Location_Channel_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_ac_unit);


        notificationBuilder.setContentText(Constant.Notification_Location_Channel_Name);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

        Intent notificationIntent = new Intent(this, FragmentMainActivity.class);

        PendingIntent pendingIntent;


        // From Android 12 (API 31) a PendingIntent must declare mutability explicitly, or creating
        // it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent =
                    PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_MUTABLE  | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pendingIntent =
                    PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationBuilder.setContentIntent(pendingIntent);                //Set the intent that fires when the user taps the notification

        Notification notification = notificationBuilder.build();

        startForeground(1102, notification);
    }


    /**
     * Runs in onCreate before startForeGround, so the channel exists when the notification is
     * built on API 26+.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constant.Notification_Location_Channel_ID, Constant.Notification_Location_Channel_Name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(Constant.Notification_Location_Channel_Desc);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

}
