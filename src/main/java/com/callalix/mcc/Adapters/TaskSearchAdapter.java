/*
 * Supplies task-name suggestions to a filterable text field by calling SearchTasksForDriver on the
 * server. The filter's background step upper-cases the typed text and passes it to searchTask,
 * which sends it as the keyword and blocks until the reply arrives. publishResults then swaps the
 * returned tasks in on the UI thread. Rows and getItem show only the task name, while getTaskAt
 * returns the full Task for a chosen position.
 */
package com.callalix.mcc.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.callalix.mcc.Models.Task;
import com.callalix.mcc.Network.Entities.Request.TaskSearchRequest;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebResponseList;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class TaskSearchAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    /**
     * Replaced wholesale by each non-empty result, and empty until the first search returns tasks.
     */
    private List<Task> resultList = new ArrayList<Task>();

    public TaskSearchAdapter(Context context) {
        mContext = context;
    }

    /**
     * Callers must pass a position within the current resultList, which a later search may
     * replace.
     */
    public Task getTaskAt(int position){
        return resultList.get(position);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.task_search_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Searching starts only at two characters: a single typed letter, such as "A",
                // returns empty results and leaves the list as it was.
                if (constraint != null && constraint.length() > 1) {
                    List<Task> taskNoList = searchTask(constraint.toString().toUpperCase());

                    // Assign the data to the FilterResults
                    filterResults.values = taskNoList;
                    filterResults.count = taskNoList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero matches or empty results only invalidate the list; resultList is not
                // cleared.
                if (results != null && results.count > 0) {
                    resultList = (List<Task>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Synchronously searches the driver's tasks matching the given keyword.
     */
    private ArrayList<Task> searchTask(String vehiclePlateNo) {



        WebService webService = WebServiceFactory.createService(WebService.class);
        TaskSearchRequest taskSearchRequest = new TaskSearchRequest();
        if(vehiclePlateNo.length()>0) {
            taskSearchRequest.setKeyword(vehiclePlateNo);
        }

        ArrayList<Task> taskSearchItems = new ArrayList<>();

        // The current auth token is fetched from the context for each request.
        Call<WebResponse<WebResponseList<Task>>> call = webService.SearchTasksForDriver(taskSearchRequest, AppUtils.getAuthToken(mContext));


        WebResponse<WebResponseList<Task>> responses;
        try {
            // This runs on the filter's worker thread and blocks there; a null body, a failed call
            // or any other exception is caught, and the empty list is returned.
            responses = call.execute().body();

            WebResponseList<Task> responseList = responses.getResult();
            // If the result is null, the empty list stands.
            if(responseList!=null)
                taskSearchItems= responseList.getItems();
            return taskSearchItems;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return taskSearchItems;
    }
}
