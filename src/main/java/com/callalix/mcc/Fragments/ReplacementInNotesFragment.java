/*
 * Lets the user add notes to a movement's check-in details, then moves on to the replacement
 * screen. The movement arrives as JSON in the fragment arguments and is parsed in onCreateView. On
 * finish, the notes are added, the movement is stored through AppUtils.saveMovementInfo, and a
 * ReplacementFragment is added with the movement's saving mode.
 */
package com.callalix.mcc.Fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;

public class ReplacementInNotesFragment extends BaseFragment implements View.OnClickListener {

    Button nextButton;
    EditText notes;
    /**
     * Parsed from the arguments; stays null when no movement was passed.
     */
    MovementInfo currentMovement;

    /**
     * Serialises the movement to JSON with Gson so it fits in the arguments Bundle; a null info
     * leaves the key out.
     */
    public static ReplacementInNotesFragment newInstance(int index, MovementInfo info){
        ReplacementInNotesFragment replacementInNotesFragment = new ReplacementInNotesFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("current_mode", index);
        Gson gson = new GsonBuilder().create();
        if(info != null){
            String transferInfo = gson.toJson(info, MovementInfo.class);
            bundle.putString("CurrentMovementInfo", transferInfo);
        }
        replacementInNotesFragment.setArguments(bundle);
        return replacementInNotesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.replacement_in_notes, container, false);
        // Falls back to Constant.RA_CHECKOUT when no mode was stored.
        current_mode = getArguments().getInt("current_mode", Constant.RA_CHECKOUT);

        nextButton = view.findViewById(R.id.ns_action_finish);
        notes = view.findViewById(R.id.notes);

        String currentInfo = getArguments().getString("CurrentMovementInfo", "");
        Gson gson = new GsonBuilder().create();
        Util.LogD("Json", currentInfo+"");
        // An empty string means no movement was passed; finishing in that state saves nothing.
        if(currentInfo.length() > 0) currentMovement = gson.fromJson(currentInfo, MovementInfo.class);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBar().setTitle(getTitle(current_mode));

        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        if(v.getId() == R.id.ns_action_finish){
            // Without a movement there is nothing to save or to carry on to the new vehicle.
            if (currentMovement == null) {
                AppUtils.showToastMessage(Util.getLocalizeString(getActivity(), "VehicleSavingError", "Error in saving Vehicle!"), getActivity());
                return;
            }
            // Empty notes leave the in-detail's existing notes untouched; non-empty notes require
            // the movement to have an in-detail.
            if(notes.getText().toString().length() > 0)
                currentMovement.getInDetail().setNotes(notes.getText().toString());
            AppUtils.saveMovementInfo(getActivity(), currentMovement);
            // The movement is saved before the next screen opens, and its saving mode is passed on
            // as that screen's saving mode.
            addFragment(ReplacementFragment.newInstance(4, currentMovement.getSavingMode()), "");
        }
    }
}
