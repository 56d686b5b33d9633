/*
 * A fragment where the user places typed marks on a MarkerView by picking a tool icon, then opens,
 * deletes or submits them. Editable marks reach symbolsHashMap through the SymbolStateListener
 * callbacks, keyed by marker id, and are also registered with the MCCApplication symbol store.
 * That store holds the per-mark info and images later read back by id. The map and fixedMarksIds
 * survive recreation via onSaveInstanceState and onCreate, and are re-applied to the view in
 * onActivityCreated. Tapping Next runs fillData, which turns everything into MarkDetail records on
 * the movement, then pushes VehicleMarkInteriorFragment with the same mode, operation and
 * movement.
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
import com.callalix.mcc.extended.MarkerView;
import com.callalix.mcc.extended.RotatableLineMarker;
import com.callalix.mcc.extended.SymbolMarker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class VehicleMarkFragment extends BaseFragment implements View.OnClickListener ,SymbolStateListener{
    ImageView imgDent;
    ImageView imgMdent;
    ImageView imgLdent;
    ImageView imgInfo;
    ImageView imgDel;
    ImageView imgBrk;
    ImageView imgScratch;
    ImageView imgMScratch;
    ImageView imgScratchThin;



    ImageView imgScratch_v;
    ImageView imgMScratch_v;
    ImageView imgScratchThin_v;

    Button mNext;
    MovementInfo currentMovement;
    MarkerView markerView;
    /**
     * Holds only editable marks, keyed by SymbolMarker.getId(); it is the sole source of new marks
     * written by fillData.
     */
    HashMap<String,SymbolMarker> symbolsHashMap;
    ValidateOperationResponse currentOperation;
    /**
     * Ids handed to AppUtils.loadCheckoutMrks together with the view; fillData parses each one
     * with Integer.parseInt, so entries must be numeric strings.
     */
    ArrayList<String> fixedMarksIds;
    /**
     * The operation and movement travel as JSON strings in the arguments. Both are written only
     * when currentOperation is non-null, so with no operation neither key exists and both fields
     * stay null after onCreateView.
     */
    public static VehicleMarkFragment newInstance(int mode,ValidateOperationResponse currentOperation,MovementInfo movementInfo) {
        VehicleMarkFragment fragment = new VehicleMarkFragment();
        Bundle args= new Bundle();
        args.putInt("current_mode",mode);
        if(currentOperation!=null){
            Gson gson=new GsonBuilder().create();
            args.putString("CurrentOperation",gson.toJson(currentOperation,ValidateOperationResponse.class));
            args.putString("CurrentMovementInfo",gson.toJson(movementInfo,MovementInfo.class));
        }

        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Gson gson=null;
        GsonBuilder builder=new GsonBuilder();
        // The custom deserializer is registered because the map values are SymbolMarker or
        // subclasses such as RotatableLineMarker, which fillData later casts to.
        builder.registerTypeAdapter(SymbolMarker.class,new SymbolDeserializer());
        gson=builder.create();

        if (savedInstanceState !=null) {
            String jsonString = savedInstanceState.getString("MARKS", "");
            try {

                // An anonymous TypeToken subclass keeps the generic HashMap<String, SymbolMarker>
                // type, which a plain class literal would lose.
                Type type = new TypeToken<HashMap<String, SymbolMarker>>() {
                }.getType();
                // An absent key yields the empty default, in which case nothing is parsed; a parse
                // failure is only logged and also leaves the map null.
                if (jsonString.length() > 0) {
                    symbolsHashMap = gson.fromJson(jsonString, type);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            fixedMarksIds= savedInstanceState.getStringArrayList("fixedIDs");

        }
        // Guarantees non-null collections for every later method, whether this is a fresh start, a
        // missing key or a failed restore.
        if(symbolsHashMap==null) {
            symbolsHashMap =new HashMap<>();
        }

        if(fixedMarksIds==null) {
            fixedMarksIds=new ArrayList<>();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.activity_vehicle_marks,container,false);
        v.findViewById(R.id.appbar).setVisibility(View.GONE);
        // current_mode, like mLastClickTime, is a BaseFragment field; a missing argument falls
        // back to RA_CHECKOUT.
        current_mode=getArguments().getInt("current_mode", Constant.RA_CHECKOUT);
        imgDent =(ImageView)v.findViewById(R.id.img_small_dent);
        imgMdent=(ImageView)v.findViewById(R.id.img_meduim_dent);
        imgLdent =(ImageView)v.findViewById(R.id.img_large_dent);
        imgInfo =(ImageView)v.findViewById(R.id.img_info);
        imgDel =(ImageView)v.findViewById(R.id.img_del);
        imgBrk =(ImageView)v.findViewById(R.id.img_broken);
        imgScratch =(ImageView)v.findViewById(R.id.img_scratch);
        imgMScratch =(ImageView)v.findViewById(R.id.img_medium_scratch);
        imgScratchThin =(ImageView)v.findViewById(R.id.img_scratch_thin);

        markerView =(MarkerView)v.findViewById(R.id.marker_view);
        mNext =(Button) v.findViewById(R.id.vm_action_next);


        String jsonOperation=this.getArguments().getString("CurrentOperation","");
        String jsonMovement=this.getArguments().getString("CurrentMovementInfo","");
        Gson gson=new GsonBuilder().create();
        Util.LogD("Json","" + jsonMovement);
        if(jsonOperation.length()>0) {
            currentOperation=gson.fromJson(jsonOperation,ValidateOperationResponse.class);
        }
        if(jsonMovement.length()>0) {
            currentMovement=gson.fromJson(jsonMovement,MovementInfo.class);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBar().setTitle(getTitle(current_mode));

        imgDent.setOnClickListener(this);
        imgLdent.setOnClickListener(this);
        imgMScratch.setOnClickListener(this);
        imgScratchThin.setOnClickListener(this);
        imgMdent.setOnClickListener(this);
        imgScratch.setOnClickListener(this);
        imgBrk.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgDel.setOnClickListener(this);
        mNext.setOnClickListener(this);
        markerView.setSymbolStateListener(this);
        // Seeding the click time with now makes the 500 ms debounce in onClick also ignore a Next
        // tap in the first half second after the view appears.
        mLastClickTime= SystemClock.elapsedRealtime();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restored marks go back onto the view before loadCheckoutMrks runs.
        if(symbolsHashMap.size()>0) {
            ArrayList<SymbolMarker> symbols =new ArrayList<>(symbolsHashMap.values());
            markerView.addSymbols(symbols);
        }
        AppUtils.loadCheckoutMrks(currentOperation,markerView,this.getActivity(),fixedMarksIds);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {

            Type type = new TypeToken<HashMap<String, SymbolMarker>>() {
            }.getType();
            Gson gson=new GsonBuilder().create();
            // Serialized with the same TypeToken so onCreate can read it back as the same map
            // shape; a serialization failure just omits "MARKS".
            if (symbolsHashMap != null) {
                String json= gson.toJson(symbolsHashMap,type);
                Util.LogD("Fragment",""+json);
                outState.putString("MARKS", json);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        outState.putStringArrayList("fixedIDs",fixedMarksIds);
    }


    /**
     * Builds the mark list in two parts: one MarkDetail per editable mark with vehicle id, type,
     * description, images and a JSON vector, then one status-2 entry per fixed id carrying only
     * that id. The list is stored as in-marks for the three check-in modes and as out-marks
     * otherwise.
     */
    private void fillData(){


        ArrayList<MarkDetail> markDetails=new ArrayList<>();
        if(symbolsHashMap.size()>0){



            String vehicleID=currentMovement.getVehicleId();
            ArrayList<SymbolMarker> symbolMarkers=new ArrayList<>(symbolsHashMap.values());
            for(int i=0;i<symbolMarkers.size();i++){
                SymbolMarker marker=symbolMarkers.get(i);
                MarkDetail detail=new MarkDetail();
                detail.setVehicleId(vehicleID);
                detail.setMarkTypeId(marker.markerType);
                // Info and images come from the application-level store where onSymbolAdded
                // registered the mark under the same id.
                SymbolDetails symbolDetails=((MCCApplication)getActivity().getApplication()).getSymbolById(marker.getId());
                if(symbolDetails!=null){
                    // String concatenation turns a null info into the text "null" rather than
                    // leaving the description unset.
                    detail.setDescription(""+symbolDetails.getInfo());
                }
                ArrayList<SymbolImageDetail> items=symbolDetails!=null ? symbolDetails.getImages() : null;
                if(items!=null && items.size()>0){
                    ArrayList<MarkImage> markImages=new ArrayList<>();
                    for(int j=0;j<items.size();j++){
                        SymbolImageDetail item=items.get(j);
                        // Entries with a null or empty URL are skipped, so a mark whose images are
                        // all empty gets an empty image list, not null.
                        if(item!=null && item.getImgUrl() !=null && item.getImgUrl().length()>0) {
                            MarkImage markImage = new MarkImage();
                            markImage.setImagePath(item.getImgUrl().replace("file://", ""));
                            // A 36-character random UUID has its four hyphens turned into
                            // underscores, keeping the length at 36.
                            markImage.setGuid(UUID.randomUUID().toString().replace('-', '_'));
                            markImage.setWidth(512);
                            markImage.setHeight(512);
                            markImages.add(markImage);
                        }
                    }
                    detail.setImages(markImages);
                }

                // Point marks store a single position, line marks store start and end
                JSONObject vector=new JSONObject();
                try {
                    // Types 1, 6, 2 and 8 (small dent, broken, large dent, medium dent in onClick)
                    // are stored as one scaled point. Types 3, 4 and 9 (the scratch tools) are
                    // stored as a From/To pair. Any other type leaves the vector as "{}".
                    switch (marker.markerType) {
                        case 6:
                        case 1:

                            vector.put("X", markerView.getScaledX(marker.startX));
                            vector.put("Y", markerView.getScaledY(marker.startY));
                            break;
                        case 3:
                        case 4:
                        case 9:
                            JSONObject jsonFrom = new JSONObject();
                            JSONObject jsonTo = new JSONObject();

                            // The cast relies on marks of types 3, 4 and 9 being
                            // RotatableLineMarker instances; a ClassCastException here is caught
                            // below and the vector keeps whatever was put before it.
                            jsonFrom.put("X",markerView.getScaledX(((RotatableLineMarker) marker).startX));
                            jsonFrom.put("Y",markerView.getScaledY(((RotatableLineMarker) marker).startY));

                            jsonTo.put("X",markerView.getScaledX(((RotatableLineMarker) marker).endX));
                            jsonTo.put("Y",markerView.getScaledY(((RotatableLineMarker) marker).endY));
                            vector.put("From",jsonFrom);
                            vector.put("To",jsonTo);

                            break;
                        case 8:
                        case 2:
                            vector.put("X", markerView.getScaledX(marker.startX));
                            vector.put("Y", markerView.getScaledY(marker.startY));
                            break;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                // Coordinates go through getScaledX/getScaledY, so stored values are in the view's
                // scaled space rather than raw touch pixels.
                detail.setVector(vector.toString());
                markDetails.add(detail);
            }
        }
        for(int i=0;i<fixedMarksIds.size();i++){
            MarkDetail markDetail=new MarkDetail();
            markDetail.setId(Integer.parseInt(fixedMarksIds.get(i)));
            // Fixed entries carry only an id and status 2, with no vehicle id, type or vector.
            markDetail.setStatus(2);
            markDetails.add(markDetail);
        }

        // Without a movement (no operation was passed) there is nothing to write the marks to.
        if (currentMovement == null) {
            return;
        }
        // Only RA_CHECKIN, REPLACEMENT_CHECKIN and NRM_CHECKIN count as check-in; every other
        // mode, including the RA_CHECKOUT default, writes out-marks.
        if(current_mode==Constant.RA_CHECKIN || current_mode==Constant.REPLACEMENT_CHECKIN || current_mode==Constant.NRM_CHECKIN) {
            currentMovement.setInMarks(markDetails);

        }else {
            currentMovement.setOutMarks(markDetails);
        }

    }
    @Override
    public void onClick(View v) {
        try {
            // Each tool button follows the same pattern: arm the view with a type code for the
            // next touch, clear all tool highlights, highlight the tapped icon, then announce it.
            // Codes are 1 small dent, 8 medium dent, 2 large dent, 4 scratch, 6 broken, 3 thin
            // scratch and 9 medium scratch.
            switch (v.getId()) {
                case R.id.img_small_dent:
                    markerView.addSymbolOntouch(1);
                    resetSelection();
                    imgDent.setSelected(true);
                    getSnackbar(1);
                    break;
                case R.id.img_meduim_dent:
                    markerView.addSymbolOntouch(8);
                    resetSelection();
                    imgMdent.setSelected(true);
                    getSnackbar(8);
                    break;
                case R.id.img_large_dent:
                    markerView.addSymbolOntouch(2);
                    resetSelection();
                    imgLdent.setSelected(true);
                    getSnackbar(2);
                    break;
                case R.id.img_scratch:
                    markerView.addSymbolOntouch(4);
                    resetSelection();
                    imgScratch.setSelected(true);
                    getSnackbar(4);
                    break;
                case R.id.img_broken:
                    markerView.addSymbolOntouch(6);
                    resetSelection();
                    imgBrk.setSelected(true);
                    getSnackbar(6);
                    break;
                case R.id.img_info:
                    SymbolMarker selectedMarker=markerView.getSelectedMarker();
                    if(selectedMarker !=null) {
                        Intent intentSymbolDetail = new Intent(getActivity(), SymbolDetailActivity.class);
                        // The detail screen receives the mark id, the same key the application
                        // store uses, plus whether it may be edited.
                        intentSymbolDetail.putExtra("ID", selectedMarker.getId());
                        intentSymbolDetail.putExtra("IS_EDITABLE",selectedMarker.isEditable());
                        intentSymbolDetail.putExtra("Title", AppUtils.getItemName(selectedMarker.markerType));
                        startActivity(intentSymbolDetail);

                    }else {
                        AlertDialogFragment dlg = AlertDialogFragment.newInstance("Mark detail","Please select at least one mark to view it's detail ","Ok", false);

                        dlg.show(getFragmentManager(), "detailAlert");

                    }
                    break;
                case R.id.img_del:
                    SymbolMarker marker=markerView.getSelectedMarker();
                    // With no selected mark the tap is silently ignored, unlike the info button,
                    // which shows an alert.
                    if(marker==null){
                        return;
                    }


                    // Only editable marks can be removed, and only after the positive button of
                    // the confirmation dialog.
                    if(marker.isEditable) {
                        AlertDialogFragment dlg = AlertDialogFragment.newInstance("Remove Mark", "Are you sure you want to remove this mark", "Remove", true);
                        dlg.setButtonsClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which== DialogInterface.BUTTON_POSITIVE){
                                    markerView.removeSelectedMarker();
                                }
                            }
                        });
                        dlg.show(getFragmentManager(), "confirmationAlert");
                    }else {
                        AlertDialogFragment dlg = AlertDialogFragment.newInstance("Remove Mark", "This mark can not be removed","Ok", false);

                        dlg.show(getFragmentManager(), "confirmationAlert");

                    }
                    break;
                case R.id.img_scratch_thin:
                    markerView.addSymbolOntouch(3);
                    resetSelection();
                    imgScratchThin.setSelected(true);
                    getSnackbar(3);
                    break;
                case R.id.img_medium_scratch:
                    markerView.addSymbolOntouch(9);
                    resetSelection();
                    imgMScratch.setSelected(true);
                    getSnackbar(9);
                    break;
                case R.id.vm_action_next:
                    // Taps on Next within 500 ms of the previous accepted tap, or of view
                    // creation, are dropped. For example, a tap at 1200 ms after an accepted one
                    // at 1000 ms gives 200 < 500 and returns.
                    if(SystemClock.elapsedRealtime()-mLastClickTime<500){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // fillData must run first so the movement passed to the next fragment already
                    // holds this screen's marks.
                    fillData();
                    VehicleMarkInteriorFragment fragment = VehicleMarkInteriorFragment.newInstance(current_mode,currentOperation,currentMovement);
                    addFragment(fragment, fragment.getClass().getName());
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // Any exception from a button, including one thrown in fillData, ends up as this
            // toast, and the interior fragment is not opened.
            AppUtils.showToastMessage(Util.getLocalizeString(getActivity(), "VehicleSavingError", "Error in saving Vehicle!"), getActivity());
        }
    }
    /**
     * Shows "<item name> Selected" with yellow text; any failure, such as the text view lookup
     * returning null, is swallowed.
     */
    private void getSnackbar(int id){
        try {
            String name = AppUtils.getItemName(id) + " Selected";
            Snackbar snackbar = Snackbar.make(markerView, name, Snackbar.LENGTH_SHORT);
            TextView mView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            mView.setTextColor(Color.YELLOW);
            snackbar.show();
        }catch (Exception ex){
            ex.printStackTrace();;
        }
    }

    /**
     * Clears only the seven tool icons; the info and delete buttons are never marked selected.
     */
    public void resetSelection(){
        imgDent.setSelected(false);
        imgMdent.setSelected(false);
        imgLdent.setSelected(false);
        imgMScratch.setSelected(false);
        imgScratchThin.setSelected(false);
        imgScratch.setSelected(false);
        imgBrk.setSelected(false);
    }
    @Override
    public void onSymbolAdded(SymbolMarker marker) {
        // Non-editable marks are not put in the map or the application store, so fillData never
        // re-sends them as new marks.
        if(marker.isEditable) {
            ((MCCApplication) getActivity().getApplication()).addSymbol(marker.markerType, marker.getId());
            symbolsHashMap.put(marker.getId(), marker);
        }

    }

    @Override
    public void onRemoved(SymbolMarker marker) {
        // Mirrors onSymbolAdded so the map and the application store stay in step when an editable
        // mark is removed.
        if(marker.isEditable) {
            ((MCCApplication) getActivity().getApplication()).removeSymbol(marker.getId());
            symbolsHashMap.remove(marker.getId());
        }

    }

    @Override
    public void onSymbolSelected(SymbolMarker marker) {
        // Selecting an existing mark clears the tool highlights without disarming the view.
        resetSelection();



    }
}
