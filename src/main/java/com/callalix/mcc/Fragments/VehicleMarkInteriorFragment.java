/*
 * Shows a screen where the user places interior damage marks on a marker view and turns them into
 * mark records on the current movement. newInstance packs the mode, operation and movement into
 * the arguments as JSON, and onCreateView unpacks them. onActivityCreated redraws the marks
 * restored from saved state and loads existing marks through AppUtils. The view's listener
 * callbacks keep symbolsHashMap and the application's symbol registry in step, and fillData reads
 * both when Next is tapped before the next notes fragment is pushed. The marks and fixedMarksIds
 * survive recreation as JSON and a string list in the saved state.
 */
package com.callalix.mcc.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.callalix.mcc.Activities.SymbolDetailActivity;
import com.callalix.mcc.Dialogs.AlertDialogFragment;
import com.callalix.mcc.Interfaces.SymbolStateListener;
import com.callalix.mcc.MCCApplication;
import com.callalix.mcc.Models.MarkDetail;
import com.callalix.mcc.Models.MarkImage;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.SymbolDetails;
import com.callalix.mcc.Models.SymbolImageDetail;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.SymbolDeserializer;
import com.callalix.mcc.Utils.Util;
import com.callalix.mcc.extended.MarkerViewInterior;
import com.callalix.mcc.extended.SymbolMarker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class VehicleMarkInteriorFragment extends BaseFragment implements View.OnClickListener, SymbolStateListener {

    /**
     * Toolbar icons: large dent, mark info, delete mark and broken; plus the Next button.
     */
    ImageView imgLdent, imgInfo, imgDel, imgBrk;
    Button mNext;
    MarkerViewInterior markerView;
    /**
     * Marks placed on this screen, keyed by marker id. onSymbolAdded fills it, onRemoved prunes
     * it, and it is saved under IMARKS.
     */
    HashMap<String, SymbolMarker> symbolsHashMap;
    ValidateOperationResponse currentOperation;
    MovementInfo currentMovement;
    /**
     * Ids passed to AppUtils.loadCheckoutInteriorMrks and saved under fixedIDs. In fillData each
     * one becomes a MarkDetail that carries only that id and status 2.
     */
    ArrayList<String> fixedMarksIds;

    /**
     * The mode is always stored. The movement is serialized only inside the non-null operation
     * branch, so a null operation leaves both arguments out and both fields null.
     */
    public static VehicleMarkInteriorFragment newInstance(int current_mode, ValidateOperationResponse currentOperation, MovementInfo currentMovement) {
        VehicleMarkInteriorFragment f = new VehicleMarkInteriorFragment();
        Bundle args = new Bundle();
        args.putInt("current_mode", current_mode);
        if (currentOperation != null) {
            Gson gson = new GsonBuilder().create();
            String ops = gson.toJson(currentOperation, ValidateOperationResponse.class);
            args.putString("CurrentOperation", ops);
            String movementJson = gson.toJson(currentMovement, MovementInfo.class);
            args.putString("CurrentMovementInfo", movementJson);
        }
        f.setArguments(args);
        return f;

    }

    /**
     * SymbolDeserializer is registered for SymbolMarker so the saved map can be read back. A parse
     * failure is logged and the map then falls back to empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(SymbolMarker.class, new SymbolDeserializer());
        Gson gson = gsonBuilder.create();
        if (savedInstanceState != null) {
            String marksJson = savedInstanceState.getString("IMARKS", "");
            try {
                Type marksHash = new TypeToken<HashMap<String, SymbolMarker>>() {
                }.getType();
                // An empty string means no marks were saved, so parsing is skipped.
                if (marksJson.length() > 0)
                    symbolsHashMap = gson.fromJson(marksJson, marksHash);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            fixedMarksIds = savedInstanceState.getStringArrayList("fixedIDs");
        }
        // Both collections are non-null after onCreate, which later code depends on without
        // checking.
        if (symbolsHashMap == null) {
            symbolsHashMap = new HashMap<>();
        }
        if (fixedMarksIds == null) {
            fixedMarksIds = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_vehicle_marks_interior, container, false);
        root.findViewById(R.id.appbar).setVisibility(View.GONE);
        // Falls back to RA_CHECKOUT when no mode argument was given.
        current_mode = getArguments().getInt("current_mode", Constant.RA_CHECKOUT);

        imgLdent = root.findViewById(R.id.img_large_dent);
        imgInfo = root.findViewById(R.id.img_info);
        imgDel = root.findViewById(R.id.img_del);
        imgBrk = root.findViewById(R.id.img_broken);
        markerView = root.findViewById(R.id.marker_view);
        mNext = root.findViewById(R.id.vm_action_next);
        String data = getArguments().getString("CurrentOperation", "");
        String movement = getArguments().getString("CurrentMovementInfo", "");
        Gson gsonBuilder = new GsonBuilder().create();
        Util.LogD("Json", "" + movement);
        // An empty argument means nothing was passed, and the field stays null.
        if (data.length() > 0) {
            currentOperation = gsonBuilder.fromJson(data, ValidateOperationResponse.class);
        }
        if (movement.length() > 0) {
            currentMovement = gsonBuilder.fromJson(movement, MovementInfo.class);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBar().setTitle(getTitle(current_mode));
        imgLdent.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgDel.setOnClickListener(this);
        imgBrk.setOnClickListener(this);
        mNext.setOnClickListener(this);
        markerView.setSymbolStateListener(this);
        // Starting the timer here means a tap on Next within 500 ms of view creation is ignored.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored marks are drawn before AppUtils loads the operation's existing marks into the
        // same view.
        if (symbolsHashMap.size() > 0) {
            ArrayList<SymbolMarker> symbols = new ArrayList<>(symbolsHashMap.values());
            markerView.addSymbols(symbols);
        }
        AppUtils.loadCheckoutInteriorMrks(currentOperation, markerView, getActivity(), fixedMarksIds);
    }

    /**
     * Writes the same keys that onCreate reads back: IMARKS holds the map as JSON, fixedIDs holds
     * the string list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            Type marksHash = new TypeToken<HashMap<String, SymbolMarker>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            if (symbolsHashMap != null) {
                String marksJson = gson.toJson(symbolsHashMap, marksHash);
                Util.LogD("Fragment I", "" + marksJson);
                outState.putString("IMARKS", marksJson);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        outState.putStringArrayList("fixedIDs", fixedMarksIds);
    }

    /**
     * Builds one MarkDetail per placed mark and one per fixed id, then appends them to the
     * movement. Requires currentMovement to be non-null when any mark was placed.
     */
    private void fillData() {
        ArrayList<MarkDetail> markDetails = new ArrayList<>();
        if (symbolsHashMap.size() > 0) {
            String vehicleId = currentMovement.getVehicleId();
            ArrayList<SymbolMarker> markers = new ArrayList<>(symbolsHashMap.values());
            for (int i = 0; i < markers.size(); i++) {
                SymbolMarker symbolMarker = markers.get(i);
                MarkDetail markDetail = new MarkDetail();
                markDetail.setVehicleId(vehicleId);
                // A large dent maps to type id 5, and every other marker type maps to 7.
                if (symbolMarker.markerType == Constant.SYMBOL_MARKER_LARGE_DENT)
                    markDetail.setMarkTypeId(5);
                else
                    markDetail.setMarkTypeId(7);
                // The description and photos come from the application's symbol registry, looked
                // up by marker id. A mark with no registry entry gets neither.
                SymbolDetails symbolDetail = ((MCCApplication) getActivity().getApplication()).getSymbolById(symbolMarker.getId());
                if (symbolDetail != null)
                    markDetail.setDescription("" + symbolDetail.getInfo());
                ArrayList<SymbolImageDetail> imgDetailList = null;
                if (symbolDetail != null)
                    imgDetailList = symbolDetail.getImages();
                if (imgDetailList != null && imgDetailList.size() > 0) {
                    ArrayList<MarkImage> markImages = new ArrayList<>();
                    for (int j = 0; j < imgDetailList.size(); j++) {
                        SymbolImageDetail imgDetail = imgDetailList.get(j);
                        // Entries with a null or empty URL are skipped, so the image list can end
                        // up empty even when details exist.
                        if (imgDetail != null && imgDetail.getImgUrl() != null && imgDetail.getImgUrl().length() > 0) {
                            MarkImage markImage = new MarkImage();
                            markImage.setImagePath(imgDetail.getImgUrl().replace("file://", ""));
                            // The GUID uses underscores in place of hyphens.
                            markImage.setGuid(UUID.randomUUID().toString().replace('-', '_'));
                            markImage.setWidth(512);
                            markImage.setHeight(512);
                            markImages.add(markImage);
                        }
                    }
                    markDetail.setImages(markImages);
                }
                JSONObject vector = new JSONObject();
                try {
                    // Only these two marker types carry a position, scaled by the marker view. Any
                    // other type sends the empty object "{}".
                    if (symbolMarker.markerType == Constant.SYMBOL_MARKER_LARGE_DENT || symbolMarker.markerType == Constant.SYMBOL_MARKER_CRACK) {
                        vector.put("X", markerView.getScaledX(symbolMarker.startX));
                        vector.put("Y", markerView.getScaledY(symbolMarker.startY));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                markDetail.setVector(vector.toString());
                markDetails.add(markDetail);
            }
        }
        // Each fixed id must parse as an integer. A non-numeric id throws here, and the
        // surrounding catch in onClick stops the Next action with a message.
        for (int i = 0; i < fixedMarksIds.size(); i++) {
            MarkDetail markDetail = new MarkDetail();
            markDetail.setId(Integer.parseInt(fixedMarksIds.get(i)));
            markDetail.setStatus(2);
            markDetails.add(markDetail);
        }

        // Check-in modes write to the in-marks and every other mode writes to the out-marks. Each
        // call appends, so running fillData again adds the same entries a second time.
        if (current_mode == Constant.RA_CHECKIN || current_mode == Constant.REPLACEMENT_CHECKIN || current_mode == Constant.NRM_CHECKIN) {
            if (currentMovement.getInMarks() != null)
                currentMovement.getInMarks().addAll(markDetails);
            else
                currentMovement.setInMarks(markDetails);
        } else {
            if (currentMovement.getOutMarks() != null)
                currentMovement.getOutMarks().addAll(markDetails);
            else
                currentMovement.setOutMarks(markDetails);
        }
    }

    /**
     * Every branch runs inside one try block. Any exception, including one thrown from fillData,
     * shows the saving-error toast and does not navigate.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.img_large_dent:
                    // Arms the view to place marker type 2 on the next touch. The matching icon is
                    // highlighted and the other is cleared.
                    markerView.addSymbolOntouch(2);
                    imgLdent.setSelected(true);
                    imgBrk.setSelected(false);
                    getSnackbar(2);
                    break;
                case R.id.img_broken:
                    // Same as above for marker type 6 with the broken icon.
                    markerView.addSymbolOntouch(6);
                    imgLdent.setSelected(false);
                    imgBrk.setSelected(true);
                    getSnackbar(6);
                    break;
                case R.id.img_info:
                    // Opens the detail screen for the selected mark, passing its id and whether it
                    // can be edited. With nothing selected, an alert is shown instead.
                    SymbolMarker symbolMarker = markerView.getSelectedMarker();
                    if (symbolMarker != null) {
                        Intent intent = new Intent(getActivity(), SymbolDetailActivity.class);
                        intent.putExtra("ID", symbolMarker.getId());
                        intent.putExtra("IS_EDITABLE", symbolMarker.isEditable());
                        intent.putExtra("Title", AppUtils.getItemName(symbolMarker.markerType));
                        startActivity(intent);
                    } else
                        AlertDialogFragment.newInstance("Mark detail", "Please select at least one mark to view it's detail ", "Ok", false).show(getFragmentManager(), "detailAlert");
                    break;
                case R.id.img_del:
                    SymbolMarker selectedMarker = markerView.getSelectedMarker();
                    // Nothing is selected, so the tap is ignored without any message.
                    if (selectedMarker == null)
                        return;
                    // Only editable marks can be removed. Removal happens only when the positive
                    // button is pressed, and the view then reports it through onRemoved.
                    if (selectedMarker.isEditable) {
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance("Remove Mark", "Are you sure you want to remove this mark", "Remove", true);
                        dialog.setButtonsClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    markerView.removeSelectedMarker();
                                }
                            }
                        });
                        dialog.show(getFragmentManager(), "confirmationAlert");
                    } else
                        AlertDialogFragment.newInstance("Remove Mark", "This mark can not be removed", "Ok", false).show(getFragmentManager(), "confirmationAlert");

                    break;
                case R.id.vm_action_next:
                    // ignore rapid repeated taps
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                        return;
                    // Resets the debounce clock, so two taps count only if they are at least 500
                    // ms apart.
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // The movement must carry the marks before it is serialized into the next
                    // fragment.
                    fillData();
                    // Replacement check-in goes to its own notes screen without the operation. NRM
                    // and garage modes go to NotesFragment, and all remaining modes go to
                    // RANotesFragment.
                    if (current_mode == Constant.REPLACEMENT_CHECKIN) {
                        ReplacementInNotesFragment frag = ReplacementInNotesFragment.newInstance(current_mode, currentMovement);
                        addFragment(frag, "");
                    } else if (current_mode != Constant.NRM_CHECKIN && current_mode != Constant.NRM_CHECKOUT && current_mode != Constant.GARAGE_CHECKIN && current_mode != Constant.GARAGE_CHECKOUT) {
                        RANotesFragment frag = RANotesFragment.newInstance(current_mode, currentOperation, currentMovement);
                        addFragment(frag, "" + frag.getClass().getName());
                    } else {
                        NotesFragment frag = NotesFragment.newInstance(current_mode, currentOperation, currentMovement);
                        addFragment(frag, "" + frag.getClass().getName());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToastMessage(Util.getLocalizeString(getActivity(), "VehicleSavingError", "Error in saving Vehicle!"), getActivity());
        }
    }

    /**
     * Shows a short snackbar naming the chosen mark type, in yellow text, by reaching into the
     * Material snackbar text view. Failures are only logged.
     */
    private void getSnackbar(int markType) {
        try {
            String message = AppUtils.getItemName(markType) + " Selected";
            Snackbar snackbar = Snackbar.make(markerView, message, Snackbar.LENGTH_SHORT);
            TextView tvMsg = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            tvMsg.setTextColor(Color.YELLOW);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the highlight on both mark-type icons. It is called whenever the view reports a
     * selection.
     */
    public void resetSelection() {
        imgLdent.setSelected(false);
        imgBrk.setSelected(false);
    }

    /**
     * Registers the mark in the application registry by type and id so that detail lookups and
     * fillData can find it, then tracks it locally.
     */
    @Override
    public void onSymbolAdded(SymbolMarker symbolMarker) {
        ((MCCApplication) getActivity().getApplication()).addSymbol(symbolMarker.markerType, symbolMarker.getId());
        symbolsHashMap.put(symbolMarker.getId(), symbolMarker);
    }

    /**
     * Reverses onSymbolAdded by removing the mark from both the registry and the local map.
     */
    @Override
    public void onRemoved(SymbolMarker symbolMarker) {
        ((MCCApplication) getActivity().getApplication()).removeSymbol(symbolMarker.getId());
        symbolsHashMap.remove(symbolMarker.getId());
    }

    @Override
    public void onSymbolSelected(SymbolMarker symbolMarker) {
        resetSelection();
    }

}
