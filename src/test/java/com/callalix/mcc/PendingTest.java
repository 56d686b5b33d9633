package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Fragments.AgreementFragment;
import com.callalix.mcc.Fragments.PendingDeliveryDetailsFragment;
import com.callalix.mcc.Fragments.PendingESignatureDetailsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Jobs 11 and 12: pending deliveries are assigned, picked and checked out; pending e-signatures
 * are listed and opened.
 */
public class PendingTest extends AppTestCase {

    @Test
    public void staffAssignsADeliveryToADriverFoundByName() {
        FragmentMainActivity main = loginToMain("staff1", "staff789");
        // Staff sign in here, so the detail offers assigning a driver.
        Fragment detail = openRow(main, R.id.menu_pending_deliveries, "PendingDeliveryListingFragment", 0, R.id.row_agreement_sign);
        assertTrue(detail instanceof PendingDeliveryDetailsFragment);
        // The agreement detail loads in the background.
        waitFor(() -> "RA-1001".equals(((TextView) detail.getView().findViewById(R.id.agreement_no)).getText().toString()));
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.btn_assign_driver).getVisibility());
        pickSuggestion(detail, R.id.driver, "Sara");
        click(detail.getView().findViewById(R.id.btn_assign_driver));
        answer(main, "StartTask");
        waitFor(() -> agreement(11).has("assignedToUserId"));
        // 2 is the user id of the driver picked by name.
        assertEquals(2, agreement(11).get("assignedToUserId").getAsInt());
    }

    @Test
    public void driverPicksADeliveryAndChecksItOut() {
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        // Row 1 is agreement 12, which this driver may pick.
        Fragment detail = openRow(main, R.id.menu_pending_deliveries, "PendingDeliveryListingFragment", 1, R.id.row_agreement_sign);
        waitFor(() -> detail.getView().findViewById(R.id.btn_pick_delivery).getVisibility() == View.VISIBLE);
        click(detail.getView().findViewById(R.id.btn_pick_delivery));
        // Picking assigns the delivery to the signed-in driver, user id 1.
        answer(main, "");
        waitFor(() -> agreement(12).has("assignedToUserId"));
        assertEquals(1, agreement(12).get("assignedToUserId").getAsInt());

        // After the pick the detail reloads and offers the check-out.
        Fragment reloaded = top(main);
        waitFor(() -> reloaded.getView().findViewById(R.id.btn_checkout).getVisibility() == View.VISIBLE);
        click(reloaded.getView().findViewById(R.id.btn_checkout));
        Fragment checkOut = top(main);
        assertTrue(checkOut instanceof AgreementFragment);
        // The check-out form is filled with the agreement's vehicle.
        waitFor(() -> "1002".equals(((EditText) checkOut.getView().findViewById(R.id.vehicle_fleet_number)).getText().toString()));
    }

    @Test
    public void pendingSignatureOpensItsDetail() {
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        Fragment detail = openRow(main, R.id.menu_pending_esignatures, "PendingESignatureListingFragment", 0, R.id.row_e_sign);
        assertTrue(detail instanceof PendingESignatureDetailsFragment);
        assertEquals("RA-1001", ((TextView) detail.getView().findViewById(R.id.agreement_no)).getText().toString());
    }

    /** Opens a list entry of the main screen and taps the given row once the list is loaded. */
    private static Fragment openRow(FragmentMainActivity main, int menuId, String tag, int position, int rowId) {
        Fragment list = openEntry(main, menuId, tag);
        RecyclerView rows = list.getView().findViewById(R.id.agreementRecyclerView);
        // The row must be bound before its view holder is looked up, or the lookup returns null.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > position);
        top(main);
        click(rows.findViewHolderForAdapterPosition(position).itemView.findViewById(rowId));
        return top(main);
    }

    private static void answer(FragmentMainActivity main, String tag) {
        top(main);
        // Presses the positive button of every dialog on screen.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((AlertDialog) ((DialogFragment) fragment).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        top(main);
    }

    /**
     * Looks the agreement up in the server's data by id; null when no agreement has that id.
     */
    private JsonObject agreement(long id) {
        for (com.google.gson.JsonElement element : server.data().getAsJsonArray("agreements")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
