/*
 * Shows one pending e-signature record passed in as JSON and sends the user on to signing or
 * checkout. newInstance serialises the record with Gson into the arguments; onCreateView finds the
 * views and parses the record back. onViewCreated sets localized labels, then fills in values only
 * when a record was parsed. isCanUserSign decides which of the two buttons is visible. onClick
 * opens the agreement PDF screen or the checkout form, and ignores any click that comes within one
 * second of the last accepted one.
 */
package com.callalix.mcc.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.callalix.mcc.Network.Entities.Response.PendingESignatureOutput;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.Util;

/**
 * Fragment to show pending e-signature details
 */

public class PendingESignatureDetailsFragment extends BaseFragment implements View.OnClickListener  {

    /**
     * View for parent
     */
    View parent;

    /**
     * Stays null when the argument string is empty; onViewCreated and both click branches check
     * for null before using it.
     */
    PendingESignatureOutput pendingESignatureOutput;

    /**
     * Parses the JSON argument back into a PendingESignatureOutput in onCreateView.
     */
    Gson gson = new GsonBuilder().create();

    /**
     * VIEW REFERENCE
     */
    TextView agreementNo, agreementNoHint;
    TextView customerName, customerNameHint;
    TextView plateNo, plateNoHint;
    TextView assignedByUser, assignedByUserhint;
    TextView assignedAtDateTime, assignedAtDateTimehint;
    TextView startDateTime, startDateTimehint;
    TextView endDateTime, endDateTimehint;
    TextView fleetCode, fleetCodeHint;
    TextView isDelivered, isDeliveredhint;
    TextView remainingSignatureCount, remainingSignatureCounthint;
    TextView driver,driverHint;

    TextView generatedAt,generatedAtHint;

    Button btnAgreementSign;
    Button btnCheckout;

    Toolbar toolbar;
    TextView mtaskCount;

    Handler mHandler;

    /**
     * The framework recreates fragments through this no-argument constructor, so all input has to
     * come through the arguments set in newInstance.
     */
    public PendingESignatureDetailsFragment() {
        // Required empty public constructor
    }

    public static PendingESignatureDetailsFragment newInstance(PendingESignatureOutput pendingESignatureOutput) {

        PendingESignatureDetailsFragment fragment = new PendingESignatureDetailsFragment();
        Gson gson = new GsonBuilder().create();
        Bundle args = new Bundle();
        // The record is stored as a JSON string so it fits in the Bundle and is still there when
        // the fragment is recreated.
        args.putString("pendingESignatureJson", gson.toJson(pendingESignatureOutput, PendingESignatureOutput.class));
         fragment.setArguments(args);

        return fragment;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        parent = inflater.inflate(R.layout.layout_pending_signatures_detail, container, false);

        agreementNo = parent.findViewById(R.id.agreement_no);
        agreementNoHint = parent.findViewById(R.id.agreement_no_hint);

        customerName = parent.findViewById(R.id.customer_name);
        customerNameHint = parent.findViewById(R.id.customer_name_hint);

        plateNo = parent.findViewById(R.id.plate_no);
        plateNoHint = parent.findViewById(R.id.plate_no_hint);

        assignedByUser = parent.findViewById(R.id.assignedByUser);
        assignedByUserhint = parent.findViewById(R.id.assignedByUser_hint);

        isDelivered = parent.findViewById(R.id.vehicle_delivery);
        isDeliveredhint = parent.findViewById(R.id.vehicle_delivery_hint);

        remainingSignatureCount = parent.findViewById(R.id.remaining_signature_count);
        remainingSignatureCounthint = parent.findViewById(R.id.remaining_signature_count_hint);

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

        driverHint = parent.findViewById(R.id.driver_hint);
        driver = parent.findViewById(R.id.driver);


        btnAgreementSign = parent.findViewById(R.id.btn_signature);
        btnCheckout = parent.findViewById(R.id.btn_checkout);

        // Looks the toolbar up in the hosting activity, so that activity's layout must contain
        // R.id.toolbar; the task count badge in it is hidden while this screen shows.
        toolbar = getActivity().findViewById(R.id.toolbar);
        mtaskCount = toolbar.findViewById(R.id.taskcount);

        // Defaults to an empty string, which skips parsing and leaves pendingESignatureOutput
        // null.
        String pendingESignatureStr = getArguments().getString("pendingESignatureJson", "");
       if (pendingESignatureStr.length() > 0) {
           pendingESignatureOutput = gson.fromJson(pendingESignatureStr, PendingESignatureOutput.class);
       }

        Util.LogD("PendingESignatureOutput" ,pendingESignatureStr);

       mtaskCount.setVisibility(View.GONE);

       return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Labels and button texts are set even when no record was parsed, so the screen still
        // shows its captions.
        setTitle(getLocalizeString("PendingESignatureDetail","Pending E-Signature Detail"));

        btnAgreementSign.setOnClickListener(this);
        btnCheckout.setOnClickListener(this);

        updateLabels();

        mHandler = new Handler();

        if(pendingESignatureOutput != null) {
            loadPendingDeliveryOutputDetail();
        }

    }

    /**
     * Each caption uses a localized string with an English fallback; driverHint and
     * generatedAtHint get a hint instead of text, so it only shows while those views hold no text.
     */
    private  void updateLabels() {

        agreementNoHint.setText(getLocalizeString("AgreementNo","Agreement No"));
        customerNameHint.setText(getLocalizeString("CustomerName","Customer Name"));
        assignedByUserhint.setText(getLocalizeString("CreaterStaffCode","Creater Staff Code"));
        assignedAtDateTimehint.setText(getLocalizeString("AssignedDateTime","Assigned Date Time"));
        startDateTimehint.setText(getLocalizeString("HireDateTime","Hire Date Time"));
        endDateTimehint.setText(getLocalizeString("EndDateTime","End Date Time"));
        isDeliveredhint.setText(getLocalizeString("VehicleDelivery","Vehicle Delivery"));
        fleetCodeHint.setText(getLocalizeString("FleetCode","Fleet Code #"));
        plateNoHint.setText(getLocalizeString("PlateNo","Plate No"));

        driverHint.setHint(getLocalizeString("Driver","Driver"));
        generatedAtHint.setHint(getLocalizeString("generatedAt","Generated At"));
        btnAgreementSign.setText(getLocalizeString("Signature","Signature"));
        btnCheckout.setText(getLocalizeString("Checkout","Checkout"));


    }

    /**
     * Numbers become text by joining them to a string, e.g. fleet number 42 gives "42" and a
     * pending signature count of 3 gives " 3" with a leading space.
     */
    private void loadPendingDeliveryOutputDetail() {
        try {

            agreementNo.setText(pendingESignatureOutput.getAgreementNo());
            customerName.setText(pendingESignatureOutput.getCustomerName());
            fleetCode.setText("" + pendingESignatureOutput.getFleetNo());
            plateNo.setText("" + pendingESignatureOutput.getPlateNo());
            assignedByUser.setText(" " + pendingESignatureOutput.getCreatorStaffCode());
            generatedAt.setText(pendingESignatureOutput.getGeneratedAtLocation());
            remainingSignatureCount.setText(" " + pendingESignatureOutput.getPendingSignatureCount());
            generatedAt.setText(pendingESignatureOutput.getGeneratedAtLocation());

            if(pendingESignatureOutput.isVehicleDelivered()) {
                isDelivered.setText(getLocalizeString("Delivered", "Delivered"));
            } else {
                isDelivered.setText(getLocalizeString("Pending", "Pending"));
            }

            // Dates are formatted only when present; otherwise the view keeps its text from the
            // layout.
            if(!TextUtils.isEmpty(pendingESignatureOutput.getAssignedDateTime())) {
                assignedAtDateTime.setText(Util.getDatetime(pendingESignatureOutput.getAssignedDateTime(), "dd MMM, yyyy HH:mm"));
            }

            if(!TextUtils.isEmpty(pendingESignatureOutput.getEndDate())) {
                endDateTime.setText(Util.getDatetime(pendingESignatureOutput.getEndDate(), "dd MMM, yyyy HH:mm"));
            }

            if(pendingESignatureOutput.getStartDate() != null) {
                startDateTime.setText(Util.getDatetime(pendingESignatureOutput.getStartDate(), "dd MMM, yyyy HH:mm"));
            }



            // The driver name is shown only when the assigned user id is positive.
            if(pendingESignatureOutput.getAssignedToUserId() > 0) {
                driver.setText(pendingESignatureOutput.getAssignedToUser());
            }

            /**
             * For visibility on agreement signature, checkout buttons
             */
            if(pendingESignatureOutput.isCanUserSign()) {
                // Exactly one of the two buttons is visible: signature when the user can sign,
                // checkout otherwise.
                btnAgreementSign.setVisibility(View.VISIBLE);
                btnCheckout.setVisibility(View.GONE);

            } else {
                btnCheckout.setVisibility(View.VISIBLE);
                btnAgreementSign.setVisibility(View.GONE);
            }



        } catch (Exception e) {
            // An exception part-way through leaves the fields set before it and skips the button
            // visibility step.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {

        // hack click handle by same button multiple time
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
            // Clicks at 0 ms, 400 ms and 1200 ms: the second is dropped (400 < 1000), and the
            // third is accepted because it is measured from the last accepted click at 0 ms.
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int viewId = view.getId();

        switch (viewId) {
            case R.id.btn_signature:
                // Without a parsed record there is nothing to open.
                if(pendingESignatureOutput == null) return;

                /**
                 * Show E-Signature Agreement PDF
                 */
                AgreementPdfFragment agreementPdfFragment = AgreementPdfFragment.
                        newInstance(0, pendingESignatureOutput.getAgreementNo());
                // Opens the agreement PDF with id 0, identified only by the agreement number.
                addFragment(agreementPdfFragment, "" + agreementPdfFragment.getClass().getName());
                break;

            case R.id.btn_checkout:
                /**
                 * Redirect to checkout form
                 */

                if(pendingESignatureOutput == null) return;

                // Checkout opens only for a positive fleet number; otherwise the click does
                // nothing but still starts the one-second wait.
                if(pendingESignatureOutput.getFleetNo() > 0) {

                    AgreementFragment agreementFragment = AgreementFragment.newInstance(
                            pendingESignatureOutput.getFleetNo());
                    addFragment(agreementFragment, "" + agreementFragment.getClass().getName());

                }
                break;

        }
    }
}
