package com.callalix.mcc.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Models.VehicleLocation;
import com.callalix.mcc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete adapter that searches locations in the local database while the user types.
 */
public class LocationSearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Replaced as a whole in publishResults, never changed in place, so dropdown positions always
     * index the list that is on screen.
     */
    private List<VehicleLocation> resultList;
    private Context mContext;

    public LocationSearchAdapter(Context context) {
        resultList = new ArrayList<VehicleLocation>();
        this.mContext = context;
    }

    /**
     * The index is a dropdown position. It is valid only against the results currently shown.
     */
    public VehicleLocation getLocationAt(int index) {
        return resultList.get(index);
    }


    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        // Displayed as name plus id, e.g. "Airport-(12)", so same-named locations can be told apart.
        return resultList.get(index).getName() + "-(" + resultList.get(index).getId() + ")";
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change each time the results are filtered again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is reset. Inflating with attachToRoot false
        // uses the parent's layout params without adding the row to it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.vehicle_search_item, parent, false);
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
                // Input of fewer than two characters skips the database query.
                if (constraint != null && constraint.length() > 1) {
                    List<VehicleLocation> locations = searchLocations(constraint.toString());
                    // Assign the data to the FilterResults
                    filterResults.values = locations;
                    filterResults.count = locations.size();
                }
                // For null or one-character input, values stays null and count stays 0, which
                // publishResults treats as no match.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When nothing matches the old list is kept and the view is only invalidated.
                if (results != null && results.count > 0) {
                    // The cast holds because performFiltering only ever stores a List of
                    // VehicleLocation.
                    resultList = (List<VehicleLocation>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Runs on the Filter's background thread, so the database query does not block the UI.
     */
    private ArrayList<VehicleLocation> searchLocations(String constraint) {
        ArrayList<VehicleLocation> locations = new ArrayList<>();
        // The application context avoids holding the caller's context in the singleton.
        DatabaseManager manager = DatabaseManager.getInstance(mContext.getApplicationContext());
        locations = manager.searchLocation(constraint);
        return locations;
    }
}
