/*
 * Collects the closing notes and staff signature for a vehicle check-in or check-out and saves the
 * movement, either through a web call or into a local queue for background sync. newInstance packs
 * the mode, operation and movement into JSON arguments, and onCreateView unpacks them. onClick
 * checks location, notes, signature and network, fills the chosen in/out detail on a worker
 * thread, then posts back to the main thread to call saveMovement or saveOfflineMovement. Both
 * save paths gather mark and vehicle images into the shared imagesToSync list, and syncImages
 * stores that list and starts the image upload service before closing the screen.
 */
package com.callalix.mcc.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.callalix.mcc.Activities.CaptureSignatureView;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.MCCApplication;
import com.callalix.mcc.Models.GeoLocationTask;
import com.callalix.mcc.Models.MarkDetail;
import com.callalix.mcc.Models.MarkImage;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.OperationInfo;
import com.callalix.mcc.Models.RouteCoardinates;
import com.callalix.mcc.Models.SyncMovement;
import com.callalix.mcc.Models.TaskActivity;
import com.callalix.mcc.Models.VehicleImage;
import com.callalix.mcc.Network.Entities.Request.SaveMovementRequest;
import com.callalix.mcc.Network.Entities.Response.SaveMovementResponse;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Services.ImageSyncService;
import com.callalix.mcc.Services.LocationUpdateService;
import com.callalix.mcc.Services.MovementSyncService;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each tap on finish runs the whole save path again, so per-save state such as imagesToSync is
 * rebuilt at the start of each save method.
 */
public class NotesFragment extends BaseFragment implements View.OnClickListener {

    Button finishButton,clearButton;
    EditText notes;
    /**
     * Points at either the in detail or the out detail of currentMovement, so setting notes and
     * signature on it changes the movement that gets saved.
     */
    OperationInfo info;
    /**
     * Deserialized from the arguments; it stays null when newInstance was given a null movement,
     * because then no JSON is stored.
     */
    MovementInfo currentMovement;
    CaptureSignatureView capt;
    TextView checkout_notes;
    /**
     * Deserialized from the arguments; saveMovement reads its last movement and vehicle to decide
     * whether external location coordinates are sent.
     */
    ValidateOperationResponse currentOperation;
    /**
     * Bound to the main looper so work started on background threads can post UI and save steps
     * back to the main thread.
     */
    private Handler mHandler;
    /**
     * Filled by whichever save method runs last and read later by the syncImages thread, so it
     * holds the images of the most recent save.
     */
    ArrayList<MarkImage> imagesToSync;
    /**
     * Written both by requestLocationUpdate from the last known location and by the listener when
     * a fresh fix arrives; its latitude stays empty until one of them succeeds.
     */
    GeoLocationTask geoLocation;
    LocationManager locationManager;

    public NotesFragment() {

    }

    //captures a single location fix, then stops listening
    LocationListener locationListener = new LocationListener() {
        // Stores the coordinates as strings, for example 51.5 becomes "51.5", then unregisters
        // itself so only the first fix after a request is kept.
        @Override
        public void onLocationChanged(Location location) {
            double currentLatitude = location.getLatitude();
            double currentLongitude = location.getLongitude();
            String lat = Double.toString(currentLatitude);
            String lon = Double.toString(currentLongitude);
            geoLocation.setLatitude(lat);
            geoLocation.setLogitude(lon);
            Log.e("Location", lat + " " + lon);
            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * The operation and movement are serialized only when movementInfo is non-null; with a null
     * movement just the mode is stored.
     */
    public static NotesFragment newInstance(int mode, ValidateOperationResponse operation, MovementInfo movementInfo) {
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putInt("current_mode", mode);
        if (movementInfo != null) {
            Gson gson = new GsonBuilder().create();
            args.putString("CurrentOperation", gson.toJson(operation, ValidateOperationResponse.class));
            args.putString("CurrentMovementInfo", gson.toJson(movementInfo, MovementInfo.class));
        }
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_notes, container, false);

        // With no mode in the arguments, RA_CHECKOUT is used.
        current_mode = getArguments().getInt("current_mode", Constant.RA_CHECKOUT);

        this.capt = (CaptureSignatureView) v.findViewById(R.id.capture);
        this.finishButton = (Button) v.findViewById(R.id.ns_action_finish);
        this.clearButton = (Button) v.findViewById(R.id.ns_action_clearpaint);
        this.notes = (EditText) v.findViewById(R.id.notes);
        this.checkout_notes= (TextView) v.findViewById(R.id.chk_notes);

        // An empty default means a missing key skips deserialization below and leaves the field
        // null.
        String currentOper = getArguments().getString("CurrentOperation", "");
        String curMove = getArguments().getString("CurrentMovementInfo", "");
        Gson gson = new GsonBuilder().create();
        Util.LogD("Json", "" + curMove);
        Util.LogD("Json", "" + currentOper);
        if (currentOper.length() > 0) {
            this.currentOperation = gson.fromJson(currentOper, ValidateOperationResponse.class);
        }

        if (curMove.length() > 0) {
            this.currentMovement = gson.fromJson(curMove, MovementInfo.class);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title depends on the mode read in onCreateView, which runs before this method.
        getActionBar().setTitle(getTitle(current_mode));

        // Check-out notes from an earlier movement are only offered outside the normal check-out
        // mode.
        if (current_mode == Constant.NRM_CHECKOUT){
            checkout_notes.setVisibility(View.GONE);
        }

        this.finishButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.checkout_notes.setOnClickListener(this);

        // The handler and image list are created here, so they exist before any click can trigger
        // a save.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.imagesToSync = new ArrayList<>();

        geoLocation = new GeoLocationTask();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onClick(View v) {

        // Taps closer than one second apart are dropped; for example a tap at 5000 ms followed by
        // one at 5600 ms only acts on the first.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.ns_action_finish:
                // Only the last known location is applied right away; a fix from the listener
                // arrives later, so the check below sees what is already stored in geoLocation.
                requestLocationUpdate();
                // Normal check-out may go on without a location; every other mode stops here until
                // a latitude is present.
                if (TextUtils.isEmpty(geoLocation.getLatitude()) && current_mode != Constant.NRM_CHECKOUT){
                    Toast.makeText(getActivity(),"Location not captured",Toast.LENGTH_LONG).show();
                    return;
                }

                // Trimming means notes made only of spaces count as empty.
                if (notes.getText().toString().trim().length() < 1) {
                    AppUtils.showMessage("Notes field can't be empty", finishButton, -1);
                    return;
                }

                if (capt.isEpmty()) {
                    AppUtils.showMessage("Signature field can't be empty", finishButton, -1);
                    return;
                }

                // saving mode 2 stores the movement offline, so no network is needed
                if (currentMovement.getSavingMode() != Constant.SAVING_MODE_OFFLINE) {
                    if (!AppUtils.isNetworkAvailable(getActivity())) {
                        AppUtils.showMessage("Can't connect to network!", finishButton, 0);
                        return;
                    }
                }

                // Check-in writes into the in detail; every other mode writes into the out detail.
                if (current_mode == Constant.NRM_CHECKIN) {
                    info = currentMovement.getInDetail();
                } else {
                    info = currentMovement.getOutDetail();
                }

                showProgress();
                // Encoding the signature to Base64 runs off the main thread; the save itself is
                // then posted back because it touches views and starts services.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        info.setNotes("" + notes.getText().toString());
                        info.setStaffSignature(capt.getBase64String());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The saving mode chosen for the movement decides between the
                                // local queue and the web call.
                                if (currentMovement.getSavingMode() == Constant.SAVING_MODE_OFFLINE) {
                                    saveOfflineMovement();
                                } else {
                                    saveMovement();
                                }
                            }
                        });

                    }
                }).start();

                break;
            case R.id.ns_action_clearpaint:
                capt.ClearCanvas();
                break;
            // Shows the notes from the out detail of the operation's last movement, or "..." when
            // none exist.
            case R.id.chk_notes:
                String checkOutNote ="";
                if(currentOperation != null){
                    // Each step of the chain is checked except the out detail itself, which is
                    // read directly once a last movement exists.
                    if(currentOperation.getLastMovement() != null && currentOperation.getLastMovement().getOutDetail().getNotes() != null){
                        checkOutNote += currentOperation.getLastMovement().getOutDetail().getNotes();
                    }
                }
                if (checkOutNote.length() < 1){
                    checkOutNote = "...";
                }
                AlertDialogFragment.newInstance("Check-Out Notes", checkOutNote, "Ok", false).show(getFragmentManager(), "notesAlert");
                break;

        }
    }

    /**
     * Stamps the current GMT time on the chosen detail, gathers its images, and stores the
     * movement as JSON in the database for MovementSyncService to send later.
     */
    private void saveOfflineMovement() {
        ArrayList<SyncMovement> movs = new ArrayList<>();
        imagesToSync.clear();

        ArrayList<MarkDetail> markDetails;
        ArrayList<MovementInfo> allMovements = new ArrayList<>();
        // The TypeToken keeps the generic element type, so Gson serializes the list as
        // MovementInfo objects.
        Type listType = new TypeToken<ArrayList<MovementInfo>>() {
        }.getType();

        Gson gson = new GsonBuilder().create();
        String gmtDate = AppUtils.getCurrentGMTDate();
        // The same GMT string is used for the detail's time and for the queue record's creation
        // time below.
        if (current_mode == Constant.NRM_CHECKIN) {
            markDetails = currentMovement.getInMarks();
            currentMovement.getInDetail().setDateTime(gmtDate);
        } else {
            markDetails = currentMovement.getOutMarks();
            currentMovement.getOutDetail().setDateTime(gmtDate);
        }

        if (markDetails != null) {
            if (markDetails.size() > 0) {
                for (int i = 0; i < markDetails.size(); i++) {
                    MarkDetail markDetail = markDetails.get(i);
                    ArrayList<MarkImage> markImages = markDetail.getImages();
                    if (markImages != null) {
                        if (markImages.size() > 0) {
                            // imagesToSync is emptied at the start of each save, so a repeated
                            // save queues each image once.
                            imagesToSync.addAll(markImages);
                        }
                    }
                }
            }
        }

        ArrayList<VehicleImage> vehicleimages;

        if (current_mode == Constant.NRM_CHECKIN) {
            vehicleimages = currentMovement.getInVehicleImages();
        } else {
            vehicleimages = currentMovement.getOutVehicleImages();
        }

        if (vehicleimages != null) {
            if (vehicleimages.size() > 0) {
                for (VehicleImage vi : vehicleimages) {

                    // Vehicle images without a path are skipped; the rest are copied into
                    // MarkImage entries so both kinds go through one image queue.
                    if (vi.getImagePath() != null){
                        MarkImage mi = new MarkImage();
                        String imag = vi.getImagePath();
                        imag = imag.replace("file://","");

                        mi.setImagePath(imag);
                        mi.setGuid(vi.getGuid());
                        imagesToSync.add(mi);
                    }
                }
            }
        }
        // The movement is flagged offline before serialization, so the flag is part of the stored
        // JSON.
        currentMovement.setIsOffline(true);
        allMovements.add(currentMovement);
        // The movement is wrapped in a one-element list, so the stored JSON is an array.
        String json = gson.toJson(allMovements, listType);
        Util.LogD("Movement:", "" + json);
        SyncMovement movementJson = new SyncMovement();
        movementJson.setJson(json);
        movementJson.setEndpointType(2);
        movementJson.setSyncStatus(0);
        movementJson.setCreatedOn(gmtDate);
        movs.add(movementJson);

        // The record is written before the sync service starts, so the service can find it in the
        // database.
        DatabaseManager.getInstance(getActivity().getApplicationContext()).addMovementJson(movs);

        Intent intent = new Intent(getActivity(), MovementSyncService.class);
        getActivity().startService(intent);
        // syncImages later pops the fragments, which ends this screen after an offline save.
        syncImages();
    }


    /**
     * Builds a SaveMovementRequest from currentMovement, the captured location and, for check-in,
     * the recorded route, then sends it asynchronously and reacts in the Retrofit callbacks on
     * success, server error, 401 or failure.
     */
    private void saveMovement() {
        Util.LogD("Saving...", "Clicked...");
        // A save tried again after a failure queues each image once.
        imagesToSync.clear();
        SaveMovementRequest request = new SaveMovementRequest();
        final ArrayList<MovementInfo> movementInfos = new ArrayList<>();
        ArrayList<MarkDetail> markDetails;
        if (current_mode == Constant.NRM_CHECKIN) {
            markDetails = currentMovement.getInMarks();
        } else {
            markDetails = currentMovement.getOutMarks();
        }

        if (markDetails != null) {
            if (markDetails.size() > 0) {
                for (int i = 0; i < markDetails.size(); i++) {
                    MarkDetail markDetail = markDetails.get(i);
                    ArrayList<MarkImage> markImages = markDetail.getImages();
                    if (markImages != null) {
                        if (markImages.size() > 0) {
                            imagesToSync.addAll(markImages);
                        }
                    }
                }
            }
        }

        ArrayList<VehicleImage> vehicleimages;

        if (current_mode == Constant.NRM_CHECKIN) {
            vehicleimages = currentMovement.getInVehicleImages();
        } else {
            vehicleimages = currentMovement.getOutVehicleImages();
        }


        if (vehicleimages != null) {
            if (vehicleimages.size() > 0) {
                for (VehicleImage vi : vehicleimages) {

                    if (vi.getImagePath() != null){
                        MarkImage mi = new MarkImage();
                        String imag = vi.getImagePath();
                        imag = imag.replace("file://","");
                        mi.setImagePath(imag);
                        mi.setGuid(vi.getGuid());
                        imagesToSync.add(mi);
                    }
                }
            }
        }

        // For a check-out with a pending task whose in location is external, the task's finish
        // coordinates become the in detail's external location.
        if (current_mode == Constant.NRM_CHECKOUT) {
            if (currentMovement.getTempTaskActivity() != null) {
                if (AppUtils.isExternalLocation(getActivity(), currentMovement.getInDetail().getLocationId())) {
                    currentMovement.getInDetail().setExtLocLatitude(currentMovement.getTempTaskActivity().getFinishLatitude());
                    currentMovement.getInDetail().setExtLocLongitude(currentMovement.getTempTaskActivity().getFinishLongitude());
                }
            }
        }

        //send check-out coordinates when the vehicle is at an external location
        if (current_mode == Constant.NRM_CHECKOUT) {
            // The vehicle's current location, not the last movement's, decides whether this
            // external check-out gets coordinates.
            if (currentOperation.getLastMovement() != null) {
                if (currentOperation.getLastMovement().getInDetail() != null) {
                    if (AppUtils.isExternalLocation(getActivity(), currentOperation.getVehicle().getLocationId())) {
                        currentMovement.getOutDetail().setExtLocLatitude(geoLocation.getLatitude());
                        currentMovement.getOutDetail().setExtLocLongitude(geoLocation.getLogitude());
                    }
                }
            }
        }

        //adding external location logitude and latitude
        if (current_mode == Constant.NRM_CHECKIN) {
            if (currentOperation.getLastMovement() != null) {
                if (currentOperation.getLastMovement().getInDetail() != null) {
                    if (AppUtils.isExternalLocation(getActivity(), currentOperation.getLastMovement().getInDetail().getLocationId())) {
                        currentMovement.getInDetail().setExtLocLatitude(geoLocation.getLatitude());
                        currentMovement.getInDetail().setExtLocLongitude(geoLocation.getLogitude());
                        currentMovement.getInDetail().setExtLocationName(currentOperation.getLastMovement().getInDetail().getExtLocationName());
                    }
                }
            }
        }

        movementInfos.add(currentMovement);
        request.setMovements(movementInfos);
        request.setAdditionalStaffs(currentMovement.getAdditionalStaffs());
        // The request carries the geoLocation strings as they are, which may still be empty for a
        // normal check-out.
        request.setLatitude(geoLocation.getLatitude());
        request.setLongitude(geoLocation.getLogitude());

        if (current_mode == Constant.NRM_CHECKOUT) {
            if (currentMovement.getTempTaskActivity() != null) {
                request.setCalculatedEta(currentMovement.getTempTaskActivity().getCalculatedEta());
            }
        }

        // Route points stored while the vehicle was out are sent only when it checks back in.
        if (current_mode == Constant.NRM_CHECKIN) {
            ArrayList<RouteCoardinates> allCoardinates = DatabaseManager.getInstance(getActivity().getApplicationContext()).getALLRouteCoardinate();

            //append the last position known to the location service, unless its latitude lies in (0, 0.1)
            if (!(LocationUpdateService.lastKnownLat < 0.1) || !(LocationUpdateService.lastKnownLat > 0.0)
                    || LocationUpdateService.lastKnownLat > -0.1 && LocationUpdateService.lastKnownLat < 0.0) {
                allCoardinates.add(new RouteCoardinates(LocationUpdateService.lastKnownLat, LocationUpdateService.lastKnownLong, AppUtils.getCurrentDateTime()));
            }

            // The coordinates go out as one string built from the list, not as separate objects.
            request.setGeoCoordinates(AppUtils.getCoardinateListString(allCoardinates));
        }

        WebService webService = WebServiceFactory.createService(WebService.class);
        Call<WebResponse<SaveMovementResponse>> call = webService.saveMovement(request, AppUtils.getAuthToken(getActivity()));
        call.enqueue(new Callback<WebResponse<SaveMovementResponse>>() {
            @Override
            public void onResponse(Call<WebResponse<SaveMovementResponse>> call, Response<WebResponse<SaveMovementResponse>> response) {
                // The save progress is hidden first and shown again below to cover the image sync,
                // which hides it when done.
                hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess()) {

                        // Route recording starts with a check-out and stops with a check-in only
                        // after the server accepted the save.
                        stopOrStartService();

                        showProgress();
                        syncImages();

                        //email a check card for every saved movement that has new marks
                        if(response.body().getResult().getMovementIds() != null){
                            ArrayList<Long> movementIds= response.body().getResult().getMovementIds();
                            List<Integer> newMarkInMovementsList = AppUtils.checkNewMarkInMovement(movementInfos);
                            for (int i=0; i< newMarkInMovementsList.size(); i++){
                                emailCheckCardForNewMarks(movementIds.get(newMarkInMovementsList.get(i)));
                            }
                        }

                        //open Google Maps navigation to the task's finish coordinates
                        if (current_mode == Constant.NRM_CHECKOUT) {
                            navigateMap();
                        }

                    } else {
                        showAlert("" + response.body().getError().getMessage());
                    }
                } else {
                    // A 401 status sends the user to log in again; other failures show a generic
                    // message.
                    if (response.code() == 401) {
                        reLogin();
                    } else {
                        AppUtils.showMessage("Internal server error!", finishButton, 0);
                    }

                }
            }

            @Override
            public void onFailure(Call<WebResponse<SaveMovementResponse>> call, Throwable t) {
                hideProgress();
                AppUtils.showMessage("Connection time out!", finishButton, -1);
            }
        });

    }

    /**
     * Check-in also deletes the stored route points; they were sent with this check-in's request,
     * so the next trip records from an empty list.
     */
    private void stopOrStartService() {
        if (current_mode == Constant.NRM_CHECKOUT) {
            ((MCCApplication) getActivity().getApplication()).startRouteRecordServices();
        } else {
            ((MCCApplication) getActivity().getApplication()).stopRouteRecordServices();
            DatabaseManager.getInstance(getActivity().getApplicationContext()).deleteRouteCoardinates();
        }
    }

    /**
     * Does nothing without a pending task; otherwise it builds a navigation URI to the task's
     * finish point.
     */
    private void navigateMap() {
        TaskActivity ta = currentMovement.getTempTaskActivity();

        if (ta == null) {
            return;
        }

        Uri gmmIntentUri ;
        // When no ETA is to be calculated, the avoid=t option is added to the navigation query.
        if (ta.isShouldCalculateEta()) {
            gmmIntentUri = Uri.parse("google.navigation:q=" + ta.getFinishLatitude() + "," + ta.getFinishLongitude());
        } else {
            gmmIntentUri = Uri.parse("google.navigation:q=" + ta.getFinishLatitude() + "," + ta.getFinishLongitude() + "&avoid=t");
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        //only start navigation when Google Maps can handle the intent
        mapIntent.setPackage("com.google.android.apps.maps");
        // Navigation starts only if some activity resolves the intent; otherwise the call returns
        // silently.
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Any exception from showing the dialog is printed and swallowed, so a failed alert does not
     * crash the save callback.
     */
    private void showAlert(String message) {
        try {
            AlertDialogFragment.newInstance("Movement Saving Error", message, "Ok", false).show(getFragmentManager(), "detailAlert");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores imagesToSync in the database on a worker thread, then on the main thread starts
     * ImageSyncService as a foreground service, hides progress, reports success and pops all
     * fragments.
     */
    private void syncImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the fragment is no longer attached, no images are stored and the screen is
                // left as it is.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // An exception here skips the posted block, so the progress stays visible and
                    // the screen is not popped.
                    DatabaseManager.getInstance(getActivity().getApplicationContext()).addMarkImage(imagesToSync);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), ImageSyncService.class);
                            ContextCompat.startForegroundService(getActivity(), intent);
                            hideProgress();
                            showOperationStatusMsg(true);
                            popAllFragment();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Prefers the network provider over GPS, registers the one-shot listener for that provider,
     * and applies its last known location at once if there is one.
     */
    public void requestLocationUpdate(){

        boolean gps_enabled=false;
        boolean network_enabled=false;


        Location finalLoc = null;

        try{
            // If checking a provider throws, that provider is treated as disabled.
            gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}
        try{
            network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}

        try {
            // Permission is checked only before the network request; the GPS request and both
            // last-location reads rely on the surrounding catch block.
            if (network_enabled) {
                if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ){
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0F, locationListener);
                }
                if (locationManager != null) {
                    finalLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else if (gps_enabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0F, locationListener);
                if (locationManager != null) {
                    finalLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

            // With no last known location, geoLocation keeps its earlier value until the listener
            // reports a fix.
            if(finalLoc != null){
                String lat = Double.toString(finalLoc.getLatitude());
                String lon = Double.toString(finalLoc.getLongitude());
                geoLocation.setLatitude(lat);
                geoLocation.setLogitude(lon);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fix that never came must not keep the listener, and this screen with it, registered.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }
}
