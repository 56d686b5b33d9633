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
import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Models.RouteCoardinates;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

/**
 * Foreground service that records each fix as a route coordinate in the local database; nothing is
 * sent over the network here.
 */
public class RouteLocationUpdateService extends Service {

    private static final String LOG = "RouteLocationUpdateService";
    private WifiManager.WifiLock wifiWakeLock;
    private PowerManager.WakeLock cpuWakeLock;
    /**
     * Per instance, not static as in LocationUpdateService, so the values are only visible inside
     * this service.
     */
    public double lastKnownLat = 0.0, lastKnownLong = 0.0;
    FusedLocationProviderClient fusedLocationClient;

    /**
     * A fix is delivered at most every 10 seconds, and only after a move of at least 50 metres.
     */
    private static final long INTERVAL = 10000;
    private static final long FASTEST_INTERVAL = 10000;
    private static final long SMALLEST_DISP = 50;

    private LocationRequest mLocationRequest;

    private void initLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setSmallestDisplacement(SMALLEST_DISP);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    public RouteLocationUpdateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RouteLocationUpdateService:CPU");

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiWakeLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RouteLocationUpdateService");
        initLocationRequest();

        Util.LogD(LOG, "onCreate");

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // Recording starts only when the settings check succeeds; otherwise the service stays up
        // with no updates.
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


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Util.LogD(LOG, "onStartCommand");
        startForeGround();
        // Being restarted by the system after a kill brings back recording with a new request.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdate();
        Util.LogD(LOG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void onLocationChanged(Location lastLocation) {

        if (lastLocation == null)
            return;

        try {
            lastKnownLat = lastLocation.getLatitude();
            lastKnownLong = lastLocation.getLongitude();
            Util.LogD(LOG, "loc " + lastLocation.getLatitude() + " , " + lastLocation.getLongitude());

            // The locks cover only the database insert. An exception thrown after acquire skips
            // the release calls, and the catch releases them.
            cpuWakeLock.acquire();
            wifiWakeLock.acquire();

            RouteCoardinates routeCoardinates = new RouteCoardinates();
            routeCoardinates.setLatitude(lastKnownLat);
            routeCoardinates.setLongitude(lastKnownLong);
            // The stored time is when the fix is handled, not the time carried in the Location.
            routeCoardinates.setCreationTime(AppUtils.getCurrentDateTime());
            DatabaseManager.getInstance(getApplicationContext()).addRouteCoardinate(routeCoardinates);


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
        return ContextCompat.checkSelfPermission(RouteLocationUpdateService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }


    private void startLocationUpdate() {
        if (!checkLocationPermission()) {
            stopSelf();
            return;
        }


        // Updates arrive on the main looper, so each database insert runs on the main thread.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());

    }


    private void stopLocationUpdate() {
        try {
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
            // Every fix in a batch is stored as its own row, in the order delivered.
            for (Location location : locationResult.getLocations()) {

                onLocationChanged(location);
                Util.LogD(LOG, location.toString());
            }

        }


    };


    private void startForeGround() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, Constant.Notification_Location_Channel_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_ac_unit);


        notificationBuilder.setContentText(Constant.Notification_Location_Channel_Name);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

        Intent notificationIntent = new Intent(this, FragmentMainActivity.class);

        PendingIntent pendingIntent;

        // API 31 and later require an explicit mutability flag on a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent =
                    PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_MUTABLE  | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pendingIntent =
                    PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationBuilder.setContentIntent(pendingIntent);                //Set the intent that fires when the user taps the notification

        Notification notification = notificationBuilder.build();

        // Id 1103 differs from LocationUpdateService's 1102, so running both services shows two
        // notifications on the shared channel.
        startForeground(1103, notification);
    }


    /**
     * Shares the channel id "channel_002" with LocationUpdateService. Creating an existing channel
     * again does not change its importance.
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
