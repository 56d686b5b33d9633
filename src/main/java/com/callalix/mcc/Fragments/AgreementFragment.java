/*
 * Drives the agreement (RA) check-out and check-in form for a vehicle, on top of the shared
 * vehicle-selection screen it extends. In online mode, picking a vehicle from a suggestion list,
 * or opening with a pending-delivery fleet code, sends a validation request; validateResponse then
 * fixes currentOperation and which fields are shown or editable. In offline mode no request is
 * made, and the operation is taken straight from current_mode when the view is created. When Next
 * is pressed, the form is checked, then fillData or fillOfflineData copies it into movementInfo
 * and operationInfo before the click is passed to the superclass. currentOperation,
 * movementOperation and mSelectedVehicle are the state these steps share.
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
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.Models.Vehicle;
import com.callalix.mcc.Network.Entities.Request.ValidateOperationRequest;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

/**
 * Also listens for item clicks on both vehicle suggestion fields, so a picked suggestion fills the
 * form and can start a validation.
 */
public class AgreementFragment extends VehicleSelectFragment implements AdapterView.OnItemClickListener {

    /**
     * Vehicle status input, shown only for check-in; validateFields reads its edit text to require
     * a status on check-in.
     */
    TextInputLayout vehiclestatusContainer;
    /**
     * onResume runs each time the fragment returns to the foreground, so this flag keeps the
     * pending-delivery lookup to a single request.
     */
    boolean isFleetCodeFromDeliveryRequestDone = false;

    /**
     * Read in onCreate with a default of 0, so 0 means no pending delivery; any positive value
     * starts the lookup and fills the vehicle fields from the validation result.
     */
    long fleetCodeFromDelivery;

    /**
     * No fleet code is stored here, so onCreate reads 0 and the pending-delivery path stays off.
     */
    public static AgreementFragment newInstance(int operationType, int savingMode) {
        AgreementFragment fragment = new AgreementFragment();

        Bundle args = new Bundle();
        args.putInt("current_mode", operationType);
        args.putInt("saving_mode", savingMode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Always opens as an online check-out, since the pending-delivery flow needs a server
     * validation of the given fleet.
     */
    public static AgreementFragment newInstance(long fleetCode) {
        AgreementFragment fragment = new AgreementFragment();

        Bundle args = new Bundle();
        args.putInt("current_mode", Constant.RA_CHECKOUT);
        args.putInt("saving_mode", Constant.SAVING_MODE_ONLINE);
        args.putLong("fleet_code", fleetCode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is used without a null check; both factories set arguments, so the fragment
        // must be built through one of them.
        fleetCodeFromDelivery = getArguments().getLong("fleet_code", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        vehiclestatusContainer = (TextInputLayout) view.findViewById(R.id.vehiclestatusContainer);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCustomerRefNumInput.setHint("Agreement Number(RA)");

        mVehicleFleet.setOnItemClickListener(this);
        mVehiclenumber.setOnItemClickListener(this);

        // Online mode attaches one search adapter per field, differing only in their boolean flag.
        if (saving_mode == Constant.SAVING_MODE_ONLINE) {

            mVehiclenumber.setAdapter(new VehicleSearchAdapter(getActivity(), true));
            mVehicleFleet.setAdapter(new VehicleSearchAdapter(getActivity(), false));

            // A positive currentOperation means a validation already set an operation, for example
            // when the view is rebuilt, so the field layout is applied again.
            if (currentOperation > 0) {
                resetFields();
            }

        } else {

            // Offline mode has no server check, so the operation is allowed at once and chosen
            // from current_mode alone.
            isOperationPermitted = true;

            if (current_mode == Constant.RA_CHECKOUT) {

                operationTitle = getTitle(Constant.RA_CHECKOUT);
                currentOperation = Constant.RA_CHECKOUT; // Operation : OUT

            } else {
                operationTitle = getTitle(Constant.RA_CHECKIN);
                currentOperation = Constant.RA_CHECKIN; // Operation : IN

            }

            mNext.setText(operationTitle);
            mNext.setEnabled(isOperationPermitted);

            getActivity().setTitle(operationTitle);

            // A fresh response object, so later reads such as movementOperation.getVehicle() in
            // resetFields find an object rather than null.
            movementOperation = new ValidateOperationResponse();
            movementInfo.setSavingMode(Constant.SAVING_MODE_OFFLINE);
        }

        // Starting the click timer here makes onClick ignore any tap in the first second after the
        // view is created.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (saving_mode == Constant.SAVING_MODE_ONLINE) {
            mVehicleFleet.addTextChangedListener(textChangesListener);
            mVehiclenumber.addTextChangedListener(textChangesListenerReg);

            // Runs only once and only in online mode; the result arrives through validateResponse
            // like any other validation.
            if (fleetCodeFromDelivery > 0 && !isFleetCodeFromDeliveryRequestDone) {
                searchFleetFromPendingDelivery();
                isFleetCodeFromDeliveryRequestDone = true;
            }
        }
    }

    /**
     * Sets up the operation from the validation result, or shows the reason when it is not permitted
     */
    @Override
    protected void validateResponse(ValidateOperationResponse response, int listenerID) {
        // A permitted response maps check type CHECKOUT to RA_CHECKOUT and every other type to
        // RA_CHECKIN. For a pending delivery the vehicle comes from the response, because the user
        // picked nothing from a list. updateTitlesAndFields runs before resetFields, so the values
        // are filled before the fields are locked or unlocked.
        super.validateResponse(response, listenerID);
        try {
            if (response.isPermitted()) {

                isOperationPermitted = true;

                if (response.getPermittedCheckType() == Constant.CHECKOUT) {
                    if (fleetCodeFromDelivery > 0) {
                        mSelectedVehicle = response.getVehicle();
                    }

                    operationTitle = getTitle(Constant.RA_CHECKOUT);
                    currentOperation = Constant.RA_CHECKOUT; // Operation : OUT
                    AppUtils.setIsRemoteDelivey(getContext(), response.isRemoteDelivery());
                } else {
                    operationTitle = getTitle(Constant.RA_CHECKIN);
                    currentOperation = Constant.RA_CHECKIN; // Operation : IN
                }

                updateTitlesAndFields();
                resetFields();
            } else {

                // Resetting to 0 also stops onViewCreated from re-applying a layout for a refused
                // operation.
                currentOperation = 0;
                isOperationPermitted = false;

                // restoring titles
                setTitle();

                mNext.setText("Next");
                mNext.setEnabled(isOperationPermitted);

                String message = response.getReason();

                // A null or empty reason falls back to a generic message, so the dialog never
                // shows a blank text.
                if (message == null || message.length() < 1) {
                    message = "Selected vehicle is not available for this operation";
                }

                AlertDialogFragment mDialog = AlertDialogFragment.newInstance("Validation Error", message, "Ok", false);
                mDialog.show(getFragmentManager(), "detailAlert");
            }

        } catch (Exception e) {
            // Any exception while handling the response, such as a null response, ends in this
            // toast instead of a crash.
            e.printStackTrace();
            AppUtils.showToastMessage("Selected vehicle is not available for this operation", getActivity());
        }

    }

    /**
     * lockFields runs first, and then only the fields the current operation needs are made
     * editable again. Check-in unlocks km and location and shows the status and out km/fuel
     * sections. Check-out unlocks location only when the vehicle has no location id.
     */
    public void resetFields() {

        lockFields();
        // The km/fuel container may be missing from the layout, hence the null checks below.
        View containerKmFuel = (View) mItemsContainer.findViewById(R.id.out_km_fuel_container);

        if (currentOperation == Constant.RA_CHECKIN) {
            setEditable(mKm, true);
            setEditable(mLocation, true);

            vehiclestatusContainer.setVisibility(View.VISIBLE);

            if (containerKmFuel != null)
                containerKmFuel.setVisibility(View.VISIBLE);

        } else {
            vehiclestatusContainer.setVisibility(View.GONE);

            Vehicle mVehicle = movementOperation.getVehicle();

            if (mVehicle == null || mVehicle.getLocationId() == null || mVehicle.getLocationId().length() < 1) {
                setEditable(mLocation, true);
            }

            if (containerKmFuel != null)
                containerKmFuel.setVisibility(View.GONE);
        }
    }

    /**
     * It will update the fields if any operation is set in this fragment, Or displays vehicle make and model if the operation is from Pending Delivery
     */
    @Override
    protected void updateTitlesAndFields() {
        super.updateTitlesAndFields();

        // Check-out shows the vehicle details, while check-in shows the km and fuel recorded at
        // check-out.
        if (currentOperation == Constant.RA_CHECKOUT)
            updateVehicleInfo();
        else
            showOutKMsAndFuel();


        if (fleetCodeFromDelivery > 0) {
            // Depends on mSelectedVehicle, which validateResponse sets from the response for
            // pending deliveries.
            showVehicleMakeModel();
        }

        updateCustomerInf();
        updateReferenceNo();
    }

    /**
     * Displays vehicle make and model if the operation is from Pending Delivery
     */
    private void showVehicleMakeModel() {

        // Concatenating with an empty string turns each value into text; a null value would show
        // as "null".
        mVehiclenumber.setText("" + mSelectedVehicle.getRegistrationNo());
        mVehicleFleet.setText("" + mSelectedVehicle.getFleetCode());

        mMake.setText("" + mSelectedVehicle.getMake());
        mModel.setText("" + mSelectedVehicle.getModel());
    }

    /**
     * will be executed when next button clicked
     */
    @Override
    public void onClick(View v) {

        // Debounce: with clicks at 5000 ms and 5600 ms, the second is dropped because 600 < 1000;
        // the timestamp moves only for accepted clicks.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        // Only the Next button validates and fills data before delegating; any other view goes
        // straight to the superclass.
        if (v.getId() == R.id.vs_action_next) {
            if (!validateFields())
                return;

            if (saving_mode == Constant.SAVING_MODE_ONLINE) {
                fillData();
            } else {
                fillOfflineData();
            }

            super.onClick(v);

        } else {
            super.onClick(v);
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void updateVehicleInfo() {
        super.updateVehicleInfo();
    }

    /**
     * called from onClick during Online operation
     */
    private void fillData() {

        // Contact id is copied only when the validation returned a contact.
        if (movementOperation.getContact() != null) {
            movementInfo.setContactId(movementOperation.getContact().getId()); // Populating ContactId
        }

        movementInfo.setMovementTypeId(1); // 1 = Agreement

        if (movementOperation.getVehicle() != null) {
            movementInfo.setVehicleId(movementOperation.getVehicle().getId()); // Populating VehicleId
        }

        movementInfo.setRefNo(movementOperation.getRefNo()); // Populating RefNo

        // Check-out uses out details, id 0, incomplete and operation type "1". Check-in uses in
        // details, complete, type "3" and the last movement's id and external id.
        if (currentOperation == Constant.RA_CHECKOUT) {
            movementInfo.setOutDetail(operationInfo); // Populating OutDetails
            movementInfo.setInDetail(null);
            movementInfo.setIsComplete(false);

            operationInfo.setOperationType("1");
            movementInfo.setId(0);
            operationInfo.setVehicleStatus("");
        } else {
            movementInfo.setInDetail(operationInfo); // Populating InDetails
            movementInfo.setOutDetail(null);
            movementInfo.setIsComplete(true);

            operationInfo.setOperationType("3");

            if (movementOperation.getLastMovement() != null) {
                movementInfo.setId(movementOperation.getLastMovement().getId()); // Populating MovementId
                movementInfo.setExternalId(movementOperation.getLastMovement().getExternalId()); // Populating ExternalID
            }

            if (vehicleStatus != null) {
                // Both ids are cleared first, so only the one matching the current status remains
                // set.
                operationInfo.setFaultTypeId(null);
                operationInfo.setWorkTypeId(null);

                operationInfo.setVehicleStatus(vehicleStatus.getId()); // Populating VehicleStatus

                // The code is taken from inside the brackets: "Brake check (BC)" becomes "BC)"
                // after the substring, then "BC". Text without '(' gives indexOf -1 + 1 = 0, so
                // the whole text is kept minus any ')'. QSR and SER set a work type, ACC sets a
                // fault type, and other statuses set neither.
                if (vehicleStatus.getId().equals("QSR") || vehicleStatus.getId().equals("SER")) {
                    String selectedWorkType = mFaulttype.getText().toString();
                    selectedWorkType = selectedWorkType.substring(selectedWorkType.indexOf('(') + 1).replace(")", "");

                    operationInfo.setWorkTypeId(selectedWorkType); // Populating WorkTypeId
                } else if (vehicleStatus.getId().equals("ACC")) {
                    String selectedFaultType = mFaulttype.getText().toString();
                    selectedFaultType = selectedFaultType.substring(selectedFaultType.indexOf('(') + 1).replace(")", "");

                    operationInfo.setFaultTypeId(selectedFaultType); // Populating FaultTypeId
                }
            }
        }
        if (mSecondaryEmail.getText().toString().length() > 0) {
            movementInfo.setSecondaryEmail(mSecondaryEmail.getText().toString());
        }
        // Runs after validateFields has ensured the field is not empty; a reading such as "123.5"
        // passes the Float check there and is cut to whole kilometres here.
        operationInfo.setKm((int) Float.parseFloat(mKm.getText().toString())); // Populating KMs

        // The position of the chosen text in the fuel_levels array is divided by 8, so index 4
        // gives 0.5. Text not found gives -1 and leaves the fuel value unchanged.
        int fuelPercentage = AppUtils.getIndexOf(getResources().getStringArray(R.array.fuel_levels), mFuel.getText().toString());
        if (fuelPercentage > -1) {
            operationInfo.setFuelPercentage(((float) fuelPercentage) / 8f); // Populating FuelPercentage
        }

        // selectedLocation has already passed isValidLocationSelected in validateFields.
        operationInfo.setLocationId(selectedLocation.getId()); // Populating LocationId

        operationInfo.setDriverId(AppUtils.getLoginInfo(getActivity()).getStaffId()); // Populating DriverId
    }

    /**
     * called from onClick during Offline operation
     */
    private void fillOfflineData() {

        // Unlike fillData, the vehicle id and reference number come from what the user typed, and
        // no contact, movement id or external id is set.
        movementInfo.setMovementTypeId(1); // 1 = Agreement

        movementInfo.setVehicleId(mVehicleFleet.getText().toString()); // Populating VehicleId

        movementInfo.setRefNo(mCustomerRefNum.getText().toString()); // Populating RefNo

        if (currentOperation == Constant.RA_CHECKOUT) {
            movementInfo.setOutDetail(operationInfo); // Populating OutDetails
            movementInfo.setInDetail(null);
            movementInfo.setIsComplete(false);

            operationInfo.setOperationType("1");
            operationInfo.setVehicleStatus("");
        } else {
            movementInfo.setInDetail(operationInfo); // Populating InDetails
            movementInfo.setOutDetail(null);
            movementInfo.setIsComplete(true);

            operationInfo.setOperationType("3");

            if (vehicleStatus != null) {
                operationInfo.setFaultTypeId(null);
                operationInfo.setWorkTypeId(null);

                operationInfo.setVehicleStatus(vehicleStatus.getId()); // Populating VehicleStatus

                if (vehicleStatus.getId().equals("QSR") || vehicleStatus.getId().equals("SER")) {
                    String selectedWorkType = mFaulttype.getText().toString();
                    selectedWorkType = selectedWorkType.substring(selectedWorkType.indexOf('(') + 1).replace(")", "");

                    operationInfo.setWorkTypeId(selectedWorkType); // Populating WorkTypeId
                } else if (vehicleStatus.getId().equals("ACC")) {
                    String selectedFaultType = mFaulttype.getText().toString();
                    selectedFaultType = selectedFaultType.substring(selectedFaultType.indexOf('(') + 1).replace(")", "");

                    operationInfo.setFaultTypeId(selectedFaultType); // Populating FaultTypeId
                }
            }
        }
        if (mSecondaryEmail.getText().toString().length() > 0) {
            movementInfo.setSecondaryEmail(mSecondaryEmail.getText().toString());
        }
        // validateFields has already required a non-empty km value before this runs.
        operationInfo.setKm((int) Float.parseFloat(mKm.getText().toString())); // Populating KMs

        int fuelPercentage = AppUtils.getIndexOf(getResources().getStringArray(R.array.fuel_levels), mFuel.getText().toString());
        if (fuelPercentage > -1)
            operationInfo.setFuelPercentage(((float) fuelPercentage) / 8f); // Populating FuelPercentage

        operationInfo.setLocationId(selectedLocation.getId()); // Populating LocationId

        operationInfo.setDriverId(AppUtils.getLoginInfo(getActivity()).getStaffId()); // Populating DriverId
    }

    /**
     * validate the form
     */
    private boolean validateFields() {

        // The checks run in order, and the first failure shows its message and returns false.
        // Fleet and agreement numbers are required only offline, because online they come from the
        // validated vehicle.
        if (mVehicleFleet.getText().toString().length() < 1 && saving_mode == Constant.SAVING_MODE_OFFLINE) {
            AppUtils.showMessage("Please enter Fleet number", mNext, 0);
            return false;

        } else if (mSecondaryEmail.getText().toString().length() > 0 && !Util.isValidEmail(mSecondaryEmail.getText().toString())) {
            AppUtils.showMessage("Please enter a valid Email ID", mNext, -1);
            return false;
        } else if (mCustomerRefNum.getText().toString().length() < 1 && saving_mode == Constant.SAVING_MODE_OFFLINE) {
            AppUtils.showMessage("Please enter Agreement number", mNext, 0);
            return false;

        } else if (mKm.getText().toString().length() < 1) {
            AppUtils.showMessage("Please enter KM value", mNext, 0);
            return false;

        } else if (saving_mode == Constant.SAVING_MODE_ONLINE && Float.valueOf(mKm.getText().toString()) < movementOperation.getVehicle().getKms()) {
            AppUtils.showMessage("KM must be greater than or equal to " + movementOperation.getVehicle().getKms(), mNext, -1);
            return false;

        } else if (saving_mode == Constant.SAVING_MODE_ONLINE && currentOperation == Constant.RA_CHECKIN && (Float.valueOf(mKm.getText().toString()) < movementOperation.getVehicle().getKms() || Float.valueOf(mKm.getText().toString()) > (movementOperation.getVehicle().getKms() + Constant.KMS_LIMIT))) {
            AppUtils.showMessage("KM must be greater than " + movementOperation.getVehicle().getKms() + " and less than " + (movementOperation.getVehicle().getKms() + Constant.KMS_LIMIT), mNext, 0);
            return false;

        } else if (mFuel.getText().toString().length() < 1) {
            AppUtils.showMessage("Please select Fuel Level", mNext, 0);
            return false;
        } else if (!isValidLocationSelected()) {
            AppUtils.showMessage("Location is not selected Or invalid", mNext, 0);
            return false;
        } else if (vehiclestatusContainer.getEditText().getText().toString().length() < 1 && currentOperation == Constant.RA_CHECKIN) {
            AppUtils.showMessage("Please select Vehicle Status", mNext, 0);
            return false;
        } else if (mFaultTypeContainer.getVisibility() == View.VISIBLE && (mFaulttype.getText().toString().length() < 1 && currentOperation == Constant.RA_CHECKIN)) {
            AppUtils.showMessage("Please select " + mFaultTypeContainer.getHint(), mNext, 0);
            return false;
        }

        return true;
    }

    /**
     * If the operation is from Pending Delivery, then this function will search the fleet
     */
    void searchFleetFromPendingDelivery() {
        //Popping out the keyboard from view
        if (mVehicleFleet.hasFocus()) {
            AppUtils.hideKeyboardFrom(getActivity(), mVehicleFleet);
        }

        //Popping out the keyboard from view
        if (mVehiclenumber.hasFocus()) {
            AppUtils.hideKeyboardFrom(getActivity(), mVehiclenumber);
        }

        ValidateOperationRequest opDetailOut = new ValidateOperationRequest();
        opDetailOut.setFleetCode("" + fleetCodeFromDelivery);
        opDetailOut.setMovementTypeId(1); // For Agreement

        opDetailOut.setOperationType(-1);
        opDetailOut.setCheckType(-1);
        opDetailOut.setMovementCategory(-1); // Not using for Agreements

        // RA_CHECKOUT is passed as the listener id, and the outcome is handled in
        // validateResponse.
        validateOperation(opDetailOut, Constant.RA_CHECKOUT);
    }


    /**
     * while clicking any item from suggestion popups
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter is asked for the vehicle at the tapped position; a null result leaves the
        // form unchanged.
        mSelectedVehicle = ((VehicleSearchAdapter) parent.getAdapter()).getVehicleAt(position);

        if (mSelectedVehicle == null)
            return;

        mVehiclenumber.setText("" + mSelectedVehicle.getRegistrationNo());
        mVehicleFleet.setText("" + mSelectedVehicle.getFleetCode());

        mMake.setText("" + mSelectedVehicle.getMake());
        mModel.setText("" + mSelectedVehicle.getModel());


        //Popping out the keyboard from view
        if (mVehicleFleet.hasFocus()) {
            AppUtils.hideKeyboardFrom(getActivity(), mVehicleFleet);
        }

        //Popping out the keyboard from view
        if (mVehiclenumber.hasFocus()) {
            AppUtils.hideKeyboardFrom(getActivity(), mVehiclenumber);
        }

        ValidateOperationRequest opDetailOut = new ValidateOperationRequest();

        opDetailOut.setFleetCode(mSelectedVehicle.getFleetCode());

        // Only check-out mode sends a validation; in check-in mode the picked vehicle fills the
        // fields but no request is made.
        if (current_mode == Constant.RA_CHECKOUT) {

            opDetailOut.setMovementTypeId(1); // For Agreement
            opDetailOut.setOperationType(-1);
            opDetailOut.setCheckType(-1);
            opDetailOut.setMovementCategory(-1); // not using for agreements
            validateOperation(opDetailOut, Constant.RA_CHECKOUT);
        }
    }
}
