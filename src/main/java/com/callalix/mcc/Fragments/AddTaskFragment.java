/*
 * Screen for creating a task activity: the user picks a task from a list fetched for the driver,
 * may pick a vehicle by fleet number, adds notes and saves. onCreateView binds the views and
 * starts GetTasks, whose response gives the task field its adapter. Choosing a task stores it in
 * mselectedTask, and the text watcher clears it once the typed text no longer matches its name. On
 * save, validateField requires that selection, then addTask builds a CreateTaskActivityRequest,
 * posts it and on success moves to the new activity's details screen.
 */
package com.callalix.mcc.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.callalix.mcc.Adapters.VehicleSearchAdapter;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.ExtendedViews.InstanceAutoCompleteTextView;
import com.callalix.mcc.Models.Task;
import com.callalix.mcc.Models.Vehicle;
import com.callalix.mcc.Network.APIError;
import com.callalix.mcc.Network.Entities.Request.CreateTaskActivityRequest;
import com.callalix.mcc.Network.ErrorUtils;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebResponseList;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddTaskFragment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener
{
    Handler mHandler;
    SwipeRefreshLayout swipeRefreshLayout;
    InstanceAutoCompleteTextView mtaskName;
    Button Save_Button;
    /**
     * Task picked from the dropdown, or null when nothing is picked or the text was edited away
     * from its name; addTask reads its id directly, so validateField must pass first.
     */
    Task mselectedTask;
    TextInputLayout taskInput;
    TextInputLayout taskDescriptionInput;
    TextInputLayout taskActivityDescriptionInput;
    EditText taskActivityDescription;
    EditText taskDescription;
    TextInputLayout fleetCodeInput;
    TextInputLayout driverNameInput;
    Toolbar toolbar;
    TextView mtaskCount;
    long TaskId;
    /**
     * Vehicle tapped in the fleet suggestions; its fleet code is copied into the text field, and
     * addTask reads that text, not this object.
     */
    Vehicle mSelectedVehicle;

    /**
     * Empty while the request is in flight; GetTasks replaces it with the server's items.
     */
    public ArrayList<Task> Tasks;
    AutoCompleteTextView mVehicleFleet;
    Context mcontext;

    public static AddTaskFragment newInstance() {

        AddTaskFragment fragment = new AddTaskFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceStates)
    {
        super.onCreate(savedInstanceStates);
        mHandler = new Handler();
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates)
    {

        View view = inflater.inflate(R.layout.layout_task_add, container, false);
        taskInput =(TextInputLayout)view.findViewById(R.id.taskInput);
        taskDescriptionInput = (TextInputLayout)view.findViewById(R.id.taskDescriptionInput);
        taskDescription = (EditText) view.findViewById(R.id.taskDescription);
        fleetCodeInput =(TextInputLayout)view.findViewById(R.id.fleetCodeInput);
        mVehicleFleet = (AutoCompleteTextView) view.findViewById(R.id.fleet_number);

        mtaskName = (InstanceAutoCompleteTextView) view.findViewById(R.id.task);

        taskActivityDescriptionInput = (TextInputLayout)view.findViewById(R.id.taskActivityDescriptionInput);
        taskActivityDescription = (EditText) view.findViewById(R.id.taskActivityDescription);

        // The toolbar belongs to the host activity, not this layout, so it is found through
        // getActivity and must contain a taskcount view, which this screen hides.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mtaskCount = (TextView) toolbar.findViewById(R.id.taskcount);

        Save_Button =(Button)view.findViewById(R.id.vs_action_save);

        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);

        mtaskCount.setVisibility(View.GONE);

        mVehicleFleet.setOnClickListener(this);
        VehicleSearchAdapter searchAdapter = new VehicleSearchAdapter(getActivity(),false);
        mVehicleFleet.setAdapter(searchAdapter);
        mVehicleFleet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The vehicle is fetched from the adapter by position; a null result leaves the
                // field unchanged.
                mSelectedVehicle = ((VehicleSearchAdapter)adapterView.getAdapter()).getVehicleAt(position);
                if(mSelectedVehicle == null) return;
                // The empty-string prefix turns the fleet code into text; addTask later parses
                // this text back to an int.
                mVehicleFleet.setText(""+ mSelectedVehicle.getFleetCode());
                if (mVehicleFleet.hasFocus()) {
                    AppUtils.hideKeyboardFrom(getActivity(), mVehicleFleet);
                }
            }
        });
        // Starts the async task download; until it returns the field has no adapter, so the focus
        // filtering in InstanceAutoCompleteTextView does nothing.
        GetTasks();

        mtaskName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch opens the task list, since the field filters even when empty;
                // returning false lets normal touch handling such as cursor placement go on.
                mtaskName.showDropDown();
                mtaskName.requestFocus();
                return false;
            }
        });

        mtaskName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reopens the list after every edit so it follows the filtered text.
                mtaskName.showDropDown();
                mtaskName.requestFocus();
                if (null == mselectedTask)
                    return;
                // A selection lasts only while the text equals its name, ignoring case and outer
                // spaces; e.g. after picking "Wash car", deleting down to "Wash" clears it and
                // another pick is needed before saving.
                if (!mtaskName.getEditableText().toString().trim().equalsIgnoreCase(mselectedTask.getName().trim()))
                    mselectedTask = null;
            }

        });

        mtaskName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The Task object is taken from the adapter by position, so the selection holds
                // the whole task, not just its shown text.
                mselectedTask = (Task)((ArrayAdapter)adapterView.getAdapter()).getItem(position);
                if(mtaskName == null) return;
                // mselectedTask is set before setText, so the watcher that this setText triggers
                // finds a match and keeps the selection.
                mtaskName.setText(""+mselectedTask.getName());
                taskDescription.setText(""+mselectedTask.getDescription());
                if (mtaskName.hasFocus()) {
                    AppUtils.hideKeyboardFrom(getActivity(), mtaskName);
                }
            }
        });


        // The description only mirrors the chosen task, so the user cannot edit it.
        taskDescription.setEnabled(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceStates) {
        super.onViewCreated(view, savedInstanceStates);
        setTitle(getLocalizeString("AddTask", "Add Task"));

        // Pull-to-refresh is connected, but onRefresh only stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        Save_Button.setOnClickListener(this);
    }

    @Override
    public void onRefresh()
    {
        // Does not fetch again; the task list is loaded once, from onCreateView.
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onClick(View v) {

        // The fleet field also sends its clicks here; only the save button's id leads to any
        // action.
        if(v.getId() == R.id.vs_action_save){
            if (!validateField(taskInput)) {
                return;
            }

            addTask();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    //Form validator
    private boolean validateField(TextInputLayout inputLayout) {
        inputLayout.getEditText().requestFocus();
        // Two failures: blank text gives "Please enter <hint>", while text typed but not picked
        // from the list gives "Please <hint>"; both refocus the field.
        if (inputLayout.getEditText().getText().toString().trim().isEmpty()) {
            inputLayout.setError(  "Please enter "+inputLayout.getHint().toString() );
            requestFocus(inputLayout.getEditText());
            return false;
        }else {
            if(mselectedTask==null) {
                inputLayout.setError("Please " + inputLayout.getHint().toString());
                requestFocus(inputLayout.getEditText());
                return false;
            }else{
                // Clears any earlier error message once both checks pass.
                inputLayout.setErrorEnabled(false);
            }
        }

        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void clearFocus(View viewToClear) {
        // Hides the keyboard only when the given view is non-null and holds focus.
        if (viewToClear != null && viewToClear.hasFocus()) {
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(viewToClear.getWindowToken(), 0);
        }
    }

    protected void GetTasks()
    {
        // Nothing is done without an attached activity, since the network check, token and adapter
        // all need it.
        if(getActivity()==null) return;
        if(!AppUtils.isNetworkAvailable(getActivity())){
            // Save_Button is already bound when onCreateView calls this, so it can anchor the
            // message.
            AppUtils.showMessage(Util.getLocalizeString(getActivity(),"NetworkError","Can't connect to network!"), Save_Button,-1);
            return;
        }
        showProgress();
        Tasks = new ArrayList<>();
        // Sends an empty object as the body, with the stored auth token.
        Call<WebResponse<WebResponseList<Task>>> request = WebServiceFactory.createService(WebService.class).GetTasksForDriver(new Object(), AppUtils.getAuthToken(getActivity()));

        request.enqueue(new Callback<WebResponse<WebResponseList<Task>>>() {
            @Override
            public void onResponse(Call<WebResponse<WebResponseList<Task>>> call, Response<WebResponse<WebResponseList<Task>>> response) {
                hideProgress();
                // The fragment may have detached while the call ran, so it stops before touching
                // views or context.
                if (getActivity() == null) return;
                if (!response.isSuccessful() || response.body() ==null){
                    // A 401 starts reLogin instead of showing a message.
                    if(response.code()==401){
                        reLogin();
                    }else {
                        String defaultErrorMessage = Util.getLocalizeString(getActivity(), "InternalServerError", "Internal server error!");
                        APIError error = ErrorUtils.parseError(response);
                        // The server's parsed message wins over the localized default only when
                        // the error body parses and has a message.
                        if (error != null && error.message() != null) {
                            defaultErrorMessage = error.message();
                        }
                        AppUtils.showMessage(defaultErrorMessage, Save_Button, -1);
                    }
                    return;
                }
                // An HTTP success can still carry a failure flag in the body, and then the body's
                // error message is shown.
                if(response.body().isSuccess()){
                    WebResponseList<Task> taskList = response.body().getResult();
                    if(taskList!=null) {
                        Tasks = taskList.getItems();
                        // A plain ArrayAdapter shows and filters the tasks by their toString text;
                        // a null result leaves the field without an adapter.
                        ArrayAdapter<Task> TaskAdapter=new ArrayAdapter<>(getActivity(),
                                android.R.layout.simple_spinner_dropdown_item, Tasks);

                        mtaskName.setAdapter(TaskAdapter);
                    }
                }else{
                    AppUtils.showMessage(""+response.body().getError().getMessage(), Save_Button,-1);
                }

            }

            @Override
            public void onFailure(Call<WebResponse<WebResponseList<Task>>> call, Throwable t) {
                hideProgress();
                if (getActivity() == null) return;
                AppUtils.showMessage( Util.getLocalizeString(getActivity(),"ConnectionTimeOut","Connection time out!"),Save_Button,-1);
            }
        });
    }

    private void addTask() {
        // Assigned and due times are both the same local time of submission, e.g. "2024-Mar-05
        // 14:30:00" with month as a short English name, whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US);
        String formattedDate = sdf.format(new Date());
        CreateTaskActivityRequest request = new CreateTaskActivityRequest();
        request.setTask(mselectedTask);
        // mselectedTask is non-null here because onClick calls addTask only after validateField
        // rejects a missing selection.
        request.setTaskId(mselectedTask.getId());
        // A blank fleet field sends a null fleet code; otherwise the text must be a number, or
        // nothing is sent and the user is told.
        if (mVehicleFleet.getText().toString().matches("") || mVehicleFleet.getText().toString().isEmpty()) {
            request.setFleetCode(null);
        }else {
            try {
                // Text that is not a plain int, e.g. "A12", " 12" or a number above
                // Integer.MAX_VALUE, lands in the catch, and no request is sent.
                request.setFleetCode(Integer.parseInt(mVehicleFleet.getText().toString()));
            } catch (NumberFormatException e) {
                AppUtils.showMessage(Util.getLocalizeString(getActivity(), "InvalidFleetNumber", "Invalid fleet number!"), Save_Button, -1);
                return;
            }
        }
        // Notes go as typed, an empty string when left blank.
        request.setAdditionalNotes(taskActivityDescription.getText().toString());
        request.setStaffCode(AppUtils.getLoginInfo(getActivity()).getStaffId());
        // Assigned and due time get the same string from the format above.
        request.setAssignedAtDateTime(formattedDate);
        request.setDueDateTime(formattedDate);

        // Each callback calls hideProgress first, so the spinner ends on every outcome.
        showProgress();
        Call<WebResponse<Long>> call = WebServiceFactory.createService(WebService.class).CreateTaskActivity(request, AppUtils.getAuthToken(getActivity()));
        call.enqueue(new Callback<WebResponse<Long>>() {
            @Override
            public void onResponse(Call<WebResponse<Long>> call, Response<WebResponse<Long>> response) {
                hideProgress();
                // Unlike GetTasks, a 401 gets no special handling here; every HTTP or empty-body
                // failure shows a toast.
                if (!response.isSuccessful() || response.body() == null) {
                    if (getActivity() == null) return;
                    String defaultErrorMessage =Util.getLocalizeString(getActivity(),"VehicleSavingError","Error in saving Vehicle!");

                    APIError error = ErrorUtils.parseError(response);

                    // Falls back to the localized save-error text when the error body gives no
                    // message.
                    if (error==null || error.message()==null)
                        AppUtils.showToastMessage(defaultErrorMessage, getActivity());
                    else
                        AppUtils.showToastMessage(error.message(), getActivity());

                    return;
                }

                if (response.body().isSuccess()) {
                    // The result is the new activity's id as a Long, narrowed with intValue for
                    // TaskDetailsFragment. The steps are: replace this screen with its details,
                    // pop the back stack, show a toast, then add a second details instance with
                    // the same tag.
                    replaceFragment(TaskDetailsFragment.newInstance(response.body().getResult().intValue(), true), "taskActivityDetails");
                    if (getActivity() == null) return;
                    getActivity().getSupportFragmentManager().popBackStack();
                    AppUtils.showToastMessage(Util.getLocalizeString(getActivity(), "TaskAddedSuccessfully", "Task Added Successfully"), getActivity());

                    addFragment(TaskDetailsFragment.newInstance(response.body().getResult().intValue(), true), "taskActivityDetails");

                }else{
                    if (getActivity() == null) return;
                    // A body that reports failure shows its own error message.
                    AppUtils.showToastMessage("" + response.body().getError().getMessage(), getActivity());
                }
            }

            @Override
            public void onFailure(Call<WebResponse<Long>> call, Throwable t) {
                hideProgress();
                t.printStackTrace();
                if (getActivity() == null) return;
                // Network failures and timeouts share the save-error text.
                AppUtils.showToastMessage(Util.getLocalizeString(getContext(), "VehicleSavingError", "Error in saving Vehicle!"), getActivity());
            }
        });
    }

    private void showAlert(String message) {
        // Shows the message in an AlertDialogFragment titled "Task Creation" with an Ok button,
        // under the tag "detailAlert".
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance("Task Creation",message ,"Ok",false);
        alertDialogFragment.show(getFragmentManager(),"detailAlert");
    }

}
