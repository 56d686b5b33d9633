package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Fragments.NotesFragment;
import com.callalix.mcc.Services.RouteLocationUpdateService;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Job 5: an NRM out records the route until the NRM in sends it.
 */
public class NrmFlowTest extends AppTestCase {

    @Test
    public void nrmOutRecordsTheRouteAndNrmInSendsIt() throws Exception {
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");

        Fragment out = openEntry(main, R.id.menu_nrm_out, "NRMFragment");
        pickSuggestion(out, R.id.vehicle_fleet_number, "1002");
        EditText km = out.getView().findViewById(R.id.kilometer);
        // The kilometre reading comes from the vehicle lookup in the background.
        waitFor(() -> "42000".equals(km.getText().toString()));
        click(out.getView().findViewById(R.id.nrm_type));
        pickFromPopup("Service");
        click(out.getView().findViewById(R.id.task_type));
        pickFromPopup("Car wash");
        pickSuggestion(out, R.id.desLocation, "Garage");
        click(out.getView().findViewById(R.id.vs_action_next));
        checklistPhotosAndMarks(main);
        finishNotes(main, "To the car wash");

        // The out opens a movement on the server for vehicle V2.
        waitFor(() -> server.openMovements.containsKey("V2"));
        JsonObject nrm = server.movements.get(server.openMovements.get("V2"));
        assertEquals("nrm", nrm.get("category").getAsString());
        assertEquals(21, nrm.get("movementTypeId").getAsInt());
        // "GAR" is the id of the location picked as "Garage".
        assertEquals("GAR", nrm.getAsJsonObject("outDetail").get("desLocationId").getAsString());

        // The app starts route recording; the device hands its fixes to the service.
        Application app = RuntimeEnvironment.getApplication();
        // The service is built from the intent the app started, so it runs with the same extras.
        Intent route = waitForService(RouteLocationUpdateService.class);
        RouteLocationUpdateService recorder = Robolectric.buildService(RouteLocationUpdateService.class, route).create().startCommand(0, 1).get();
        Location fix = new Location("fused");
        fix.setLatitude(25.2011);
        fix.setLongitude(55.2750);
        // The callback is private; it is reached by reflection to hand over a fix as the location
        // provider would. Renaming the field breaks this test.
        Field callback = RouteLocationUpdateService.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(recorder)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        // One fix stores one route row.
        assertEquals(1, DatabaseManager.getInstance(app).getALLRouteCoardinate().size());

        // The same menu entry serves the in: for a vehicle with an open NRM the form shows the
        // status fields and the type of the out.
        Fragment in = openEntry(main, R.id.menu_nrm_out, "NRMFragment");
        pickSuggestion(in, R.id.vehicle_fleet_number, "1002");
        waitFor(() -> in.getView().findViewById(R.id.vehiclestatusContainer).getVisibility() == View.VISIBLE);
        assertEquals("Service", ((EditText) in.getView().findViewById(R.id.nrm_type)).getText().toString());
        ((EditText) in.getView().findViewById(R.id.kilometer)).setText("42300");
        click(in.getView().findViewById(R.id.fuel));
        pickFromPopup("6/8");
        click(in.getView().findViewById(R.id.vehiclestatus));
        pickFromPopup("Available");
        click(in.getView().findViewById(R.id.vs_action_next));
        checklistPhotosAndMarks(main);
        finishNotes(main, "Back from the car wash");

        // The in closes the vehicle's open movement.
        waitFor(() -> !server.openMovements.containsKey("V2"));
        // The out had no parent reference: the status picked on the way in is the one sent.
        assertEquals("AVL", nrm.getAsJsonObject("inDetail").get("vehicleStatus").getAsString());
        // The route sent with the in includes the recorded fix.
        assertTrue(nrm.get("geoCoordinates").getAsString().contains("25.2011"));
        // After sending, the route rows are cleared and the recording service is stopped.
        waitFor(() -> DatabaseManager.getInstance(app).getALLRouteCoardinate().isEmpty());
        assertEquals(RouteLocationUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The notes screen of an NRM: notes, the staff's signature, Finish. */
    private static void finishNotes(FragmentMainActivity main, String text) {
        // Finish is reached from the checklist only through the notes screen.
        Fragment notes = top(main);
        assertTrue(notes instanceof NotesFragment);
        ((EditText) notes.getView().findViewById(R.id.notes)).setText(text);
        sign(notes.getView().findViewById(R.id.capture));
        click(notes.getView().findViewById(R.id.ns_action_finish));
    }
}
