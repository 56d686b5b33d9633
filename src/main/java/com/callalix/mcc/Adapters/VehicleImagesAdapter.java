/*
 * Shows a list of vehicle image slots followed by one footer row that holds a next button.
 * Positions below the list size are image rows, and the position equal to the size is the footer,
 * so the count is always one more than the list. Listeners are supplied through the two setters
 * and attached during binding, so they must be set before rows bind to take effect. A slot with an
 * image path loads that image through Universal Image Loader, while a slot without a path shows a
 * camera button and hides the delete icon.
 */
package com.callalix.mcc.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.Models.VehicleImage;
import com.callalix.mcc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VehicleImagesAdapter extends RecyclerView.Adapter<VehicleImagesAdapter.ViewHolder> {

    Context context;
    ArrayList<VehicleImage> vehicleImages;

    View.OnClickListener onClickListener;
    View.OnClickListener onRemoveImageListener;

    /**
     * These view type ids are compared in onCreateViewHolder and returned by getItemViewType.
     */
    public int ITEM_VIEW_TYPE_ITEM = 1;
    public int ITEM_VIEW_TYPE_FOOTER = 2;

    public VehicleImagesAdapter(Context context, ArrayList<VehicleImage> vehicleImages) {
        this.context = context;
        this.vehicleImages = vehicleImages;

    }

    /**
     * The same listener serves image taps and the footer's next button; image views carry an
     * Integer position tag, and the next button gets no tag from this adapter.
     */
    public void setOnclickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void onRemoveClickListener(View.OnClickListener onRemoveImageListener) {
        this.onRemoveImageListener = onRemoveImageListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer rows inflate next_layout, and the holder is built with isFooter true so only the
        // next button is looked up.
        if (viewType == ITEM_VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.next_layout, parent, false);


            return new ViewHolder(view, true);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.vehicle_image_item, parent, false);

        return new ViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The footer has no VehicleImage behind it, so it only receives the click listener.
        if (isFooter(position)) {
            if (onClickListener != null) {
                holder.next.setOnClickListener(onClickListener);
            }
            return;
        }
        VehicleImage vehicleImage = vehicleImages.get(position);
        holder.txtTitle.setText(vehicleImage.getTitle());
        // The position is stored as an Integer tag so the listeners can index vehicleImages
        // directly.
        holder.imageView.setTag(position);
        holder.delIcon.setTag(position);

        if (onClickListener != null) {
            holder.imageView.setOnClickListener(onClickListener);
        }

        if (onRemoveImageListener != null) {
            holder.delIcon.setOnClickListener(onRemoveImageListener);
        }
        if (vehicleImage.getImagePath() != null) {
            holder.delIcon.setVisibility(View.VISIBLE);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder is set before the asynchronous load, so a reused row does not keep
            // showing its previous image while loading.
            holder.imageView.setImageResource(R.drawable.empty_photo);
            ImageLoader.getInstance().displayImage(vehicleImage.getImagePath(), holder.imageView);
        } else {
            // With no path the delete icon is INVISIBLE, which keeps its space, and the camera
            // icon is centred inside the view without cropping.
            holder.delIcon.setVisibility(View.INVISIBLE);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageView.setImageResource(R.drawable.camera_button);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (isFooter(position) ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ITEM);
    }

    /**
     * With 3 images, positions 0 to 2 are images and position 3 is the footer, matching a
     * getItemCount of 4.
     */
    public boolean isFooter(int position) {
        return (position == vehicleImages.size());
    }

    @Override
    public int getItemCount() {
        return vehicleImages.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;
        public ImageView imageView;

        public ImageView delIcon;

        public Button next;

        /**
         * Fields belonging to the other row type stay null.
         */
        public ViewHolder(View itemView, boolean isFooter) {
            super(itemView);
            if (!isFooter) {
                this.txtTitle = (TextView) itemView.findViewById(R.id.title);
                this.imageView = (ImageView) itemView.findViewById(R.id.image);
                this.delIcon = (ImageView) itemView.findViewById(R.id.remove);
            } else {
                this.next = (Button) itemView.findViewById(R.id.action_next);
            }
        }
    }
}
