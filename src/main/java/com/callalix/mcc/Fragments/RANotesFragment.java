/*
 * Collects notes, a driver rating, acceptance of the terms and two signatures to finish a vehicle
 * movement. It then saves the movement in one of two ways: it queues it as JSON in the local
 * database for a background sync service, or it posts it to the web service. newInstance puts the
 * mode and JSON copies of the models into the arguments, and onCreateView reads them back.
 * onViewCreated wires the listeners and starts a location request, and the finish button checks
 * the input before choosing a path by the movement's saving mode. Both paths fill imagesToSync,
 * which syncImages stores before starting the image sync service and leaving the screen.
 */
package com.callalix.mcc.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.callalix.mcc.Activities.CaptureSignatureView;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.Interfaces.SignatureEventListener;
import com.callalix.mcc.Models.GeoLocationTask;
import com.callalix.mcc.Models.MarkDetail;
import com.callalix.mcc.Models.MarkImage;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.OperationInfo;
import com.callalix.mcc.Models.SyncMovement;
import com.callalix.mcc.Models.VehicleImage;
import com.callalix.mcc.Network.Entities.Request.SaveMovementRequest;
import com.callalix.mcc.Network.Entities.Response.SaveMovementResponse;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Services.ImageSyncService;
import com.callalix.mcc.Services.MovementSyncService;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener, so every button and text link on the notes screen goes
 * through onClick and its shared one-second debounce.
 */
public class RANotesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * capt holds the customer's signature and capt2 the staff's. Finishing requires both to be
     * non-empty, and starting or clearing capt also locks or unlocks the rating bar.
     */
    CaptureSignatureView capt,capt2;
    Button finishButton;
    EditText notes;
    /**
     * Read from the arguments and left null when none was passed. It is read for the check-out
     * notes dialog and for the last-movement check that comes before external coordinates are
     * copied.
     */
    ValidateOperationResponse currentOperation;
    ScrollView mScroller;
    /**
     * The movement being finished. Its in or out detail receives the notes and signatures, and it
     * is the last element of every list that is saved or queued.
     */
    MovementInfo currentMovement;
    /**
     * Filled by requestLocationUpdate and by the location listener. An empty latitude here blocks
     * the finish button before any other check runs.
     */
    GeoLocationTask geoLocation ;
    LocationManager locationManager;
    Button clearButton,clearButton2;
    TextView termsAndConditions,checkout_notes;
    CheckBox acceptTerms;
    RatingBar ratingBar;
    /**
     * Filled afresh by each save path from mark images and vehicle images, then written to the
     * database by syncImages.
     */
    ArrayList<MarkImage> imagesToSync;
    /**
     * The detail of currentMovement picked on finish. It is the same object the movement holds, so
     * setting notes and signatures on it changes the movement that gets saved.
     */
    OperationInfo info;
    /**
     * A main-looper handler, used to return from worker threads to the UI thread.
     */
    Handler mHandler;

    /**
     * The operation is stored only when a movement is also given. A null movement leaves both JSON
     * keys absent, and onCreateView then reads them as empty strings.
     */
    public static RANotesFragment newInstance(int current_mode, ValidateOperationResponse currentOperation, MovementInfo currentMovement) {
        RANotesFragment fragment = new RANotesFragment();
        Bundle b = new Bundle();
        b.putInt("current_mode", current_mode);
        Gson gson = new GsonBuilder().create();
        if (currentMovement!=null){
            if (currentOperation != null){
                b.putString("CurrentOperation", gson.toJson(currentOperation, ValidateOperationResponse.class));
            }
            b.putString("CurrentMovementInfo",gson.toJson(currentMovement,MovementInfo.class));
        }
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notes_ra,container,false);

        // Defaults to RA_CHECKOUT when the arguments hold no mode.
        current_mode = getArguments().getInt("current_mode", Constant.RA_CHECKOUT);
        capt = (CaptureSignatureView)view. findViewById(R.id.capture);
        capt2 = (CaptureSignatureView)view. findViewById(R.id.capture2);
        finishButton  = (Button)view. findViewById(R.id.ns_action_finish);
        clearButton = (Button)view. findViewById(R.id.ns_action_clearpaint);
        clearButton2 = (Button)view. findViewById(R.id.ns_action_clearpaint2);
        mScroller = (ScrollView)view. findViewById(R.id.scoller);
        notes = (EditText) view.findViewById(R.id.notes);
        checkout_notes = (TextView) view.findViewById(R.id.chk_notes);
        termsAndConditions = (TextView) view.findViewById(R.id.text_terms);
        acceptTerms = (CheckBox) view.findViewById(R.id.checkboxTerm);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        // Missing keys come back as empty strings, and the length checks below treat an empty
        // string as no object, so the fields stay null.
        String currentOperationStr = getArguments().getString("CurrentOperation", "");
        String currentMovementStr  = getArguments().getString("CurrentMovementInfo", "");
        Gson gson = new GsonBuilder().create();

        Util.LogD("Json",""+currentMovementStr);
        if (currentOperationStr.length()>0){
            this.currentOperation = gson.fromJson(currentOperationStr, ValidateOperationResponse.class);
        }

        if (currentMovementStr.length()>0){
            this.currentMovement = gson.fromJson(currentMovementStr, MovementInfo.class);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title derived from the mode is set first, then replaced for replacement check-out.
        getActionBar().setTitle(getTitle(current_mode));
        if(current_mode==Constant.REPLACEMENT_CHECKOUT)
        getActionBar().setTitle("Replacement");

        // The link that shows the last movement's out-detail notes is hidden in both check-out
        // modes.
        if(current_mode==Constant.RA_CHECKOUT || current_mode==Constant.REPLACEMENT_CHECKOUT)
            checkout_notes.setVisibility(View.GONE);

        finishButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        clearButton2.setOnClickListener(this);
        checkout_notes.setOnClickListener(this);
        termsAndConditions.setOnClickListener(this);
        // Asks the scroll view's parents not to intercept touch events.
        mScroller.requestDisallowInterceptTouchEvent(true);
        mHandler = new Handler(Looper.getMainLooper());
        // Created here, before any click can happen, so both save paths can clear and fill it.
        imagesToSync = new ArrayList<>();
        geoLocation = new GeoLocationTask();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Locks the rating bar once the customer starts signing and unlocks it when that signature
        // is cleared, so the rating can't be changed while a customer signature is on the canvas.
        capt.addEventListener(new SignatureEventListener() {
            @Override
            public void onSignatureStart() {

                if(ratingBar.isEnabled())
                    ratingBar.setEnabled(false);
            }
            @Override
            public void onSignatureClear() {
                if(!ratingBar.isEnabled()){
                 ratingBar.setEnabled(true);
                }
            }
        });

        // Starts an early location request, so a fix may already be stored by the time finish is
        // pressed.
        requestLocationUpdate();
    }

    @Override
    public void onClick(View v) {
        // Drops any click that comes within 1000 ms of the last accepted one. For example, taps at
        // 5000 and 5600 ms elapsed run only the first, while a tap at 6100 ms runs again.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()){
            case R.id.ns_action_clearpaint:{
                capt.ClearCanvas();
                break;
            }
            case R.id.ns_action_clearpaint2:{
                capt2.ClearCanvas();
                break;
            }
            case R.id.chk_notes: {
                String notesStr = "";
                // With no operation, or no last movement, the text stays empty and the dialog
                // shows an ellipsis instead.
                if (currentOperation==null || currentOperation.getLastMovement()==null ){
                    notesStr ="";
                } else {
                    notesStr += currentOperation.getLastMovement().getOutDetail().getNotes();
                }
                if (notesStr.length() < 1){
                    notesStr = "...";
                }
               AlertDialogFragment.newInstance("Check-Out Notes", notesStr,"Ok", false).show(getFragmentManager(),"notesAlert");
                break;
            }
            case R.id.text_terms:{
                AlertDialogFragment.newInstance("Terms & Conditions",getString(R.string.terms_conditions),"Ok",false).show(getFragmentManager(),"termAlert");
                break;
            }
            case R.id.ns_action_finish: {

                // Asks for a fresh fix, but the check below reads whatever is stored now. Listener
                // updates arrive later, and only a last-known location can fill the value at once.
                requestLocationUpdate();

                // The location is checked before the terms, notes and signatures, so its message
                // is the first one a user can get.
                if (TextUtils.isEmpty(geoLocation.getLatitude())) {
                    Toast.makeText(getActivity(), "Location not captured", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!acceptTerms.isChecked()) {
                    AppUtils.showMessage("Please Accept Terms & Conditions first", finishButton, Snackbar.LENGTH_SHORT);
                    return;
                }
                // The checks run in this order: notes, customer signature, staff signature, then
                // network. Only the first failure is shown, and notes made only of whitespace
                // count as empty.
                if (notes.getText().toString().trim().length() < 1 ){
                    AppUtils.showMessage("Notes field can't be empty", finishButton,Snackbar.LENGTH_SHORT);

                } else if (capt.isEpmty()){
                    AppUtils.showMessage("Customer's signature can't be empty", finishButton,Snackbar.LENGTH_SHORT);

                } else if (capt2.isEpmty()){
                    AppUtils.showMessage("Staff's signature can't be empty", finishButton,Snackbar.LENGTH_SHORT);

                } else if (currentMovement.getSavingMode() != Constant.SAVING_MODE_OFFLINE && !AppUtils.isNetworkAvailable(getActivity())){
                    AppUtils.showMessage("Can't connect to network!", finishButton,Snackbar.LENGTH_SHORT);

                } else {
                    // The three check-in modes write into the in detail; every other mode writes
                    // into the out detail.
                    if (current_mode == Constant.RA_CHECKIN || current_mode == Constant.REPLACEMENT_CHECKIN || current_mode == Constant.NRM_CHECKIN){
                        info = currentMovement.getInDetail();
                    } else {
                        info = currentMovement.getOutDetail();
                    }
                    // The progress indicator stays up until a save path or syncImages hides it.
                    showProgress();
                    // The notes and signatures are copied into info on a worker thread. The save
                    // is then posted back to the main thread, because both save methods touch
                    // views and fragment state.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            info.setNotes(""+notes.getText().toString());
                            info.setCustomerSignature(capt.getBase64String());
                            info.setStaffSignature(capt2.getBase64String());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // saving mode 2 stores the movement locally for later sync
                                    if (currentMovement.getSavingMode() == Constant.SAVING_MODE_OFFLINE){
                                        saveOfflineMovement();
                                    } else {
                                        saveMovement();
                                    }
                                }
                            });
                        }
                    }).start();
                }
                break;
            }
        }
    }


    /**
     * Queues the movements as one JSON row for the movement sync service instead of calling the
     * server. In replacement check-out with a stored previous movement, that movement is placed
     * first, takes the new signatures and the current time, and adds its in images. Each movement
     * saved is flagged offline. The row is written, the sync service is started, and syncImages
     * finishes the flow.
     */
    private void saveOfflineMovement(){
        ArrayList<SyncMovement> syncMovementList = new ArrayList<>();
        imagesToSync.clear();

        ArrayList<MovementInfo> movementInfoArrayList = new ArrayList<>();
        // The TypeToken keeps the generic list type, so Gson serializes each element as a
        // MovementInfo.
        Type listType = new TypeToken<ArrayList<MovementInfo>>(){}.getType();

        Gson gson = new GsonBuilder().create();
        String currentDateStr = AppUtils.getCurrentGMTDate();

        ArrayList<MarkDetail> marks;
        // Only replacement check-out with a stored previous movement adds that movement. It reuses
        // the customer and staff signatures just captured in info.
        if (current_mode == Constant.REPLACEMENT_CHECKOUT && AppUtils.getMovementInfo(getActivity())!= null){
            MovementInfo preMovement = AppUtils.getMovementInfo(getActivity());
            if (preMovement.getInDetail() != null)
                preMovement.getInDetail().setDateTime(currentDateStr);
            if(preMovement.getSecondaryEmail()!=null)
            currentMovement.setSecondaryEmail(preMovement.getSecondaryEmail());
            preMovement.setIsOffline(true);
            // The new movement takes the earlier movement's reference number as a string.
            currentMovement.setRefNo(""+preMovement.getRefNo());

            if (preMovement.getInDetail() != null){
                preMovement.getInDetail().setCustomerSignature(info.getCustomerSignature());
                preMovement.getInDetail().setStaffSignature(info.getStaffSignature());
            }

            marks = preMovement.getInMarks();

            if (marks!= null && marks.size()>0){
                for (int i= 0; i<marks.size(); i++){
                    MarkDetail markDetail = marks.get(i);
                    if (markDetail.getImages()!= null && markDetail.getImages().size()>0){
                        imagesToSync.addAll(markDetail.getImages());
                    }
                }
            }

            ArrayList<VehicleImage> vImages = preMovement.getInVehicleImages();
            if (vImages!=null && vImages.size() >0){
                for (VehicleImage vImage: vImages){
                    if (vImage.getImagePath()!=null){
                        MarkImage vehicleImage = new MarkImage();
                        vehicleImage.setImagePath(vImage.getImagePath().replace("file://",""));
                        vehicleImage.setGuid(vImage.getGuid());
                        imagesToSync.add(vehicleImage);
                    }
                }
            }

            movementInfoArrayList.add(preMovement);
        }

        // Only RA_CHECKIN uses the in marks and in detail in this method; every other mode stamps
        // and rates the out detail. The cast drops any fraction, so a rating of 3.5 is saved as 3.
        if (current_mode == Constant.RA_CHECKIN){
            marks = currentMovement.getInMarks();
            currentMovement.getInDetail().setDateTime(currentDateStr);
            currentMovement.getInDetail().setDriverRating((int) ratingBar.getRating());
        } else {
            marks = currentMovement.getOutMarks();
            currentMovement.getOutDetail().setDateTime(currentDateStr);
            currentMovement.getOutDetail().setDriverRating((int) ratingBar.getRating());
        }

        if (marks!= null && marks.size()>0){
            for (int i= 0; i<marks.size(); i++){
                MarkDetail markDetail = marks.get(i);
                if (markDetail.getImages()!= null && markDetail.getImages().size()>0){
                    imagesToSync.addAll(markDetail.getImages());
                }
            }
        }

        ArrayList<VehicleImage> vImages;
        if (current_mode == Constant.RA_CHECKIN){
            vImages = currentMovement.getInVehicleImages();
        } else {
            vImages = currentMovement.getOutVehicleImages();
        }
        if (vImages!=null && vImages.size() >0){
            for (VehicleImage vImage: vImages){
                if (vImage.getImagePath()!=null) {
                    MarkImage vehicleImage = new MarkImage();
                    vehicleImage.setImagePath(vImage.getImagePath().replace("file://", ""));
                    vehicleImage.setGuid(vImage.getGuid());
                    imagesToSync.add(vehicleImage);
                }
            }
        }



        // The current movement always goes last, after any previous movement.
        currentMovement.setIsOffline(true);
        movementInfoArrayList.add(currentMovement);
        String jsonStr = gson.toJson(movementInfoArrayList, listType);
        Util.LogD("Movement:",""+jsonStr);

        SyncMovement syncMovement = new SyncMovement();
        syncMovement.setJson(jsonStr);
        syncMovement.setEndpointType(1);
        syncMovement.setSyncStatus(0);
        // The row gets the same GMT date that was stamped on the movement details.
        syncMovement.setCreatedOn(currentDateStr);

        syncMovementList.add(syncMovement);

        // The row is written before MovementSyncService is started, so the queued JSON exists when
        // the service runs.
        DatabaseManager.getInstance(getActivity().getApplicationContext()).addMovementJson(syncMovementList);
        Intent serviceIntent = new Intent(getActivity(), MovementSyncService.class);
        getActivity().startService(serviceIntent);
        // syncImages also hides the progress and leaves the screen, which ends the offline path.
        syncImages();
    }

    /**
     * Posts the movement list to the web service. In replacement check-out with a stored previous
     * movement, that movement goes first and takes the new signatures. It also passes its
     * secondary email, reference and contact to the current movement, and its task activity id
     * when its in detail is present. Check-card emails are requested after a successful save, and
     * a 401 answer starts reLogin.
     */
    private void saveMovement(){
        SaveMovementRequest saveMovementRequest = new SaveMovementRequest();
        final ArrayList<MovementInfo> movementList= new ArrayList<>();
        // A save tried again after a failure queues each image once.
        imagesToSync.clear();

        ArrayList<MarkDetail> marks;
        if (current_mode == Constant.REPLACEMENT_CHECKOUT && AppUtils.getMovementInfo(getActivity())!= null){

            MovementInfo preMovement = AppUtils.getMovementInfo(getActivity());
            movementList.add(preMovement);
            if(preMovement.getSecondaryEmail()!=null)
                currentMovement.setSecondaryEmail(preMovement.getSecondaryEmail());
            currentMovement.setRefNo(""+preMovement.getRefNo());

            currentMovement.setContactId(""+preMovement.getContactId());

            if (preMovement.getInDetail() != null){
                preMovement.getInDetail().setCustomerSignature(info.getCustomerSignature());
                preMovement.getInDetail().setStaffSignature(info.getStaffSignature());

                // The captured coordinates are copied only when the in detail's location id counts
                // as external.
                if (AppUtils.isExternalLocation(getActivity(), preMovement.getInDetail().getLocationId())) {

                    preMovement.getInDetail().setExtLocLatitude(geoLocation.getLatitude());
                    preMovement.getInDetail().setExtLocLongitude(geoLocation.getLogitude());
                }

                currentMovement.setTaskActivityId(preMovement.getTaskActivityId());


            }
            marks = preMovement.getInMarks();

            if (marks!= null && marks.size()>0){
                for (int i= 0; i<marks.size(); i++){
                    MarkDetail markDetail = marks.get(i);
                    if (markDetail.getImages()!= null && markDetail.getImages().size()>0){
                        imagesToSync.addAll(markDetail.getImages());
                    }
                }
            }

            ArrayList<VehicleImage> vImages = preMovement.getInVehicleImages();
            if (vImages!=null && vImages.size() >0){
                for (VehicleImage vImage: vImages){
                    if (vImage.getImagePath()!=null){
                        MarkImage vehicleImage = new MarkImage();
                        vehicleImage.setImagePath(vImage.getImagePath().replace("file://",""));
                        vehicleImage.setGuid(vImage.getGuid());
                        imagesToSync.add(vehicleImage);
                    }
                }
            }
        }

        // As in the offline path, only RA_CHECKIN uses the in side, and the rating is cut to a
        // whole number.
        if (current_mode == Constant.RA_CHECKIN){
            marks = currentMovement.getInMarks();
            currentMovement.getInDetail().setDriverRating((int) ratingBar.getRating());
        } else {
            marks = currentMovement.getOutMarks();
            currentMovement.getOutDetail().setDriverRating((int) ratingBar.getRating());
        }

        if (marks!= null && marks.size()>0){
            for (int i= 0; i<marks.size(); i++){
                MarkDetail markDetail = marks.get(i);
                if (markDetail.getImages()!= null && markDetail.getImages().size()>0){
                    imagesToSync.addAll(markDetail.getImages());
                }
            }
        }

        ArrayList<VehicleImage> vImages;
        if (current_mode == Constant.RA_CHECKIN){
            vImages = currentMovement.getInVehicleImages();
        } else {
            vImages = currentMovement.getOutVehicleImages();
        }
        if (vImages!=null && vImages.size() >0){
            for (VehicleImage vImage: vImages){
                if (vImage.getImagePath()!=null) {
                    MarkImage vehicleImage = new MarkImage();
                    vehicleImage.setImagePath(vImage.getImagePath().replace("file://", ""));
                    vehicleImage.setGuid(vImage.getGuid());
                    imagesToSync.add(vehicleImage);
                }
            }
        }

            // Without braces, this condition covers only the next if statement; the RA_CHECKIN
            // block that follows stands on its own.
            if ((current_mode == Constant.RA_CHECKOUT || current_mode==Constant.REPLACEMENT_CHECKOUT))



                if (currentOperation.getLastMovement() != null) {
                    if (AppUtils.isExternalLocation(getActivity(), currentMovement.getOutDetail().getLocationId())) {


                        currentMovement.getOutDetail().setExtLocLatitude(geoLocation.getLatitude());
                        currentMovement.getOutDetail().setExtLocLongitude(geoLocation.getLogitude());
                    }
                }

                    // For RA_CHECKIN, the in detail gets the coordinates under the same
                    // last-movement and external-location conditions.
                    if (current_mode == Constant.RA_CHECKIN)
                        if (currentOperation.getLastMovement() != null)

                            if (AppUtils.isExternalLocation(getActivity(), currentMovement.getInDetail().getLocationId())) {

                                currentMovement.getInDetail().setExtLocLatitude(geoLocation.getLatitude());
                                currentMovement.getInDetail().setExtLocLongitude(geoLocation.getLogitude());

                    }

        // Appended last, so in replacement check-out index 0 holds the previous movement, and
        // index 0 is the reference later given to the agreement PDF.
        movementList.add(currentMovement);
        saveMovementRequest.setMovements(movementList);
        // The request carries the device position as well, taken from the same stored fix.
        saveMovementRequest.setLatitude(geoLocation.getLatitude());
        saveMovementRequest.setLongitude(geoLocation.getLogitude());



        Call<WebResponse<SaveMovementResponse>> saveMovementCall =
                WebServiceFactory.createService(WebService.class).saveMovement(saveMovementRequest, AppUtils.getAuthToken(getActivity()));

        saveMovementCall.enqueue(new Callback<WebResponse<SaveMovementResponse>>() {
            @Override
            public void onResponse(Call<WebResponse<SaveMovementResponse>> call, Response<WebResponse<SaveMovementResponse>> response) {
                // Progress is hidden on every response and shown again only on success, while
                // syncImages runs and then hides it.
                hideProgress();
                if (response.isSuccessful() && response.body()!= null) {
                    if (response.body().isSuccess()){
                        showProgress();
                        // syncImages starts its worker thread here, before the email requests
                        // below are made.
                        syncImages();
                        if(response.body().getResult().getMovementIds()!=null) {
                            ArrayList<Long> movementIds = response.body().getResult().getMovementIds();
                            // One check-card email is requested for each returned movement id.
                            for (int i = 0; i < movementIds.size(); i++) {
                                emailCheckCard(movementIds.get(i));
                            }
                            // checkNewMarkInMovement returns positions in movementList, and each
                            // position picks the id at the same position in movementIds. For
                            // example, a returned 1 emails the second id.
                            List<Integer> data = AppUtils.checkNewMarkInMovement(movementList);
                            for (int j = 0; j < data.size(); j++) {
                                emailCheckCardForNewMarks(movementIds.get(data.get(j)));
                            }
                            // On RA check-out with remote delivery, the agreement PDF screen opens
                            // for the first movement's reference.
                            if (current_mode == Constant.RA_CHECKOUT) {
                                if(AppUtils.getIsRemoteDelivey(getContext())){
                                    addFragment(AgreementPdfFragment.newInstance(0,movementList.get(0).getRefNo()),"AgreementPdfActivity");
                                }
                            }
                        }
                    } else {
                        // A body that reports failure shows its error message in an alert and
                        // leaves the screen open for another try.
                        showAlert(""+response.body().getError().getMessage());
                    }
                } else if (response.code() == 401){
                    // A 401 status sends the user to log in again; any other failing status shows
                    // a generic server error.
                    reLogin();
                } else {
                    AppUtils.showMessage("Internal server error!", finishButton,Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<WebResponse<SaveMovementResponse>> call, Throwable t) {
                // Any transport failure hides the progress and shows the time-out message, and the
                // screen stays open.
                hideProgress();
                AppUtils.showMessage("Connection time out!", finishButton,Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Any exception thrown while showing the dialog is printed instead of being passed on.
     */
    private void showAlert(String msg) {
        try {
            AlertDialogFragment.newInstance("Movement Saving Error", msg, "Ok", false).show(getFragmentManager(), "detailAlert");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the collected images to the database on a worker thread. Then, on the main thread, it
     * starts ImageSyncService as a foreground service, hides the progress, shows the success
     * message and leaves the screen. If the activity is gone when the thread runs, nothing is
     * stored or started.
     */
    private void syncImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (getActivity() == null) {
                    return;
                }

                DatabaseManager.getInstance(getActivity().getApplicationContext()).addMarkImage(imagesToSync);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent serviceIntent = new Intent(getActivity(), ImageSyncService.class);
                        ContextCompat.startForegroundService(getActivity(), serviceIntent);

                        hideProgress();
                        showOperationStatusMsg(true);
                        // On RA check-out with remote delivery, the flag is reset and the
                        // fragments are kept, so a PDF screen added by saveMovement stays visible.
                        // Every other case pops all fragments.
                        if (current_mode == Constant.RA_CHECKOUT) {
                            if (AppUtils.getIsRemoteDelivey(getContext())) {
                                AppUtils.setIsRemoteDelivey(getContext(), false);
                            } else {
                                popAllFragment();
                            }
                        } else {
                            popAllFragment();
                        }
                    }
                });
            }
        }).start();
    }

   /*
   * Get Lat Long
   * */
    LocationListener locationListener = new LocationListener() {


        @Override
        public void onLocationChanged(final Location location) {
            String longitude = Double.toString(location.getLatitude());
            String latitude = Double.toString(location.getLongitude());
            geoLocation.setLatitude(longitude);
            geoLocation.setLogitude(latitude);
            Log.e("Location", longitude + " " + latitude);
             locationManager.removeUpdates(locationListener);
        }
        // Provider and status changes are ignored; only location fixes update geoLocation.
        @Override
        public void onProviderDisabled(final String provider) {


        }
        @Override
        public void onProviderEnabled(final String provider) {
        }
        @Override
        public void onStatusChanged(final String provider, final int status,
                                    final Bundle extras) {
        }
    };

    /**
     * Prefers the network provider over GPS. It registers the listener with zero minimum time and
     * distance, then reads that provider's last known location, which fills geoLocation at once
     * when present. With neither provider enabled, nothing changes. Any exception is printed and
     * the stored location is kept.
     */
    public void requestLocationUpdate() {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        // exceptions will be thrown if provider is not permitted.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        Location location;
        try {
            if (networkEnabled) {
                // Updates are requested only with fine or coarse permission, but the last known
                // location is read in either case.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }

                location = null;
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else if (gpsEnabled) {
                location = null;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }


            } else {
                location = null;
            }

            if (location != null) {
                String longitude = Double.toString(location.getLatitude());
                String latitude = Double.toString(location.getLongitude());
                geoLocation.setLatitude(longitude);
                geoLocation.setLogitude(latitude);
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Fine location starts out as granted in the map, so a result that doesn't list it still
        // counts as granted. For example, a result only for coarse location still calls
        // checkLocationNetwork. An empty result array skips the check entirely.
        if (requestCode == Constant.PERMISSION_REQUEST_CODE) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                // Pairs each permission with its result by index, replacing the default for any
                // permission that is listed.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.checkLocationNetwork(getActivity());
                }
            }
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
