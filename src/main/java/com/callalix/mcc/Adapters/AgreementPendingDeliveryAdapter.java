/*
 * Binds a list of pending delivery records to RecyclerView rows, one row per record. The
 * constructor stores the list, context and optional click listener. onBindViewHolder fills each
 * row from the record at that position and picks status text, colours and which timestamp to show.
 * It also tags the row container with its position so one shared listener can tell rows apart. The
 * list is kept by reference, not copied, so callers that change it must notify the adapter
 * themselves.
 */
package com.callalix.mcc.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.ExtendedViews.CustomFontTextView;
import com.callalix.mcc.Network.Entities.Response.PendingDeliveryOutput;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.Util;

import java.util.List;

public class AgreementPendingDeliveryAdapter extends RecyclerView.Adapter<AgreementPendingDeliveryAdapter.SignAgreementViewHolder> {

    /**
     * Backing rows for the list; may be null, which getItemCount treats as an empty list of zero
     * rows.
     */
    private List<PendingDeliveryOutput> mPendingDeliveryOutputList;
    /**
     * One listener is shared by every row's container; when it is null, binding attaches no click
     * handler.
     */
    View.OnClickListener clickListener;
    /**
     * Used to resolve colours and localized labels while binding rows.
     */
    Context context;

    public AgreementPendingDeliveryAdapter(Context context, List<PendingDeliveryOutput> mAgreementOutputList, View.OnClickListener clickListener) {

        mPendingDeliveryOutputList = mAgreementOutputList;
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public SignAgreementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from the pending delivery item layout, and the holder looks up its
        // child views once so later binds reuse them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_pending_delivery, null);
        SignAgreementViewHolder holder = new SignAgreementViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SignAgreementViewHolder holder, int position) {

        PendingDeliveryOutput pendingDeliveryOutput = mPendingDeliveryOutputList.get(position);

        // Labels are fetched by key on every bind with an English fallback: key Customer falls
        // back to "Customer: " when no localized text exists.
        holder.customerNameContainer.setText(getLocalizedString("Customer", "Customer: "));
        holder.creatorNameContainer.setText(getLocalizedString("Creator", "Creator: "));


        holder.customerName.setText(pendingDeliveryOutput.getCustomerName());
        holder.creatorName.setText(pendingDeliveryOutput.getCreatorStaffCode());
        // Concatenating with an empty string turns the fleet number into a String before it
        // reaches setText.
        holder.vehicleNo.setText(pendingDeliveryOutput.getFleetNo() + "");
        holder.agreementNo.setText(pendingDeliveryOutput.getAgreementNo());

        // Any positive user id counts as assigned, while zero or a negative id shows Not Assigned.
        // Both branches set text and colour because a recycled holder still carries the previous
        // row's values.
        if (pendingDeliveryOutput.getAssignedToUserId() > 0) {
            holder.pendingDeliveryAssigned.setText("Assigned");
            holder.pendingDeliveryAssigned.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        } else {
            holder.pendingDeliveryAssigned.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
            holder.pendingDeliveryAssigned.setText("Not Assigned");
        }

        // Remote and counter deliveries differ in label and background colour, and both branches
        // set both values so recycled rows never mix states.
        if (pendingDeliveryOutput.isRemoteDelivery()) {
            holder.pending_delivery_type.setText("Remote");
            holder.pending_delivery_type.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
        } else {
            holder.pending_delivery_type.setText("Counter");
            holder.pending_delivery_type.setBackgroundColor(ContextCompat.getColor(context,R.color.secondaryTextColor));
        }


        // A record with an assigned time shows that timestamp, and a null or empty one falls back
        // to the hire start date. Util's date and time strings are joined directly.
        if (!TextUtils.isEmpty(pendingDeliveryOutput.getAssignedDateTime())) {
            holder.pendingDeliveryTime.setText("Assign Time: " + Util.getDate(pendingDeliveryOutput.getAssignedDateTime()) + Util.getTime(pendingDeliveryOutput.getAssignedDateTime()));
        } else {
            holder.pendingDeliveryTime.setText("Hire Time: " + Util.getDate(pendingDeliveryOutput.getStartDate()) + Util.getTime(pendingDeliveryOutput.getStartDate()));
        }

        // The position is stored as a String tag so the shared click listener can parse it back
        // and find the clicked record.
        holder.container.setTag(position + "");

        if (clickListener != null)
            holder.container.setOnClickListener(clickListener);
    }

    /**
     * Passes this adapter's context to Util's localization lookup.
     */
    private String getLocalizedString(String key, String defaultValue) {
        return Util.getLocalizeString(context, key, defaultValue);
    }

    @Override
    public int getItemCount() {
        return mPendingDeliveryOutputList == null ? 0 : mPendingDeliveryOutputList.size();
    }

    /**
     * Caches a row's child views found by id in the item layout; container is public so outside
     * code can reach a row's root view.
     */
    public static class SignAgreementViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        CustomFontTextView pendingDeliveryAssigned;
        CustomFontTextView pendingDeliveryTime;
        CustomFontTextView customerNameContainer;
        CustomFontTextView creatorNameContainer;
        TextView customerName;
        TextView creatorName;
        TextView vehicleNo;
        TextView pending_delivery_type;
        CustomFontTextView agreementNo;

        public SignAgreementViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.row_agreement_sign);
            pendingDeliveryAssigned = (CustomFontTextView) v.findViewById(R.id.pending_delivery_assigned);
            pendingDeliveryTime = (CustomFontTextView) v.findViewById(R.id.pending_delivery_time);
            customerNameContainer = (CustomFontTextView) v.findViewById(R.id.customer_nameContainer);
            creatorNameContainer = (CustomFontTextView) v.findViewById(R.id.creator_nameContainer);
            agreementNo = (CustomFontTextView) v.findViewById(R.id.agreeement_no);
            customerName = (TextView) v.findViewById(R.id.customer_name);
            creatorName = (TextView) v.findViewById(R.id.creator_name);
            vehicleNo = (TextView) v.findViewById(R.id.vehicle_plate_no);
            pending_delivery_type = (TextView) v.findViewById(R.id.pending_delivery_type);
        }
    }
}
