package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Activities.GalleryViewActivity;
import com.callalix.mcc.Activities.SymbolDetailActivity;
import com.callalix.mcc.Fragments.RANotesFragment;
import com.callalix.mcc.Fragments.VehicleImagesFragment;
import com.callalix.mcc.Fragments.VehicleMarkFragment;
import com.callalix.mcc.Fragments.VehicleMarkInteriorFragment;
import com.callalix.mcc.pdf.PdfViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3: an agreement check-out (photos, a dent and a scratch, notes and signatures) saved on the
 * server, then the check-in of the same vehicle.
 */
public class AgreementFlowTest extends AppTestCase {

    @Test
    public void checkOutThenCheckInOfTheSameVehicle() throws Exception {
        // This must come before login. The screens need the permissions, the camera app and the
        // GPS fix from the start.
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");

        Fragment agreement = openEntry(main, R.id.menu_agreement_out, "AgreementFragment");
        pickSuggestion(agreement, R.id.vehiclenumber, "DXB-A");
        EditText km = agreement.getView().findViewById(R.id.kilometer);
        // The kilometres are filled in from the picked vehicle. Waiting here ensures its details
        // have arrived before Next.
        waitFor(() -> "15000".equals(km.getText().toString()));
        click(agreement.getView().findViewById(R.id.vs_action_next));
        click(top(main).getView().findViewById(R.id.accessories_next));

        assertTrue(top(main) instanceof VehicleImagesFragment);
        // Only five of the six photos are taken, so Next is refused and the screen stays.
        takePhotos(main, 5);
        assertEquals("Please attach all images", ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) instanceof VehicleImagesFragment);
        // A photo taken opens the gallery of those taken.
        RecyclerView photos = top(main).getView().findViewById(R.id.recycler_view);
        photos.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first slot already has a photo, so tapping it opens the gallery of the five taken.
        click(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image));
        Intent gallery = waitForStart(main, GalleryViewActivity.class);
        assertEquals(5, gallery.getStringArrayListExtra("Images").size());
        Robolectric.buildActivity(GalleryViewActivity.class, gallery).setup();
        // Only the empty sixth slot is filled, because slots that already hold a photo are
        // skipped.
        takePhotos(main, 6);

        Fragment marks = top(main);
        assertTrue(marks instanceof VehicleMarkFragment);
        // The diagram must have been drawn before touches land on the car.
        float[] centre = drawnCentre(marks.getView().findViewById(R.id.marker_view));
        click(marks.getView().findViewById(R.id.img_small_dent));
        // A single tap places the small dent at the centre.
        touch(marks.getView().findViewById(R.id.marker_view), centre[0], centre[1]);
        // The details belong to the dent just placed.
        click(marks.getView().findViewById(R.id.img_info));
        SymbolDetailActivity details = Robolectric.buildActivity(SymbolDetailActivity.class, waitForStart(main, SymbolDetailActivity.class)).setup().get();
        ((EditText) details.findViewById(R.id.symbol_info)).setText("Dent on the door");
        details.findViewById(R.id.symbol_save).performClick();
        click(marks.getView().findViewById(R.id.img_scratch));
        // The scratch is a drag of 120 px sideways, below the dent.
        touch(marks.getView().findViewById(R.id.marker_view), centre[0] - 60, centre[1] + 40, centre[0] + 60, centre[1] + 40);
        click(marks.getView().findViewById(R.id.vm_action_next));
        assertTrue(top(main) instanceof VehicleMarkInteriorFragment);
        // The interior diagram is left without marks.
        click(top(main).getView().findViewById(R.id.vm_action_next));

        Fragment notes = top(main);
        assertTrue(notes instanceof RANotesFragment);
        ((CheckBox) notes.getView().findViewById(R.id.checkboxTerm)).setChecked(true);
        ((EditText) notes.getView().findViewById(R.id.notes)).setText("Clean, full tank");
        // Only the second field is signed, so Finish is refused. The first field is the customer's
        // signature.
        sign(notes.getView().findViewById(R.id.capture2));
        click(notes.getView().findViewById(R.id.ns_action_finish));
        assertEquals("Customer's signature can't be empty", ShadowToast.getTextOfLatestToast());
        sign(notes.getView().findViewById(R.id.capture));
        click(notes.getView().findViewById(R.id.ns_action_finish));

        // The check-out is saved once the server holds an open movement for V1.
        waitFor(() -> server.openMovements.containsKey("V1"));
        JsonObject out = server.movements.get(server.openMovements.get("V1"));
        assertEquals("RA-1001", out.get("refNo").getAsString());
        assertEquals(15000, out.getAsJsonObject("outDetail").get("km").getAsInt());
        assertEquals("Clean, full tank", out.getAsJsonObject("outDetail").get("notes").getAsString());
        JsonArray outMarks = out.getAsJsonArray("outMarks");
        assertEquals(2, outMarks.size());
        JsonObject dent = outMarks.get(0).getAsJsonObject(), scratch = outMarks.get(1).getAsJsonObject();
        // The order of the marks is not fixed, so the dent is found by its type.
        if (dent.get("markTypeId").getAsInt() != 1) {
            dent = scratch;
            scratch = outMarks.get(0).getAsJsonObject();
        }
        assertEquals(1, dent.get("markTypeId").getAsInt());
        assertEquals("Dent on the door", dent.get("description").getAsString());
        // A dent is stored as a point and a scratch as a line from one end to the other.
        assertTrue(dent.get("vector").getAsString().contains("\"X\""));
        assertEquals(4, scratch.get("markTypeId").getAsInt());
        assertTrue(scratch.get("vector").getAsString().contains("\"From\""));
        assertEquals(6, out.getAsJsonArray("outVehicleImages").size());
        // Finishing also asks the server to send an email.
        waitFor(() -> server.emailRequests.size() > 0);
        // A remote delivery goes on to the customer's e-signature of the agreement's PDF.
        waitForStart(main, PdfViewActivity.class);


        // The vehicle is out now, so the same entry validates it as a check in.
        Fragment checkIn = openEntry(main, R.id.menu_agreement_out, "AgreementFragment");
        pickSuggestion(checkIn, R.id.vehicle_fleet_number, "1001");
        waitFor(() -> checkIn.getView().findViewById(R.id.vehiclestatusContainer).getVisibility() == View.VISIBLE);
        assertEquals("15000", ((TextView) checkIn.getView().findViewById(R.id.out_km)).getText().toString());
        ((EditText) checkIn.getView().findViewById(R.id.kilometer)).setText("15250");
        ((EditText) checkIn.getView().findViewById(R.id.fuel)).setText("6/8");
        ((EditText) checkIn.getView().findViewById(R.id.vehiclestatus)).setText("Available");
        pickSuggestion(checkIn, R.id.location, "Sharjah");
        click(checkIn.getView().findViewById(R.id.vs_action_next));
        checklistPhotosAndMarks(main);
        finishWithSignatures(main, "Returned");

        waitFor(() -> !server.openMovements.containsKey("V1"));
        // This reads the object fetched at check-out. It relies on the server completing that same
        // movement rather than replacing it.
        assertTrue(out.get("isComplete").getAsBoolean());
        assertEquals(15250, out.getAsJsonObject("inDetail").get("km").getAsInt());
        // The picked location Sharjah is stored by its id.
        assertEquals("SHJ", server.data().getAsJsonArray("vehicles").get(0).getAsJsonObject().get("locationId").getAsString());
    }
}
