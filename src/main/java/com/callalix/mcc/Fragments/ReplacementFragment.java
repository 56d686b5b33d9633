/*
 * Drives the vehicle-replacement screen on top of VehicleSelectFragment, in either check-in or
 * check-out form. In online saving mode, picking a vehicle from the search dropdowns sends a
 * validation request, and validateResponse then sets currentOperation and isOperationPermitted and
 * adjusts the titles and editable fields. In offline mode no request is made, and the operation is
 * permitted at once based on current_mode. On the next button, validateFields checks the input,
 * then fillData or fillOfflineData copies the screen into the shared movementInfo and
 * operationInfo before the base class handles the click. The inherited currentOperation,
 * movementOperation and selectedLocation carry state between these steps.
 */
package com.callalix.mcc.Fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.material.textfield.TextInputLayout;
import com.callalix.mcc.Adapters.VehicleSearchAdapter;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.VehicleLocation;
import com.callalix.mcc.Network.Entities.Request.ValidateOperationRequest;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

public class ReplacementFragment extends VehicleSelectFragment implements AdapterView.OnItemClickListener{

    /**
     * Holds the vehicle-status input; it is shown and required only for check-in, and resetFields
     * hides it otherwise.
     */
    TextInputLayout vehiclestatusContainer;

    public ReplacementFragment(){
        super();
    }

    /**
     * Stores the mode and saving mode in the fragment arguments, which Android keeps when the
     * fragment is recreated.
     */
    public static ReplacementFragment newInstance(int mode, int savingMode){
        ReplacementFragment fragment = new ReplacementFragment();
        Bundle args = new Bundle();
        args.putInt("current_mode", mode);
        args.putInt("saving_mode", savingMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Looked up right after the base view is built, because resetFields and validateFields use
        // it and onViewCreated runs after this method returns.
        vehiclestatusContainer = view.findViewById(R.id.vehiclestatusContainer);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCustomerRefNumInput.setHint("Agreement Number(RA)");

        // Both dropdowns share onItemClick, so choosing a vehicle by fleet code or by registration
        // starts the same validation.
        mVehicleFleet.setOnItemClickListener(this);
        mVehiclenumber.setOnItemClickListener(this);

        // Online, the adapters search vehicles as the user types, and the operation stays
        // unpermitted until validateResponse approves a choice. A positive currentOperation means
        // an operation is already set, so the field locks are applied again.
        if(saving_mode == Constant.SAVING_MODE_ONLINE){
            VehicleSearchAdapter adapter = new VehicleSearchAdapter(getActivity(), true);
            mVehiclenumber.setAdapter(adapter);

            VehicleSearchAdapter fleetAdapter = new VehicleSearchAdapter(getActivity(), false);
            mVehicleFleet.setAdapter(fleetAdapter);
            if(currentOperation > 0) resetFields();
        }else {
            // Offline, nothing is checked against the server, so the operation is permitted at
            // once; any mode other than REPLACEMENT_CHECKOUT is treated as check-in.
            isOperationPermitted = true;
            if(current_mode == Constant.REPLACEMENT_CHECKOUT){
                operationTitle = getTitle(current_mode);
                currentOperation = Constant.REPLACEMENT_CHECKOUT;
            }else{
                operationTitle = getTitle(current_mode);
                currentOperation = Constant.REPLACEMENT_CHECKIN;
            }
            mNext.setText(operationTitle);
            mNext.setEnabled(isOperationPermitted);
            getActivity().setTitle(operationTitle);
            // Gives movementOperation an empty response object, since no server response arrives
            // in offline mode.
            movementOperation = new ValidateOperationResponse();
            movementInfo.setSavingMode(Constant.SAVING_MODE_OFFLINE);
        }
        // Starts the one-second click guard used in onClick, so a tap within a second of the view
        // being created is ignored.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Text watchers are attached only online, where typed text drives the vehicle search;
        // offline, the fleet field is free text that fillOfflineData reads.
        if(saving_mode == Constant.SAVING_MODE_ONLINE) {
            mVehicleFleet.addTextChangedListener(textChangesListener);
            mVehiclenumber.addTextChangedListener(textChangesListenerReg);
        }
    }

    @Override
    protected void validateResponse(ValidateOperationResponse response, int mode){
        super.validateResponse(response, mode);
        // Falls back to a default text when the server gives no reason, so every rejection dialog
        // has a message.
        String message = response.getReason();
        if(message == null || message.length() < 1)
            message = "Selected vehicle is not available for this operation";
        // A permitted result sets the operation for this mode, refreshes the titles and applies
        // the field locks. A refusal resets currentOperation to 0, disables the button and shows
        // the reason.
        if(mode == Constant.REPLACEMENT_CHECKIN){
            if(response.isPermitted()){
                isOperationPermitted = true;
                operationTitle = getTitle(Constant.REPLACEMENT_CHECKIN);
                currentOperation = Constant.REPLACEMENT_CHECKIN;
                updateTitlesAndFields();
                resetFields();
            }else{
                currentOperation = 0;
                isOperationPermitted = false;
                setTitle();
                mNext.setText("Next");
                mNext.setEnabled(isOperationPermitted);
                AlertDialogFragment
                        .newInstance("Validation Error", message, "Ok", false)
                        .show(getFragmentManager(), "detailAlert");
            }
        }else if(mode == Constant.REPLACEMENT_CHECKOUT){
            if(response.isPermitted()){
                isOperationPermitted = true;
                operationTitle = getTitle(Constant.REPLACEMENT_CHECKOUT);
                currentOperation = Constant.REPLACEMENT_CHECKOUT;
                updateTitlesAndFields();
                resetFields();

                // Reads the reason again instead of using message, which may now hold the default
                // rejection text; a permitted check-out shows the server's note only when the
                // server sent one.
                message = response.getReason();
                if(message != null && message.length() > 0){
                    AlertDialogFragment
                            .newInstance("Alert",message, "Continue", false)
                            .show(getFragmentManager(), "reasonAlert");
                }
            }else{
                currentOperation = 0;
                isOperationPermitted = false;
                setTitle();
                mNext.setText("Next");
                mNext.setEnabled(isOperationPermitted);
                AlertDialogFragment
                        .newInstance("Validation Error", message, "Ok", false)
                        .show(getFragmentManager(), "detailAlert");
            }

        }else{
            // Any other mode only reports the message and leaves the current operation unchanged.
            AlertDialogFragment
                    .newInstance("Validation Error", message, "Ok", false)
                    .show(getFragmentManager(), "detailAlert");
        }
    }

    /**
     * Locks all fields, then unlocks what the current operation lets the user enter: check-in
     * opens KM, location, vehicle status and the outgoing KM and fuel block, and any other
     * operation hides those blocks.
     */
    public void resetFields(){
        lockFields();

        // The layout may not contain this container, hence the null checks below.
        View view = mItemsContainer.findViewById(R.id.out_km_fuel_container);

        if(currentOperation == Constant.REPLACEMENT_CHECKIN){
            setEditable(mKm, true);
            setEditable(mLocation, true);
            vehiclestatusContainer.setVisibility(View.VISIBLE);
            if(view != null) view.setVisibility(View.VISIBLE);
        }else{
            vehiclestatusContainer.setVisibility(View.GONE);
            movementOperation.getVehicle();
            if(view != null) view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateTitlesAndFields(){
        super.updateTitlesAndFields();
        // Check-out fills in the vehicle and location from the stored movement; check-in shows the
        // recorded outgoing KM and fuel instead.
        if(currentOperation == Constant.REPLACEMENT_CHECKOUT) {
            updateVehicleInfo();
            updateLocationInfo();
        }else{
            showOutKMsAndFuel();
        }
        updateCustomerInf();
        updateReferenceNo();
    }

    /**
     * Reads the location id from the in-detail of the movement stored through AppUtils and looks
     * it up in the local database. If no row matches, the field and selectedLocation keep their
     * previous values. A null id is passed as the text "null".
     */
    public void updateLocationInfo(){
        MovementInfo current = AppUtils.getMovementInfo(getActivity());
        String id = current.getInDetail().getLocationId();
        {
            VehicleLocation location = DatabaseManager
                    .getInstance(getActivity().getApplicationContext())
                    .getLocationByID(""+id);
            if(location != null) {
                selectedLocation = location;
                // Shown as name-(id), e.g. Depot-(12).
                mLocationInput.getEditText().setText(location.getName()+"-("+location.getId()+")");
            }
        }

    }

    /**
     * Copies the validated server response and the form into movementInfo and operationInfo for an
     * online save.
     */
    private void fillData(){
        if(movementOperation.getContact() != null)
            movementInfo.setContactId(movementOperation.getContact().getId());
        movementInfo.setMovementTypeId(1);
        if(movementOperation.getVehicle() != null)
            movementInfo.setVehicleId(movementOperation.getVehicle().getId());
        movementInfo.setRefNo(movementOperation.getRefNo());
        // Check-out starts a new movement: it has only an out-detail, is marked not complete, has
        // its id reset to 0 and has its vehicle status cleared.
        if(currentOperation == Constant.REPLACEMENT_CHECKOUT){
            movementInfo.setOutDetail(operationInfo);
            movementInfo.setInDetail(null);
            movementInfo.setIsComplete(false);
            operationInfo.setOperationType("2");//Vehicle Replacement

            movementInfo.setId(0);
            operationInfo.setVehicleStatus("");
        }else{
            // Check-in marks the movement complete and takes the last movement's id and external
            // id, so the record refers to that movement.
            movementInfo.setInDetail(operationInfo);
            movementInfo.setOutDetail(null);
            movementInfo.setIsComplete(true);
            operationInfo.setOperationType("2");//Vehicle Replacement
            if(movementOperation.getLastMovement() != null) {
                movementInfo.setId(movementOperation.getLastMovement().getId());
                movementInfo.setExternalId(movementOperation.getLastMovement().getExternalId());
            }
            // Only one of work type or fault type is kept, chosen by the status id; both are
            // cleared first so a value from an earlier status is not left behind.
            if(vehicleStatus != null){
                operationInfo.setFaultTypeId(null);
                operationInfo.setWorkTypeId(null);
                operationInfo.setVehicleStatus(vehicleStatus.getId());
                if(vehicleStatus.getId().equals("QSR") || vehicleStatus.getId().equals("SER")){
                    String workType = mFaulttype.getText().toString();
                    // Keeps the text after the first '(' and drops ')', e.g. "Brake check (B7)"
                    // gives "B7"; if there is no '(', the whole text is kept minus any ')'.
                    workType = workType.substring(workType.indexOf('(')+1).replace(")", "");
                    operationInfo.setWorkTypeId(workType);
                }else if(vehicleStatus.getId().equals("ACC")){
                    String faultType = mFaulttype.getText().toString();
                    faultType = faultType.substring(faultType.indexOf('(')+1).replace(")", "");
                    operationInfo.setFaultTypeId(faultType);
                }
            }
        }
        if(mSecondaryEmail.getText().toString().length() > 0)
            movementInfo.setSecondaryEmail(mSecondaryEmail.getText().toString());
        // validateFields has already checked that KM is non-empty; a non-integer such as "12.5"
        // passes that Float check and is cut to whole kilometres here.
        operationInfo.setKm((int) Float.parseFloat(mKm.getText().toString()));
        int index = AppUtils.getIndexOf(getResources().getStringArray(R.array.fuel_levels), mFuel.getText().toString());
        if(index > -1){
            // The fuel option's position in the fuel_levels array is stored as eighths, e.g. index
            // 4 gives 0.5 and index 8 gives 1.0; text not found in the array leaves the percentage
            // unchanged.
            operationInfo.setFuelPercentage(index/8.0f);
        }
        // validateFields has already passed isValidLocationSelected before this runs, so
        // selectedLocation is expected to be set.
        operationInfo.setLocationId(selectedLocation.getId());
        operationInfo.setDriverId(AppUtils.getLoginInfo(getActivity()).getStaffId());

        // Blanks the signatures on the last movement in the response, with the null checks ordered
        // by whether that movement is complete. A missing detail that is not checked throws; the
        // exception is caught and printed, and the remaining clears are skipped.
        if(movementOperation.getLastMovement() != null && !movementOperation.getLastMovement().isComplete()){
            try {
                movementOperation.getLastMovement().getOutDetail().setCustomerSignature("");
                movementOperation.getLastMovement().getOutDetail().setStaffSignature("");
                if(movementOperation.getLastMovement().getInDetail() != null) {
                    movementOperation.getLastMovement().getInDetail().setCustomerSignature("");
                    movementOperation.getLastMovement().getInDetail().setStaffSignature("");
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        else{
            try {
                if(movementOperation.getLastMovement() != null) {
                    movementOperation.getLastMovement().getInDetail().setCustomerSignature("");
                    movementOperation.getLastMovement().getInDetail().setStaffSignature("");
                    if (movementOperation.getLastMovement().getOutDetail() != null) {
                        movementOperation.getLastMovement().getOutDetail().setCustomerSignature("");
                        movementOperation.getLastMovement().getOutDetail().setStaffSignature("");
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Offline counterpart of fillData: the vehicle id and reference number come from the typed
     * text, and no contact, previous movement or signatures are involved.
     */
    private void fillOfflineData(){
        movementInfo.setMovementTypeId(1);
        movementInfo.setVehicleId(mVehicleFleet.getText().toString());
        movementInfo.setRefNo(mCustomerRefNum.getText().toString());
        // Unlike fillData, check-out here neither resets the id nor clears the vehicle status.
        if(currentOperation == Constant.REPLACEMENT_CHECKOUT){
            movementInfo.setOutDetail(operationInfo);
            movementInfo.setInDetail(null);
            movementInfo.setIsComplete(false);
            operationInfo.setOperationType("2");//Vehicle Replacement
        }else{
            movementInfo.setInDetail(operationInfo);
            movementInfo.setOutDetail(null);
            movementInfo.setIsComplete(true);
            operationInfo.setOperationType("2");//Vehicle Replacement
            if(vehicleStatus != null){
                operationInfo.setFaultTypeId(null);
                operationInfo.setWorkTypeId(null);
                operationInfo.setVehicleStatus(vehicleStatus.getId());
                if(vehicleStatus.getId().equals("QSR") || vehicleStatus.getId().equals("SER")){
                    String workType = mFaulttype.getText().toString();
                    workType = workType.substring(workType.indexOf('(')+1).replace(")", "");
                    operationInfo.setWorkTypeId(workType);
                }else if(vehicleStatus.getId().equals("ACC")){
                    String faultType = mFaulttype.getText().toString();
                    faultType = faultType.substring(faultType.indexOf('(')+1).replace(")", "");
                    operationInfo.setFaultTypeId(faultType);
                }
            }
        }
        if(mSecondaryEmail.getText().toString().length() > 0)
            movementInfo.setSecondaryEmail(mSecondaryEmail.getText().toString());
        operationInfo.setKm((int) Float.parseFloat(mKm.getText().toString()));
        int index = AppUtils.getIndexOf(getResources().getStringArray(R.array.fuel_levels), mFuel.getText().toString());
        if(index > -1){
            operationInfo.setFuelPercentage(index/8.0f);
        }
        operationInfo.setLocationId(selectedLocation.getId());
        operationInfo.setDriverId(AppUtils.getLoginInfo(getActivity()).getStaffId());
    }

    @Override
    public void onClick(View v){
        // Ignores clicks within 1000 ms of the last accepted one, so a double tap cannot run the
        // fill and the base handling twice.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Only the next button is validated and filled; other clicks pass straight to the base
        // class. Filling runs before super.onClick so the base class sees the updated movementInfo
        // and operationInfo.
        if(v.getId() == R.id.vs_action_next){
            if(!validateFields()) return;
            if(saving_mode == Constant.SAVING_MODE_ONLINE)
                fillData();
            else
                fillOfflineData();
        }
        super.onClick(v);
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false. Fleet number
     * is required only offline, agreement number only for offline check-in, and vehicle status and
     * fault type only for check-in.
     */
    private boolean validateFields(){
        if(mVehicleFleet.getText().toString().length() < 1 && saving_mode == Constant.SAVING_MODE_OFFLINE){
            AppUtils.showMessage("Please enter Fleet number", mNext, -1);
            return false;
        }
        if(mSecondaryEmail.getText().toString().length() > 0 && !Util.isValidEmail(mSecondaryEmail.getText().toString())){
            AppUtils.showMessage("Please enter a valid Email ID", mNext, -1);
            return false;
        }
        if(mCustomerRefNum.getText().toString().length() < 1 && saving_mode == Constant.SAVING_MODE_OFFLINE && currentOperation == Constant.REPLACEMENT_CHECKIN){
            AppUtils.showMessage("Please enter Agreement number", mNext, -1);
            return false;
        }
        if(mKm.getText().toString().length() < 1){
            AppUtils.showMessage("Please enter KM value", mNext, -1);
            return false;
        }
        // Online, the KM must not be below the vehicle's recorded KM from the validation response;
        // e.g. with 1000 recorded, 999.5 fails and 1000 passes.
        if(saving_mode == Constant.SAVING_MODE_ONLINE && Float.valueOf(mKm.getText().toString()) < movementOperation.getVehicle().getKms()){
            AppUtils.showMessage("KM must be greater than or equal to "+movementOperation.getVehicle().getKms(), mNext, -1);
            return false;
        }
        // For online check-in, the KM must also not exceed the recorded KM plus
        // Constant.KMS_LIMIT.
        if(saving_mode == Constant.SAVING_MODE_ONLINE && currentOperation == Constant.REPLACEMENT_CHECKIN && (
                Float.valueOf(mKm.getText().toString()) < movementOperation.getVehicle().getKms() ||
                        Float.valueOf(mKm.getText().toString()) > (movementOperation.getVehicle().getKms())+Constant.KMS_LIMIT)){
            AppUtils.showMessage("KM must be greater than "+movementOperation.getVehicle().getKms()
                    +" and less than "+(movementOperation.getVehicle().getKms()+Constant.KMS_LIMIT), mNext, 0);
            return false;
        }
        if(mFuel.getText().toString().length() < 1){
            AppUtils.showMessage("Please select Fuel Level", mNext, -1);
            return false;
        }
        if(!isValidLocationSelected()){
            AppUtils.showMessage("Location is not selected Or invalid", mNext, -1);
            return false;
        }
        if(vehiclestatusContainer.getEditText().getText().toString().length() < 1 && currentOperation == Constant.REPLACEMENT_CHECKIN){
            AppUtils.showMessage("Please select Vehicle Status", mNext, -1);
            return false;
        }
        // The fault or work type is required only while its container is visible, and the
        // container's hint names the missing field.
        if(mFaultTypeContainer.getVisibility() == View.VISIBLE) {
            if (mFaulttype.getText().toString().length() < 1 && currentOperation == Constant.REPLACEMENT_CHECKIN) {
                AppUtils.showMessage("Please select " + mFaultTypeContainer.getHint(), mNext, -1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        VehicleSearchAdapter adapter = (VehicleSearchAdapter)adapterView.getAdapter();
        mSelectedVehicle = adapter.getVehicleAt(i);
        // If there is no vehicle at that position, handling ends and no request is sent.
        if(mSelectedVehicle == null) return;
        // Concatenating with "" turns a null value into the text "null" instead of failing.
        mVehiclenumber.setText(""+mSelectedVehicle.getRegistrationNo());
        mVehicleFleet.setText(""+mSelectedVehicle.getFleetCode());
        mMake.setText(""+mSelectedVehicle.getMake());
        mModel.setText(""+mSelectedVehicle.getModel());

        if(mVehicleFleet.hasFocus()) AppUtils.hideKeyboardFrom(getActivity(), mVehicleFleet);
        if(mVehiclenumber.hasFocus()) AppUtils.hideKeyboardFrom(getActivity(), mVehiclenumber);

        ValidateOperationRequest request = new ValidateOperationRequest();
        request.setFleetCode(mSelectedVehicle.getFleetCode());
        request.setMovementTypeId(1);
        request.setOperationType(2);
        request.setMovementCategory(-1);
        // The check type follows current_mode; check-out also sends the reference number of the
        // movement stored through AppUtils.
        if(current_mode == Constant.REPLACEMENT_CHECKIN){
            request.setCheckType(2);
            validateOperation(request, Constant.REPLACEMENT_CHECKIN);
        }else{
            request.setCheckType(1);
            MovementInfo current = AppUtils.getMovementInfo(getActivity());
            String refNo = current.getRefNo();
            request.setRefNo(refNo);
            validateOperation(request, Constant.REPLACEMENT_CHECKOUT);
        }
    }
}
