/*
 * Shows a list of User names in a RecyclerView, one row per user, each with a delete icon whose
 * clicks go to an OnItemClickListener with the row's position. The host must register that
 * listener before rows are created, because each view holder keeps the listener it was given at
 * construction. Calling hideRemoveButton puts the adapter in a mode where binding hides the delete
 * icon.
 */
package com.callalix.mcc.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.ExtendedViews.CustomFontTextView;
import com.callalix.mcc.Models.User;
import com.callalix.mcc.R;

import java.util.List;

public class ExtraStaffListAdapter extends RecyclerView.Adapter<ExtraStaffListAdapter.ExtraStaffListViewHolder> {

    private List<User> userList;
    Context context;
    /**
     * Handed to each holder in onCreateViewHolder, so replacing it later does not reach holders
     * that already exist.
     */
    private OnItemClickListener onRemoveImageListener;
    boolean readOnlyProperty=false;
    public ExtraStaffListAdapter(Context context, List<User> userList ){
        this.userList = userList;
        this.context = context;
    }


    public void setOnRemoveImageListener(OnItemClickListener onRemoveImageListener){
        this.onRemoveImageListener = onRemoveImageListener;
    }

    @Override
    public ExtraStaffListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_staff, null);
        ExtraStaffListViewHolder pvh = new ExtraStaffListViewHolder(v, onRemoveImageListener);
        return pvh;
    }

    @Override
    public void onBindViewHolder(ExtraStaffListViewHolder holder, int position) {

        holder.staffName.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor));
        holder.staffName.setText(userList.get(position).getName());
        // This only hides the icon: rows bound before hideRemoveButton was called keep their icon
        // until they are bound again, for example after notifyDataSetChanged.
        if(readOnlyProperty){
            holder.delStaffIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public void hideRemoveButton(){
        this.readOnlyProperty=true;
    }

    public static class ExtraStaffListViewHolder extends RecyclerView.ViewHolder {
        public ImageView delStaffIcon;
        public CustomFontTextView staffName;

        public ExtraStaffListViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
             staffName = (CustomFontTextView) itemView.findViewById(R.id.staff_name);
             delStaffIcon=(ImageView)itemView.findViewById(R.id.img_del_staff);
            delStaffIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAbsoluteAdapterPosition returns NO_POSITION while the holder has no
                    // adapter position, such as during removal, so the listener never receives
                    // that value as an index.
                    if(listener!=null && getAbsoluteAdapterPosition()!= RecyclerView.NO_POSITION){
                        listener.onRemoveclick(getAbsoluteAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        /**
         * Receives the absolute adapter position of the row whose delete icon was clicked.
         */
        void onRemoveclick(int postion);
    }


}
