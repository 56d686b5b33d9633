/*
 * Shared base for fragments hosted in FragmentMainActivity. Most helpers cast getActivity() to
 * that activity and pass the call on: navigation, progress, status messages, check-card emails,
 * master-data sync, relogin and localized strings. Fragment replacement is done here directly in
 * R.id.mainContent. Titles are mapped from mode constants in two separate methods. Location
 * permission is requested, and its result is handled with a settings or retry dialog. The
 * progress, email and localization helpers catch exceptions, while the other cast helpers throw if
 * the host is not of the expected type or is null.
 */
package com.callalix.mcc.Fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {



    protected long mLastClickTime = 0;
    /**
     * One code used for the permission request, for the result check and for the retry and
     * settings dialogs.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 111;

    /**
     * get ref. of action bar
     */
    protected ActionBar getActionBar() {
        // Requires the host to be an AppCompatActivity; any other host throws ClassCastException.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * sets activity title
     *
     * @param title
     */
    public void setTitle(String title) {
        ((AppCompatActivity) getActivity()).setTitle(title);
    }

    /**
     * pops the back stack, then replaces current fragment with new fragment
     *
     * @param fragment
     * @param tag      : tag
     */
    protected void replaceFragmentAndPop(Fragment fragment, String tag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.mainContent, fragment, tag);
        // The pop runs synchronously before the new transaction is committed, so the replacement
        // applies to whatever remains after the pop. The replacement itself is not added to the
        // back stack.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        transaction.commit();
    }

    /**
     * replaces current fragment with new fragment
     *
     * @param fragment
     * @param  tag      : tag
     */
    protected void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.mainContent, fragment, tag);
        // Not added to the back stack, so pressing back does not bring back the fragment that was
        // replaced.
        transaction.commit();
    }

    /**
     * removes fragment through the host activity
     *
     * @param fragment    : to remove
     * @param tag         : fragment tag
     */
    protected void removeFragment(Fragment fragment, String tag) {
        ((FragmentMainActivity) getActivity()).removeFragment(fragment, tag, false);
    }

    /**
     * adds new fragment through the host activity
     *
     * @param fragment : to add
     * @param tag      : fragment tag
     */
    protected void addFragment(Fragment fragment, String tag) {
        ((FragmentMainActivity) getActivity()).addFragment(fragment, tag, false);
    }

    /**
     * pops from back stack
     */
    protected void popFragment() {
        ((FragmentMainActivity) getActivity()).popFragment();
    }

    /**
     * pops all the non home fragment from back stack
     */
    protected void popAllFragment() {
        ((FragmentMainActivity) getActivity()).popAllAddedFragment();
    }

    /**
     * shows progress dialog
     */
    protected void showProgress() {
        // Any exception, such as a detached fragment or a different host activity, is swallowed,
        // so the call then does nothing.
        try {
            ((FragmentMainActivity) getActivity()).showProgress();
        } catch (Exception e) {
        }
    }

    /**
     * hides progress dialog
     */
    protected void hideProgress() {
        try {
            ((FragmentMainActivity) getActivity()).hideProgress();
        } catch (Exception e) {
        }
    }

    /**
     * shows status message
     *
     * @param success
     */
    protected void showOperationStatusMsg(boolean success) {
        ((FragmentMainActivity) getActivity()).showOperationStatus(success);
    }

    /**
     * set activity title
     */
    protected void setTitle() {

        // Uses current_mode, which stays 0 unless a subclass sets it. A mode that matches none of
        // the constants leaves the title unchanged.
        if (current_mode == Constant.RA_CHECKOUT)
            getActivity().setTitle("Agreement");
        else if (current_mode == Constant.RA_CHECKIN)
            getActivity().setTitle("Check In");
        else if (current_mode == Constant.REPLACEMENT_CHECKIN)
            getActivity().setTitle("Replacement (In)");
        else if (current_mode == Constant.REPLACEMENT_CHECKOUT)
            getActivity().setTitle("Replacement (Out)");
        else if (current_mode == Constant.NRM_CHECKOUT)
            getActivity().setTitle("NRM");
        else if (current_mode == Constant.NRM_CHECKIN)
            getActivity().setTitle("NRM In");
        else if (current_mode == Constant.AGREEMENT_PDF)
            getActivity().setTitle("Select Agreement For E-Signature");
    }

    /**
     * Package-private, and read only by setTitle() in this class.
     */
    int current_mode;

    /**
     * calls activity method to re-login user
     */
    protected void reLogin() {
        ((FragmentMainActivity) getActivity()).relogin();
    }

    /**
     * send email of check id
     *
     * @param check_id : id of check
     */
    protected void emailCheckCard(long check_id) {
        // Returns quietly when detached; a failure in the host is only printed.
        if (getActivity() == null) return;
        try {
            ((FragmentMainActivity) getActivity()).emailCheckCard(check_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * send email of check id for new marks
     *
     * @param check_id : id of check
     */
    protected void emailCheckCardForNewMarks(long check_id) {
        if (getActivity() == null) return;
        try {
            ((FragmentMainActivity) getActivity()).emailCheckCardForNewMarks(check_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * syncs master data
     */
    protected void syncMasters() {
        ((FragmentMainActivity) getActivity()).getMasterTables();
    }

    /**
     * Empty by default, so subclasses can override it.
     */
    protected void setOfflineIndicator(boolean offline) {
    }

    public String getLocalizeString(String key, String defaultString){
        // Falls back to defaultString on any exception, including when the fragment is detached
        // from its host.
        try {
            return ((FragmentMainActivity) getActivity()).getLocalizeString(key, defaultString);
        }catch (Exception e){ e.printStackTrace();}
        return defaultString;
    }


    /**
     * Returns true on API levels below 23 or when nothing is missing. Otherwise it requests the
     * missing permissions and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean RequestLocationPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return  true;
        }
        int permissionCoarse = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();


        if (permissionCoarse != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // From API 29 on, background location is a separate permission: on API 29 it is asked for
        // together with fine location, from API 30 on only once fine location is held (the system
        // ignores a request for both at once).
        if (android.os.Build.VERSION.SDK_INT >= 29 && (android.os.Build.VERSION.SDK_INT < 30 || permissionCoarse == PackageManager.PERMISSION_GRANTED)){
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }

        // For example, on API 30 without fine location, only fine location is requested.
        // Background location is asked for on a later call, once fine location is held.
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), LOCATION_PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Starts with every relevant permission marked as granted. Permissions missing from
            // this result therefore count as granted, and only the entries the system returns can
            // turn one into a denial.
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                perms.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, PackageManager.PERMISSION_GRANTED);
            }// Fill with results
            // An empty result, as when the request is interrupted, produces no action and no
            // dialog.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Location permission granted
                    AppUtils.checkLocationNetwork(getActivity());
                } else if (Build.VERSION.SDK_INT >= 23 && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Permission Denied
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Change Permissions");
                    final String message = "\nClick SETTINGS to manually allow location permissions";
                    builder.setMessage(message).setCancelable(false).setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this package's app-details settings screen as a separate task,
                            // kept out of history and recents.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            BaseFragment.this.startActivityForResult(intent, requestCode);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Location Permission");
                    final String message = "Click RETRY to allow location permissions";
                    builder.setMessage(message).setCancelable(false).setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Empty by default, so subclasses can override it.
     */
    protected void pingServer() {
    }

    /**
     * Returns "" for a type it does not know. Some modes get different text from setTitle(); for
     * example, NRM_CHECKOUT gives "NRM Out" here and "NRM" there.
     */
    protected String getTitle(int checkOutType){
        String title = "";
        if(checkOutType == Constant.RA_CHECKOUT){
            title = "Agreement Check-Out";
        }
        else if(checkOutType == Constant.RA_CHECKIN){
            title = "Agreement Check-In";
        }
        else if (checkOutType == Constant.REPLACEMENT_CHECKIN) {
            title = "Replacement (In)";
        }
        else if (checkOutType == Constant.REPLACEMENT_CHECKOUT) {
            title = "Replacement (Out)";
        }
        else if (checkOutType == Constant.NRM_CHECKOUT) {
            title = "NRM Out";
        }
        else if (checkOutType == Constant.NRM_CHECKIN) {
            title = "NRM In";
        }
        else if(checkOutType == Constant.AGREEMENT_PDF){
            title = "Select Agreement For E-Signature";
        } else if(checkOutType == Constant.PENDING_DELIVERY){
            title = "Pending Deliveries";
        } else if(checkOutType == Constant.PENDING_E_SIGNATURE){
            title = "Pending E-Signatures";
        }
        return title;
    }
}
