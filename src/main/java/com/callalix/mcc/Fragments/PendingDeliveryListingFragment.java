/*
 * Lists the logged-in user's pending deliveries fetched from the web service and opens a details
 * screen for a tapped row. newInstance stores an agreement id and reference in the arguments, and
 * onCreateView reads them back. onViewCreated wires swipe-to-refresh, starts the first load and
 * binds the adapter to the shared mPendingDeliveryOutput list. The initial load and onRefresh both
 * go through loadAgreementPendingForSignature, whose Retrofit callback clears and refills that
 * same list in place, notifies the adapter and switches between the list and the empty-state view.
 * The isServiceCalling flag stops a second request from starting while one is still running.
 */
package com.callalix.mcc.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callalix.mcc.Adapters.AgreementPendingDeliveryAdapter;
import com.callalix.mcc.Network.APIError;
import com.callalix.mcc.Network.Entities.Response.PendingDeliveryOutput;
import com.callalix.mcc.Network.ErrorUtils;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebResponseList;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own row click listener, passed to the adapter, and as the refresh listener for the
 * pull-to-refresh layout.
 */
public class PendingDeliveryListingFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag for the log messages
     */
    private static final String TAG = "PendingDeliveryListingFragment";

    /**
     * Views
     */
    View parent;

    /**
     * Empty-state view, shown in place of the RecyclerView whenever the adapter reports no items.
     */
    View noRecord;


    /**
     * pending delivery list
     */
    List<PendingDeliveryOutput> mPendingDeliveryOutput;


    /**
     * Holds a reference to the same list object as mPendingDeliveryOutput, so the list is changed
     * in place with clear and addAll; assigning a new list to the field would leave the adapter
     * showing the old one.
     */
    AgreementPendingDeliveryAdapter mAdapter;


    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * To avoid concurrent creation of service
     */
    boolean isServiceCalling;

    /**
     * Filled from the arguments in onCreateView; 0 when the argument is absent.
     */
    int agreement_id;
    String agreementRef="";

    /**
     * The keys "agreementId" and "agreementRef" must match the keys that onCreateView reads back.
     */
    public static PendingDeliveryListingFragment newInstance(int agreement_id,String agreementRef) {

        PendingDeliveryListingFragment fragment = new PendingDeliveryListingFragment();
        Bundle args = new Bundle();
        args.putInt("agreementId", agreement_id);
        args.putString("agreementRef",agreementRef);
        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Created once per fragment instance, before any view exists, so the adapter built in
        // onViewCreated binds to this exact list object.
        mPendingDeliveryOutput = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        parent = inflater.inflate(R.layout.layout_pending_delivery_listing, container, false);

        setTitle(getTitle(Constant.PENDING_DELIVERY));

        mRecyclerView = parent.findViewById(R.id.agreementRecyclerView);

        swipeRefreshLayout = parent.findViewById(R.id.swipeRefreshLayout);


        noRecord = parent.findViewById(R.id.record_not_found);


        // Assumes the fragment was built through newInstance; with no arguments Bundle this call
        // throws.
        agreement_id = getArguments().getInt("agreementId", 0);

        agreementRef = getArguments().getString("agreementRef","");



        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
        R.color.colorAccent);

        // Reset whenever a view is created, so a flag left set by an earlier view does not block
        // the load that follows.
        isServiceCalling = false;

        // Without a network connection no request is made; the list stays as it is and the
        // visibility check below picks the view to show.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Util.showSnackbar(parent, getLocalizeString("ConnectToNetworkMsg", "Can't connect to network!"), "", null, -1);
        } else // If internet is available
        {


            Util.LogD(TAG, "onViewCreated  agreement_id >0 ");
            // The request is asynchronous and its callback runs on the main thread after this
            // method returns, so mAdapter is already built when the callback calls
            // notifyDataSetChanged.
            loadAgreementPendingForSignature();


        }


        // construct adapter
        mAdapter = new AgreementPendingDeliveryAdapter(getActivity(), mPendingDeliveryOutput, this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // On a first creation the list is still empty here, so the empty-state view shows until
        // the response arrives.
        if (mAdapter.getItemCount() < 1) {
            // table empty
            mRecyclerView.setVisibility(View.GONE);
            noRecord.setVisibility(View.VISIBLE);

        } else // table not empty
        {
            mRecyclerView.setVisibility(View.VISIBLE);
            noRecord.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View view) {

        // Rows tag their clickable view with the adapter position as text; the size check ignores
        // a tag that points past the end of the list after a refresh has shrunk it.
        if (view.getId() == R.id.row_agreement_sign) {

            int position = Integer.parseInt(view.getTag().toString());

            if (position < mPendingDeliveryOutput.size()) {


                PendingDeliveryDetailsFragment agreementDetailsFragment = PendingDeliveryDetailsFragment.
                        newInstance(mPendingDeliveryOutput.get(position));

                // The details fragment is added with its class name as the transaction tag.
                addFragment(agreementDetailsFragment, "" + agreementDetailsFragment.getClass().getName());
            }
        }
    }

    /**
     * Called when Activity (managed Fragment) resumes
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when Activity (managed Fragment) stops
     */
    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Called when Fragment is attached to activity
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the normal load; if a request is already running the call returns
        // at once and that request's callback stops the spinner.
        loadAgreementPendingForSignature();
    }

    /**
     * To load pending deliveries of logged in user
     */
    private void loadAgreementPendingForSignature() {

        // The fragment can be detached when this runs, and every step below needs the activity.
        if (getActivity() == null)
            return;

        // First check internet connection
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getLocalizeString("ConnectToNetworkMsg", "Can't connect to network!"), Toast.LENGTH_LONG).show();
            // No request will follow, so the spinner is stopped here; nothing else would stop it.
            swipeRefreshLayout.setRefreshing(false);


            return;
        } else if (isServiceCalling) {
            return;
        }

        // 1. First get service
        isServiceCalling = true;

        // Show progress dialog
        showProgress();

        // A service proxy is created for each load.
        WebService webService = WebServiceFactory.createService(WebService.class);

        // 2. Create and call service
        Call<WebResponse<WebResponseList<PendingDeliveryOutput>>> call = webService.getPendingDeliveriesForMobile(AppUtils.getAuthToken(getActivity()));

        // 3. Now callback asynchronously
        call.enqueue(new Callback<WebResponse<WebResponseList<PendingDeliveryOutput>>>() {
            @Override
            public void onResponse(Call<WebResponse<WebResponseList<PendingDeliveryOutput>>> call, Response<WebResponse<WebResponseList<PendingDeliveryOutput>>> response) {

                Util.LogD(TAG, "getAgreementDetails  onResponse ");

                // Hide dialog
                hideProgress();

                // The spinner and busy flag are cleared before the attach check, so a late
                // response cannot leave them stuck.
                swipeRefreshLayout.setRefreshing(false);

                // Change flag - service call completed
                isServiceCalling = false;

                // Cleared before the result is checked, so an error response empties the list; for
                // example, 5 shown items and a failed request give 0 items and the empty-state
                // view.
                mPendingDeliveryOutput.clear();

                if (getActivity() == null)
                    // Because fragment may not be attached to activity
                    return;

                // Any exception while reading the body or updating views is printed and swallowed;
                // the spinner and flag are already reset.
                try {
                    // Means record found, got result
                    if (response.body() != null && response.body().isSuccess() && response.body().getResult() != null) {

                        mPendingDeliveryOutput.addAll(response.body().getResult().getItems());

                    } else { // Response not successful

                        String errorMsg = "";

                        // The message is chosen in order: the parsed API error message, then the
                        // HTTP reason phrase, then a localized fallback.
                        APIError error = ErrorUtils.parseError(response);

                        if (error != null && error.getMessage() != null) {
                            errorMsg = error.getMessage();

                        } else if (response.raw() != null && response.raw().message() != null) {
                            errorMsg = response.raw().message();
                        } else {
                            errorMsg = getLocalizeString("PdfActivityLoadingErrorMsg", "Error in Loading Pdf");
                        }

                        Util.showSnackbar(parent, errorMsg, "", null, 0);

                    }

                    // notify adapter to update view
                    mAdapter.notifyDataSetChanged();

                    if (mAdapter.getItemCount() < 1) {
                        // table empty
                        mRecyclerView.setVisibility(View.GONE);
                        noRecord.setVisibility(View.VISIBLE);

                    } else // table not empty
                    {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        noRecord.setVisibility(View.GONE);
                    }


                    // A 401 triggers reLogin only after the list and views have been updated.
                    if (response.code() == 401) {
                        PendingDeliveryListingFragment.this.reLogin();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<WebResponse<WebResponseList<PendingDeliveryOutput>>> call, Throwable t) {

                // When the fragment is detached this returns before isServiceCalling is reset;
                // onViewCreated resets it for the next view.
                if (getActivity() == null)
                    return;

                // Hide dialog
                hideProgress();

                swipeRefreshLayout.setRefreshing(false);

                // Change flag - service call completed
                isServiceCalling = false;

                // On a transport failure the list is left untouched, so the rows shown before stay
                // visible.
                Util.showSnackbar(PendingDeliveryListingFragment.this.parent, getLocalizeString("LoadingPdfError", "Error in loading Pdf"), "", null, -1);
            }
        });
    }
}
