package com.callalix.mcc.Fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import com.callalix.mcc.Adapters.LocationSearchAdapter;
import com.callalix.mcc.Models.TaskActivity;
import com.callalix.mcc.Models.VehicleLocation;
import com.callalix.mcc.R;
import com.callalix.mcc.Services.LocationUpdateService;
import com.callalix.mcc.Utils.AppUtils;
import com.google.gson.Gson;

import routing.RouteService;

/**
 * Picks a task's destination and the route (with or without tolls), and hands the task back to
 * its detail with the route's ETA from the task's start or, before it starts, from where the driver is.
 */
public class MapsFragment extends BaseFragment {
    private VehicleLocation destination;

    public static MapsFragment newInstance(TaskActivity taskActivity) {
        MapsFragment fragment = new MapsFragment();
        Bundle args = new Bundle();
        // The task travels as JSON in the arguments so it survives recreation. Each click parses a
        // fresh copy from that JSON.
        args.putString("taskActivityJson", new Gson().toJson(taskActivity, TaskActivity.class));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_maps, container, false);
        final AutoCompleteTextView place = view.findViewById(R.id.destination);
        final CheckBox withTolls = view.findViewById(R.id.route_with_tolls);
        place.setAdapter(new LocationSearchAdapter(getActivity()));
        place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only picking an entry sets the destination. Typed text that was never picked
                // leaves it null, or leaves the last pick in place.
                destination = ((LocationSearchAdapter) parent.getAdapter()).getLocationAt(position);
            }
        });
        view.findViewById(R.id.select_destination).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destination == null) {
                    AppUtils.showMessage("Please select the destination", v, 0);
                    return;
                }
                TaskActivity task = new Gson().fromJson(getArguments().getString("taskActivityJson"), TaskActivity.class);
                // The origin is taken in order of precedence: the service's last coordinates, then
                // the device's own fix, then the task's start position when it has one.
                double fromLat = LocationUpdateService.lastKnownLat, fromLng = LocationUpdateService.lastKnownLong;
                Location here = lastKnownLocation();
                if (here != null) {
                    fromLat = here.getLatitude();
                    fromLng = here.getLongitude();
                }
                if (task.getStartLatitude() != null && task.getStartLongitude() != null) {
                    // The start coordinates are strings. A non-numeric value makes parseDouble
                    // throw NumberFormatException.
                    fromLat = Double.parseDouble(task.getStartLatitude());
                    fromLng = Double.parseDouble(task.getStartLongitude());
                }
                double eta = RouteService.getEtaSeconds(fromLat, fromLng, destination.getLatitude(), destination.getLongitude(), withTolls.isChecked());
                popFragment();
                popFragment();
                addFragment(TaskDetailsFragment.newInstance(task, eta, true, destination.getLatitude(), destination.getLongitude(), withTolls.isChecked()), "TaskDetailsFragment");
            }
        });
        getActivity().setTitle(getLocalizeString("SelectDestination", "Select Destination"));
        return view;
    }

    /** Where the driver is now, from the network or GPS fix. */
    private Location lastKnownLocation() {
        // Without location permission getLastKnownLocation throws SecurityException. This returns
        // null, and the caller keeps the service's coordinates.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location here = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // The network fix is preferred. GPS is asked only when the network provider has no
            // fix.
            return here != null ? here : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
