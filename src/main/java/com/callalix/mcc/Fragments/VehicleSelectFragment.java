/*
 * Runs the vehicle selection screen that starts a movement: the user picks a vehicle from search
 * suggestions or a QR scan, the server says which operation is permitted for it, and the form is
 * then filled and locked before control passes to VehicleAccessoriesFragment. The mode given to
 * newInstance decides which form rows show and which validation request a picked vehicle sends.
 * validateOperation stores the server's answer in movementOperation, and validateResponse turns it
 * into currentOperation, isOperationPermitted and operationTitle, which the Next button,
 * lockFields and the vehicle text watcher all read. Apart from that flow, each resume asks the
 * device for one location fix and shows its reverse-looked-up place name in the read-only
 * geolocation field.
 */
package com.callalix.mcc.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.callalix.mcc.Activities.DocumentGridActivity;
import com.callalix.mcc.Adapters.DriverSearchAdapter;
import com.callalix.mcc.Adapters.LocationSearchAdapter;
import com.callalix.mcc.Adapters.VehicleSearchAdapter;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.Models.Contact;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.OperationInfo;
import com.callalix.mcc.Models.Task;
import com.callalix.mcc.Models.Vehicle;
import com.callalix.mcc.Models.VehicleLocation;
import com.callalix.mcc.Models.VehicleStatus;
import com.callalix.mcc.Network.Entities.Request.ValidateOperationRequest;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Enums.TaskTypes;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every tappable field, dispatching on view id in onClick, and as
 * the item listener for both vehicle suggestion fields.
 */
public class VehicleSelectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    ImageView qrCodeReader;
    Button mNext;
    AutoCompleteTextView mVehiclenumber, mVehicleFleet, mLocation, mCustomerId, mCustomerName, mCustomerRefNum,mDriverName;
    EditText mMake, mModel, mYear, mFuel, mKm, mVehicleStatus,nrm_type;
    LinearLayout mItemsContainer;
    TextInputLayout mCustomeridInput, mCustomerNameInput, mCustomerRefNumInput,mGeoLocationInput;
    TextInputLayout mLocationInput;
    Vehicle mSelectedVehicle;
    ImageView personalInfo;
    /**
     * Zero until validation permits an operation, then the permitted operation code; lockFields
     * switches on it, and it drops back to zero when validation is refused or the vehicle text is
     * edited away from the validated vehicle.
     */
    int currentOperation;
    /**
     * Result of the last successful validation; updateTitlesAndFields, updateVehicleInfo,
     * showOutKMsAndFuel, updateCustomerInf and updateReferenceNo dereference it without a null
     * check, so a validation must have succeeded before any of them runs.
     */
    ValidateOperationResponse movementOperation;
    boolean isOperationPermitted;
    Handler mHandler;
    public final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Stays empty until validation permits an operation; onViewCreated applies it only when
     * non-empty, so a fresh screen keeps the default title.
     */
    String operationTitle = "";
    LocationManager locationManager ;
    int saving_mode;
    /**
     * Handed unchanged to VehicleAccessoriesFragment on Next; within this class only its saving
     * mode is set.
     */
    MovementInfo movementInfo = new MovementInfo();
    OperationInfo operationInfo = new OperationInfo();
    VehicleStatus vehicleStatus;
    /**
     * Set only by picking a suggestion (or, for selectedLocation, by updateVehicleInfo); typing a
     * name alone leaves them null, which the isValid...Selected checks rely on.
     */
    VehicleLocation selectedLocation, selectedDesLocation;
    EditText mFaulttype, mSecondaryEmail, task_type;
    TextInputLayout mFaultTypeContainer, mExtraDriverNameContainer;
    AutoCompleteTextView mExtraDriverName, mDesLocation;
    TextView mOutKm, mOutFuel;
    Task mTask;
    boolean isShouldCalculateEta;
    String externalLocationId;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meters
    private static final long MIN_TIME_BW_UPDATES = 0; // 0 minute
    /**
     * Only current_mode goes into the arguments, so onCreateView always falls back to
     * Constant.SAVING_MODE_ONLINE for fragments built here.
     */
    public static VehicleSelectFragment newInstance(int vehicle_select_mode) {
        VehicleSelectFragment frag = new VehicleSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("current_mode", vehicle_select_mode);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vehicle_select, container, false);
        // The layout's own app bar is hidden; titles go to the host's action bar through
        // getActionBar instead.
        view.findViewById(R.id.appbar).setVisibility(View.GONE);
        // getArguments() must be non-null, which newInstance ensures; RA_CHECKOUT is the mode used
        // when the key is absent.
        current_mode = getArguments().getInt("current_mode", Constant.RA_CHECKOUT);
        saving_mode = getArguments().getInt("saving_mode", Constant.SAVING_MODE_ONLINE);
        movementInfo.setSavingMode(saving_mode);
        externalLocationId = AppUtils.getSettings(getActivity()).getExternalLocationId();
        mItemsContainer = (LinearLayout) view.findViewById(R.id.itemsContainer);

        mVehiclenumber = (AutoCompleteTextView) view.findViewById(R.id.vehiclenumber);
        mVehicleFleet = (AutoCompleteTextView) view.findViewById(R.id.vehicle_fleet_number);
        mCustomerId = (AutoCompleteTextView) view.findViewById(R.id.customerid);
        mCustomerName = (AutoCompleteTextView) view.findViewById(R.id.customername);
        mCustomerRefNum = (AutoCompleteTextView) view.findViewById(R.id.customerreferencenumber);
        mLocation = (AutoCompleteTextView) view.findViewById(R.id.location);
        mDriverName = (AutoCompleteTextView) view.findViewById(R.id.driverrname);


        mLocationInput = (TextInputLayout) view.findViewById(R.id.locationContainer);
        mCustomeridInput = (TextInputLayout) view.findViewById(R.id.customeridContainer);
        mCustomerNameInput = (TextInputLayout) view.findViewById(R.id.customernameContainer);
        mCustomerRefNumInput = (TextInputLayout) view.findViewById(R.id.customerreferencenumberContainer);

        mMake = (EditText) view.findViewById(R.id.make);
        mModel = (EditText) view.findViewById(R.id.model);
        mYear = (EditText) view.findViewById(R.id.year);

        mNext = (Button) view.findViewById(R.id.vs_action_next);

        qrCodeReader = (ImageView) view.findViewById(R.id.qrcode);
        personalInfo = (ImageView) view.findViewById(R.id.personal_info);
        mFuel = view.findViewById(R.id.fuel);
        mKm = view.findViewById(R.id.kilometer);
        nrm_type = view.findViewById(R.id.nrm_type);
        mVehicleStatus = view.findViewById(R.id.vehiclestatus);
        mGeoLocationInput = view.findViewById(R.id.geolocationContainer);
        mFaulttype = view.findViewById(R.id.fault_type);
        mFaultTypeContainer = view.findViewById(R.id.fault_typeContainer);
        mSecondaryEmail = view.findViewById(R.id.secondary_email);
        task_type = view.findViewById(R.id.task_type);
        mExtraDriverName = view.findViewById(R.id.extra_driver);
        mExtraDriverNameContainer = view.findViewById(R.id.extra_driverContainer);
        mDesLocation = view.findViewById(R.id.desLocation);
        mOutKm = view.findViewById(R.id.out_km);
        mOutFuel = view.findViewById(R.id.out_fuel);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Per-mode row visibility is applied first, before hints and listeners are set up on the
        // rows.
        loadViews(current_mode);
        setTitle();

        // In NRM modes the customer fields are reused for staff, so only their hints change, not
        // the views.
        if (current_mode == Constant.NRM_CHECKOUT || current_mode == Constant.NRM_CHECKIN) {
            mCustomeridInput.setHint("Staff ID");
            mCustomerNameInput.setHint("Staff Name");
            mLocationInput.setHint("Destination Location");
        }
        if (current_mode == Constant.NRM_CHECKOUT) {
            mCustomerRefNumInput.setHint("Reference Number(RA)");
        } else {
            mCustomerRefNumInput.setHint("Agreement Number(RA)");
        }
        // These are fields, so a view rebuilt for the same fragment instance gets back the last
        // validated title and button state.
        if (operationTitle.length() > 0) {
            getActionBar().setTitle(operationTitle);
            mNext.setText(operationTitle);
        }
        mNext.setEnabled(isOperationPermitted);

        mVehicleFleet.setOnClickListener(this);
        mVehiclenumber.setOnClickListener(this);
        mFuel.setOnClickListener(this);
        nrm_type.setOnClickListener(this);
        qrCodeReader.setOnClickListener(this);
        personalInfo.setOnClickListener(this);
        mVehicleStatus.setOnClickListener(this);
        mFaulttype.setOnClickListener(this);
        task_type.setOnClickListener(this);
        view.findViewById(R.id.document).setOnClickListener(this);
        // Only a picked suggestion sets selectedLocation; plain typing does not.
        mLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedLocation = ((LocationSearchAdapter) parent.getAdapter()).getLocationAt(position);
            }
        });
        mDesLocation.setAdapter(new LocationSearchAdapter(getActivity()));
        mDesLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDesLocation = ((LocationSearchAdapter) parent.getAdapter()).getLocationAt(position);
            }
        });

        mNext.setOnClickListener(this);

        mVehicleFleet.setOnItemClickListener(this);
        mVehiclenumber.setOnItemClickListener(this);

        // Both vehicle fields share this fragment as item listener, so a pick in either one runs
        // the same validation in onItemClick.
        mVehiclenumber.setAdapter(new VehicleSearchAdapter(getActivity(), true));
        mVehicleFleet.setAdapter(new VehicleSearchAdapter(getActivity(), false));
        mLocation.setAdapter(new LocationSearchAdapter(getActivity()));
        mDriverName.setAdapter(new DriverSearchAdapter(getActivity()));

        // The geolocation field is output only, filled by getPlaceId.
        mGeoLocationInput.getEditText().setEnabled(false);



        // On a fresh fragment currentOperation is 0, so this returns at once and locks nothing.
        lockFields(currentOperation);

        // Placeholder shown until the reverse lookup replaces it; it stays if the lookup fails.
        if (mGeoLocationInput.getEditText().getText().toString().length() == 0) {
            mGeoLocationInput.getEditText().setText("loading...");
        }
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The location network check runs now only if permission is already held; otherwise
        // onRequestPermissionsResult runs it after a grant.
        if (RequestPermission()) {
            AppUtils.checkLocationNetwork(getActivity());
        }

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage("Can't connect to network!", mNext, Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so updates are only requested while the screen is visible.
        requestLocationUpdate();
    }
    @Override
    public void onPause() {
        super.onPause();
        locationManager.removeUpdates(locationListener);
    }
    /**
     * Sends the request asynchronously and passes a successful result with OperationType to
     * validateResponse; with no network it only shows a message and sends nothing.
     */
    protected void validateOperation( final ValidateOperationRequest req, final int OperationType) {
        if (false == AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage("Can't connect to network!", mNext, Snackbar.LENGTH_SHORT);

            return;
        }

        // The progress indicator is hidden again on every outcome, in both onResponse and
        // onFailure.
        showProgress();
        WebService myService = WebServiceFactory.createService(WebService.class);
        retrofit2.Call<WebResponse<ValidateOperationResponse>> call = myService.validateOperation(req, AppUtils.getAuthToken(getActivity()));

        call.enqueue(new Callback<WebResponse<ValidateOperationResponse>>() {
            @Override
            public void onResponse(Call<WebResponse<ValidateOperationResponse>> call, Response<WebResponse<ValidateOperationResponse>> response) {
                hideProgress();

                //   handle response
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isSuccess()) {
                        // Stored before validateResponse because updateTitlesAndFields reads the
                        // field, not the argument.
                        movementOperation = response.body().getResult();
                        validateResponse(movementOperation, OperationType);
                    } else {
                        // If the error carries no message, the snackbar shows the text "null".
                        AppUtils.showMessage("" + response.body().getError().getMessage(), mNext, Snackbar.LENGTH_SHORT);
                    }
                } else {
                    // Covers both non-2xx responses and a 2xx response with an empty body.
                    AppUtils.showMessage("Internal server error!", mNext, Snackbar.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<WebResponse<ValidateOperationResponse>> call, Throwable t) {
                hideProgress();

                AppUtils.showMessage("Connection time out!", mNext, Snackbar.LENGTH_SHORT);
            }
        });

    }

    /**
     * Refreshes the button and action bar from the validation state, then writes the contact,
     * reference, km, fuel and location fields from movementOperation; a value that does not apply
     * stays an empty string and clears its field.
     */
    protected void updateTitlesAndFields() {
        mNext.setText(operationTitle);
        mNext.setEnabled(isOperationPermitted);
        getActionBar().setTitle(operationTitle);

        String location = "", staffid = "", staffname = "", agreement = "", fuel = "", kms = "";

        // This local movementInfo shadows the field of the same name, which is left unchanged.
        MovementInfo movementInfo = movementOperation.getLastMovement();
        if (movementInfo != null && movementInfo.getInDetail() != null) {
            OperationInfo op = movementInfo.getInDetail();
            VehicleLocation loc = DatabaseManager.getInstance(getActivity().getApplicationContext()).getLocationByID("" + op.getLocationId());
            // The location comes from the last movement's in-detail looked up in the local
            // database, and is only used for RA_CHECKOUT.
            if (((loc != null) && (currentOperation == Constant.RA_CHECKOUT))) {
                location += loc.getName();
            }
        }

        Vehicle vehicle = movementOperation.getVehicle();
        if (vehicle != null) {
            if (currentOperation == Constant.RA_CHECKOUT)
                kms += "" + vehicle.getKms();
            // Maps a 0..1 fraction to an index into fuel_levels: 0.5 gives 4 and 0.25 gives 2; the
            // cast truncates, so 0.6 gives 4 (from 4.8). Indexes outside the array are skipped by
            // the range check below.
            int fuelPercents = (int) (vehicle.getFuelPercentage() * 8.0F);
            String fuelsArr[] = getResources().getStringArray(R.array.fuel_levels);
            if ((fuelPercents > -1) && (fuelPercents < fuelsArr.length) && (currentOperation == Constant.RA_CHECKOUT))
                fuel += fuelsArr[fuelPercents];
        }

        if (movementOperation.getContact() != null) {
            Contact contact = movementOperation.getContact();
            staffid += contact.getCode();
            staffname += contact.getName();
        }
        if (movementOperation.getRefNo() != null) {
            agreement += movementOperation.getRefNo();
        }
        // Fields are overwritten even with empty strings, so values from a previous vehicle are
        // cleared.
        mCustomerId.setText(staffid);
        mCustomerName.setText(staffname);
        mCustomerRefNum.setText(agreement);
        mKm.setText(kms);
        mFuel.setText(fuel);
        mLocationInput.getEditText().setText(location);

    }

    /**
     * Maps the validation answer to screen state by the operation type passed to
     * validateOperation: types 1 and 2 share one branch that picks Check Out or Check In from the
     * permitted check type, type 3 is its own branch, and any other type changes nothing but
     * mSelectedVehicle.
     */
    protected void validateResponse(ValidateOperationResponse resp, int operationType) {
        // A vehicle validated without being picked (a pending delivery's) is the one selected.
        if (mSelectedVehicle == null)
            mSelectedVehicle = resp.getVehicle();
        switch (operationType) {
            case 1:
            case 2:
                if (resp.isPermitted()) // Check In or Check Out is permitted
                {

                    isOperationPermitted = true;
                    if (resp.getPermittedCheckType() == Constant.CHECKOUT) { // Check Out is permitted
                        operationTitle = "Check Out";
                        currentOperation = Constant.RA_CHECKOUT;
                    } else                     //	Check In is Permitted
                    {
                        operationTitle = "Check In";
                        currentOperation = Constant.RA_CHECKIN;
                    }

                    // Titles and fields are refreshed before locking, so lockFields acts on the
                    // values just written.
                    updateTitlesAndFields();
                    lockFields(currentOperation);

                } else {

                    // A refusal resets to the unvalidated state, so the Next button stays disabled
                    // until another vehicle validates.
                    currentOperation = 0;
                    isOperationPermitted = false;
                    setTitle();
                    mNext.setText("Next");
                    mNext.setEnabled(isOperationPermitted);
                    // mSelectedVehicle is non-null here because of the fallback at the top of this
                    // method.
                    AlertDialogFragment alert = AlertDialogFragment.newInstance("" + getTitle(current_mode), "This Operation is not permitted on vehicle " + mSelectedVehicle.getRegistrationNo(), "Ok", false);
                    alert.show(getFragmentManager(), "detailAlert");
                }

                break;
            case 3:
                if (resp.isPermitted()) // Check In is permitted
                {

                    isOperationPermitted = true;
                    // Operation 3 takes its title from getTitle(Constant.REPLACEMENT_CHECKIN) and has no Check In / Check Out
                    // split.
                    operationTitle = getTitle(Constant.REPLACEMENT_CHECKIN);
                    currentOperation = Constant.REPLACEMENT_CHECKIN;
                    updateTitlesAndFields();
                    lockFields(currentOperation);
                } else {
                    currentOperation = 0;
                    isOperationPermitted = false;
                    setTitle();
                    mNext.setText("Next");
                    mNext.setEnabled(isOperationPermitted);
                    AlertDialogFragment alert = AlertDialogFragment.newInstance("" + getTitle(current_mode), "This Operation is not permitted on vehicle " + mSelectedVehicle.getRegistrationNo(), "Ok", false);
                    alert.show(getFragmentManager(), "detailAlert");
                }

                break;
        }

    }

    /**
     * Looks up an integer array resource named "vehicle_select_" plus the mode and applies entry i
     * as the visibility of child i of mItemsContainer, so the entries must be View visibility
     * constants in child order.
     */
    private void loadViews(int currentMode) {
        try {
            // getIdentifier returns 0 when no array exists for this mode; getIntArray then throws,
            // and the catch leaves every row as inflated.
            int resourceID = getResources().getIdentifier("vehicle_select_" + currentMode, "array", getActivity().getApplicationContext().getPackageName());
            int[] visibilities = getResources().getIntArray(resourceID);
            // A length mismatch skips the whole update instead of applying part of it.
            if (mItemsContainer.getChildCount() == visibilities.length)
                for (int i = 0; i < mItemsContainer.getChildCount(); i++) {
                    mItemsContainer.getChildAt(i).setVisibility(visibilities[i]);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values below 1 mean no permitted operation and lock nothing; otherwise customer, reference,
     * fuel and km are made non-editable and the staff picker is disabled.
     */
    protected void lockFields(int currentOperation) {
        if (currentOperation < 1) return;
        setEditable(mCustomeridInput.getEditText(), false);
        setEditable(mCustomerNameInput.getEditText(), false);
        setEditable(mCustomerRefNumInput.getEditText(), false);
        setEditable(mFuel, false);
        setEditable(mKm, false);
        personalInfo.setClickable(false);

        switch (currentOperation) {

            case 1:

                break;
            case 2:
            case 3:
                // Operations 2 and 3 re-enable km entry after the blanket lock above; operation 1
                // keeps it locked.
                setEditable(mKm, true);

                break;
        }
    }

    /**
     * Only focusability changes, so setText still works and onClick listeners still fire on a
     * locked field.
     */
    protected void setEditable(EditText editText, boolean b) {
        editText.setFocusableInTouchMode(b);
        editText.setFocusable(b);
    }

    /**
     * Builds a popup with one item per string and writes the chosen title into the field; nothing
     * else is updated.
     */
    private void showOptionsList(final EditText view, String[] levels) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        for (int i = 0; i < levels.length; i++) {
            popupMenu.getMenu().add(levels[i]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                view.setText("" + item.getTitle());
                return true;
            }
        });
        popupMenu.show();

    }

    /**
     * An empty status list shows no popup; a pick stores the matching VehicleStatus and refreshes
     * the fault type field to fit it.
     */
    private void showVehicleStatusList(final EditText view, final ArrayList<VehicleStatus> statuses) {
        if (statuses.size() < 1) return;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        for (int i = 0; i < statuses.size(); i++) {
            popupMenu.getMenu().add(statuses.get(i).getName());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                view.setText("" + item.getTitle());
                vehicleStatus = AppUtils.searchStatus(statuses, "" + item.getTitle());
                showFaultTypeField();
                return true;
            }
        });
        popupMenu.show();

    }

    /**
     * Launches a QR-only scan through ZXing; the result returns through onActivityResult.
     */
    public void scanQrCOdeNow() {
        FragmentIntentIntegrator intentIntegrator = new FragmentIntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE); // "PRODUCT_CODE_TYPES" for "1D product barcodes" or "QR_CODE_TYPES" for "QR code"

        intentIntegrator.setPrompt("");
        intentIntegrator.setBeepEnabled(true);

        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setCameraId(0);  // Use  a specific camera of the device

// and that's how you initiate the scan process
        intentIntegrator.initiateScan();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.document:
                startActivity(new Intent(getActivity(), DocumentGridActivity.class));
                break;
            case R.id.qrcode:
                scanQrCOdeNow();
                break;
            case R.id.fuel:
                // The fuel list is offered only while km is editable, that is before any lock or
                // for operations that re-enable km.
                if (!mKm.isFocusable()) return;
                showOptionsList(mFuel, getResources().getStringArray(R.array.fuel_levels));

                break;
            case R.id.nrm_type:
                showOptionsList(nrm_type, getResources().getStringArray(R.array.nrm_type));
                break;
            case R.id.vehiclestatus:
                // Statuses are read from the local database with no filters.
                ArrayList<VehicleStatus> status = DatabaseManager.getInstance(getActivity().getApplicationContext()).getVehiclStatuses(null, null, null);
                showVehicleStatusList(mVehicleStatus, status);
                break;

            case R.id.fault_type:
                if (vehicleStatus == null) break;
                // The list follows the same status ids as showFaultTypeField: QSR and SER give
                // work types, ACC gives fault types, and any other status gives NRM types.
                if (vehicleStatus.getId().equals("QSR") || vehicleStatus.getId().equals("SER")) {
                    AppUtils.showWorkTypeList(mFaulttype, DatabaseManager.getInstance(getActivity().getApplicationContext()).getWorkTypes(), getActivity());
                } else if (vehicleStatus.getId().equals("ACC")) {
                    AppUtils.showFaultTypeList(mFaulttype, DatabaseManager.getInstance(getActivity().getApplicationContext()).getFaultTypes(), getActivity());
                } else {
                    AppUtils.showNRMTypeList(mFaulttype, DatabaseManager.getInstance(getActivity().getApplicationContext()).getNRMTypes(), getActivity());
                }
                break;
            case R.id.task_type:
                // Besides writing the name, a pick resolves it back to a Task by name and keeps it
                // in mTask.
                AppUtils.showNrmTaskList(task_type, DatabaseManager.getInstance(getActivity().getApplicationContext()).getTasks("" + TaskTypes.NRM.getValue()), getActivity(), new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        task_type.setText("" + item.getTitle());
                        mTask = DatabaseManager.getInstance(getActivity().getApplicationContext()).getTaskByName("" + item.getTitle());
                        return true;
                    }
                });
                break;

            case R.id.vs_action_next:

                    // currentOperation is 0 unless validation permitted an operation, and in that
                    // case the button is disabled. The movement is the one the subclass filled.
                    VehicleAccessoriesFragment frag = VehicleAccessoriesFragment.newInstance(currentOperation, movementOperation, movementInfo);
                    addFragment(frag, frag.getClass().getName());


                break;
        }

    }


    /**
     * Request code 111 returns staff details in the "Number" and "Name" extras; any other code is
     * offered to the ZXing parser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Runs before the request code check, so any pending progress indicator is cleared
        // whatever result comes back.
        hideProgress();
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle staff = result.getExtras();
                mCustomerId.setText(staff.getString("Number"));
                mCustomerName.setText(staff.getString("Name"));
            }
        } else

            try {
                // parseActivityResult returns null for request codes that are not ZXing's, so
                // unrelated results fall through without action.
                IntentResult scan_result = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);

                if (scan_result != null && scan_result.getContents() != null && scan_result.getFormatName() != null) {
                    // Scanned vehicle details fill the text fields only; mSelectedVehicle is not
                    // set and no validation request is sent from here.
                    Vehicle vehicle = AppUtils.parseQRCode(scan_result.getContents());
                    if (vehicle != null) {
                        mVehiclenumber.setText("" + vehicle.getRegistrationNo());
                        mMake.setText("" + vehicle.getMake());
                        mModel.setText("" + vehicle.getModel());
                        mYear.setText("" + vehicle.getModelYear());
                        mVehicleFleet.setText("" + vehicle.getFleetCode());
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


    }


    /**
     * Shared by both vehicle suggestion fields: the pick fills the vehicle fields, hides the
     * keyboard on whichever field has focus, and sends a validation request keyed on the fleet
     * code.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mSelectedVehicle = ((VehicleSearchAdapter) adapterView.getAdapter()).getVehicleAt(position);
        // A null suggestion leaves the form and the earlier selection untouched.
        if (mSelectedVehicle == null) return;
        mVehiclenumber.setText("" + mSelectedVehicle.getRegistrationNo());
        mVehicleFleet.setText("" + mSelectedVehicle.getFleetCode());
        mMake.setText("" + mSelectedVehicle.getMake());
        mModel.setText("" + mSelectedVehicle.getModel());

        if (mVehicleFleet.hasFocus())
            AppUtils.hideKeyboardFrom(getActivity(), mVehicleFleet);
        if (mVehiclenumber.hasFocus())
            AppUtils.hideKeyboardFrom(getActivity(), mVehiclenumber);

        ValidateOperationRequest req = new ValidateOperationRequest();
        req.setFleetCode(mSelectedVehicle.getFleetCode());

        // Only RA_CHECKOUT and REPLACEMENT_CHECKIN send a request; in any other mode a pick just
        // fills the fields.
        if (current_mode == Constant.RA_CHECKOUT) {
            req.setMovementTypeId(1);
            req.setOperationType(-1);
            req.setCheckType(-1);
            req.setMovementCategory(-1);
            // The mode constant is passed as the operation type, so validateResponse branches on
            // it.
            validateOperation(req, Constant.RA_CHECKOUT);
        } else if (current_mode == Constant.REPLACEMENT_CHECKIN) {
            req.setMovementTypeId(1);
            req.setOperationType(2);
            req.setCheckType(2);
            req.setMovementCategory(-1);
            validateOperation(req, Constant.REPLACEMENT_CHECKIN);
        }
    }

    /**
     * Uses the current field for callers that have no operation code at hand.
     */
    protected void lockFields() {
        lockFields(currentOperation);
    }

    /**
     * The fault, work type or sub-status field is shown for the statuses that need one.
     */
    private void showFaultTypeField() {
        // The old value is cleared first because each status offers a different list of choices.
        mFaulttype.setText("");
        if (vehicleStatus != null && (vehicleStatus.getId().equals("QSR") || vehicleStatus.getId().equals("SER"))) {
            mFaultTypeContainer.setHint("Work Type");
            mFaultTypeContainer.setVisibility(View.VISIBLE);
        } else if (vehicleStatus != null && vehicleStatus.getId().equals("ACC")) {
            mFaultTypeContainer.setHint("Fault Type");
            mFaultTypeContainer.setVisibility(View.VISIBLE);
        } else if (vehicleStatus != null && vehicleStatus.getId().equals("IDL")) {
            mFaultTypeContainer.setHint("Sub Status");
            mFaultTypeContainer.setVisibility(View.VISIBLE);
        } else {
            mFaultTypeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the details the vehicle goes out with from the validated vehicle: make, model, year,
     * km, fuel and, where it has one, its location.
     */
    protected void updateVehicleInfo() {
        Vehicle vehicle = movementOperation.getVehicle();
        if (vehicle == null) return;
        mMake.setText("" + vehicle.getMake());
        mModel.setText("" + vehicle.getModel());
        mYear.setText("" + vehicle.getModelYear());
        mKm.setText("" + vehicle.getKms());
        String fuelsArr[] = getResources().getStringArray(R.array.fuel_levels);
        // Same mapping as in updateTitlesAndFields: a fraction of 0.75 gives index 6 of
        // fuel_levels.
        int fuelIndex = (int) (vehicle.getFuelPercentage() * 8.0F);
        if (fuelIndex > -1 && fuelIndex < fuelsArr.length)
            mFuel.setText(fuelsArr[fuelIndex]);
        VehicleLocation location = DatabaseManager.getInstance(getActivity().getApplicationContext()).getLocationByID("" + vehicle.getLocationId());
        if (location != null) {
            selectedLocation = location;
            // Shown as the name followed by the id in parentheses, and selectedLocation is set so
            // isValidLocationSelected passes.
            mLocation.setText(location.getName() + "-(" + location.getId() + ")");
        }
    }

    /**
     * Shows the KMs and fuel the vehicle went out with, for a check in.
     */
    protected void showOutKMsAndFuel() {
        // Nothing is shown if there is no last movement or it has no out-detail.
        MovementInfo last = movementOperation.getLastMovement();
        if (last == null || last.getOutDetail() == null) return;
        String fuelsArr[] = getResources().getStringArray(R.array.fuel_levels);
        int fuelIndex = (int) (last.getOutDetail().getFuelPercentage() * 8.0F);
        mOutKm.setText("" + last.getOutDetail().getKm());
        if (fuelIndex > -1 && fuelIndex < fuelsArr.length)
            mOutFuel.setText(fuelsArr[fuelIndex]);
    }

    /**
     * With no contact the customer fields keep whatever they held before.
     */
    protected void updateCustomerInf() {
        Contact contact = movementOperation.getContact();
        if (contact == null) return;
        mCustomerId.setText("" + contact.getCode());
        mCustomerName.setText("" + contact.getName());
    }

    protected void updateReferenceNo() {
        if (movementOperation.getRefNo() != null)
            mCustomerRefNum.setText(movementOperation.getRefNo());
    }

    /**
     * Needs both a picked location and non-empty text; text typed without picking a suggestion
     * fails.
     */
    protected boolean isValidLocationSelected() {
        return selectedLocation != null && mLocation.getText().toString().length() > 0;
    }

    protected boolean isValidDesLocationSelected() {
        return selectedDesLocation != null && mDesLocation.getText().toString().length() > 0;
    }

    /**
     * Typing over a validated vehicle's fleet code or registration voids the validation.
     */
    TextWatcher textChangesListener = new VehicleTextWatcher(false);
    TextWatcher textChangesListenerReg = new VehicleTextWatcher(true);

    /**
     * Compares the edited text with the selected vehicle's registration or fleet code and, on any
     * difference, drops the validation and disables Next.
     */
    private class VehicleTextWatcher implements TextWatcher {
        private final boolean isRegistration;

        VehicleTextWatcher(boolean isRegistration) {
            this.isRegistration = isRegistration;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing to void if no vehicle has been picked or no operation is permitted.
            if (mSelectedVehicle == null || currentOperation == 0) return;
            String selected = isRegistration ? mSelectedVehicle.getRegistrationNo() : mSelectedVehicle.getFleetCode();
            // Prefixing "" makes a null code compare as the text "null" instead of throwing.
            if (!s.toString().equals("" + selected)) {
                currentOperation = 0;
                isOperationPermitted = false;
                setTitle();
                mNext.setText("Next");
                mNext.setEnabled(false);
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned; otherwise it asks for
     * fine location when missing and returns false, leaving the outcome to
     * onRequestPermissionsResult.
     */
    private boolean RequestPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        int result = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            this.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);

            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Only the first result is checked, since a single permission is requested.
            case PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.checkLocationNetwork(getActivity());
                }
            }
        }
    }
    /**
     * Takes one fix: it sends the coordinates to getPlaceId and then unregisters itself, so later
     * updates are ignored until requestLocationUpdate registers it again.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            String lat = Double.toString(location.getLatitude()),lng = Double.toString(location.getLongitude());
            getPlaceId(lat,lng);
            Log.e("Location", lat + " "+ lng);
            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * Registers for updates from the network provider when enabled, else from GPS, and also uses
     * that provider's last known location at once if it has one; with neither provider enabled
     * nothing is requested.
     */
    private void requestLocationUpdate() {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        // Each provider check is caught on its own so a failing check only leaves that provider
        // treated as disabled.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            Location location = null;
            if (networkEnabled) {
                // Zero minimum time and distance ask for updates as often as the provider gives
                // them; the listener stops after the first anyway.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } else if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

            }
            // The cached fix gives a place name right away, and the live fix may replace it when
            // it arrives.
            if (location != null) {
                String lat = Double.toString(location.getLatitude()), lng = Double.toString(location.getLongitude());
                getPlaceId(lat,lng);
                Log.e("Last Location", lat + " "+ lng);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sends the coordinates as one "lat,lng" string to the place lookup and shows the first
     * result's name and vicinity in the geolocation field; with no network it only shows a
     * message.
     */
    public void getPlaceId(String latitude, String longitude) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage("Can't connect to network!", mNext, Snackbar.LENGTH_SHORT);
            return;
        }
        String latlng = latitude+","+longitude;
        WebService myService = WebServiceFactory.createService(WebService.class);
        retrofit2.Call<ResponseBody> call = myService.getPlaceId(latlng,"50","");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //   handle response
                if (response.isSuccessful()) {
                    try {
                        // An empty results array or a missing key throws inside this try and is
                        // ignored, so the field keeps its previous text.
                        String resContentStr = response.body().string();
                        JSONObject resObject = new JSONObject(resContentStr);
                        JSONArray array = resObject.getJSONArray("results");
                        JSONObject resultObj = array.getJSONObject(0);
                        mGeoLocationInput.getEditText().setText(resultObj.getString("name")+" "+resultObj.getString("vicinity"));
                    } catch (Exception ex) {

                    }
                }
            }

            // A failed call is ignored and the field keeps its previous text.
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }
        });

    }
}
