/*
 * Shows the user's agreements awaiting e-signature in a swipe-to-refresh list and opens a details
 * fragment when a row is tapped. The list object is created once in onCreate and passed to the
 * adapter in onViewCreated. loadAgreementPendingForSignature refills that same list from the web
 * service and notifies the adapter. The isServiceCalling flag stops overlapping requests, and both
 * callbacks reset it along with the progress and refresh indicators. After each change to the
 * list, either the list or the no-record view is shown, depending on whether the adapter has any
 * items.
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

import com.callalix.mcc.Adapters.PendingESignatureAdapter;
import com.callalix.mcc.Network.APIError;
import com.callalix.mcc.Network.Entities.Response.PendingESignatureOutput;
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
 * Serves as the row click listener, since it passes itself to the adapter, and as the swipe
 * refresh listener.
 */
public class PendingESignatureListingFragment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener
{
    private static final String TAG = "PendingESignatureListingFragment";

    View parent;

    RecyclerView mRecyclerView;

    /**
     * Created in onCreate and then only cleared and refilled, never reassigned, so onClick's
     * indexes and the adapter refer to the same contents.
     */
    List<PendingESignatureOutput> mPendingESignatureOutput;

    PendingESignatureAdapter mAdapter;

    SwipeRefreshLayout swipeRefreshLayout;

    View noRecord;

    /**
     * True from the start of a request until either callback runs, so a swipe during a load starts
     * no second request.
     */
    boolean isServiceCalling;

    public PendingESignatureListingFragment() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored, so the fragment gets no arguments Bundle.
     */
    public static PendingESignatureListingFragment newInstance(int param1, String param2) {
        PendingESignatureListingFragment fragment = new PendingESignatureListingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPendingESignatureOutput = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_pending_signature_listing, container, false);

        parent = view;

        setTitle(getTitle(Constant.PENDING_E_SIGNATURE));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.agreementRecyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        noRecord = view.findViewById(R.id.record_not_found);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorAccent);

        // Reset on each new view so the first load is not blocked by a flag left over from an
        // earlier view.
        isServiceCalling = false;

        if(!AppUtils.isNetworkAvailable(getActivity()))
        {
            Util.showSnackbar(parent, getLocalizeString("ConnectToNetworkMsg","Can't connect to network!"),"",null, -1);
        }
        else
        {
            // The request is enqueued asynchronously, so mAdapter is assigned below before either
            // callback can use it.
            loadAgreementPendingForSignature();
        }


        mAdapter = new PendingESignatureAdapter(getActivity(), mPendingESignatureOutput,this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Right after onCreate the list is empty, so the no-record view shows until the response
        // fills the list.
        if (mAdapter.getItemCount() < 1) {

            mRecyclerView.setVisibility(View.GONE);
            noRecord.setVisibility(View.VISIBLE);
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            noRecord.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        // The tag is read as the row index, for example "2" becomes position 2.
        if(view.getId() == R.id.row_e_sign)
        {
            // Index of the selected agreement
            int position = Integer.parseInt(view.getTag().toString());

            // The check skips a tap whose index is past the end, which can happen when a refresh
            // has shrunk the list.
            if(position < mPendingESignatureOutput.size())
            {
                PendingESignatureDetailsFragment pendingESignatureDetailsFragment = PendingESignatureDetailsFragment.newInstance(mPendingESignatureOutput.get(position));

                // The class name serves as the fragment's tag.
                addFragment(pendingESignatureDetailsFragment,"" + pendingESignatureDetailsFragment.getClass().getName());
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onRefresh()
    {
        loadAgreementPendingForSignature();
    }


    /**
     * The list is shown only after a response arrives, and a new request starts only when the
     * fragment is attached, a network is available and no other request is in flight.
     */
    private void loadAgreementPendingForSignature() {
        // With no activity attached, there is no context for the network check or the auth token.
        if (getActivity() == null) {
            return;
        }

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getLocalizeString("ConnectToNetworkMsg", "Can't connect to network!"), Toast.LENGTH_LONG).show();
            // Stops the spinner when the call came from a swipe, because no callback will run to
            // stop it.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        if (isServiceCalling)
        {
            return;
        }

        isServiceCalling = true;

        showProgress();

        WebServiceFactory
                .createService(WebService.class)
                .getPendingESignaturesForMobile(AppUtils.getAuthToken(getActivity()))
                .enqueue(new Callback<WebResponse<WebResponseList<PendingESignatureOutput>>>() {
                    @Override
                    public void onResponse(Call<WebResponse<WebResponseList<PendingESignatureOutput>>> call, Response<WebResponse<WebResponseList<PendingESignatureOutput>>> response) {
                        Util.LogD(TAG, "getAgreementDetails  onResponse ");

                        // The progress, spinner and flag are reset before the detached check, so a
                        // later load is not blocked.
                        hideProgress();
                        swipeRefreshLayout.setRefreshing(false);
                        isServiceCalling = false;

                        // The list is cleared before parsing, so an error response leaves an empty
                        // list and shows the no-record view.
                        mPendingESignatureOutput.clear();

                        if (getActivity() == null) {
                            return;
                        }

                        try {
                            // Rows are added only when the body exists, reports success and
                            // carries a result.
                            if ( response.body() != null && response.body().isSuccess() && response.body().getResult() != null) {
                                // A result with no item list is an empty one.
                                if (response.body().getResult().getItems() != null)
                                    mPendingESignatureOutput.addAll(response.body().getResult().getItems());
                            } else {
                                String errorMessage = "";
                                // The message comes from the parsed API error first, then the HTTP
                                // status message, then the localized default.
                                APIError error = ErrorUtils.parseError(response);

                                if (error != null && error.getMessage() != null) {
                                    errorMessage = error.getMessage();
                                } else if(response.raw() != null && response.raw().message() != null){
                                    errorMessage = response.raw().message();
                                } else {
                                    errorMessage = getLocalizeString("ErrorMsg", "Error in Loading");
                                }

                                Util.showSnackbar(parent, errorMessage, "", null, 0);
                            }

                            // This runs on both the success path and the error path, because the
                            // list was cleared either way.
                            mAdapter.notifyDataSetChanged();

                            if (mAdapter.getItemCount() < 1) {
                                mRecyclerView.setVisibility(View.GONE);
                                noRecord.setVisibility(View.VISIBLE);
                            } else {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                noRecord.setVisibility(View.GONE);
                            }

                            // A 401 response fails the success check first, so the error snackbar
                            // and the empty list are shown before reLogin runs.
                            if (response.code() == 401) {
                                reLogin();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The list was cleared above: the rows shown must follow it.
                            mAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFailure(Call<WebResponse<WebResponseList<PendingESignatureOutput>>> call, Throwable t) {
                        // Returning here leaves isServiceCalling set, but a newly created view
                        // resets it in onViewCreated.
                        if (getActivity() == null) {
                            return;
                        }

                        hideProgress();

                        swipeRefreshLayout.setRefreshing(false);

                        // Unlike onResponse, a transport failure keeps the rows already shown, and
                        // only the indicators and the flag are reset so that a swipe can retry.
                        isServiceCalling = false;

                        // The localized "Error" text is used here instead of any detail from the
                        // Throwable.
                        Util.showSnackbar(parent, getLocalizeString("Error","Error in loading"), "", null, -1);
                    }
                });
    }
}
