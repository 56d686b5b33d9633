package com.callalix.mcc.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Models.AccessoryItem;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The accessories checklist of a movement: the master data's accessories, each ticked when it is
 * with the vehicle. Next keeps the ticked ids on the movement and opens the photos screen.
 */
public class VehicleAccessoriesFragment extends BaseFragment {
    /**
     * Kept in the same order as accessories, so index i of one belongs to index i of the other.
     * next() relies on this pairing.
     */
    private final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private ArrayList<AccessoryItem> accessories;

    public static VehicleAccessoriesFragment newInstance(int mode, ValidateOperationResponse currentOperation, MovementInfo movement) {
        VehicleAccessoriesFragment fragment = new VehicleAccessoriesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("current_mode", mode);
        bundle.putString("CurrentOperation", new Gson().toJson(currentOperation, ValidateOperationResponse.class));
        bundle.putString("CurrentMovementInfo", new Gson().toJson(movement, MovementInfo.class));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_vehicle_accessories, container, false);
        // Falls back to the check-out mode when no mode was passed.
        current_mode = getArguments().getInt("current_mode", Constant.RA_CHECKOUT);
        LinearLayout list = view.findViewById(R.id.accessories);
        accessories = DatabaseManager.getInstance(getActivity().getApplicationContext()).getAccessories();
        for (AccessoryItem item : accessories) {
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(item.getName());
            list.addView(checkBox);
            checkBoxes.add(checkBox);
        }
        view.findViewById(R.id.accessories_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        getActivity().setTitle(getTitle(current_mode));
        return view;
    }

    private void next() {
        Gson gson = new Gson();
        // Both objects are parsed again from the arguments on every Next. The accessory ids are
        // set on this fresh copy and passed forward.
        ValidateOperationResponse operation = gson.fromJson(getArguments().getString("CurrentOperation"), ValidateOperationResponse.class);
        MovementInfo movement = gson.fromJson(getArguments().getString("CurrentMovementInfo"), MovementInfo.class);
        ArrayList<AccessoryItem> checked = new ArrayList<>();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                checked.add(accessories.get(i));
            }
        }
        // Only ticked accessories are included. Their order follows the master data list.
        movement.setAccessories(AppUtils.getCheckedListIds(checked));
        VehicleImagesFragment fragment = VehicleImagesFragment.newInstance(current_mode, operation, movement);
        // The fragment's class name is its tag.
        addFragment(fragment, fragment.getClass().getName());
    }
}
