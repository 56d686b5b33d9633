/*
 * Static helpers shared across the app, grouped into four jobs: reading and writing values in the
 * private preferences file "mCC_pref", rebuilding vehicle damage marks from JSON, showing popup
 * menus anchored to text fields, and formatting or parsing dates. Plain values are stored as
 * strings, ints or booleans, and model objects are stored as Gson JSON strings. When a key is
 * absent, each getter returns a default instead: an empty string, -1, 0, false or a fresh model
 * instance. The two checkout mark loaders read the saved URL index through getUrlIndex to pick an
 * image base URL, draw each mark on a marker view, and register its details with the application
 * through getSymbolDetailFromMark. The class has no fields; all shared state lives in the
 * preferences file or in the objects passed in.
 */
package com.callalix.mcc.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.callalix.mcc.MCCApplication;
import com.callalix.mcc.Models.AccessoryItem;
import com.callalix.mcc.Models.FaultType;
import com.callalix.mcc.Models.MarkDetail;
import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.NRMType;
import com.callalix.mcc.Models.RouteCoardinates;
import com.callalix.mcc.Models.Settings;
import com.callalix.mcc.Models.SymbolDetails;
import com.callalix.mcc.Models.SymbolImageDetail;
import com.callalix.mcc.Models.SyncPermissions;
import com.callalix.mcc.Models.Task;
import com.callalix.mcc.Models.TaskActivity;
import com.callalix.mcc.Models.Vehicle;
import com.callalix.mcc.Models.VehicleStatus;
import com.callalix.mcc.Models.WorkType;
import com.callalix.mcc.Network.Entities.Request.VehicleSearchRequest;
import com.callalix.mcc.Network.Entities.Response.LoginResponse;
import com.callalix.mcc.Network.Entities.Response.ValidateOperationResponse;
import com.callalix.mcc.R;
import com.callalix.mcc.extended.CircleMarker;
import com.callalix.mcc.extended.LineMarker;
import com.callalix.mcc.extended.MarkerView;
import com.callalix.mcc.extended.MarkerViewInterior;
import com.callalix.mcc.extended.SymbolMarker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Shared helpers for preferences, marks, popup menus and dates.
 */
public class AppUtils {
    /**
     * Method to compile String of qr code into vehicle object with minimum information identifers.
     *
     * @return #Vehicle
     */
    public static Vehicle parseQRCode(String code) {
        // The whole scanned text becomes the fleet code as it is, with no splitting or validation;
        // every other field keeps the Vehicle defaults.
        Vehicle v = new Vehicle();
        v.setFleetCode(code);
        return v;
    }

    /**
     * Rebuilds a map of symbol id to marker from a JSON object whose keys are ids and whose values
     * are marker objects. If the JSON fails to parse, the markers gathered before the failure are
     * returned, possibly none. A value that getSymbol could not build is stored as null under its
     * key.
     */
    public static HashMap<String, SymbolMarker> parseSymbol(String strObject) {
        HashMap<String, SymbolMarker> markers = new HashMap<String, SymbolMarker>();
        try {

            JSONObject markersJsobj = new JSONObject(strObject);

            Iterator<String> iter = markersJsobj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject obj = markersJsobj.getJSONObject(key);
                markers.put(key, getSymbol(obj));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return markers;
    }

    /**
     * Builds a CircleMarker for the small and large dent types and a LineMarker for every other
     * type, then copies the shared fields onto it. If a key is missing before the marker is
     * created, null is returned. If it is missing afterwards, the partly filled marker is
     * returned.
     */
    public static SymbolMarker getSymbol(JSONObject obj) {
        SymbolMarker sym = null;
        try {
            Gson gson = new GsonBuilder().create();
            int type = obj.getInt("markerType");
            if (type == Constant.SYMBOL_MARKER_SMALL_DENT || type == Constant.SYMBOL_MARKER_LARGE_DENT) {
                // types 1 and 2 are round shapes
                CircleMarker circleMarker = new CircleMarker(obj.getInt("startX"), obj.getInt("startY"), obj.getInt("markerType"), obj.getInt("color"), Float.valueOf("" + obj.get("scaleFactor")).floatValue(), obj.getBoolean("isLarge"));
                sym = circleMarker;
                // anchor exists only on circle markers, so it is read here rather than with the
                // shared fields below.
                circleMarker.anchor = Float.valueOf("" + obj.getDouble("anchor"));
            } else {

                // Line markers take isVertical where circle markers take isLarge; the other
                // constructor arguments are the same.
                LineMarker lineMarker = new LineMarker(obj.getInt("startX"), obj.getInt("startY"), obj.getInt("markerType"), obj.getInt("color"), Float.valueOf("" + obj.get("scaleFactor")).floatValue(), obj.getBoolean("isVertical"));

                sym = lineMarker;
            }
            sym.radious = obj.getInt("radious");
            sym.isEditable = obj.getBoolean("isEditable");
            sym.isSelected = obj.getBoolean("isSelected");
            sym.id = obj.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sym;
    }

    /**
     * Produces one display label per vehicle, in list order. Registration numbers are used when
     * the search request carried a non-empty registration number; otherwise fleet codes are used.
     */
    public static ArrayList<String> getVehicesName(ArrayList<Vehicle> fleets, VehicleSearchRequest request) {
        ArrayList<String> vehicleNames = new ArrayList<String>();
        for (int i = 0; i < fleets.size(); i++) {
            Vehicle fleet = fleets.get(i);
            if (request.getRegistrationNo() != null && request.getRegistrationNo().length() > 0) {
                // The empty-string concatenation turns a null value into the text "null" instead
                // of failing.
                vehicleNames.add("" + fleet.getRegistrationNo());
            } else {
                vehicleNames.add("" + fleet.getFleetCode());
            }
        }
        return vehicleNames;
    }

    /**
     * Save the sync permissions.
     */
    public static void saveSyncPermissions(Context mContext, SyncPermissions permissions) {
        // All writes go to the same private preferences file that the matching getter reads.
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null argument writes nothing, so the previously saved permissions stay in place.
        if (permissions != null) {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(permissions, SyncPermissions.class);
            editor.putString("sync_permissions", json);
            editor.commit();
        }
    }

    static public SyncPermissions getSyncPermissions(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        String json = prefs.getString("sync_permissions", "");
        // An empty string means nothing was saved yet; a default SyncPermissions is then returned
        // instead of null.
        if (json.length() > 0) {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(json, SyncPermissions.class);
        } else {
            return new SyncPermissions();
        }
    }

    //For Exterrnal Location
    static public boolean isExternalLocation(Context mContext, String currentLocationid) {
        // Compares the saved settings' external location id with the given id, ignoring case.
        if (getSettings(mContext).getExternalLocationId().equalsIgnoreCase(currentLocationid)) {
            return true;
        }
        return false;
    }

    /**
     * Save App setting information
     */
    public static void saveSettings(Context mContext, Settings permissions) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // As with sync permissions, passing null leaves the previously saved settings untouched.
        if (permissions != null) {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(permissions, Settings.class);
            editor.putString("app_settings", json);
            editor.commit();
        }
    }

    static public Settings getSettings(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        String json = prefs.getString("app_settings", "");
        // With no saved JSON a default Settings object is returned, so callers can chain getters
        // on the result.
        if (json.length() > 0) {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(json, Settings.class);
        } else {
            return new Settings();
        }
    }

    /**
     * Returns the ids of the given items as strings.
     */

    public static ArrayList<String> getCheckedListIds(ArrayList<AccessoryItem> accList) {

        ArrayList<String> ids = new ArrayList<String>();
        // A null list gives an empty result. Each id is turned into text through string
        // concatenation.
        if (null != accList) {
            for (int i = 0; i < accList.size(); i++) {
                ids.add("" + accList.get(i).getId());

            }

        }
        return ids;
    }

    /**
     * Converts a mark's images into SymbolImageDetail entries whose URLs are absolute, keeps the
     * mark description, and tags the result with the given symbol type. Any exception, such as a
     * null image list, yields null.
     */
    public static SymbolDetails getSymbolDetailFromMark(MarkDetail mark, int symbolType, String com_url) {

        try {
            ArrayList<SymbolImageDetail> sidList = new ArrayList<SymbolImageDetail>();
            for (int i = 0; i < mark.getImages().size(); i++) {
                // Image URLs that already start with "http" are kept as they are.
                if (mark.getImages().get(i).getImageURL().startsWith("http")) {
                    sidList.add(new SymbolImageDetail("", "" + mark.getImages().get(i).getImageURL()));
                } else {
                    // For relative paths, the last character of the base URL is dropped before the
                    // path is appended. With a base ending in "/" and a path starting with "/",
                    // this gives exactly one slash at the join. An empty base makes substring
                    // throw, which yields null.
                    sidList.add(new SymbolImageDetail("", "" + com_url.substring(0, com_url.length() - 1) + mark.getImages().get(i).getImageURL()));
                }
            }
            return new SymbolDetails(symbolType, "" + mark.getDescription(), sidList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Draws the checkout vehicle's exterior marks on the marker view and registers each one's
     * details with the application under its id. Nothing happens when the response or its vehicle
     * is null.
     */
    public static  void loadCheckoutMrks(ValidateOperationResponse opResponse,MarkerView markview, Activity mContext, ArrayList<String> fixedmarks) {
        if(null!=opResponse&&null!=opResponse.getVehicle()){
            // The saved index selects an entry in the company_urls resource array. The value -1
            // means no index was saved, and the default base URL is used instead.
            int urlIndex=getUrlIndex(mContext,-1);

            String urlLogin= Constant.BASE_URL;
            if(urlIndex>-1){
                urlLogin=mContext.getResources().getStringArray(R.array.company_urls)[urlIndex];
            }

            ArrayList<MarkDetail> marks=opResponse.getVehicle().getMarks();
            if(null!=marks){
                for(int i=0;i<marks.size();i++){
                    MarkDetail mark=marks.get(i);
                    // Ids are compared as text, so the fixed list must hold the ids in the same
                    // string form that concatenation produces.
                    if(fixedmarks.contains(""+mark.getId())){
                        // skip marks that are in the fixed list
                        continue;
                    }
                    // Each mark is parsed in its own try block, so one malformed mark is skipped
                    // without stopping the rest.
                    try {

                        String vector = mark.getVector();
                        Util.LogD("Jstring", " " + vector);


                        // The vector is a JSON object. Point marks hold X and Y directly; scratch
                        // marks hold From and To objects, each with X and Y.
                        JSONObject jsStartmark = new JSONObject("" + vector);

                        // Mark types not listed below are neither drawn nor registered.
                        switch (mark.getMarkTypeId()) {
                            case Constant.SYMBOL_MARKER_SMALL_DENT: {
                                // Point marks pass 0, 0 as the end coordinates because they have
                                // only one position.
                                markview.addmark(jsStartmark.getInt("X"), jsStartmark.getInt("Y"), 0, 0, mark.getMarkTypeId(),""+mark.getId(),false);
                                ((MCCApplication)mContext.getApplication()).addSymbol(""+mark.getId(),getSymbolDetailFromMark(mark,mark.getMarkTypeId(),urlLogin));

                            }break;
                            // These three types share the small dent handling; the grouping is
                            // kept separate in the code.
                            case Constant.SYMBOL_MARKER_LARGE_DENT:
                            case Constant.SYMBOL_MARKER_CRACK:
                            case Constant.SYMBOL_MARKER_MEDIUM_DENT: {
                                markview.addmark(jsStartmark.getInt("X"), jsStartmark.getInt("Y"), 0, 0, mark.getMarkTypeId(),""+mark.getId(),false);
                                ((MCCApplication)mContext.getApplication()).addSymbol(""+mark.getId(),getSymbolDetailFromMark(mark,mark.getMarkTypeId(),urlLogin));

                            }break;
                            // Scratch marks are drawn from the From point to the To point, and the
                            // marker view receives all four coordinates.
                            case Constant.SYMBOL_MARKER_SCRATCH_THIN:
                            case Constant.SYMBOL_MARKER_SCRATCH:
                            case Constant.SYMBOL_MARKER_MEDIUM_SCRATCH:{
                                markview.addmark( jsStartmark.getJSONObject("From").getInt("X"), jsStartmark.getJSONObject("From").getInt("Y"),jsStartmark.getJSONObject("To").getInt("X"), jsStartmark.getJSONObject("To").getInt("Y"), mark.getMarkTypeId(),""+mark.getId(),false);
                                ((MCCApplication)mContext.getApplication()).addSymbol(""+mark.getId(),getSymbolDetailFromMark(mark,mark.getMarkTypeId(),urlLogin));

                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
    /**
     * Interior counterpart of loadCheckoutMrks. It uses the same base URL choice and the same
     * fixed-mark skipping, but the interior view's addmark takes no trailing flag.
     */
    public static  void loadCheckoutInteriorMrks(ValidateOperationResponse opResponse, MarkerViewInterior v, Activity mContext, ArrayList<String> fixedMarks) {
        if(null!=opResponse&&null!=opResponse.getVehicle()){
            int urlIndex=getUrlIndex(mContext,-1);

            String urlLogin= Constant.BASE_URL;
            if(urlIndex>-1){
                urlLogin=mContext.getResources().getStringArray(R.array.company_urls)[urlIndex];
            }
            ArrayList<MarkDetail> marks=opResponse.getVehicle().getMarks();
            if(null!=marks){
                for(int i=0;i<marks.size();i++){
                    MarkDetail mark=marks.get(i);

                    // Marks whose ids are in the fixed list are left out, compared as text.
                    if(fixedMarks.contains(""+mark.getId())){
                        continue;
                    }
                    try {
                        // The concatenation turns a null vector into the text "null". That text
                        // fails to parse as an object, so the mark is skipped by the catch below.
                        String vector = "" + mark.getVector();

                        JSONObject jsStartMark = new JSONObject(vector);
                        switch (mark.getMarkTypeId()) {
                            // Interior mark type 7 is drawn and registered as the crack symbol
                            // type.
                            case 7: {
                                v.addmark(jsStartMark.getInt("X"), jsStartMark.getInt("Y"), 0, 0, Constant.SYMBOL_MARKER_CRACK,""+mark.getId());
                                ((MCCApplication)mContext.getApplication()).addSymbol(""+mark.getId(),getSymbolDetailFromMark(mark,Constant.SYMBOL_MARKER_CRACK,urlLogin));
                            }break;
                            // Interior mark type 5 is drawn and registered as the large dent
                            // symbol type. All other types are ignored.
                            case 5: {
                                v.addmark(jsStartMark.getInt("X"), jsStartMark.getInt("Y"), 0, 0, Constant.SYMBOL_MARKER_LARGE_DENT,""+mark.getId());
                                ((MCCApplication)mContext.getApplication()).addSymbol(""+mark.getId(),getSymbolDetailFromMark(mark,Constant.SYMBOL_MARKER_LARGE_DENT,urlLogin));
                            }break;

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Linear search that returns the first status whose name matches ignoring case, or null when
     * none does. The name lookup in searchNRMType below works the same way.
     */
    public static VehicleStatus searchStatus(ArrayList<VehicleStatus> vStatuses, String name) {
        for (int i = 0; i < vStatuses.size(); i++) {
            if (vStatuses.get(i).getName().equalsIgnoreCase(name)) {
                return vStatuses.get(i);
            }
        }
        return null;
    }

    public static NRMType searchNRMType(ArrayList<NRMType> nrmTypes, String name) {
        for (int i = 0; i < nrmTypes.size(); i++) {
            if (nrmTypes.get(i).getName().equalsIgnoreCase(name)) {
                return nrmTypes.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the position of the first case-insensitive match, or -1 if nothing matches, for
     * example when the array is empty.
     */
    public static int getIndexOf(String[] strings, String string) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equalsIgnoreCase(string)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An empty list shows no menu at all. Selection handling is left entirely to the caller's
     * listener; the text field only anchors the menu and is not updated here.
     */
    public static void showVehicleStatusList(final EditText vTextview, ArrayList<VehicleStatus> vStatuses, Activity mContext, PopupMenu.OnMenuItemClickListener listener) {
        if (vStatuses.size() < 1) {
            return;
        }
        //PopupMenu
        PopupMenu popupMenu = new PopupMenu(mContext, vTextview);
        for (int i = 0; i < vStatuses.size(); i++) {
            VehicleStatus vStatus = vStatuses.get(i);
            Util.LogD("Ischangeable", "" + vStatus.isNonChangeable());
            // Each title has the form "name (id)", so a listener that needs the id must parse it
            // back out of the title.
            popupMenu.getMenu().add(vStatus.getName() + " (" + vStatus.getId() + ")");

        }
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }

    /**
     * Titles are the bare task names, so two tasks with the same name cannot be told apart by the
     * caller's listener.
     */
    public static void showNrmTaskList(final EditText vTextview, ArrayList<Task> vNrmTasks, Activity mContext, PopupMenu.OnMenuItemClickListener listener) {
        if (vNrmTasks.size() < 1) {
            return;
        }
        //PopupMenu
        PopupMenu popupMenu = new PopupMenu(mContext, vTextview);
        for (int i = 0; i < vNrmTasks.size(); i++) {
            Task task = vNrmTasks.get(i);
            popupMenu.getMenu().add(task.getName());
        }
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }

    /**
     * Unlike the status and task menus, the chosen title is written straight into the anchoring
     * text field. The title has the form "description (code)".
     */
    public static void showWorkTypeList(final EditText vTextview, ArrayList<WorkType> vWorkTypes, Activity mContext) {
        if (vWorkTypes.size() < 1) {
            return;
        }
        //PopupMenu
        PopupMenu popupMenu = new PopupMenu(mContext, vTextview);
        for (int i = 0; i < vWorkTypes.size(); i++) {
            WorkType workType = vWorkTypes.get(i);
            popupMenu.getMenu().add(workType.getDescription() + " (" + workType.getCode() + ")");
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                vTextview.setText("" + item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Same pattern as showWorkTypeList: the field receives the full "description (code)" title of
     * the chosen fault type.
     */
    public static void showFaultTypeList(final EditText vTextview, ArrayList<FaultType> faultTypes, Activity mContext) {
        if (faultTypes.size() < 1) {
            return;
        }
        //PopupMenu
        PopupMenu popupMenu = new PopupMenu(mContext, vTextview);
        for (int i = 0; i < faultTypes.size(); i++) {
            FaultType faultType = faultTypes.get(i);
            popupMenu.getMenu().add(faultType.getDescription() + " (" + faultType.getCode() + ")");
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                vTextview.setText("" + item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The field receives the chosen NRM type's name, which searchNRMType can later map back to its
     * object.
     */
    public static void showNRMTypeList(final EditText vTextview, ArrayList<NRMType> nrmTypes, Activity mContext) {
        if (nrmTypes.size() < 1) {
            return;
        }
        //PopupMenu
        PopupMenu popupMenu = new PopupMenu(mContext, vTextview);
        for (int i = 0; i < nrmTypes.size(); i++) {
            NRMType nrmType = nrmTypes.get(i);
            popupMenu.getMenu().add(nrmType.getName());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                vTextview.setText("" + item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Has no empty-list guard, so an empty array still opens an empty menu. The chosen text is
     * copied into the field.
     */
    public static void showOptionsList(final EditText vTextview, String[] list, Activity mContext) {
        //PopupMenu
        PopupMenu popupMenu = new PopupMenu(mContext, vTextview);
        for (int i = 0; i < list.length; i++) {
            popupMenu.getMenu().add(list[i]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                vTextview.setText("" + item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * When the listener is null, no click listener is set, and choosing an item does not change
     * the field.
     */
    public static void showOptionsList(final EditText vTextview, String[] list, Activity mContext, PopupMenu.OnMenuItemClickListener listener) {
        //PopupMenu
        PopupMenu popupMenu = new PopupMenu(mContext, vTextview);
        for (int i = 0; i < list.length; i++) {
            popupMenu.getMenu().add(list[i]);
        }
        if(null!=listener){
            popupMenu.setOnMenuItemClickListener(listener);
        }

        popupMenu.show();
    }


    /**
     * Save Auth token
     */
    public static void saveAuth(Context mContext, LoginResponse loginUser) {
        // The auth value, staff id and user name are written together so they stay consistent. A
        // null login clears all three to empty strings.
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (loginUser != null) {
            // The token is saved with a "bearer " prefix, so getAuthToken returns a ready-made
            // authorization header value.
            editor.putString("auth", "bearer " + loginUser.getToken());
            editor.putString("login_user_id", loginUser.getStaffId());
            editor.putString("user_name", "" + loginUser.getUserName());
        } else {
            editor.putString("auth", "");
            editor.putString("login_user_id", "");
            editor.putString("user_name", "");
        }

        editor.commit();
    }

    /**
     * Save the login information that can be used for offline login.
     */
    public static void saveLoginInfo(Context mContext, LoginResponse loginInfo) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The full login response is kept as JSON. Null stores an empty string, and getLoginInfo
        // then treats that as no saved login.
        if (loginInfo != null) {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(loginInfo, LoginResponse.class);
            editor.putString("login_user", json);
        } else {
            editor.putString("login_user", "");
        }

        editor.commit();
    }


    /**
     * Has three possible results: the saved response, a blank LoginResponse when nothing is
     * stored, or null when reading or parsing throws.
     */
    public static LoginResponse getLoginInfo(Context mContext) {
        try {
            SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
            String json = prefs.getString("login_user", "");
            if (json.length() > 0) {
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(json, LoginResponse.class);
            } else {
                return new LoginResponse();
            }

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Getting the Saved auth token
     */
    public static String getAuthToken(Context mContext) {
        // A null context returns an empty string instead of throwing. An empty result means no
        // user is logged in.
        if (mContext == null) {
            return "";
        }
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        return prefs.getString("auth", "");
    }

    public static String getUserName(Context mContext) {

        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        return prefs.getString("user_name", "");
    }

    public static String getLoginStaffId(Context mContext) {

        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        return prefs.getString("login_user_id", "");
    }

    /**
     * A null movement writes nothing, so the last saved movement stays in place.
     */
    public static void saveMovementInfo(Context mContext, MovementInfo mInfo) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (mInfo != null) {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(mInfo, MovementInfo.class);
            editor.putString("movementinfo", json);
            editor.commit();
        }
    }

    static public MovementInfo getMovementInfo(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        String json = prefs.getString("movementinfo", "");
        // An empty string means no movement was saved; a blank MovementInfo is then returned.
        if (json.length() > 0) {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(json, MovementInfo.class);
        } else {
            return new MovementInfo();
        }
    }

    /**
     * The index refers to a position in the company_urls resource array, which the checkout mark
     * loaders read.
     */
    public static void saveUrlIndex(Context mContext, int index) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("login_url_index", index);

        editor.commit();
    }

    public static int getUrlIndex(Context mContext, int urlindex) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);

        // Returns the saved index, or -1 when none has been saved.
        return prefs.getInt("login_url_index", -1);
    }


    /**
     * True only when there is an active network and it reports being connected. A null context, no
     * active network, or a network still connecting all give false.
     */
    static public boolean isNetworkAvailable(Context mContext) {
        if (mContext == null) {
            return false;
        }
        boolean status = false;
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.isConnected()) {
                //we are connected to a network
                status = true;
            } else {
                status = false;
            }
        }
        return status;

    }

    /**
     * Shows the message as a long toast using the view's context. Any exception from showing it is
     * swallowed, and a null view shows nothing.
     */
    static public void showMessage(String msg, View v, int visibility) {
        if (v == null) {
            return;
        }
        try {

            Toast.makeText(v.getContext(), "" + msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }

    }

    public static void hideKeyboardFrom(Context context, View view) {
        // The keyboard is closed for the window that owns the given view, so the view must be
        // attached to a window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Each provider check has its own try block, so a check that throws counts as disabled. The
     * dialog appears only when both GPS and network location are off.
     */
    public static void checkLocationNetwork(final Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }


        if (!network_enabled && !gps_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Use Location");
            dialog.setMessage("Location services are disabled in your device." +
                    "Would you like to enable it? ");
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Uses the fully qualified platform Settings class because Settings is already
                    // imported from the app's models.
                    Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(myIntent);

                }
            });
            dialog.setNegativeButton("No", null);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Formats the current time with an abbreviated month name, which depends on the device locale.
     * A failure returns an empty string.
     */
    static public String getCurrentGMTDate() {
        String parseStr = "";
        try {
            SimpleDateFormat simpleFormateter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");

            parseStr = simpleFormateter.format(new Date());

            Util.LogD("Date ", parseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseStr;
    }

    static public String getCurrentDateTime() {
        String parseStr = "";
        try {
            // Same as getCurrentGMTDate but with a numeric month, giving a sortable year-month-day
            // hour:minute:second string.
            SimpleDateFormat simpleFormateter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            parseStr = simpleFormateter.format(new Date());

            Util.LogD("Date ", parseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseStr;
    }

    /**
     * The date is parsed to midnight at the start of that day and compared with now. A date equal
     * to today therefore gives false, tomorrow gives true, and unparsable text gives false.
     */
    public static boolean isAfterToday(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date used = formatter.parse(date);
            return used.after(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * The caller supplies the pattern. An invalid pattern throws inside the try block, and an
     * empty string is returned.
     */
    static public String getDateFromMili(long millis, String format) {
        String parseStr = "";
        try {
            SimpleDateFormat simpleFormateter = new SimpleDateFormat(format);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            parseStr = simpleFormateter.format(cal.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseStr;
    }

    /**
     * Shifts the epoch milliseconds by the zone's raw offset plus its daylight saving amount. For
     * a raw offset of 3,600,000 ms and DST savings of 3,600,000 ms, 7,200,000 ms are added.
     */
    static public long getLocalTimeStamp() {
        // raw time zone offset plus daylight saving offset, in milliseconds
        int localMillsec = TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
        return System.currentTimeMillis() + localMillsec;
    }

    /**
     * Marks with a null or empty key id never match, so an empty keyId always returns false even
     * when such marks are in the list.
     */
    static public boolean isMarkAllReadyAdded(ArrayList<MarkDetail> addedMarkList, String keyId) {

        for (MarkDetail mark : addedMarkList) {
            if (null != mark.getKeyId() && mark.getKeyId().length() > 0 && mark.getKeyId().equals(keyId)) {
                return true;
            }
        }
        return false;
    }

    public static void showToastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }



    /**
     * Parses a timestamp in the form year-month-day, a literal T, then hour:minute:second, and
     * treats it as UTC. Text that fails to parse returns the current time instead of null.
     */
    public static Date getformattedDatetime(String originstr) {
        SimpleDateFormat simpleDateFormate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        simpleDateFormate.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date mDate = null;
        try {
            mDate = simpleDateFormate.parse(originstr);

        } catch (ParseException e) {
            e.printStackTrace();
            mDate = new Date();
        }

        return mDate;
    }


    /**
     * Returns the first activity whose id equals the given id, or null when no activity matches.
     */
    public static TaskActivity searchTaskActivitiesbyId(List<TaskActivity> tAList, long id) {
        for (int i = 0; i < tAList.size(); i++) {
            TaskActivity task = tAList.get(i);
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }


    /**
     * Compares each activity's stored status with the enum's numeric value and returns the first
     * match, or null.
     */
    public static TaskActivity searchTaskActivitiesbyStatus(List<TaskActivity> tAList, Constant.TaskActivityStatuses status) {
        for (int i = 0; i < tAList.size(); i++) {
            TaskActivity task = tAList.get(i);
            if (task.getStatus() == status.getValue()) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns the first activity, in list order, for which Util.getDateDiffInDays on its parsed
     * due date is zero or more, or null when there is none.
     */
    public static TaskActivity getTaskActivityByCurrentDate(List<TaskActivity> tAList) {
        for (int i = 0; i < tAList.size(); i++) {
            TaskActivity task = tAList.get(i);
            String due_date = task.getDueDateTime();
            long diff = Util.getDateDiffInDays(Util.getDate(due_date));

            if (diff >=0) {
                return task;
            }
        }
        return null;
    }

    public static void saveString(Context mContext, String key,String value) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Null is saved as an empty string, so getString cannot tell a null value, an empty value
        // and a missing key apart.
        if (value != null) {

            editor.putString(key, value);
        } else {

            editor.putString(key, "");
        }

        editor.commit();
    }

    /**
     * Returns the string saved under the given key.
     */

    public static String getString(Context mContext, String key) {

        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Saves the remote delivery flag; getIsRemoteDelivey returns false until it has been set.
     */
    public static void setIsRemoteDelivey(Context mContext, boolean isRdelivery) {

        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_remote_delivery", isRdelivery);
        editor.commit();
    }

    public static boolean getIsRemoteDelivey(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_remote_delivery", false);
    }

    /**
     * Saves the status as an int; getStatus returns 0 when nothing has been saved.
     */
    public static void saveStatus(Context context, int status) {
        SharedPreferences prefs = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("key_status", status);
        editor.commit();
    }

    public static int getStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mCC_pref", Context.MODE_PRIVATE);
        return prefs.getInt("key_status", 0);
    }

    /**
     * Collects, in ascending order, the index of each movement that has at least one in-mark or
     * out-mark with status 0. Each index appears at most once. For example, if movement 0 has such
     * an in-mark, movement 1 has one only among its out-marks, and movement 2 has none, the result
     * is [0, 1].
     */
    public static List<Integer> checkNewMarkInMovement(ArrayList<MovementInfo> movements) {
        List<Integer> mPositions = new ArrayList<>();
        int index = 0;
        for (MovementInfo mInfo : movements) {
            boolean canAdd = false;
            // canAdd records that this movement's index has already been added from its in-marks.
            if (mInfo.getInMarks() != null && mInfo.getInMarks().size() > 0) {
                for (MarkDetail mark : mInfo.getInMarks()) {
                    if (mark.getStatus() == 0) {
                        mPositions.add(index);
                        canAdd = true;
                        break;
                    }
                }
            }
            if (mInfo.getOutMarks() != null && mInfo.getOutMarks().size() > 0) {
                for (MarkDetail mark : mInfo.getOutMarks()) {
                    if (mark.getStatus() == 0) {
                        // The out-mark search stops at the first status 0 mark. The index is added
                        // only if the in-marks did not already add it.
                        if (!canAdd) {
                            mPositions.add(index);
                            break;
                        }
                        break;
                    }
                }
            }
            index++;
        }
        return mPositions;
    }

    /**
     * Serialises the route coordinates as a JSON array using Gson's default field naming.
     */
    public static String getCoardinateListString(ArrayList<RouteCoardinates> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    /**
     * Maps a mark type constant to its display label, and returns an empty string for any other
     * value. The plain scratch constant is labelled "Large Scratch".
     */
    public static String getItemName(int markType) {
        String typename = "";

        if (markType == Constant.SYMBOL_MARKER_SMALL_DENT) {
            typename = "Small Dent";
        } else if (markType == Constant.SYMBOL_MARKER_MEDIUM_DENT) {
            typename = "Medium Dent";
        } else if (markType == Constant.SYMBOL_MARKER_LARGE_DENT) {
            typename = "Large Dent";
        } else if (markType == Constant.SYMBOL_MARKER_SCRATCH) {
            typename = "Large Scratch";
        } else if (markType == Constant.SYMBOL_MARKER_MEDIUM_SCRATCH) {
            typename = "Medium Scratch";
        } else if (markType == Constant.SYMBOL_MARKER_SCRATCH_THIN) {
            typename = "Small Scratch";
        } else if (markType == Constant.SYMBOL_MARKER_CRACK) {
            typename = "Crack";
        }
        return typename;
    }

}
