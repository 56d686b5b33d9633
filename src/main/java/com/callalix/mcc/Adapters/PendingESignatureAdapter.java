/*
 * Binds PendingESignatureOutput records into RecyclerView rows showing the customer, creator staff
 * code, fleet number, agreement number, assignment state, remote or counter delivery type and hire
 * start time. Each row container is tagged with its adapter position as a string. When a listener
 * was supplied, every row also gets that one shared click listener, which can tell rows apart by
 * reading the tag. The list is held by reference and may be null, in which case the adapter
 * reports no items.
 */
package com.callalix.mcc.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.ExtendedViews.CustomFontTextView;
import com.callalix.mcc.Network.Entities.Response.PendingESignatureOutput;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.Util;

import java.util.List;

public class PendingESignatureAdapter extends RecyclerView.Adapter<PendingESignatureAdapter.SignAgreementViewHolder> {

    private List<PendingESignatureOutput> mPendingDeliveryOutputList ;
    Context context;
    View.OnClickListener clickListener;
    /**
     * clickListener may be null, and rows then get no click handler from this adapter.
     */
    public PendingESignatureAdapter(Context context, List<PendingESignatureOutput> mPendingDeliveryOutputList, View.OnClickListener clickListener) {
        this.mPendingDeliveryOutputList = mPendingDeliveryOutputList;
        this.clickListener = clickListener;
        this.context=context;
    }

    @Override
    public SignAgreementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_pending_signatures, null);
        SignAgreementViewHolder pvh = new SignAgreementViewHolder(v);
        return pvh;
    }


    @Override
    public void onBindViewHolder(final SignAgreementViewHolder holder, int position) {

        PendingESignatureOutput current = mPendingDeliveryOutputList.get(position);
        // The label texts are looked up through Util.getLocalizeString by key name, with the
        // second argument passed as the default text.
        holder.customerNameContainer.setText(getLocalizedString("Customer","Customer: "));
        holder.creatorNameContainer.setText(getLocalizedString("Creator","Creator: "));
        holder.customerName.setText(current.getCustomerName());
        holder.creatorName.setText(current.getCreatorStaffCode());
        // The string concatenation makes the fleet number a String before it reaches setText.
        holder.vehicleNo.setText(current.getFleetNo()+"");
        holder.agreementNo.setText(current.getAgreementNo());

        // Any assigned user id above zero counts as assigned; zero or a negative id shows Not
        // Assigned in the accent color.
        if(current.getAssignedToUserId()>0){
            holder.pendingDeliveryAssigned.setText("Assigned");
            holder.pendingDeliveryAssigned.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }else {
            holder.pendingDeliveryAssigned.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.pendingDeliveryAssigned.setText("Not Assigned");
        }

        // Remote deliveries get the primary color as the badge background, and counter deliveries
        // get the secondary text color.
        if(current.isRemoteDelivery()){
            holder.pending_delivery_type.setText("Remote");
            holder.pending_delivery_type.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }else {

            holder.pending_delivery_type.setText("Counter");
            holder.pending_delivery_type.setBackgroundColor(ContextCompat.getColor(context, R.color.secondaryTextColor));
        }

        holder.pendingDeliveryTime.setText("Hire Time: "+Util.getDate(current.getStartDate())+Util.getTime(current.getStartDate()));
        // The tag holds the position as a String, for example "4" for the fifth row, so the
        // listener has to parse it; because it is set on every bind, a recycled row's tag is
        // refreshed when the row is reused.
        holder.container.setTag(position+"");
        if(clickListener != null){
            holder.container.setOnClickListener(clickListener);
        }
    }

    private String getLocalizedString(String keyName, String defaultValue){
      return  Util.getLocalizeString(context, keyName, defaultValue);
    }

    @Override
    public int getItemCount() {

        // A null list yields zero items instead of a NullPointerException.
        return mPendingDeliveryOutputList==null? 0 :mPendingDeliveryOutputList.size();
    }

    /**
     * Holds the row's views, looked up once at creation so that binding does not repeat
     * findViewById.
     */
    public static class SignAgreementViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        CustomFontTextView pendingDeliveryTime,pendingDeliveryAssigned, creatorNameContainer, customerNameContainer, agreementNo;
        TextView customerName, creatorName, vehicleNo, pending_delivery_type;

        public SignAgreementViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.row_e_sign);

            pendingDeliveryAssigned=(CustomFontTextView)itemView.findViewById(R.id.pending_delivery_assigned);
            pendingDeliveryTime =  (CustomFontTextView) itemView.findViewById(R.id.pending_delivery_time);
            customerNameContainer = (CustomFontTextView) itemView.findViewById(R.id.customer_nameContainer);
            creatorNameContainer = (CustomFontTextView) itemView.findViewById(R.id.creator_nameContainer);
            agreementNo =  (CustomFontTextView) itemView.findViewById(R.id.agreeement_no);
            customerName =  (TextView) itemView.findViewById(R.id.customer_name);
            creatorName = (TextView) itemView.findViewById(R.id.creator_name);
            vehicleNo = (TextView) itemView.findViewById(R.id.vehicle_plate_no);

            pending_delivery_type = (TextView)itemView.findViewById(R.id.pending_delivery_type);

        }
    }
}
