/*
 * Binds each TaskActivity in the list to a task row and shows its due time, status label, name,
 * descriptions and assigner. The due time reads as "Today", "Tomorrow" or a short date, and the
 * status label and time are coloured by the task's status. Both the row container and the detail
 * icon carry the row's position as a String tag and share one click listener, so that listener
 * finds the item by parsing the tag and looking it up in the same list.
 */
package com.callalix.mcc.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.Models.TaskActivity;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

import java.util.List;

public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.TaskViewHolder> {
    /**
     * A single listener shared by every row's container and detail icon; when it is null no click
     * listener is attached.
     */
    View.OnClickListener clickListener;
    Context context;
    /**
     * Kept by reference, not copied, so changes made by the caller are what getItemCount and
     * onBindViewHolder read.
     */
    private List<TaskActivity> taskActivities;

    public TasksAdapter(Context context,List<TaskActivity> taskActivities, View.OnClickListener listener) {
        this.taskActivities = taskActivities;
        this.clickListener = listener;
        this.context = context;

    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the item layout's root are not
        // resolved against the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_task, null);

        return new TaskViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {

        TaskActivity task = taskActivities.get(position);

        // Used only for the day-difference checks below; an empty result skips both checks and
        // falls through to the short-date form.
        String date = Util.getDate(task.getDueDateTime());

        // The time colour is reset first so that only Assigned and Started override it, while
        // Finished, Cancelled and any other status keep the secondary colour.
        holder.time.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor));

        // The status checks are separate ifs against the enum values; a status matching none of
        // them leaves the accept label's text, colour and visibility untouched.
        if (task.getStatus() == Constant.TaskActivityStatuses.Assigned.getValue()) {
            holder.accept.setText(Util.getLocalizeString(context, "Assigned", "Assigned"));
            holder.accept.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.time.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.accept.setVisibility(View.VISIBLE);
        }

        if (task.getStatus() == Constant.TaskActivityStatuses.Started.getValue()) {
            holder.accept.setText(Util.getLocalizeString(context, "Started", "Started"));
            holder.accept.setTextColor(ContextCompat.getColor(context, R.color.dateColor));
            holder.time.setTextColor(ContextCompat.getColor(context, R.color.dateColor));
            holder.accept.setVisibility(View.VISIBLE);
        }

        if (task.getStatus() == Constant.TaskActivityStatuses.Finished.getValue()) {
            holder.accept.setText(Util.getLocalizeString(context, "Finished", "Finished"));
            holder.accept.setTextColor(Color.YELLOW);
            holder.accept.setVisibility(View.VISIBLE);
        }

        if (task.getStatus() == Constant.TaskActivityStatuses.Cancelled.getValue()) {
            holder.accept.setText(Util.getLocalizeString(context, "Cancelled", "Cancelled"));
            holder.accept.setTextColor(Color.RED);
            holder.accept.setVisibility(View.VISIBLE);
        }

        holder.taskName.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor));

        String day = "";
        // For example, a due date zero days away gives "Today, " followed by getTime's output, one
        // day gives "Tomorrow, ", and any other difference gives the short date.
        if (date.length() > 0 && Util.getDateDiffInDays(date) == 0) {
            day = Util.getLocalizeString(context, "Today", "Today") + ", ";
            holder.time.setText(day + Util.getTime(task.getDueDateTime()));
        }
        else if (date.length() > 0 && Util.getDateDiffInDays(date) == 1) {
            day = Util.getLocalizeString(context, "Tomorrow", "Tomorrow") + ", ";
            holder.time.setText(day + Util.getTime(task.getDueDateTime()));
        }
        else {
            day = Util.getShortDate(task.getDueDateTime()) + ", ";
            holder.time.setText(day + Util.getTime(task.getDueDateTime()));
        }

        // Concatenating with "" turns the name into a String, so a null name is shown as the text
        // "null".
        holder.taskName.setText(""+task.getTask().getName());

        // The date view is shown only for Finished tasks; INVISIBLE still keeps its space in the
        // row.
        if (task.getStatus() == Constant.TaskActivityStatuses.Finished.getValue()) {
            holder.date.setVisibility(View.VISIBLE);

        }
        else holder.date.setVisibility(View.INVISIBLE);

        // The detail icon is turned half a turn for right-to-left languages so that it points the
        // other way.
        if (Util.isRTLLanguageSelected(context)) {
            holder.tripDetail.setRotation(180);
        }

        // The notes row is shown, rendered as HTML, only when notes exist; GONE removes its space
        // entirely.
        if (task.getAdditionalNotes() != null) {
            holder.taskActivityDescription.setVisibility(View.VISIBLE);
            holder.taskActivityDescription.setText(Html.fromHtml(task.getAdditionalNotes()));
        } else {
            holder.taskActivityDescription.setVisibility(View.GONE);
        }
        holder.taskDescription.setText(Html.fromHtml(task.getTask().getDescription()));

        // The staff code is compared with the logged-in staff id; the assigner line is hidden when
        // the current user assigned the task.
        if (task.getAssignedByUser().getStaffCode().equals(AppUtils.getLoginInfo(context).getStaffId())) {
            holder.assignedByUserName.setVisibility(View.GONE);
            holder.assignedByUserContainer.setVisibility(View.GONE);

        } else {
            holder.assignedByUserName.setVisibility(View.VISIBLE);
            holder.assignedByUserContainer.setVisibility(View.VISIBLE);
            // This produces " Name Surname (CODE)", with a leading space before the name.
            holder.assignedByUserName.setText(" " +task.getAssignedByUser().getName() + " "+task.getAssignedByUser().getSurname() + " (" + task.getAssignedByUser().getStaffCode() +")");
        }

        // The position is stored as a String on every bind, so a recycled view always carries its
        // current index for the shared listener.
        holder.tripDetail.setTag("" + position);
        holder.container.setTag("" + position);
        if (clickListener != null) {
            holder.container.setOnClickListener(clickListener);
            holder.tripDetail.setOnClickListener(clickListener);
        }

    }

    @Override
    public int getItemCount() {
        // Each list element is exactly one row, with no header or footer.
        return taskActivities.size();
    }

    /**
     * Looks up every child view once per inflated row so that binding only sets values.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;

        public TextView time;
        public TextView date;

        public TextView taskName;

        public TextView taskDescription;

        public TextView taskActivityDescription;

        public TextView assignedByUserName;
        public LinearLayoutCompat assignedByUserContainer;

        /**
         * tripDetail is the tappable icon, and accept is the status label set in onBindViewHolder.
         */
        public ImageView tripDetail;
        public TextView accept;

        public TaskViewHolder(View itemView) {
            super(itemView);

            this.container = (RelativeLayout) itemView.findViewById(R.id.row);
            this.time = (TextView) itemView.findViewById(R.id.taskactivity_time);
            this.date = (TextView) itemView.findViewById(R.id.taskactivity_date);

            this.taskName = (TextView) itemView.findViewById(R.id.taskname);
            this.taskDescription = (TextView) itemView.findViewById(R.id.task_Description);

            this.taskActivityDescription = (TextView) itemView.findViewById(R.id.task_Activity_Description);

            this.assignedByUserName = (TextView) itemView.findViewById(R.id.assignedBy);
            this.assignedByUserContainer = (LinearLayoutCompat) itemView.findViewById(R.id.assignedByGroup);
            this.tripDetail = (ImageView) itemView.findViewById(R.id.trip_detail);
            this.accept = (TextView) itemView.findViewById(R.id.trip_accept);
        }
    }
}
