/*
 * Shows one task activity and runs it from Assigned through Started to Finished. The activity
 * arrives in one of two ways: as JSON in the fragment arguments, which is shown at once, or as an
 * id that getTaskActivityById fetches; an event bus message triggers the same reload for the task
 * on screen. Starting needs location permission, a location fix and, for ETA tasks, a map ETA,
 * followed by a confirmation; startTask then sends the request from a worker thread. Finishing
 * goes through the notes dialog into finishTask. Server replies update taskActivityDetail, the
 * button label, the elapsed-time timer and the locally cached task list, which decides whether
 * another task is already running.
 */
package com.callalix.mcc.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.Dialogs.SaveNotesDialog;
import com.callalix.mcc.Enums.TaskTypes;
import com.callalix.mcc.Events.CurrentTaskActivityEvent;
import com.callalix.mcc.Models.GeoLocationTask;
import com.callalix.mcc.Models.Place;
import com.callalix.mcc.Models.Task;
import com.callalix.mcc.Models.TaskActivity;
import com.callalix.mcc.Network.APIError;
import com.callalix.mcc.Network.Entities.Request.IdInput;
import com.callalix.mcc.Network.Entities.Request.StartOrFinishTaskRequest;
import com.callalix.mcc.Network.ErrorUtils;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskDetailsFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    private static final String TAG = "TaskDetailsFragment";
    /**
     * Formats minute values with exactly two decimals, so 15.5 shows as "15.50" and 7 as "7.00".
     */
    private static final DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Static, so every instance of this fragment shares it. Each newInstance overload writes it,
     * and only the id-plus-trigger overload can set it true. getTaskActivityById reads it once the
     * fetched task has loaded and clears it there.
     */
    static Boolean startTask = false;
    Handler mHandler;
    /**
     * The activity on screen. It is replaced wholesale by each server reply, and startTask and
     * finishTask mutate it in place before it is sent.
     */
    TaskActivity taskActivityDetail;
    /**
     * Set from the "taskActivityId" argument. It stays 0 when the fragment was built from JSON,
     * and 0 means "nothing to fetch".
     */
    int taskActivity_Id;
    TextView timeH, timeM, timeS;
    TextView taskName;
    TextView taskDescription, taskDescriptionhint;
    TextView taskETA, taskETAhint;
    TextView assignedByUser, assignedByUserhint;
    TextView assignedAtDateTime, assignedAtDateTimehint;
    TextView startDateTime, startDateTimehint;
    TextView dueDateTime, dueDateTimehint;
    TextView fleetCode;
    TextView fleetCodeHint;
    TextView notes, notesHint;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * ETA from the map screen, in seconds, because it is divided by 60 to get minutes. It is -1
     * when the argument is absent.
     */
    double etaValue = -1;
    TextView tripTimeCounter;
    View dueDateTimeDivider, Divider;
    TextView mTextViewSelectDestination;
    TextView mtaskCount;
    LinearLayout assignedAtDateTimeContainer, assignedByUserContainer;
    /**
     * Local cache of task activities, loaded in onCreate and never null afterwards. It is written
     * back through Util.saveTaskActivities after starts and finishes, and a Started entry in it
     * blocks starting any other task.
     */
    List<TaskActivity> savedTaskActivities;
    Toolbar toolbar;
    View parent;
    Button btnStart;
    boolean isServiceCalling;
    /**
     * Holds the latest fix as latitude and longitude strings. An empty latitude is what the start
     * and finish paths test to refuse acting without a location.
     */
    GeoLocationTask geoLocation;
    LocationManager locationManager;
    Place fromLoc, toLoc;
    CountDownTimer timer;
    /**
     * Navigation target passed in by the map overload. Both coordinates default to -1 when the
     * fragment was built another way.
     */
    double destLat;
    double destLong;
    Gson gson = new GsonBuilder().create();
    /**
     * True only when the fragment was created with a map ETA. A task that needs an ETA cannot be
     * started by tap without it.
     */
    boolean responseFromMapEta = false;
    /**
     * Chooses whether navigateMap adds the avoid-tolls parameter: the parameter is added when this
     * is false.
     */
    boolean selectedRouteWithTolls = false;
    /**
     * One-shot listener. It stores the first fix it receives into geoLocation and then unregisters
     * itself, so each requestLocationUpdate call yields at most one callback fix.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            String latitude = Double.toString((location.getLatitude()));
            String longitude = Double.toString((location.getLongitude()));
            geoLocation.setLatitude(latitude);
            geoLocation.setLogitude(longitude);
            Log.e("Location", "" + latitude + " " + longitude);
            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Builds the fragment from a full activity. Gson serializes it to a JSON string in the
     * arguments, and onCreateView parses it back. Resets the shared auto-start flag.
     */
    public static TaskDetailsFragment newInstance(TaskActivity taskActivity) {

        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Gson gson = new GsonBuilder().create();
        Bundle args = new Bundle();
        String taskActivityJsonStr = gson.toJson(taskActivity, TaskActivity.class);
        args.putString("taskActivityJson", taskActivityJsonStr);
        TaskDetailsFragment.startTask = false;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as the JSON overload, and also carries the map result: ETA in seconds, destination
     * coordinates and the toll choice. Together these let Start pass the ETA check and launch
     * navigation.
     */
    public static TaskDetailsFragment newInstance(TaskActivity taskActivity, double etaValue, boolean responseFromMapEta, double destLat, double destLOng, boolean selectedRouteWithTolls) {

        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Gson gson = new GsonBuilder().create();
        Bundle args = new Bundle();
        String taskActivityJsonStr = gson.toJson(taskActivity, TaskActivity.class);
        args.putString("taskActivityJson", taskActivityJsonStr);
        args.putDouble("etaValue", etaValue);
        args.putBoolean("responseFromMapEta", responseFromMapEta);
        args.putDouble("destLat", destLat);
        args.putDouble("destLong", destLOng);
        args.putBoolean("selectedRouteWithTolls", selectedRouteWithTolls);
        TaskDetailsFragment.startTask = false;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the fragment from an id only. The activity is fetched after the view is created, and
     * auto-start is turned off.
     */
    public static TaskDetailsFragment newInstance(int taskActivity_Id) {

        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Gson gson = new GsonBuilder().create();
        Bundle args = new Bundle();
        args.putInt("taskActivityId", taskActivity_Id);
        TaskDetailsFragment.startTask = false;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Id-only variant that can request an automatic start. The start happens after the fetch
     * succeeds, and only for tasks that do not need an ETA.
     */
    public static TaskDetailsFragment newInstance(int taskActivity_Id, boolean triggerStartTask) {

        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Gson gson = new GsonBuilder().create();
        Bundle args = new Bundle();
        args.putInt("taskActivityId", taskActivity_Id);
        TaskDetailsFragment.startTask = triggerStartTask;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geoLocation = new GeoLocationTask();
        // Reads the locally saved task list. A missing list becomes empty, so later searches and
        // size checks need no null test.
        savedTaskActivities = Util.getTaskActivities(getActivity());
        if (savedTaskActivities == null)
            savedTaskActivities = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout, looks up the views and reads the arguments. Rendering is left to
        // onViewCreated.
        View view = inflater.inflate(R.layout.layout_task_detail, container, false);
        parent = view;
        taskName = (TextView) view.findViewById(R.id.taskName);
        taskDescription = (TextView) view.findViewById(R.id.task_desc);
        taskDescriptionhint = (TextView) view.findViewById(R.id.task_desc_hint);
        taskETA = (TextView) view.findViewById(R.id.task_eta);
        taskETAhint = (TextView) view.findViewById(R.id.task_eta_hint);
        assignedByUser = (TextView) view.findViewById(R.id.assignedByUser);
        assignedByUserhint = (TextView) view.findViewById(R.id.assignedByUser_hint);
        assignedAtDateTime = (TextView) view.findViewById(R.id.assignedAtDateTime);
        assignedAtDateTimehint = (TextView) view.findViewById(R.id.assignedAtDateTime_hint);
        startDateTime = (TextView) view.findViewById(R.id.startDateTime);
        startDateTimehint = (TextView) view.findViewById(R.id.startDateTime_hint);
        dueDateTimehint = (TextView) view.findViewById(R.id.dueDateTime_hint);
        dueDateTime = (TextView) view.findViewById(R.id.dueDateTime);
        fleetCode = (TextView) view.findViewById(R.id.fleetCode);
        fleetCodeHint = (TextView) view.findViewById(R.id.fleetCode_hint);
        notes = (TextView) view.findViewById(R.id.notes);
        notesHint = (TextView) view.findViewById(R.id.notes_hint);
        tripTimeCounter = (TextView) view.findViewById(R.id.time_counter);
        btnStart = (Button) view.findViewById(R.id.btn_start_trip);
        mTextViewSelectDestination = (TextView) view.findViewById(R.id.tv_select_dest);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        timeH = view.findViewById(R.id.time_counter_hour);
        timeM = view.findViewById(R.id.time_counter_min);
        timeS = view.findViewById(R.id.time_counter_sec);
        assignedAtDateTimeContainer = view.findViewById(R.id.assignedAtDateTime_Container);
        assignedByUserContainer = view.findViewById(R.id.assignedByUser_Container);
        Divider = (View) view.findViewById(R.id.assignedAtDateTimedivider);
        dueDateTimeDivider = (View) view.findViewById(R.id.dueDateTimeDivider);
        // The toolbar belongs to the host activity, not this layout. Its task count view is hidden
        // while this screen shows.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mtaskCount = toolbar.findViewById(R.id.taskcount);
        // Each argument has a default, so any constructor overload works. Missing JSON gives "",
        // no ETA gives -1, and no id gives 0.
        String taskActivityJsonStr = getArguments().getString("taskActivityJson", "");
        responseFromMapEta = getArguments().getBoolean("responseFromMapEta", false);
        etaValue = getArguments().getDouble("etaValue", -1);
        destLat = getArguments().getDouble("destLat", -1);
        destLong = getArguments().getDouble("destLong", -1);
        selectedRouteWithTolls = getArguments().getBoolean("selectedRouteWithTolls", false);
        taskActivity_Id = getArguments().getInt("taskActivityId", 0);

        // Only the JSON overloads supply text here. An empty string leaves taskActivityDetail
        // null, and the id path is then used instead.
        if (taskActivityJsonStr.length() > 0) {

            taskActivityDetail = gson.fromJson(taskActivityJsonStr, TaskActivity.class);
        }

        Util.LogD("TaskActivity", taskActivityJsonStr);
        mtaskCount.setVisibility(View.GONE);

        setHasOptionsMenu(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getLocalizeString("TaskDetail", "Task Detail"));
        btnStart.setOnClickListener(this);
        mTextViewSelectDestination.setOnClickListener(this);
        mTextViewSelectDestination.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        updateLabels();
        // Asks for any missing permissions. Only when all are already granted does it check
        // location settings at once; otherwise onRequestPermissionsResult does that check after
        // the user answers.
        if (RequestPermission())
            AppUtils.checkLocationNetwork(getActivity());
        // Must be set before any Start or Finish tap, because requestLocationUpdate uses it
        // directly.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isServiceCalling = false;
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent);
        mHandler = new Handler();

        // Either render the passed-in activity now or fetch by id. With neither, the screen keeps
        // only its labels.
        if (taskActivityDetail != null) {
            loadTaskActivityDetail();
            // A finished or cancelled task has no actions left, so the whole bottom bar is
            // removed.
            if (taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Finished.getValue() || taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Cancelled.getValue())
                view.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        } else if (taskActivity_Id > 0){
            // The spinner and fetch are posted 100 ms later, so they run after this view has been
            // attached and laid out rather than inside view creation.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    getTaskActivityById(taskActivity_Id);
                }
            }, 100);
        }

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Util.showSnackbar(parent, getLocalizeString("ConnectToNetworkMsg", "Can't connect to network!"), "", null, Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Fills every static label from the localization table, each with an English fallback for a
     * missing key.
     */
    private void updateLabels() {
        taskDescriptionhint.setText(getLocalizeString("TaskDescription", "Task Description"));
        taskETAhint.setText(getLocalizeString("ETA", "ETA"));
        assignedByUserhint.setText(getLocalizeString("AssignedBy", "Assigned By"));
        assignedAtDateTimehint.setText(getLocalizeString("AssignedDateTime", "Assigned Date Time"));
        startDateTimehint.setText(getLocalizeString("StartDateTime", "Start Date Time"));
        dueDateTimehint.setText(getLocalizeString("DueDateTime", "Due Date Time"));
        fleetCodeHint.setText(getLocalizeString("FleetCode", "Fleet Code #"));
        notesHint.setText(getLocalizeString("AdditionalNotes", "Additional Notes"));
        btnStart.setText(getLocalizeString("Start", "Start"));
        mTextViewSelectDestination.setText(getLocalizeString("Select Destination", "Select Destination"));
        timeH.setText(getLocalizeString("Hours", "Hours"));
        timeM.setText(getLocalizeString("Min", "Min"));
        timeS.setText(getLocalizeString("Sec", "Sec"));

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so refresh events are received only while
        // the fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final CurrentTaskActivityEvent event) {
        try {
            if (taskActivityDetail != null && event.getTaskActivityId() == taskActivityDetail.getId()) {
                // Reloads from the server instead of trusting the event's payload. The short delay
                // lets the refresh spinner show first.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            swipeRefreshLayout.setRefreshing(true);
                            getTaskActivityById(event.getTaskActivityId());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 100);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes taskActivityDetail into the views and decides the Start button's state. Everything
     * sits in one try block, so a null part such as a missing assigning user stops rendering at
     * that field and leaves the fields after it as they were.
     */
    private void loadTaskActivityDetail() {
        try {

            taskName.setText(taskActivityDetail.getTask().getName());
            taskDescription.setText(taskActivityDetail.getTask().getDescription());
            // The fleet code is shown through string concatenation, so a number or other value
            // prints as text.
            if (taskActivityDetail.getFleetCode() == null)
                fleetCode.setText("");
            else
                fleetCode.setText("" + taskActivityDetail.getFleetCode());
            // The full label is "name surname (staff code)". It stays only when the branch below
            // hides it; the else branch overwrites it with the name alone.
            assignedByUser.setText(" " + taskActivityDetail.getAssignedByUser().getName() + " " + taskActivityDetail.getAssignedByUser().getSurname() + " " + "(" + taskActivityDetail.getAssignedByUser().getStaffCode() + ")");
            // String.matches reads the logged-in staff id as a regular expression that must match
            // the entire staff code. When it matches, the user assigned the task to themselves,
            // and the "assigned by" row and its divider are hidden.
            if (taskActivityDetail.getAssignedByUser().getStaffCode().matches(AppUtils.getLoginInfo(getActivity()).getStaffId())) {
                assignedByUser.setVisibility(View.GONE);
                assignedByUserhint.setVisibility(View.GONE);
                Divider.setVisibility(View.GONE);
            } else
                assignedByUser.setText(taskActivityDetail.getAssignedByUser().getName());
            assignedAtDateTime.setText(Util.getDatetime(taskActivityDetail.getAssignedAtDateTime(), "dd MMM, yyyy HH:mm"));
            dueDateTime.setText(Util.getDatetime(taskActivityDetail.getDueDateTime(), "dd MMM, yyyy HH:mm"));
            // The due date only matters before work begins, so it is hidden for every status
            // except Assigned.
            if (taskActivityDetail.getStatus() != Constant.TaskActivityStatuses.Assigned.getValue()) {
                dueDateTime.setVisibility(View.GONE);
                dueDateTimehint.setVisibility(View.GONE);
                dueDateTimeDivider.setVisibility(View.GONE);
            }

            if (taskActivityDetail.getStartDateTime() != null) {
                startDateTime.setText(Util.getDatetime(taskActivityDetail.getStartDateTime(), "dd MMM, yyyy HH:mm"));
            }
            if (taskActivityDetail.getAdditionalNotes() != null)
                notes.setText(taskActivityDetail.getAdditionalNotes());

            // Only ETA tasks offer destination selection; for other tasks the link keeps its
            // layout visibility.
            if (taskActivityDetail.isShouldCalculateEta())
                mTextViewSelectDestination.setVisibility(View.VISIBLE);
            // A Started ETA task shows its standard time as the ETA. For example, 12.25 becomes
            // "12.25 mins".
            if (taskActivityDetail.isShouldCalculateEta() && taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Started.getValue())
                taskETA.setText(df.format(taskActivityDetail.getStandardTime()) + " mins");

            // A map ETA overrides the standard time. It is given in seconds, so 930 becomes 930 /
            // 60 = 15.5, shown as "15.50 mins". A value of 0 or -1 is skipped.
            if (responseFromMapEta && etaValue > 0) {
                taskETA.setText(df.format(etaValue / 60) + " mins");
            }

            // For a task that is not Started itself, Start is disabled whenever another cached task
            // is Started, which allows only one running task at a time.
            if (taskActivityDetail.getStatus() != Constant.TaskActivityStatuses.Started.getValue() && savedTaskActivities != null && savedTaskActivities.size() > 0) {
                // Any Started entry in the cache counts, including a stale one, because only local
                // data is consulted here.
                TaskActivity currentTaskActivity = AppUtils.searchTaskActivitiesbyStatus(savedTaskActivities, Constant.TaskActivityStatuses.Started);
                if (currentTaskActivity != null)
                    btnStart.setEnabled(false);
            }
            // Made visible on every render before the type rules below, which can hide it again.
            btnStart.setVisibility(View.VISIBLE);
            // Without a task there is no type to check, so the button stays visible.
            Task task = taskActivityDetail.getTask();
            if (task == null)
                return;
            // A Started task's button is the Finish button; these task types finish elsewhere. The
            // status is checked, since the label may not read Finish yet.
            if (task.getTaskType().getValue() == TaskTypes.AgreementCheckOut.getValue() && taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Started.getValue()) {
                btnStart.setVisibility(View.GONE);
            }

            if (task.getTaskType().getValue() == TaskTypes.AgreementCheckIn.getValue() && taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Started.getValue()) {
                btnStart.setVisibility(View.GONE);
            }

            // These three types never show the button on this screen, whatever the status.
            if (task.getTaskType().getValue() == TaskTypes.NRM.getValue() || task.getTaskType().getValue() == TaskTypes.Delivery.getValue() || task.getTaskType().getValue() == TaskTypes.Collection.getValue()) {
                btnStart.setVisibility(View.GONE);
            }

            // A Replacement task keeps its Start button but loses the Finish button once Started.
            if (task.getTaskType().getValue() == TaskTypes.Replacement.getValue() && taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Started.getValue()) {
                btnStart.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the button's role from its visible text: the trimmed label is compared
     * case-insensitively with the localized word. The same localization key must therefore be used
     * when the label is set.
     */
    private boolean isFinishButton() {
        String btnLable = btnStart.getText().toString().trim();
        return btnLable.equalsIgnoreCase(getLocalizeString("Finish", "Finish"));
    }

    /**
     * Start counterpart of isFinishButton, using the localized "Start" text.
     */
    private boolean isStartButton() {
        String btnLable = btnStart.getText().toString().trim();
        return btnLable.equalsIgnoreCase(getLocalizeString("Start", "Start"));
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
        // Debounce: a tap within 1000 ms of the last accepted tap is dropped. Taps accepted at
        // 5000 ms and then at 5600 ms differ by 600 ms, so the second is ignored.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.btn_start_trip:
                // The button does nothing until the activity has loaded from arguments or from the
                // server.
                if (taskActivityDetail == null)
                    return;
                // The action follows the status, not the button label. Assigned starts the task,
                // Started opens the finish dialog, and every other status does nothing.
                if (taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Assigned.getValue()) {
                    if (!RequestLocationPermission()) {
                        Toast.makeText(getActivity(), "Enable Location .", Toast.LENGTH_LONG).show();
                        return;
                    }
                    AppUtils.checkLocationNetwork(getActivity());
                    // Location arrives asynchronously. The check just below can only see a
                    // last-known fix or one the listener stored earlier, so a first tap may be
                    // refused until a fix has come in.
                    requestLocationUpdate();
                    if (TextUtils.isEmpty(geoLocation.getLatitude())) {
                        Toast.makeText(getActivity(), "Location not captured", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // An ETA task must go through the map screen first, which supplies
                    // responseFromMapEta and the destination.
                    if (taskActivityDetail.isShouldCalculateEta() && !responseFromMapEta) {
                        Toast.makeText(getActivity(), "ETA not Found", Toast.LENGTH_LONG).show();
                        return;
                    }

                    AlertDialogFragment alertDialog = AlertDialogFragment.
                            newInstance(getLocalizeString("StartTask", "Start Task"),
                                    getLocalizeString("TaskStartConfirmationMsg", "Are you sure you want to start this task ?"),
                                    getLocalizeString("Start", "Start"), true);

                    alertDialog.setButtonsClickListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    // startTask only queues the request. navigateMap then opens
                                    // navigation straight away, without waiting for the server's
                                    // reply.
                                    startTask();
                                    if (taskActivityDetail.isShouldCalculateEta())
                                        navigateMap();

                                    break;
                            }
                        }
                    });
                    alertDialog.show(getFragmentManager(), "StartTask");
                } else if (taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Started.getValue()) {
                    // Finishing always goes through the notes dialog, which calls finishTask once
                    // its checks pass.
                    showDriverNotesDialog();
                }
                break;

            case R.id.tv_select_dest:
                // Hands the current activity to the map screen for destination and ETA selection.
                addFragment(MapsFragment.newInstance(taskActivityDetail), "MapsFragment");
                break;

        }
    }

    /**
     * Opens turn-by-turn navigation in the Google Maps app. For destLat 51.5 and destLong -0.12
     * without tolls, the URI is "google.navigation:q=51.5,-0.12&avoid=t".
     */
    private void navigateMap() {
        Uri gmmIntentUri;
        if (selectedRouteWithTolls)
            gmmIntentUri = Uri.parse("google.navigation:q=" + destLat + "," + destLong);
        else
            gmmIntentUri = Uri.parse("google.navigation:q=" + destLat + "," + destLong + "&avoid=t");

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // When no app can handle the intent, navigation is silently skipped and the task stays
        // started.
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Stamps the device's local time as the start time, plus the ETA in minutes and the start
     * coordinates, then sends the activity. The progress indicator is shown here and hidden in the
     * response callbacks.
     */
    public void startTask() {
        showProgress();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = dateFormat.format(new Date());

        taskActivityDetail.setStartDateTime(dateStr);
        // This test accepts an ETA of 0, unlike the display check, which needs a value above 0.
        // 930 seconds is stored as 15.5 minutes.
        if (responseFromMapEta && etaValue > -1)
            taskActivityDetail.setCalculatedEta(etaValue / 60);
        taskActivityDetail.setStartLongitude(geoLocation.getLogitude());
        taskActivityDetail.setStartLatitude(geoLocation.getLatitude());

        // The thread only builds and enqueues the Retrofit call. The response callbacks run on
        // Retrofit's Android callback executor, which is the main thread, so they may touch views.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                startTaskActivity(taskActivityDetail);
            }
        });
        thread.start();
    }

    /**
     * Stamps the finish time, status and finish coordinates onto taskActivityDetail and sends it
     * from a worker thread, the same way startTask does.
     */
    public void finishTask() {
        showProgress();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = dateFormat.format(new Date());

        taskActivityDetail.setFinishDateTime(dateStr);
        // The status is set to Finished before the request is sent. If the request fails, it goes
        // back to Started, so that Finish can be tapped again.
        taskActivityDetail.setStatus(Constant.TaskActivityStatuses.Finished.getValue());
        taskActivityDetail.setFinishLongitude(geoLocation.getLogitude());
        taskActivityDetail.setFinishLatitude(geoLocation.getLatitude());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                finishTaskActivity(taskActivityDetail);
            }
        });
        thread.start();
    }

    /**
     * Below Android M, permissions are granted at install, so there is nothing to ask. Otherwise
     * it collects each missing permission and requests them all in one dialog. It returns true
     * only when nothing was missing.
     */
    private boolean RequestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int locationPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int readPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Above API 29 the write-storage permission is treated as granted and never requested.
        int writePermission = Build.VERSION.SDK_INT > 29 ? PackageManager.PERMISSION_GRANTED
                : ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), Constant.PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Shows the notes dialog used to finish a Started task. The dialog stays open until the checks
     * pass, so the driver can correct input and tap again.
     */
    private void showDriverNotesDialog() {
        final SaveNotesDialog alert = (SaveNotesDialog) SaveNotesDialog.newInstance("Notes/Delay Reason", "");

        alert.setButtonsClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Same permission and location gate as the start path. A finish without a
                        // fix is refused before any notes check.
                        if (!RequestLocationPermission()) {
                            Toast.makeText(getActivity(), "Enable Location .", Toast.LENGTH_LONG).show();
                            return;
                        }
                        AppUtils.checkLocationNetwork(getActivity());
                        requestLocationUpdate();
                        if (TextUtils.isEmpty(geoLocation.getLatitude())) {
                            Toast.makeText(getActivity(), "Location not captured", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Notes are only required once the task has run past its standard time
                        if (validateName(alert.notesParent) || Util.getTimeVariance(taskActivityDetail.getStartDateTime(), taskActivityDetail.getTask().getStandardTime()) <= 0) {
                            taskActivityDetail.setDriverNotes(alert.edtNotes.getText().toString());
                            finishTask();
                            alert.dismiss();
                        } else
                            Toast.makeText(getActivity(), "Please Enter Driver Notes.", Toast.LENGTH_LONG).show();
                        break;

                }
            }
        });
        alert.show(getFragmentManager(), "driverNotesDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Constant.PERMISSION_REQUEST_CODE) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Defaults count as granted. A result array that leaves out fine location therefore
            // still leads to the settings check.
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

            // An empty result array, as when the dialog is dismissed, is ignored.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.checkLocationNetwork(getActivity());
                }
            }
        }
    }

    /**
     * Asks for one fresh fix and, if one is available, copies the provider's last known location
     * into geoLocation at once. The network provider is preferred; GPS is used only when network
     * location is off.
     */
    public void requestLocationUpdate() {

        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;
        Location location = null;

        try {
            // A provider-status exception is swallowed, leaving that provider treated as disabled.
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {
        }
        try {
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        } catch (Exception e) {
        }
        try {
            if (isNetworkEnabled) {
                // Updates are requested only with fine or coarse permission. The last-known lookup
                // below runs either way, and the outer catch absorbs a refusal.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0,
                            locationListener);
                }
                if (locationManager != null)
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            } else if (isGPSEnabled) {

                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        0,
                        0,
                        locationListener);

                if (locationManager != null)
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // With no last-known location, geoLocation keeps whatever it held before, which may be
            // an empty latitude that blocks start or finish.
            if (location != null) {
                String latitude = Double.toString((location.getLatitude()));
                String longitude = Double.toString((location.getLongitude()));
                geoLocation.setLatitude(latitude);
                geoLocation.setLogitude(longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A Started task shows Finish and a running clock when the screen returns. The clock is
        // computed afresh, not resumed from a stored count.
        if (taskActivityDetail != null && taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Started.getValue()) {

            String startDateTime = Util.getDatetime(taskActivityDetail.getStartDateTime(), "dd MMM, yyyy HH:mm:ss");
            
            // Elapsed time comes from the start time, reformatted with seconds, together with an
            // offset stored per task id by Util.saveTimeDiffOffset when the start succeeded.
            tripTimeCounter.setText(Util.getElapsedTime(startDateTime, Util.getTimeDiffOffset(getActivity(), taskActivityDetail.getId())));
            btnStart.setText(getLocalizeString("Finish", "Finish"));
            mTextViewSelectDestination.setVisibility(View.GONE);
            startTimer();
        }
    }

    /**
     * Only one timer runs at a time, since any earlier one is cancelled first. Each tick
     * recomputes elapsed time from the start time, so skipped ticks do not make the counter drift.
     */
    public void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Runs 1800000 ms, that is 30 minutes, ticking every 1000 ms, so 1800 ticks. After that it
        // stops updating until onResume or a reload starts it again.
        timer = new CountDownTimer(1800000, 1000) {

            public void onTick(long millisUntilFinished) {
                try {
                    String startDateTime = Util.getDatetime(taskActivityDetail.getStartDateTime(), "dd MMM, yyyy HH:mm:ss");

                    // Once the task is marked Finished locally, ticks leave the counter as it is.
                    if (taskActivityDetail != null && taskActivityDetail.getStatus() != Constant.TaskActivityStatuses.Finished.getValue())
                        tripTimeCounter.setText(Util.getElapsedTime(startDateTime, Util.getTimeDiffOffset(getActivity(), taskActivityDetail.getId())));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while formatting the time stops the timer instead of repeating
                    // the error every second.
                    timer.cancel();
                }

            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Fetches one activity by id with the auth token and makes it the displayed activity. It is
     * used for the initial load, event-bus refreshes and the optional auto-start.
     */
    private void getTaskActivityById(int id) {
        IdInput idInput = new IdInput();
        idInput.setId(id);

        showProgress();
        Call<WebResponse<TaskActivity>> call = WebServiceFactory.createService(WebService.class).GetTaskActivity(idInput,
                AppUtils.getAuthToken(getActivity()));
        call.enqueue(new Callback<WebResponse<TaskActivity>>() {
            @Override
            public void onResponse(@NonNull Call<WebResponse<TaskActivity>> call, @NonNull Response<WebResponse<TaskActivity>> response) {
                // The reply can arrive after the fragment has been detached. Without an activity,
                // views and preferences are not touched.
                if (getActivity() == null)
                    return;
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    // Success needs a body, a success flag and a non-null result. Anything else
                    // takes the error branch.
                    if (response.body() != null && response.body().isSuccess() && response.body().getResult() != null) {
                        hideProgress();
                        taskActivityDetail = response.body().getResult();
                        // The options menu is rebuilt after each load.
                        getActivity().invalidateOptionsMenu();
                        loadTaskActivityDetail();
                        if (taskActivityDetail != null && taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Started.getValue()) {

                            String startDateTime = Util.getDatetime(taskActivityDetail.getStartDateTime(), "dd MMM, yyyy HH:mm:ss");
                            tripTimeCounter.setText(Util.getElapsedTime(startDateTime, Util.getTimeDiffOffset(getActivity(), taskActivityDetail.getId())));
                            btnStart.setText(getLocalizeString("Finish", "Finish"));
                            mTextViewSelectDestination.setVisibility(View.GONE);
                            startTimer();
                        } else if (taskActivityDetail != null && taskActivityDetail.getStatus() == Constant.TaskActivityStatuses.Finished.getValue()) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            btnStart.setText(getLocalizeString("Finished", "Finished"));
                            btnStart.setEnabled(false);

                            TaskActivity currentTaskActivity = AppUtils.searchTaskActivitiesbyId(savedTaskActivities, taskActivityDetail.getId());
                            if (currentTaskActivity != null)
                                currentTaskActivity.setStatus(Constant.TaskActivityStatuses.Finished.getValue());
                            // When the task is not in the cache this is remove(null), which
                            // removes nothing unless the list holds a null entry.
                            savedTaskActivities.remove(currentTaskActivity);
                            Util.saveTaskActivities(savedTaskActivities, getActivity());
                        }
                        // Auto-start requested through the trigger overload. It runs only after a
                        // successful load and repeats the permission and location gates of a
                        // manual Start.
                        if (startTask && taskActivityDetail != null) {
                            // Used once: a later reload of this task must not start it again.
                            startTask = false;
                            if (!RequestLocationPermission()) {
                                Toast.makeText(getActivity(), "Enable Location .", Toast.LENGTH_LONG).show();
                                return;
                            }
                            AppUtils.checkLocationNetwork(getActivity());
                            requestLocationUpdate();
                            if (TextUtils.isEmpty(geoLocation.getLatitude())) {
                                Toast.makeText(getActivity(), "Location not captured", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // ETA tasks are not auto-started, because they need a destination from
                            // the map screen.
                            if (!taskActivityDetail.isShouldCalculateEta()) {
                                startTask();
                            }
                        }
                    } else {
                        hideProgress();
                        APIError apiError = ErrorUtils.parseError(response);
                        // Error text falls back in order: the parsed API error message, then the
                        // HTTP status message, then a localized default.
                        String errMsg = (apiError != null && apiError.getMessage() != null) ? apiError.getMessage() :
                                (response.raw() != null && response.raw().message() != null) ? response.raw().message() : getLocalizeString("TaskActivityLoadingErrorMsg", "Error in Loading Task");
                        Util.showSnackbar(parent, errMsg, "", null, Snackbar.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    hideProgress();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<WebResponse<TaskActivity>> call, Throwable t) {
                if (getActivity() == null)
                    return;
                hideProgress();
                swipeRefreshLayout.setRefreshing(false);
                // A transport failure is shown briefly. The activity on screen stays as it was.
                Util.showSnackbar(parent, getLocalizeString("LoadingTaskError", "Error in loading task"), "", null, Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Runs on the worker thread from startTask. The activity object passed in is
     * taskActivityDetail itself, so the status written here is part of the request body.
     */
    private void startTaskActivity(TaskActivity taskActivity) {
        taskActivityDetail.setStatus(Constant.TaskActivityStatuses.Assigned.getValue());
        Call<WebResponse<TaskActivity>> call = WebServiceFactory.createService(WebService.class).StartTaskActivity(taskActivity,
                AppUtils.getAuthToken(getActivity()));
        call.enqueue(new Callback<WebResponse<TaskActivity>>() {
            @Override
            public void onResponse(@NonNull Call<WebResponse<TaskActivity>> call, @NonNull Response<WebResponse<TaskActivity>> response) {
                if (getActivity() == null)
                    return;
                try {
                    hideProgress();
                    // A body must exist and its success flag must be set. A false flag shows the
                    // server's error as a toast; an HTTP failure uses the fallback chain for its
                    // message.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isSuccess()) {
                            TaskActivity taskActivityResponse = response.body().getResult();
                            if (taskActivityResponse != null) {
                                // The server's copy replaces the local one when one is returned.
                                // Otherwise the locally stamped start values are kept.
                                taskActivityDetail = taskActivityResponse;
                                loadTaskActivityDetail();
                            }
                            Util.LogD("startTaskActivity S", "");
                            String startDateTime = Util.getDatetime(taskActivityDetail.getStartDateTime(), "dd MMM, yyyy HH:mm:ss");
                            // The time offset is saved before the elapsed time is first computed,
                            // because getElapsedTime reads it back for this task id.
                            Util.saveTimeDiffOffset(getActivity(), taskActivityDetail);
                            tripTimeCounter.setText(Util.getElapsedTime(startDateTime, Util.getTimeDiffOffset(getActivity(), taskActivityDetail.getId())));
                            btnStart.setText(getLocalizeString("Finish", "Finish"));
                            mTextViewSelectDestination.setVisibility(View.GONE);
                            startTimer();
                            Util.showSnackbar(parent, getLocalizeString("TaskActivityStartedSuccessMsg", "Task Started successfully"), "", null, Snackbar.LENGTH_SHORT);
                            getActivity().invalidateOptionsMenu();

                            Util.LogD("startTaskActivity M", "");
                            // Mirrors the start into the cache entry so that other tasks see one
                            // as running. The displayed activity is then forced to Started
                            // whatever the server returned.
                            TaskActivity currentTaskActivity = AppUtils.searchTaskActivitiesbyId(savedTaskActivities, taskActivityDetail.getId());
                            if (currentTaskActivity != null) {
                                currentTaskActivity.setStatus(Constant.TaskActivityStatuses.Started.getValue());
                                currentTaskActivity.setStartDateTime(taskActivityDetail.getStartDateTime());
                            }
                            taskActivityDetail.setStatus(Constant.TaskActivityStatuses.Started.getValue());

                            Util.saveTaskActivities(savedTaskActivities, getActivity());
                            // The count is the cache size. The activity is then saved as the
                            // current task, which finishTaskActivity clears.
                            taskActivityDetail.setCount(savedTaskActivities.size());
                            Util.saveCurrentTaskActivity(getActivity(), taskActivityDetail);
                            Util.LogD("startTaskActivity E", "" + taskActivityDetail.getStartDateTime());
                            // Saves status code 2; a successful finish saves 3.
                            Util.saveStatus(getActivity(), 2);

                            Util.logStartTaskActivityEventOnFireBase(getActivity(), taskActivityDetail);
                        } else {
                            AppUtils.showToastMessage("" + response.body().getError().getMessage(), getActivity());
                        }
                    } else {
                        hideProgress();
                        APIError apiError = ErrorUtils.parseError(response);
                        String errMsg = (apiError != null && apiError.getMessage() != null) ? apiError.getMessage() :
                                (response.raw() != null && response.raw().message() != null) ? response.raw().message() : getLocalizeString("TaskActivityStartedErrorMsg", "Error in starting Task");
                        Util.showSnackbar(parent, errMsg, "", null, Snackbar.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    hideProgress();
                    e.printStackTrace();
                    // In the catch block the alert shows the server's message for an unauthorized
                    // reply, and otherwise the exception's message.
                    if (response.body().isUnAuthorizedRequest())
                        showAlert(getLocalizeString("StartingException", "Starting Exception"), "" + response.body().getError().getMessage());
                    else
                        showAlert(getLocalizeString("StartingException", "Starting Exception"), "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<WebResponse<TaskActivity>> call, Throwable t) {
                if (getActivity() == null)
                    return;
                hideProgress();
                Util.showSnackbar(parent, getLocalizeString("StartingTaskError", "Error in Starting task"), "", null, Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sends the finished activity. Its status was already set to Finished by finishTask, and
     * failures set it back to Started.
     */
    private void finishTaskActivity(TaskActivity taskActivity) {
        showProgress();
        Call<WebResponse<TaskActivity>> call = WebServiceFactory.createService(WebService.class).FinishTaskActivity(taskActivity,
                AppUtils.getAuthToken(getActivity()));
        call.enqueue(new Callback<WebResponse<TaskActivity>>() {
            @Override
            public void onResponse(@NonNull Call<WebResponse<TaskActivity>> call, @NonNull Response<WebResponse<TaskActivity>> response) {
                if (getActivity() == null)
                    return;
                try {
                    if (response.body() != null && response.body().isSuccess() && response.body().getResult() != null) {

                        // On success the clock stops and the button is locked as Finished before
                        // the cache is updated.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        hideProgress();
                        btnStart.setText(getLocalizeString("Finished", "Finished"));
                        btnStart.setEnabled(false);
                        TaskActivity currentTaskActivity = AppUtils.searchTaskActivitiesbyId(savedTaskActivities, taskActivityDetail.getId());
                        if (currentTaskActivity != null)
                            currentTaskActivity.setStatus(Constant.TaskActivityStatuses.Finished.getValue());
                        // The finished task leaves the cache and the current-task slot is cleared,
                        // so no Started task remains to block others.
                        savedTaskActivities.remove(currentTaskActivity);
                        Util.saveTaskActivities(savedTaskActivities, getActivity());
                        Util.saveStatus(getActivity(), 3);
                        Util.saveCurrentTaskActivity(getActivity(), null);
                        // The success alert pops this fragment when dismissed through its button.
                        showAlertAndFinish("", getLocalizeString("TaskActivityFinishedSuccessMsg", "Task Finished successfully"));
                        Util.logStopTaskActivityEventOnFireBase(getActivity(), taskActivityDetail);

                    } else {
                        hideProgress();
                        // A rejected finish returns the local status to Started, so the button
                        // still opens the notes dialog.
                        taskActivityDetail.setStatus(Constant.TaskActivityStatuses.Started.getValue());
                        APIError apiError = ErrorUtils.parseError(response);
                        String errMsg = (apiError != null && apiError.getMessage() != null) ? apiError.getMessage() :
                                (response.raw() != null && response.raw().message() != null) ? response.raw().message() : getLocalizeString("TaskActivityFinishingErrorMsg", "Error in Finishing Task");
                        showAlert(getLocalizeString("FinishingError", "Finishing Error"), "" + errMsg);
                    }
                } catch (Exception e) {
                    hideProgress();
                    e.printStackTrace();
                    if (response.body().isUnAuthorizedRequest())
                        showAlert(getLocalizeString("FinishingException", "Finishing Exception"), "" + response.body().getError().getMessage());
                    else
                        showAlert(getLocalizeString("FinishingException", "Finishing Exception"), "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<WebResponse<TaskActivity>> call, Throwable t) {
                if (getActivity() == null)
                    return;
                hideProgress();
                taskActivityDetail.setStatus(Constant.TaskActivityStatuses.Started.getValue());
                Util.showSnackbar(parent, getLocalizeString("FinishingTaskError", "Error in Finishing task"), "", null, Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Looks up places within a 50 radius of the given point and takes the first result's name and
     * vicinity as the location title. A null finish time marks the title as the start location; a
     * set finish time marks it as the finish location.
     */
    public void getPlaceId(String lat, String lon) {

        showProgress();
        // Without a network it shows a message and returns, and the progress indicator shown above
        // stays on.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showMessage("Can't connect to network!",
                    btnStart, Snackbar.LENGTH_SHORT);
            return;
        }

        int loadRadius = 50;
        Call<ResponseBody> call = WebServiceFactory.createService(WebService.class).getPlaceId
                (lat + "," + lon, String.valueOf(loadRadius), "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();

                        JSONObject json = new JSONObject(res);
                        // An empty or missing results array throws here, and the catch below
                        // swallows it, so no title is set.
                        JSONObject jsonObject = json.getJSONArray("results").getJSONObject(0);
                        String name = jsonObject.getString("name") + " " + jsonObject
                                .getString("vicinity");

                        geoLocation.setTitle(name);
                        if (taskActivityDetail.getFinishDateTime() == null) {
                            taskActivityDetail.setStartLongitude(geoLocation.getLogitude());
                            taskActivityDetail.setStartLatitude(geoLocation.getLatitude());
                            taskActivityDetail.setStartLocation(geoLocation.getTitle());

                            // After the start location is recorded, the start time is cleared.
                            taskActivityDetail.setStartDateTime(null);
                            StartOrFinishTaskRequest startOrFinishTaskRequest = new StartOrFinishTaskRequest();
                            startOrFinishTaskRequest.setId(taskActivityDetail.getId());
                            startOrFinishTaskRequest.setStartLongitude(taskActivityDetail.getStartLongitude());
                            startOrFinishTaskRequest.setStartLatitude(taskActivityDetail.getStartLatitude());
                        } else if (taskActivityDetail.getFinishDateTime() != null) {
                            taskActivityDetail.setFinishLongitude(geoLocation.getLogitude());
                            taskActivityDetail.setFinishLatitude(geoLocation.getLatitude());
                            taskActivityDetail.setFinishLocation(geoLocation.getTitle());

                            // After the finish location is recorded, the finish time is cleared,
                            // so the next call records a start location again.
                            taskActivityDetail.setFinishDateTime(null);
                            StartOrFinishTaskRequest startOrFinishTaskRequest = new StartOrFinishTaskRequest();
                            startOrFinishTaskRequest.setId(taskActivityDetail.getId());
                            startOrFinishTaskRequest.setFinishLongitude(taskActivityDetail.getFinishLongitude());
                            startOrFinishTaskRequest.setFinishLatitude(taskActivityDetail.getFinishLatitude());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() == null)
                    return;
                hideProgress();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull to refresh only hides the spinner; data reloads come from events and the initial
        // fetch.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows a single OK alert. Any failure to show it is caught and printed instead of crashing.
     */
    public void showAlert(String title, String msg) {
        try {
            AlertDialogFragment alertFragment = AlertDialogFragment.newInstance(title, msg, "Ok", false);
            alertFragment.show(getFragmentManager(), "alert");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like showAlert, but any button on the alert pops this fragment, returning to the previous
     * screen.
     */
    public void showAlertAndFinish(String title, String msg) {
        try {
            AlertDialogFragment alertFragment = AlertDialogFragment.newInstance(title, msg, "Ok", false);
            alertFragment.setButtonsClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        popFragment();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertFragment.show(getFragmentManager(), "alert");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that the notes field has non-blank text. When it is empty, it sets "Please enter"
     * plus the field's hint as the error, moves focus there and returns false; when filled, it
     * clears the error state.
     */
    private boolean validateName(TextInputLayout parent) {
        EditText text = parent.getEditText();
        // Focus moves to the field even when it is valid.
        text.requestFocus();
        if (text.getText().toString().trim().isEmpty()) {
            parent.setError(Util.getLocalizeString(getActivity(), "PleaseEnter", "Please enter") + " " + parent.getHint().toString());
            requestFocus(text);
            return false;
        } else {
            parent.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus())
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Location updates are removed in onDestroy, after the super call.
        super.onDestroy();
        // A fix that never came must not keep the listener, and this screen with it, registered.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }
}
