package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Fragments.VehicleAccessoriesFragment;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3's start: an agreement check-out picks a vehicle found on the server, validates it and
 * goes on to the accessories checklist.
 */
public class VehicleSelectTest extends AppTestCase {

    @Test
    public void agreementCheckOutFindsValidatesAndMovesOn() {
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        Fragment agreement = openEntry(main, R.id.menu_agreement_out, "AgreementFragment");

        // The vehicle is picked by its plate.
        pickSuggestion(agreement, R.id.vehiclenumber, "DXB-A");
        EditText km = agreement.getView().findViewById(R.id.kilometer);
        // The vehicle's details fill in after the pick, so the km is waited for before the other
        // fields are read.
        waitFor(() -> "15000".equals(km.getText().toString()));
        assertEquals("Toyota", ((EditText) agreement.getView().findViewById(R.id.make)).getText().toString());
        assertEquals("Corolla", ((EditText) agreement.getView().findViewById(R.id.model)).getText().toString());
        assertEquals("8/8", ((EditText) agreement.getView().findViewById(R.id.fuel)).getText().toString());
        assertEquals("RA-1001", ((EditText) agreement.getView().findViewById(R.id.customerreferencenumber)).getText().toString());

        // An empty km keeps the form from moving on and shows a toast.
        km.setText("");
        click(agreement.getView().findViewById(R.id.vs_action_next));
        assertEquals("Please enter KM value", ShadowToast.getTextOfLatestToast());

        km.setText("15100");
        click(agreement.getView().findViewById(R.id.vs_action_next));
        // The accessories screen is found under its class name as the fragment tag.
        Fragment accessories = main.getSupportFragmentManager().findFragmentByTag(VehicleAccessoriesFragment.class.getName());
        LinearLayout list = accessories.getView().findViewById(R.id.accessories);
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void scannedQrCodeFillsTheFleetNumber() {
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        Fragment agreement = openEntry(main, R.id.menu_agreement_out, "AgreementFragment");
        click(agreement.getView().findViewById(R.id.qrcode));
        // The scanner (a device) reads the code on the vehicle and hands it back.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        while (!scan.intent.getComponent().getClassName().equals(CaptureActivity.class.getName())) {
            scan = shadowOf(main).getNextStartedActivityForResult();
        }
        Intent result = new Intent();
        // The extras are named as the ZXing scanner returns them.
        result.putExtra("SCAN_RESULT", "1001");
        result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, result);
        // Lets the result reach the fragment before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1001", ((EditText) agreement.getView().findViewById(R.id.vehicle_fleet_number)).getText().toString());
    }
}
