package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Fragments.ReplacementFragment;
import com.callalix.mcc.Fragments.ReplacementInNotesFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Job 4: the replaced vehicle comes in (mode 3), the replacement goes out on the same agreement
 * (mode 4), and both movements are saved together.
 */
public class ReplacementFlowTest extends AppTestCase {

    @Test
    public void oldVehicleInThenNewVehicleOutAreSavedTogether() throws Exception {
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");

        Fragment in = openEntry(main, R.id.menu_replacement, "ReplacementFragment");
        pickSuggestion(in, R.id.vehicle_fleet_number, "1003");
        // The km, fuel and status fields are filled only after the status section shows, which
        // happens once the picked vehicle is known.
        waitFor(() -> in.getView().findViewById(R.id.vehiclestatusContainer).getVisibility() == View.VISIBLE);
        ((EditText) in.getView().findViewById(R.id.kilometer)).setText("8400");
        ((EditText) in.getView().findViewById(R.id.fuel)).setText("4/8");
        ((EditText) in.getView().findViewById(R.id.vehiclestatus)).setText("Accident");
        pickSuggestion(in, R.id.location, "Sharjah");
        click(in.getView().findViewById(R.id.vs_action_next));
        checklistPhotosAndMarks(main);

        // Finishing the checklist of the vehicle coming in (mode 3) leads to its notes screen.
        Fragment inNotes = top(main);
        assertTrue(inNotes instanceof ReplacementInNotesFragment);
        ((EditText) inNotes.getView().findViewById(R.id.notes)).setText("Bumper damaged");
        click(inNotes.getView().findViewById(R.id.ns_action_finish));

        // Finishing the notes opens the form again, now for the vehicle going out (mode 4).
        Fragment out = top(main);
        assertTrue(out instanceof ReplacementFragment);
        pickSuggestion(out, R.id.vehicle_fleet_number, "1002");
        // The replacement takes the replaced vehicle's agreement reference, RA-1003, while the km
        // shown, 42000, comes with the newly picked vehicle.
        waitFor(() -> "RA-1003".equals(((EditText) out.getView().findViewById(R.id.customerreferencenumber)).getText().toString()));
        assertEquals("42000", ((EditText) out.getView().findViewById(R.id.kilometer)).getText().toString());
        click(out.getView().findViewById(R.id.vs_action_next));
        checklistPhotosAndMarks(main);
        finishWithSignatures(main, "Replacement handed over");

        // After the last finish, the replacement's movement is open under V2 and none is left open
        // under V3.
        waitFor(() -> server.openMovements.containsKey("V2"));
        assertFalse(server.openMovements.containsKey("V3"));
        // Movement 900 is the replaced vehicle's; its in-detail keeps the km and notes typed in
        // mode 3.
        JsonObject replaced = server.movements.get(900L);
        assertEquals(8400, replaced.getAsJsonObject("inDetail").get("km").getAsInt());
        assertEquals("Bumper damaged", replaced.getAsJsonObject("inDetail").get("notes").getAsString());
        JsonObject replacement = server.movements.get(server.openMovements.get("V2"));
        assertEquals("RA-1003", replacement.get("refNo").getAsString());
    }
}
