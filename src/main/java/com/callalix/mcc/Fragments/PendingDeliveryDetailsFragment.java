/*
 * Shows one pending delivery's details and lets the user assign it to a driver, pick it for
 * themselves, or go on to checkout. The delivery arrives either as Gson JSON in the arguments or
 * as a bare id; onCreateView decodes the JSON, and onViewCreated renders it and then, after 100
 * ms, reloads it through getPendingDeliveryById, whose success path replaces pendingDeliveryOutput
 * and calls loadPendingDeliveryOutputDetail again. That render step picks which actions are
 * visible from the sync permissions and logged-in user read in onCreate. Button taps pass a
 * one-second debounce and a confirmation dialog before assignDelivery or pickDelivery send a
 * request, and a matching CustomEvent received between onStart and onStop also triggers a reload.
 */
package com.callalix.mcc.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.callalix.mcc.Adapters.DriverOnCurrentLocationSearchAdapter;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.Events.CustomEvent;
import com.callalix.mcc.Models.SyncPermissions;
import com.callalix.mcc.Models.User;
import com.callalix.mcc.Network.APIError;
import com.callalix.mcc.Network.Entities.Request.AssignDeliveryToDriverInput;
import com.callalix.mcc.Network.Entities.Request.IdInput;
import com.callalix.mcc.Network.Entities.Response.LoginResponse;
import com.callalix.mcc.Network.Entities.Response.PendingDeliveryOutput;
import com.callalix.mcc.Network.ErrorUtils;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the three buttons and the driver field, and as the
 * pull-to-refresh listener.
 */
public class PendingDeliveryDetailsFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root of the inflated layout; also used as the anchor view for every snackbar shown here.
     */
    View parent;

    TextView agreementNo;
    TextView agreementNoHint;
    TextView customerName;
    TextView customerNameHint;
    TextView fleetCode;
    TextView fleetCodeHint;
    TextView plateNo;
    TextView plateNoHint;
    LinearLayout assignedByUserContainer;
    TextView assignedByUser;
    TextView assignedByUserhint;
    LinearLayout assignedAtDateTimeContainer;
    TextView assignedAtDateTime;
    TextView assignedAtDateTimehint;
    TextView startDateTime;
    TextView startDateTimehint;
    TextView endDateTime;
    TextView endDateTimehint;

    TextView generatedAt;
    TextView generatedAtHint;

    /**
     * Wraps the driver field; its hint text is set in updateLabels rather than in the layout.
     */
    TextInputLayout driverHint;
    /**
     * Driver search field. After a list choice it shows the driver's name, while the chosen User
     * itself is kept in selectedDriverForAgreement.
     */
    AutoCompleteTextView mAutoCompleteDriver;

    Toolbar toolbar;
    /**
     * Counter view in the host activity's toolbar, hidden while this screen is showing.
     */
    TextView mtaskCount;

    Button btnAssignDriver, btnCheckout, btnPickDelivery;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Delivery being shown. Null until the JSON argument is decoded or the first server reply
     * arrives, and replaced by every successful reload.
     */
    PendingDeliveryOutput pendingDeliveryOutput;
    /**
     * Id given through the int factory; 0 when the JSON factory was used, and a value of 0 or less
     * means no fetch is started from it.
     */
    int taskActivity_Id;

    Gson gson = new GsonBuilder().create();

    boolean isServiceCalling;
    /**
     * Driver sent with an assign or pick request: either the item chosen from the dropdown or a
     * User built from the logged-in user when picking.
     */
    User selectedDriverForAgreement;
    /**
     * Read once in onCreate; its user id decides whether the delivery counts as the current user's
     * own.
     */
    LoginResponse loginedUser;
    /**
     * Read once in onCreate; its assign flag takes precedence over every other case when choosing
     * visible buttons.
     */
    SyncPermissions permissions;

    /**
     * Serializes the whole delivery into the arguments under "pendingDeliveryJson", so it survives
     * fragment recreation and can be drawn at once before the server copy arrives.
     */
    public static PendingDeliveryDetailsFragment newInstance(PendingDeliveryOutput pendingDeliveryOutput) {

        PendingDeliveryDetailsFragment fragment = new PendingDeliveryDetailsFragment();
        Gson gson = new GsonBuilder().create();
        Bundle args = new Bundle();
        args.putString("pendingDeliveryJson", gson.toJson(pendingDeliveryOutput, PendingDeliveryOutput.class));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the id under "pendingDeliveryId"; the screen stays empty until the fetch started
     * in onViewCreated returns.
     */
    public static PendingDeliveryDetailsFragment newInstance(int pendingDeliveryIdi) {

        PendingDeliveryDetailsFragment fragment = new PendingDeliveryDetailsFragment();
        new GsonBuilder().create();
        Bundle args = new Bundle();
        args.putInt("pendingDeliveryId", pendingDeliveryIdi);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view exists so that loadPendingDeliveryOutputDetail can read them on
        // the first render.
        permissions = AppUtils.getSyncPermissions(getActivity());
        loginedUser = AppUtils.getLoginInfo(getActivity());
    }

    Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        parent = inflater.inflate(R.layout.layout_pending_delivery_detail, container, false);
        agreementNo = parent.findViewById(R.id.agreement_no);
        agreementNoHint = parent.findViewById(R.id.agreement_no_hint);
        customerName = parent.findViewById(R.id.customer_name);
        customerNameHint = parent.findViewById(R.id.customer_name_hint);
        plateNo = parent.findViewById(R.id.plate_no);
        plateNoHint = parent.findViewById(R.id.plate_no_hint);
        assignedByUser = parent.findViewById(R.id.assignedByUser);
        assignedByUserhint = parent.findViewById(R.id.assignedByUser_hint);
        assignedAtDateTime = parent.findViewById(R.id.assignedAtDateTime);
        assignedAtDateTimehint = parent.findViewById(R.id.assignedAtDateTime_hint);
        startDateTime = parent.findViewById(R.id.startDateTime);
        startDateTimehint = parent.findViewById(R.id.startDateTime_hint);
        endDateTimehint = parent.findViewById(R.id.endDateTime_hint);
        endDateTime = parent.findViewById(R.id.endDateTime);
        fleetCode = parent.findViewById(R.id.fleetCode);
        fleetCodeHint = parent.findViewById(R.id.fleetCode_hint);
        generatedAt = parent.findViewById(R.id.generated_at);
        generatedAtHint = parent.findViewById(R.id.generated_at_hint);
        driverHint = (TextInputLayout) parent.findViewById(R.id.driver_hint);
        mAutoCompleteDriver = (AutoCompleteTextView) parent.findViewById(R.id.driver);
        btnAssignDriver = parent.findViewById(R.id.btn_assign_driver);
        btnCheckout = parent.findViewById(R.id.btn_checkout);
        btnPickDelivery = parent.findViewById(R.id.btn_pick_delivery);
        swipeRefreshLayout = parent.findViewById(R.id.swipeRefreshLayout);
        assignedAtDateTimeContainer = parent.findViewById(R.id.assignedAtDateTime_Container);
        assignedByUserContainer = parent.findViewById(R.id.assignedByUser_Container);
        // The toolbar belongs to the host activity, not to this fragment's layout, so it is looked
        // up through getActivity().
        toolbar = getActivity().findViewById(R.id.toolbar);
        mtaskCount = toolbar.findViewById(R.id.taskcount);
        // Both keys are read; whichever factory was not used yields its default, "" or 0.
        String json = getArguments().getString("pendingDeliveryJson", "");
        taskActivity_Id = getArguments().getInt("pendingDeliveryId", 0);
        // An empty string means the id-only factory was used, so pendingDeliveryOutput stays null
        // and onViewCreated falls through to the taskActivity_Id branch.
        if (json.length() > 0) {
            pendingDeliveryOutput = gson.fromJson(json, PendingDeliveryOutput.class);
        }
        Util.LogD("PendingDeliveryOutput", json);
        mtaskCount.setVisibility(View.GONE);
        return parent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAutoCompleteDriver.setOnClickListener(this);
        setTitle(getLocalizeString("PendingDeliveryDetail", "Pending Delivery Detail"));
        btnAssignDriver.setOnClickListener(this);
        btnCheckout.setOnClickListener(this);
        btnPickDelivery.setOnClickListener(this);
        // Labels are set before any data so the hints show even while the fetch is still running.
        updateLabels();

        isServiceCalling = false;
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        mHandler = new Handler();

        // A delivery passed as JSON is drawn immediately from that copy and then refreshed from
        // the server; an id-only start waits for the fetch. With neither (empty JSON and id 0)
        // nothing is loaded.
        if (pendingDeliveryOutput != null) {
            loadPendingDeliveryOutputDetail();
            // Runs on the UI thread 100 ms later, showing the spinner before the fetch; the long
            // id is narrowed to int because getPendingDeliveryById takes an int.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    getPendingDeliveryById((int) pendingDeliveryOutput.getId());
                }
            }, 100);
        } else if (taskActivity_Id > 0) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    getPendingDeliveryById(taskActivity_Id);
                }
            }, 100);
        }

        // Only a warning: the fetch above is still attempted, and its failure shows its own
        // snackbar.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Util.showSnackbar(parent, getLocalizeString("ConnectToNetworkMsg", "Can't connect to network!"), "", null, -1);
        }
    }

    /**
     * Replaces the layout's label text with localized strings; each lookup passes a key plus
     * English text.
     */
    private void updateLabels() {

        agreementNoHint.setText(getLocalizeString("AgreementNo", "Agreement No"));
        customerNameHint.setText(getLocalizeString("CustomerName", "Customer Name"));
        assignedByUserhint.setText(getLocalizeString("CreaterStaffCode", "Creater Staff Code"));
        assignedAtDateTimehint.setText(getLocalizeString("AssignedDateTime", "Assigned Date Time"));
        startDateTimehint.setText(getLocalizeString("HireDateTime", "Hire Date Time"));
        endDateTimehint.setText(getLocalizeString("EndDateTime", "End Date Time"));
        fleetCodeHint.setText(getLocalizeString("FleetCode", "Fleet Code #"));
        plateNoHint.setText(getLocalizeString("PlateNo", "Plate No"));

        // TextInputLayout draws the floating hint itself, so its hint is set instead of text.
        driverHint.setHint(getLocalizeString("Driver", "Driver"));
        // On a plain TextView the hint shows only while the view has no text.
        generatedAtHint.setHint(getLocalizeString("generatedAt", "Generated At"));
        btnAssignDriver.setText(getLocalizeString("Assign", "Assign"));
        btnCheckout.setText(getLocalizeString("Checkout", "Checkout"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration covers only the started state, so events posted while this fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Reloads only when the event's task id equals the shown
     * delivery's id; events for other deliveries, or arriving before any delivery is loaded, are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final CustomEvent event) {
        try {
            if (pendingDeliveryOutput != null && event.getTaskActivityId() == pendingDeliveryOutput.getId()) {
                // Same deferred reload with a visible spinner as in onViewCreated.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            swipeRefreshLayout.setRefreshing(true);
                            getPendingDeliveryById(event.getTaskActivityId());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 100);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws pendingDeliveryOutput into the views and decides which actions appear. It runs for the
     * initial JSON copy and after every successful fetch, so each branch below sets all three
     * button visibilities and the adapter and item listener are rebuilt each time.
     */
    private void loadPendingDeliveryOutputDetail() {

        try {
            agreementNo.setText(pendingDeliveryOutput.getAgreementNo());
            customerName.setText(pendingDeliveryOutput.getCustomerName());
            // Appending an empty string turns a numeric value into text, so setText takes a
            // CharSequence instead of treating an int as a string resource id.
            fleetCode.setText(pendingDeliveryOutput.getFleetNo() + "");
            plateNo.setText(pendingDeliveryOutput.getPlateNo() + "");
            assignedByUser.setText(" " + pendingDeliveryOutput.getCreatorStaffCode());

            generatedAt.setText(pendingDeliveryOutput.getGeneratedAtLocation());
            // Dates are formatted as day, short month name, year and 24-hour time; an empty value
            // leaves whatever the view already shows.
            if (!TextUtils.isEmpty(pendingDeliveryOutput.getAssignedDateTime())) {
                assignedAtDateTime.setText(Util.getDatetime(pendingDeliveryOutput.getAssignedDateTime(),"dd MMM, yyyy HH:mm"));
            }
            if (!TextUtils.isEmpty(pendingDeliveryOutput.getEndDate())) {
                endDateTime.setText(Util.getDatetime(pendingDeliveryOutput.getEndDate(),"dd MMM, yyyy HH:mm"));
            }
            // The start date is checked only for null, unlike the two dates above, so an empty
            // string still reaches Util.getDatetime.
            if (pendingDeliveryOutput.getStartDate()!=null)
            {
                startDateTime.setText(Util.getDatetime(pendingDeliveryOutput.getStartDate(),"dd MMM, yyyy HH:mm"));
            }

            // Reset to visible first because the branches below may hide it and this method runs
            // again after each reload.
            mAutoCompleteDriver.setVisibility(View.VISIBLE);
            // Branch order matters: assign permission wins; otherwise an unassigned,
            // self-assignable delivery offers Pick; otherwise a delivery assigned to this user
            // offers Checkout; otherwise the screen is read-only. Example: no assign permission,
            // canSelfAssign true, assignedToUserId 0 gives only the Pick button; after a pick and
            // reload set assignedToUserId to this user's id, the third branch shows Checkout.
            if (permissions.isCanAssignDeliveryToDriver()){
                mAutoCompleteDriver.setFocusable(true);
                btnAssignDriver.setVisibility(View.VISIBLE);
                btnCheckout.setVisibility(View.GONE);
                btnPickDelivery.setVisibility(View.GONE);
            }else if (pendingDeliveryOutput.isCanSelfAssign() && pendingDeliveryOutput.getAssignedToUserId() < 1) {
                mAutoCompleteDriver.setVisibility(View.GONE);
                btnAssignDriver.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.GONE);
                btnPickDelivery.setVisibility(View.VISIBLE);
            } else if (pendingDeliveryOutput.getAssignedToUserId() == loginedUser.getUserId()) {
                mAutoCompleteDriver.setFocusable(false);
                btnAssignDriver.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.VISIBLE);
                btnPickDelivery.setVisibility(View.GONE);
            } else {
                // With no assigned driver there is no name to show, so the field is hidden in the
                // read-only case.
                if (pendingDeliveryOutput.getAssignedToUserId() < 1) {
                    mAutoCompleteDriver.setVisibility(View.GONE);
                }
                mAutoCompleteDriver.setFocusable(false);
                btnAssignDriver.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.GONE);
                btnPickDelivery.setVisibility(View.GONE);
            }

            // Suggestions come from an adapter scoped by the delivery's generated-at location,
            // remote flag and agreement category.
            mAutoCompleteDriver.setAdapter(new DriverOnCurrentLocationSearchAdapter(getActivity(), pendingDeliveryOutput.getGeneratedAtLocation(), pendingDeliveryOutput.isRemoteDelivery(), pendingDeliveryOutput.getAgreementCategory()));
            mAutoCompleteDriver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position will give us the index of which driver was selected in the list
                    selectedDriverForAgreement = ((DriverOnCurrentLocationSearchAdapter) parent.getAdapter()).getUserAt(position);
                    if (selectedDriverForAgreement == null) return;
                    // Writes just the driver's name into the field and hides the keyboard if the
                    // field still holds focus.
                    mAutoCompleteDriver.setText("" + selectedDriverForAgreement.getName());
                    if (mAutoCompleteDriver.hasFocus())
                        AppUtils.hideKeyboardFrom(getActivity(), mAutoCompleteDriver);
                }
            });
            // Prefills the current driver's name only; selectedDriverForAgreement is not set, so
            // Assign still needs an explicit choice from the list.
            if (pendingDeliveryOutput.getAssignedToUserId() > 0) {
                mAutoCompleteDriver.setText(pendingDeliveryOutput.getAssignedToUser());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Debounce: a tap within 1000 ms of the last accepted tap is dropped. Example: accepted at
        // 5000 ms, a tap at 5600 gives 600 and is ignored, one at 6100 gives 1100 and is handled.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // The driver field also sends clicks here but matches no case, so it only updates the
        // debounce time.
        switch (v.getId()) {
            case R.id.btn_assign_driver:
                if (pendingDeliveryOutput == null) return;
                // Without a selected driver the tap does nothing and shows no message.
                if (selectedDriverForAgreement != null) {
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(getLocalizeString("AssignDelivery", "Assign Delivery"), getLocalizeString("AssignDeliveryConfirmationMsg", "Are you sure you want to assign this Delivery?"), getLocalizeString("Assign", "Assign"), true);
                    dialog.setButtonsClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the positive button proceeds; any other button just closes the
                            // dialog.
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                assignDelivery();
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), "StartTask");
                }
                break;
            case R.id.btn_pick_delivery:
                if (pendingDeliveryOutput == null) return;
                // Builds a User from the login info so that the pick request sends the current
                // user's id as the driver id.
                selectedDriverForAgreement = new User();
                selectedDriverForAgreement.setId(loginedUser.getUserId());
                selectedDriverForAgreement.setName(loginedUser.getUserName());
                selectedDriverForAgreement.setStaffCode(loginedUser.getStaffId());
                AlertDialogFragment dialog=AlertDialogFragment.newInstance(getLocalizeString("PickDelivery", "Pick Delivery"),getLocalizeString("PickDeliveryConfirmationMsg", "Are you sure you want to Pick this Delivery?"),getLocalizeString("Pick", "Pick"),true);
                dialog.setButtonsClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            pickDelivery();
                        }
                    }
                });
                dialog.show(getFragmentManager(), "StartTask");
                break;

            case R.id.btn_checkout:
                if (pendingDeliveryOutput == null) return;
                // Checkout needs a positive fleet number; the agreement screen is opened for that
                // fleet number on top of this one.
                if (pendingDeliveryOutput.getFleetNo() > 0) {
                    AgreementFragment fragment = AgreementFragment.newInstance(pendingDeliveryOutput.getFleetNo());
                    addFragment(fragment, "" + fragment.getClass().getName());
                }
                break;
        }
    }

    /**
     * Shows progress on the calling thread; the new thread only builds and enqueues the Retrofit
     * call, whose callbacks Retrofit delivers on the Android main thread.
     */
    public void assignDelivery() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                assignPendingDeliveryToDriver(selectedDriverForAgreement);
            }
        }).start();
    }

    /**
     * Same threading as assignDelivery, but uses the User built from the login info in onClick.
     */
    public void pickDelivery() {
        showProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                pickPendingDeliveryCurrentDriver(selectedDriverForAgreement);
            }
        }).start();
    }

    /**
     * Fetches the delivery by id. A successful reply with a non-null result replaces the stored
     * delivery and redraws the screen; any other reply shows the first available message: the
     * parsed API error, then the HTTP reason phrase, then a localized default.
     */
    private void getPendingDeliveryById(int itemId) {

        IdInput input = new IdInput();
        input.setId(itemId);
        showProgress();
        WebServiceFactory.createService(WebService.class).getPendingDeliveryById(input, AppUtils.getAuthToken(getActivity())).enqueue(new Callback<WebResponse<PendingDeliveryOutput>>() {
            @Override
            public void onResponse(Call<WebResponse<PendingDeliveryOutput>> call, Response<WebResponse<PendingDeliveryOutput>> response) {
                // If the fragment has no activity any more the reply is dropped without touching
                // views.
                if (getActivity() == null) return;
                try {
                    hideProgress();
                    swipeRefreshLayout.setRefreshing(false);

                    if (response.body() != null && response.body().isSuccess() && response.body().getResult() != null) {

                        PendingDeliveryDetailsFragment.this.pendingDeliveryOutput = (PendingDeliveryOutput) response.body().getResult();
                        loadPendingDeliveryOutputDetail();

                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        String errorMessage = "";
                        if (error != null && error.getMessage() != null) {
                            errorMessage = error.getMessage();
                        } else if (response.raw() != null && response.raw().message() != null) {
                            errorMessage = response.raw().message();
                        } else {
                            errorMessage = getLocalizeString("TaskActivityLoadingErrorMsg", "Error in Loading Task");
                        }
                        Util.showSnackbar(parent, errorMessage, "", null, 0);
                    }

                } catch (Exception ex) {
                    hideProgress();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<WebResponse<PendingDeliveryOutput>> call, Throwable t) {
                // Transport failure (no reply at all) shows a generic localized message and stops
                // both progress indicators.
                if (getActivity() == null) return;
                hideProgress();
                swipeRefreshLayout.setRefreshing(false);
                Util.showSnackbar(parent, getLocalizeString("LoadingTaskError", "Error in loading task"), "", null, -1);
            }
        });
    }

    /**
     * Sends the delivery id as the agreement id together with the chosen driver's id. Success
     * shows a toast and pops this fragment; a reply whose body reports failure shows the server's
     * message in a toast.
     */
    private void assignPendingDeliveryToDriver(User selectedDriverForAgreement) {
        AssignDeliveryToDriverInput pendingDeliveryInput = new AssignDeliveryToDriverInput();
        pendingDeliveryInput.setAgreementId(pendingDeliveryOutput.getId());
        pendingDeliveryInput.setDriverId(selectedDriverForAgreement.getId());

        WebServiceFactory.createService(WebService.class).assignDeliveryToDriver(pendingDeliveryInput, AppUtils.getAuthToken(getActivity())).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (getActivity() == null) return;
                try {
                    hideProgress();
                    // Two levels of success: the HTTP status with a body, then the body's own
                    // isSuccess flag.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isSuccess()) {
                            AppUtils.showToastMessage("Successfully assigned", getActivity());
                            PendingDeliveryDetailsFragment.this.popFragment();
                        } else {
                            AppUtils.showToastMessage("" + response.body().getError().getMessage(), getActivity());
                        }
                    } else {
                        hideProgress();
                        APIError error = ErrorUtils.parseError(response);
                        String errorMessage = "";
                        if (error != null && error.getMessage() != null)
                            errorMessage = error.getMessage();
                        else if (response.raw() != null && response.raw().message() != null)
                            errorMessage = response.raw().message();
                        else
                            errorMessage = getLocalizeString("PendingDeliveryOutputStartedErrorMsg", "Error in starting Task");
                        Util.showSnackbar(parent, errorMessage, "", null, 0);
                    }

                } catch (Exception ex) {
                    hideProgress();
                    ex.printStackTrace();
                    if (response.body().isUnAuthorizedRequest()) {
                        showAlert(getLocalizeString("StartingException", "Starting Exception"), "" + response.body().getError().getMessage());
                    } else {
                        showAlert(getLocalizeString("StartingException", "Starting Exception"), "" + ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                if (getActivity() == null) return;
                hideProgress();
                Util.showSnackbar(parent, getLocalizeString("StartingTaskError", "Error in Starting task"), "", null, -1);
            }
        });
    }

    /**
     * Same request shape as assignment but sent to the pick endpoint; on success it reloads
     * instead of leaving, so the redraw can switch to the Checkout branch.
     */
    private void pickPendingDeliveryCurrentDriver(User selectedDriverForAgreement) {
        AssignDeliveryToDriverInput pendingDeliveryInput = new AssignDeliveryToDriverInput();
        pendingDeliveryInput.setAgreementId(pendingDeliveryOutput.getId());
        pendingDeliveryInput.setDriverId(selectedDriverForAgreement.getId());

        WebServiceFactory.createService(WebService.class).pickDeliveryByDriver(pendingDeliveryInput, AppUtils.getAuthToken(getActivity())).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (getActivity() == null) return;
                try {
                    hideProgress();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isSuccess()) {
                            // The reload shows its own progress and redraws the buttons from the
                            // server's new assignment.
                            getPendingDeliveryById((int) pendingDeliveryOutput.getId());
                        } else {
                            AppUtils.showToastMessage("" + response.body().getError().getMessage(), getActivity());
                        }
                    } else {
                        hideProgress();
                        APIError error = ErrorUtils.parseError(response);
                        String errorMessage = "";
                        if (error != null && error.getMessage() != null)
                            errorMessage = error.getMessage();
                        else if (response.raw() != null && response.raw().message() != null)
                            errorMessage = response.raw().message();
                        else
                            errorMessage = getLocalizeString("PendingDeliveryOutputStartedErrorMsg", "Error in starting Task");
                        Util.showSnackbar(parent, errorMessage, "", null, 0);
                    }

                } catch (Exception ex) {
                    hideProgress();
                    ex.printStackTrace();
                    if (response.body().isUnAuthorizedRequest()) {
                        showAlert(getLocalizeString("StartingException", "Starting Exception"), "" + response.body().getError().getMessage());
                    } else {
                        showAlert(getLocalizeString("StartingException", "Starting Exception"), "" + ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                if (getActivity() == null) return;
                hideProgress();
                Util.showSnackbar(parent, getLocalizeString("StartingTaskError", "Error in Starting task"), "", null, -1);
            }
        });
    }

    /**
     * Pulling only clears the spinner straight away; reloads come from onViewCreated, events and a
     * successful pick.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows a single-button "Ok" dialog; any exception while showing it is only logged.
     */
    public void showAlert(String title, String message) {
        try {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, message, "Ok", false);
            dialog.show(getFragmentManager(), "alert");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
