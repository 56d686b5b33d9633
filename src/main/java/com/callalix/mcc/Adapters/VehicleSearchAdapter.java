/*
 * Supplies autocomplete suggestions of vehicles, searching and showing either registration numbers
 * or fleet codes depending on isReg. The filter calls the web service synchronously on the
 * Filter's worker thread, and publishResults then replaces resultList on the UI thread. getItem
 * gives the shown text, while getVehicleAt returns the full Vehicle at the same index for use
 * after a suggestion is picked.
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

import com.callalix.mcc.Models.Vehicle;
import com.callalix.mcc.Network.Entities.Request.VehicleSearchRequest;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebResponseList;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class VehicleSearchAdapter extends BaseAdapter implements Filterable {
    /**
     * True searches and shows registration numbers; false uses fleet codes.
     */
    private boolean isReg;
    private Context mContext;
    /**
     * Starts empty and is replaced only when a search returns at least one vehicle.
     */
    private List<Vehicle> resultList = new ArrayList<Vehicle>();

    public VehicleSearchAdapter(Context context, boolean isReg) {
        this.mContext = context;
        this.isReg = isReg;
    }

    /**
     * The index matches the dropdown position, since getView and getItem read the same list.
     */
    public Vehicle getVehicleAt(int index) {
        return resultList.get(index);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        if (isReg)
            return resultList.get(position).getRegistrationNo();
        else
            return resultList.get(position).getFleetCode();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An existing row view is reused, and a new one is inflated only when none is given.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                // At least two characters are needed, so a null or one-character constraint
                // returns results with a count of 0.
                if (constraint != null && constraint.length() > 1) {
                    // Retrieve the autocomplete results.
                    List<Vehicle> vehicles;
                    // The registration text is lowercased here but uppercased again in
                    // searchVehicle, and the fleet code is uppercased; for example "ab12" is sent
                    // as registration "AB12".
                    if (isReg)
                        vehicles = searchVehicle("", constraint.toString().toLowerCase());
                    else
                        vehicles = searchVehicle(constraint.toString().toUpperCase(), "");
                    // Assign the data to the FilterResults
                    filterResults.values = vehicles;
                    filterResults.count = vehicles.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On zero results resultList keeps its previous contents, and the view is told the
                // data is invalid instead.
                if (results != null && results.count > 0) {
                    resultList = (List<Vehicle>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * An empty argument means that field is left unset on the request; the filter always passes
     * exactly one empty argument.
     */
    private ArrayList<Vehicle> searchVehicle(String fleetCode, String registrationNo) {
        VehicleSearchRequest vehicleSearchRequest = new VehicleSearchRequest();
        if (fleetCode.length() > 0) {
            vehicleSearchRequest.setFleetCode(fleetCode);
        }
        if (registrationNo.length() > 0) {
            vehicleSearchRequest.setRegistrationNo(registrationNo.toUpperCase());
        }

        ArrayList<Vehicle> vehicles = new ArrayList<>();

        // execute() blocks until the response arrives, which is why this runs only from
        // performFiltering's worker thread.
        Call<WebResponse<WebResponseList<Vehicle>>> call = WebServiceFactory.createService(WebService.class).searchVehicle(vehicleSearchRequest, AppUtils.getAuthToken(mContext));
        // Any exception thrown while reading the response, such as a failed request, is printed
        // and the empty list is returned.
        try {
            WebResponse<WebResponseList<Vehicle>> serviceResult = call.execute().body();
            WebResponseList<Vehicle> vehicleResult = serviceResult.getResult();
            // A null result also leaves the empty list.
            if (vehicleResult != null) {
                vehicles = vehicleResult.getItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vehicles;
    }
}
