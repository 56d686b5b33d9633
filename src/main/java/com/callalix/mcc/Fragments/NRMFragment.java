/*
 * Drives a screen for checking a vehicle out on, or back in from, an NRM movement, on top of the
 * shared vehicle-selection screen it extends. Online, picking a vehicle from the fleet or
 * registration dropdown sends a validation request. validateResponse then picks checkout or
 * check-in from the permitted check type and rebuilds the fields through updateTitlesAndFields and
 * resetFields. Offline, the operation comes straight from the current_mode argument. On Next, the
 * inputs are validated and copied into movementInfo and operationInfo by fillData (online) or
 * fillOfflineData (offline), and the superclass handles the click from there. The co-staff list is
 * one ArrayList shared by the add, remove and refill paths and the RecyclerView adapter.
 */
package com.callalix.mcc.Fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.net.ParseException;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.callalix.mcc.Adapters.DriverOnCurrentLocationSearchAdapter;
import com.callalix.mcc.Adapters.ExtraStaffListAdapter;
import com.callalix.mcc.Adapters.VehicleSearchAdapter;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.Models.NRMType;
import com.callalix.mcc.Models.OperationInfo;
import com.callalix.mcc.Models.User;
import com.callalix.mcc.Models.Vehicle;
import com.callalix.mcc.Models.VehicleLocation;
import com.callalix.mcc.Models.VehicleStatus;
import com.callalix.mcc.Network.Entities.Request.ValidateOperationRequest;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;

import java.util.ArrayList;

public class NRMFragment extends VehicleSelectFragment implements AdapterView.OnItemClickListener {
    /**
     * Status input is shown only for check-in and destination input only for checkout; resetFields
     * toggles them.
     */
    TextInputLayout vehiclestatusContainer, desLocationContainer;
    ExtraStaffListAdapter mExtraStaffListAdapter;
    RecyclerView recyclerView;
    /**
     * Reset to true on every updateTitlesAndFields; lockAndUpdateVehicleStatus can set it to false
     * for check-in when the vehicle's status is non-changeable.
     */
    boolean isStatusSelectable = true;
    /**
     * One list instance shared with each adapter built in setRecyclerView, so adapter
     * notifications refer to this same list.
     */
    ArrayList<User> additonalStaffList = new ArrayList<User>();

    /**
     * Stores both modes under the keys "current_mode" and "saving_mode"; current_mode is only
     * consulted on the offline path of onViewCreated.
     */
    public static NRMFragment newInstance(int current_mode, int saving_mode) {
        NRMFragment fragment = new NRMFragment();
        Bundle args = new Bundle();
        args.putInt("current_mode", current_mode);
        args.putInt("saving_mode", saving_mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        vehiclestatusContainer = (TextInputLayout) v.findViewById(R.id.vehiclestatusContainer);
        desLocationContainer = (TextInputLayout) v.findViewById(R.id.desLocationContainer);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_extra_staff);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inherited customer inputs are reused here for staff ID, staff name and reference
        // number.
        mCustomeridInput.setHint("Staff ID");
        mCustomerNameInput.setHint("Staff Name");
        mCustomerRefNumInput.setHint("Reference Number");

        // Both vehicle dropdowns report their selection to this fragment's onItemClick, which
        // starts validation.
        mVehicleFleet.setOnItemClickListener(this);
        mVehiclenumber.setOnItemClickListener(this);

        mExtraDriverNameContainer.setHint("Co Staffs");
        // Picking a co-staff clears the search text and appends the user; the adapter it calls is
        // created in setRecyclerView, so this relies on updateTitlesAndFields having run first.
        mExtraDriverName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DriverOnCurrentLocationSearchAdapter adapter = (DriverOnCurrentLocationSearchAdapter) parent.getAdapter();
                User user = adapter.getUserAt(position);
                mExtraDriverName.setText("");
                addUserToList(user);
                if (mExtraDriverName.hasFocus()) {
                    AppUtils.hideKeyboardFrom(getActivity(), mExtraDriverName);
                }
            }
        });

        // Online the operation stays undecided until a vehicle is validated; resetFields runs here
        // only if an operation was already set.
        if (saving_mode == Constant.SAVING_MODE_ONLINE) {
            mVehiclenumber.setAdapter(new VehicleSearchAdapter(getActivity(), true));
            mVehicleFleet.setAdapter(new VehicleSearchAdapter(getActivity(), false));
            mExtraDriverName.setAdapter(new DriverOnCurrentLocationSearchAdapter(getActivity()));
            if (currentOperation > 0)
                resetFields();
        } else {
            // Offline there is no server check, so Next is enabled at once and movementOperation
            // is an empty response object to read from later.
            isOperationPermitted = true;
            if (current_mode == Constant.NRM_CHECKOUT) {
                operationTitle = getTitle(Constant.NRM_CHECKOUT);
                currentOperation = Constant.NRM_CHECKOUT;
            } else {
                operationTitle = getTitle(Constant.NRM_CHECKIN);
                currentOperation = Constant.NRM_CHECKIN;
            }
            mNext.setText(operationTitle);
            mNext.setEnabled(isOperationPermitted);
            getActivity().setTitle(operationTitle);
            movementOperation = new ValidateOperationResponse();
            movementInfo.setSavingMode(Constant.SAVING_MODE_OFFLINE);
        }
        // Starting the click timer at view creation means onClick ignores any click in the first
        // second after the screen appears.
        mLastClickTime = SystemClock.elapsedRealtime();
        mVehicleStatus.setClickable(isStatusSelectable);


    }

    @Override
    public void onResume() {
        super.onResume();
        // The search text listeners are attached only online, matching the search adapters set in
        // onViewCreated.
        if (saving_mode == Constant.SAVING_MODE_ONLINE) {
            mVehicleFleet.addTextChangedListener(textChangesListener);
            mVehiclenumber.addTextChangedListener(textChangesListenerReg);
        }
    }

    /**
     * Builds a fresh adapter over additonalStaffList on each call; removal clicks come back by
     * position to removeUserFromList.
     */
    public void setRecyclerView() {

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        mExtraStaffListAdapter = new ExtraStaffListAdapter(getActivity(), additonalStaffList);
        recyclerView.setAdapter(mExtraStaffListAdapter);

        mExtraStaffListAdapter.setOnRemoveImageListener(new ExtraStaffListAdapter.OnItemClickListener() {
            @Override
            public void onRemoveclick(int position) {
                removeUserFromList(position);
            }
        });

    }

    /**
     * Appended at the end, so the inserted position is size - 1; the height is adjusted before the
     * adapter is told.
     */
    void addUserToList(User user) {
        additonalStaffList.add(user);
        resizeLayout();
        mExtraStaffListAdapter.notifyItemInserted(additonalStaffList.size() - 1);
    }

    /**
     * The list height is the row count times one row size, so the RecyclerView shows every row.
     * For example, 3 staff with a 48 px row give 144 px, and an empty list collapses to height 0.
     */
    private void resizeLayout() {
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        lp.height = additonalStaffList.size() * getResources().getDimensionPixelSize(R.dimen.rom_size);
        recyclerView.setLayoutParams(lp);
    }

    /**
     * The list is shrunk first so resizeLayout sees the new count; position must be a valid index
     * or remove throws.
     */
    void removeUserFromList(int position) {
        Log.d("NRMFragment", "onClick: item removed" + position);
        additonalStaffList.remove(position);
        resizeLayout();
        mExtraStaffListAdapter.notifyItemRemoved(position);
    }

    void setAdditionalDriver() {
        // The list is filled anew, so each call to updateTitlesAndFields for operation 6 shows the
        // staff once. Removal is hidden because these staff belong to the movement being closed.
        additonalStaffList.clear();
        additonalStaffList.addAll(movementOperation.getAdditionalStaffs());
        mExtraStaffListAdapter.hideRemoveButton();
        resizeLayout();
        mExtraStaffListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void validateResponse(ValidateOperationResponse response, int operation) {
        // Any exception in the handling below is printed and swallowed, leaving the screen in
        // whatever state it had reached.
        super.validateResponse(response, operation);
        try {
            String msg = response.getReason();
            // Falls back to a fixed message when the server gives no reason, so the dialogs always
            // have text.
            if (msg == null || msg.length() < 1)
                msg = "Selected vehicle is not available for this operation";
            // Check type 1 means checkout and 2 means check-in. Any other value only shows the
            // message and leaves the current operation and button untouched.
            switch (response.getPermittedCheckType()) {
                case 1:
                    if (response.isPermitted()) {
                        isOperationPermitted = true;
                        operationTitle = getTitle(Constant.NRM_CHECKOUT);
                        currentOperation = Constant.NRM_CHECKOUT;
                        updateTitlesAndFields();
                        resetFields();
                    } else {
                        // A refused validation clears the operation to 0 and disables Next with
                        // the plain "Next" label, so nothing can be saved for this vehicle.
                        currentOperation = 0;
                        isOperationPermitted = false;
                        setTitle();
                        mNext.setText("Next");
                        mNext.setEnabled(isOperationPermitted);
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance("Validation Error", msg, "Ok", false);
                        dialog.show(getFragmentManager(), "detailAlert");
                    }
                    break;
                case 2:
                    if (response.isPermitted()) {
                        isOperationPermitted = true;
                        operationTitle = getTitle(Constant.NRM_CHECKIN);
                        currentOperation = Constant.NRM_CHECKIN;
                        updateTitlesAndFields();
                        resetFields();
                    } else {
                        currentOperation = 0;
                        isOperationPermitted = false;
                        setTitle();
                        mNext.setText("Next");
                        mNext.setEnabled(isOperationPermitted);
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance("Validation Error", msg, "Ok", false);
                        dialog.show(getFragmentManager(), "detailAlert");
                    }
                    break;
                default:
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance("Validation Error", msg, "Ok", false);
                    dialog.show(getFragmentManager(), "detailAlert");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lockFields runs first, and each branch then re-opens only the inputs its operation needs.
     */
    public void resetFields() {
        lockFields();
        View outView = mItemsContainer.findViewById(R.id.out_km_fuel_container);
        // Check-in reopens KM and location and shows the status and out km/fuel section. If the
        // last movement's parent ref is "AGM", the status is filled as "AGM" and hidden, which
        // still passes the status check in validateFields.
        if (currentOperation == Constant.NRM_CHECKIN) {
            setEditable(mKm, true);
            setEditable(mLocation, true);
            vehiclestatusContainer.setVisibility(View.VISIBLE);
            desLocationContainer.setVisibility(View.GONE);
            if (outView != null)
                outView.setVisibility(View.VISIBLE);
            if (movementOperation != null && movementOperation.getLastMovement() != null) {
                String parentMCcRefNo = movementOperation.getLastMovement().getParentRefNo();
                if (parentMCcRefNo != null && parentMCcRefNo.equals("AGM")) {
                    vehiclestatusContainer.getEditText().setText("AGM");
                    vehiclestatusContainer.setVisibility(View.GONE);
                }
            }
        } else {
            // Checkout opens NRM type, task, reference and co-staff. Location is editable only
            // when the vehicle has no location id, so a vehicle with a known location keeps it
            // locked.
            vehiclestatusContainer.setVisibility(View.GONE);
            desLocationContainer.setVisibility(View.VISIBLE);
            mExtraDriverNameContainer.setVisibility(View.VISIBLE);
            nrm_type.setClickable(true);
            task_type.setClickable(true);
            setEditable(mCustomerRefNumInput.getEditText(), true);
            // Reads movementOperation without a null check, so this branch expects a response or
            // the offline empty object to be present.
            Vehicle vehicle = movementOperation.getVehicle();
            if (vehicle == null || vehicle.getLocationId() == null || vehicle.getLocationId().length() < 1)
                setEditable(mLocation, true);
            if (outView != null)
                outView.setVisibility(View.GONE);

        }
    }

    @Override
    protected void updateTitlesAndFields() {
        super.updateTitlesAndFields();
        // The list adapter is rebuilt on each call, before setAdditionalDriver below refills the
        // list.
        setRecyclerView();
        if (currentOperation == Constant.NRM_CHECKOUT)
            updateVehicleInfo();
        else
            showOutKMsAndFuel();
        // Status is made selectable again first, so a previous vehicle's lock does not carry over;
        // for check-in lockAndUpdateVehicleStatus may lock it again.
        isStatusSelectable = true;
        mVehicleStatus.setClickable(isStatusSelectable);

        if (currentOperation == Constant.NRM_CHECKIN) {
            updateReferenceNo();
            // The permitted movement type id is turned into a string for the lookup; if no NRM
            // type matches, the field keeps its text.
            NRMType nrmType = DatabaseManager.getInstance(getActivity().getApplicationContext()).getNRMTypeById(movementOperation.getPermittedMovementTypeId() + "");
            if (nrmType != null)
                nrm_type.setText(nrmType.getName());
            updateTaskInfo();
            updateLocationInfo();
            lockAndUpdateVehicleStatus();
            setAdditionalDriver();
        }

    }

    public void updateTaskInfo() {
        try {
            // If there is no last movement the call throws before mTask is assigned, the exception
            // is ignored and mTask keeps its earlier value.
            mTask = movementOperation.getLastMovement().getTask();
            if (mTask != null)
                task_type.setText(mTask.getName());
        } catch (NullPointerException e) {

        }

    }

    public void updateLocationInfo() {
        if (currentOperation == Constant.NRM_CHECKIN && movementOperation.getLastMovement().getInDetail() != null) {
            String locID = movementOperation.getLastMovement().getInDetail().getLocationId();
            // The in-detail location id is looked up locally; when found it becomes
            // selectedLocation and is shown as name and id, for example "Depot-(12)".
            VehicleLocation location = DatabaseManager.getInstance(getActivity().getApplicationContext()).getLocationByID(locID + "");
            if (location != null) {
                selectedLocation = location;
                mLocationInput.getEditText().setText(location.getName() + "-(" + location.getId() + ")");
            }
            // For the external location id, coordinates come from the last movement's stored
            // strings; text that fails to parse leaves the coordinates as they were.
            if (selectedLocation.getId().equalsIgnoreCase(externalLocationId)) {
                try {
                    selectedLocation.setLatitude(Double.parseDouble(movementOperation.getLastMovement().getInDetail().getExtLocLatitude()));
                    selectedLocation.setLongitude(Double.parseDouble(movementOperation.getLastMovement().getInDetail().getExtLocLongitude()));
                } catch (ParseException | NumberFormatException e) {

                }
            }
        }
        // Overwrites the selected location's name with the in-detail external location name and
        // shows the text again in the same "name-(id)" form.
        if (currentOperation == Constant.NRM_CHECKIN &&
                movementOperation.getLastMovement() != null && movementOperation.getLastMovement().getInDetail() != null) {
            selectedLocation.setName(movementOperation.getLastMovement().getInDetail().getExtLocationName());
            mLocationInput.getEditText().setText(selectedLocation.getName() + "-(" + selectedLocation.getId() + ")");
        }
    }

    public void lockAndUpdateVehicleStatus() {
        // lock the status selector when the vehicle's current status can't be changed
        if (movementOperation.getVehicle() != null) {
            String statusID = movementOperation.getVehicle().getStatusId();
            if (statusID != null && statusID.length() > 0) {
                VehicleStatus status = DatabaseManager.getInstance(getActivity().getApplicationContext()).getStatusById(statusID);
                // Only a non-changeable status locks the selector; it is also stored as
                // vehicleStatus so fillData sends it.
                if (status != null && status.isNonChangeable()) {
                    vehicleStatus = status;
                    isStatusSelectable = false;
                    mVehicleStatus.setClickable(isStatusSelectable);
                    mVehicleStatus.setText(status.getName() + " (" + status.getId() + ")");
                }
            }
        }
    }

    /**
     * Copies the online form into movementInfo and operationInfo; it is called from onClick only
     * after validateFields passes.
     */
    private void fillData() {

        if (movementOperation.getVehicle() != null)
            movementInfo.setVehicleId(movementOperation.getVehicle().getId());
        movementInfo.setRefNo("" + mCustomerRefNumInput.getEditText().getText().toString());


        // Checkout creates a new movement: id 0, not complete, operation type "1" and an empty
        // status, with operationInfo as the out detail.
        if (currentOperation == Constant.NRM_CHECKOUT) {
            movementInfo.setOutDetail(operationInfo);
            movementInfo.setInDetail(null);
            movementInfo.setIsComplete(false);
            operationInfo.setOperationType("1");
            movementInfo.setId(0);
            operationInfo.setVehicleStatus("");

            // A vehicle whose status id is "AGM" marks the movement's parent ref as "AGM", which
            // resetFields checks on the later check-in.
            if (movementOperation.getVehicle() != null && "AGM".equals(movementOperation.getVehicle().getStatusId())) {
                movementInfo.setParentRefNo("AGM");
            }

            //send additional stafff list
            movementInfo.setAdditionalStaffs(additonalStaffList);
            // destination location, sent as the in detail of the movement
            operationInfo.setDesLocationId(selectedDesLocation.getId());

            // The in detail, nulled above, is replaced by the destination location with its
            // coordinates and name turned into strings.
            OperationInfo externalOperationInfo = new OperationInfo();
            externalOperationInfo.setLocationId("" + selectedDesLocation.getId());
            externalOperationInfo.setExtLocLatitude("" + selectedDesLocation.getLatitude());
            externalOperationInfo.setExtLocLongitude("" + selectedDesLocation.getLongitude());
            externalOperationInfo.setExtLocationName(selectedDesLocation.getName());
            movementInfo.setInDetail(externalOperationInfo);

        } else {
            // Check-in completes the movement: operation type "3" with the id and external id of
            // the last movement, so it updates that record.
            movementInfo.setInDetail(operationInfo);
            movementInfo.setOutDetail(null);
            movementInfo.setIsComplete(true);
            operationInfo.setOperationType("3");
            if (movementOperation.getLastMovement() != null) {
                movementInfo.setId(movementOperation.getLastMovement().getId());
                movementInfo.setExternalId(movementOperation.getLastMovement().getExternalId());
            }
            // This line reads the last movement without the null check used just above, so
            // check-in expects a last movement to exist.
            operationInfo.setVehicleStatus(movementOperation.getLastMovement().getParentRefNo());
            // Status, work type and fault type are overridden unless the last movement's parent
            // ref is "AGM". Then the vehicle status stays as the parent ref set on the line above.
            if (vehicleStatus != null && movementOperation.getLastMovement() != null &&
                    !"AGM".equals(movementOperation.getLastMovement().getParentRefNo())) {
                String faultID;
                operationInfo.setFaultTypeId(null);
                operationInfo.setWorkTypeId(null);
                operationInfo.setVehicleSubStatus(null);
                operationInfo.setVehicleStatus(vehicleStatus.getId());
                // The fault field holds "name (id)"; the id is taken after '(' with ')' removed.
                // For example "Engine Fault (EF01)" gives "EF01". With no '(' indexOf is -1, so
                // the whole text is kept minus any ')'.
                if (vehicleStatus.getId().equals("QSR") || vehicleStatus.getId().equals("SER")) {
                    faultID = mFaulttype.getText().toString();
                    faultID = faultID.substring(faultID.indexOf('(') + 1).replace(")", "");
                    operationInfo.setWorkTypeId(faultID);
                } else if (vehicleStatus.getId().equals("ACC")) {
                    faultID = mFaulttype.getText().toString();
                    faultID = faultID.substring(faultID.indexOf('(') + 1).replace(")", "");
                    operationInfo.setFaultTypeId(faultID);
                }
            }
            // With status "IDL" and the fault field shown, the same "(id)" parsing fills the
            // sub-status.
            if (vehicleStatus != null && mFaultTypeContainer.getVisibility() == View.VISIBLE && vehicleStatus.getId().equals("IDL")) {
                String sub_status_id = mFaulttype.getText().toString();
                sub_status_id = sub_status_id.substring(sub_status_id.indexOf('(') + 1).replace(")", "");
                operationInfo.setVehicleSubStatus(sub_status_id);
            }
        }
        movementInfo.setTask(mTask);
        // mTask must be set by this point, since its ETA flag is read directly.
        isShouldCalculateEta = mTask.isShouldCalculateEta();
        // validateFields has already rejected an empty KM field; a decimal value such as "100.5",
        // which the float comparison during validation accepted, is cut to whole kilometres.
        operationInfo.setKm((int) Float.parseFloat(mKm.getText().toString()));
        // Fuel is stored as the selected entry's position in fuel_levels divided by 8, so position
        // 4 gives 0.5 and position 6 gives 0.75. A label not in the array gives -1 and leaves the
        // fuel unset.
        int index = AppUtils.getIndexOf(getResources().getStringArray(R.array.fuel_levels), mFuel.getText().toString());
        if (index > -1)
            operationInfo.setFuelPercentage((float) index / 8);
        // The movement type comes from matching the NRM type text against the local types; the
        // matched server id must be numeric for parseInt.
        NRMType matchedType = AppUtils.searchNRMType(DatabaseManager.getInstance(getActivity().getApplicationContext()).getNRMTypes(), nrm_type.getText().toString());
        if (matchedType != null)
            movementInfo.setMovementTypeId(Integer.parseInt(matchedType.getServerId()));
        operationInfo.setLocationId(selectedLocation.getId());
        // The driver is always the logged-in user's staff id, not the staff id typed on the form.
        operationInfo.setDriverId(AppUtils.getLoginInfo(getActivity()).getStaffId());


    }

    /**
     * Offline, the typed fleet number stands in for the vehicle id. There is no server response to
     * read last-movement ids, AGM parent refs, destination details, co-staff or task from, so only
     * form values are copied.
     */
    private void fillOfflineData() {
        movementInfo.setVehicleId(mVehicleFleet.getText().toString());
        movementInfo.setRefNo(mCustomerRefNum.getText().toString());
        if (currentOperation == Constant.NRM_CHECKOUT) {
            movementInfo.setOutDetail(operationInfo);
            movementInfo.setInDetail(null);
            movementInfo.setIsComplete(false);
            operationInfo.setOperationType("1");
            movementInfo.setId(0);
            operationInfo.setVehicleStatus("");
            operationInfo.setDesLocationId(selectedDesLocation.getId());
        } else {
            movementInfo.setInDetail(operationInfo);
            movementInfo.setOutDetail(null);
            movementInfo.setIsComplete(true);
            operationInfo.setOperationType("3");
            // Same "name (id)" parsing as fillData, but with no AGM exception and no IDL
            // sub-status.
            if (vehicleStatus != null) {
                String faultID;
                operationInfo.setFaultTypeId(null);
                operationInfo.setWorkTypeId(null);
                operationInfo.setVehicleStatus(vehicleStatus.getId());
                if (vehicleStatus.getId().equals("QSR") || vehicleStatus.getId().equals("SER")) {
                    faultID = mFaulttype.getText().toString();
                    faultID = faultID.substring(faultID.indexOf('(') + 1).replace(")", "");
                    operationInfo.setWorkTypeId(faultID);
                } else if (vehicleStatus.getId().equals("ACC")) {
                    faultID = mFaulttype.getText().toString();
                    faultID = faultID.substring(faultID.indexOf('(') + 1).replace(")", "");
                    operationInfo.setFaultTypeId(faultID);
                }
            }

        }

        // allow operation if kms is empty
        if (mKm.getText().toString().length() > 0)
            operationInfo.setKm((int) Float.parseFloat(mKm.getText().toString()));
        else
            operationInfo.setKm(0);
        // The fuel, movement type, location and driver steps match fillData.
        int index = AppUtils.getIndexOf(getResources().getStringArray(R.array.fuel_levels), mFuel.getText().toString());
        if (index > -1)
            operationInfo.setFuelPercentage((float) index / 8);
        NRMType matchedType = AppUtils.searchNRMType(DatabaseManager.getInstance(getActivity().getApplicationContext()).getNRMTypes(), nrm_type.getText().toString());
        if (matchedType != null)
            movementInfo.setMovementTypeId(Integer.parseInt(matchedType.getServerId()));
        operationInfo.setLocationId(selectedLocation.getId());
        operationInfo.setDriverId(AppUtils.getLoginInfo(getActivity()).getStaffId());

    }

    @Override
    public void onClick(View view) {

        // prevent multiple clicks...
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Next saves nothing unless validation passes, and the form is copied into the movement
        // objects before the superclass handles the same click.
        if (view.getId() == R.id.vs_action_next) {
            if (!validateFields())
                return;
            if (saving_mode == Constant.SAVING_MODE_ONLINE)
                fillData();
            else
                fillOfflineData();
            super.onClick(view);
        } else {
            super.onClick(view);
        }


    }

    /**
     * Checks run in order and stop at the first failure, which is shown as a message anchored on
     * the Next button.
     */
    private boolean validateFields() {
        // The fleet number is required only offline; online the vehicle comes from the dropdown
        // selection.
        if (mVehicleFleet.getText().toString().length() < 1 && saving_mode == Constant.SAVING_MODE_OFFLINE) {
            AppUtils.showMessage("Please enter Fleet number", mNext, Snackbar.LENGTH_SHORT);
            return false;
        }

        if (nrm_type.getText().toString().length() < 1 && currentOperation == Constant.NRM_CHECKOUT) {
            AppUtils.showMessage("Please select NRM Type", mNext, Snackbar.LENGTH_SHORT);
            return false;
        }

        if (task_type.getText().toString().length() < 1 && currentOperation == Constant.NRM_CHECKOUT) {
            AppUtils.showMessage("Please select task Type", mNext, Snackbar.LENGTH_SHORT);
            return false;
        }
        // KM is required in both modes, so fillOfflineData never gets an empty KM from this path.
        if (mKm.getText().toString().length() < 1) {
            AppUtils.showMessage("Please enter KM value", mNext, Snackbar.LENGTH_SHORT);
            return false;
        }
        // Online, KM may not be below the vehicle's recorded kms; this applies to checkout and
        // check-in alike.
        if (saving_mode == Constant.SAVING_MODE_ONLINE &&
                Float.valueOf(mKm.getText().toString()) < movementOperation.getVehicle().getKms()) {
            AppUtils.showMessage("KM must be greater than or equal to  " + movementOperation.getVehicle().getKms(), mNext, Snackbar.LENGTH_SHORT);
            return false;
        }

        // Check-in also caps KM at the recorded kms plus NRM_KMS_LIMIT. With recorded kms 1000,
        // any value from 1000 to 1000 plus the limit passes.
        if (saving_mode == Constant.SAVING_MODE_ONLINE &&
                currentOperation == Constant.NRM_CHECKIN &&
                (Float.valueOf(mKm.getText().toString()) < movementOperation.getVehicle().getKms() ||
                        Float.valueOf(mKm.getText().toString()) > (movementOperation.getVehicle().getKms() + Constant.NRM_KMS_LIMIT))) {
            AppUtils.showMessage("KM must be greater than " + movementOperation.getVehicle().getKms() + " and less than " + (movementOperation.getVehicle().getKms() + Constant.NRM_KMS_LIMIT), mNext, Toast.LENGTH_SHORT);
            return false;
        }

        if (mFuel.getText().toString().length() < 1) {
            AppUtils.showMessage("Please select Fuel Level", mNext, Snackbar.LENGTH_SHORT);
            return false;
        }
        if (!isValidLocationSelected()) {
            AppUtils.showMessage("Location is not selected Or invalid", mNext, Snackbar.LENGTH_SHORT);
            return false;
        }

        if (!isValidDesLocationSelected() && currentOperation == Constant.NRM_CHECKOUT) {
            AppUtils.showMessage("Destination Location is not selected Or invalid", mNext, Snackbar.LENGTH_SHORT);
            return false;
        }

        // The status text is checked from its container, which resetFields fills with "AGM" when
        // the status is hidden.
        if (vehiclestatusContainer.getEditText().getText().toString().length() < 1 && currentOperation == Constant.NRM_CHECKIN) {
            AppUtils.showMessage("Please select Vehicle Status", mNext, Snackbar.LENGTH_SHORT);
            return false;
        }

        // The fault field is required only while shown, and its hint names the missing field in
        // the message.
        if (mFaultTypeContainer.getVisibility() == View.VISIBLE && mFaulttype.getText().toString().length() < 1 && currentOperation == Constant.NRM_CHECKIN) {
            AppUtils.showMessage("Please select " + mFaultTypeContainer.getHint(), mNext, Snackbar.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Handles a pick from either vehicle dropdown. A null vehicle at that position is ignored;
     * otherwise both dropdowns, make and model are filled from it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VehicleSearchAdapter adapter = (VehicleSearchAdapter) parent.getAdapter();
        mSelectedVehicle = adapter.getVehicleAt(position);
        if (mSelectedVehicle == null)
            return;
        mVehiclenumber.setText("" + mSelectedVehicle.getRegistrationNo());
        mVehicleFleet.setText("" + mSelectedVehicle.getFleetCode());
        mMake.setText("" + mSelectedVehicle.getMake());
        mModel.setText("" + mSelectedVehicle.getModel());
        if (mVehicleFleet.hasFocus()) {
            AppUtils.hideKeyboardFrom(getActivity(), mVehicleFleet);
        }

        if (mVehiclenumber.hasFocus()) {
            AppUtils.hideKeyboardFrom(getActivity(), mVehiclenumber);
        }

        // The request sends only the fleet code and category 2, with -1 for movement type,
        // operation type and check type. validateResponse then reads the permitted check type from
        // the reply it receives.
        ValidateOperationRequest request = new ValidateOperationRequest();
        request.setFleetCode(mSelectedVehicle.getFleetCode());
        request.setMovementTypeId(-1);
        request.setOperationType(-1);
        request.setMovementCategory(2);
        request.setCheckType(-1);
        validateOperation(request, currentOperation);
    }
}
