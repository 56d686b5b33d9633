package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Fragments.TaskDetailsFragment;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Util;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: a driver's task starts and finishes from its detail, an overdue one needs notes, and a
 * task the driver creates opens its detail.
 */
public class TasksTest extends AppTestCase {

    @Test
    public void assignedTaskStartsAndFinishesWithNotes() {
        hostDevices();
        // No other task of the driver's runs, so 101 may start.
        activity(104).addProperty("status", 1);
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        TaskDetailsFragment detail = openTask(main, 101);

        Button button = detail.getView().findViewById(R.id.btn_start_trip);
        click(button);
        // Starting needs a confirmation before the status changes.
        answerDialog(main, "StartTask", DialogInterface.BUTTON_POSITIVE);
        // The same button then turns into the finish action, and status 2 marks the task as
        // running.
        waitFor(() -> "Finish".equals(button.getText().toString()));
        assertEquals(2, activity(101).get("status").getAsInt());

        // Finishing opens the notes dialog; the notes must be typed before its positive button is
        // pressed.
        click(button);
        ((EditText) dialogView(main, "driverNotesDialog").findViewById(R.id.notes)).setText("Washed");
        answerDialog(main, "driverNotesDialog", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity(101).get("status").getAsInt() == 3);
        assertEquals("Washed", activity(101).get("driverNotes").getAsString());
        // A finished task (status 3) drops out of the driver's local list.
        waitFor(() -> AppUtils.searchTaskActivitiesbyId(Util.getTaskActivities(main), 101) == null);

        // Each step was logged to the task events of the driver's node, the start apart from the finish.
        assertEquals(1, events("taskActivities_started").size());
        assertEquals(1, events("taskActivities_finished").size());
    }

    /**
     * Reads synchronously: the stub listener hears the value as soon as it is added, so events[0]
     * is set before the return. The listener stays registered. The result is null when nothing was
     * logged under the kind.
     */
    private static java.util.Map<?, ?> events(String kind) {
        Object[] events = new Object[1];
        FirebaseDatabase.getInstance().getReference("mcc_taskActivities_events").child("driver1")
                .child(kind).child("101").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                events[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return (java.util.Map<?, ?>) events[0];
    }

    @Test
    public void overdueTaskIsNotFinishedWithoutNotes() {
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        TaskDetailsFragment detail = openTask(main, 104);
        click(detail.getView().findViewById(R.id.btn_start_trip));
        // Task 104 already runs (status 2), so its button goes straight to the notes dialog.
        // Confirming with no notes shows the toast and keeps the status at 2 rather than 3.
        answerDialog(main, "driverNotesDialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please Enter Driver Notes.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity(104).get("status").getAsInt());

        // While 104 runs, no other task can be started.
        main.getSupportFragmentManager().popBackStackImmediate();
        TaskDetailsFragment other = openTask(main, 101);
        // The detail loads after it opens, so the button is checked only once the task name is
        // shown.
        waitFor(() -> "Car wash".equals(((TextView) other.getView().findViewById(R.id.taskName)).getText().toString()));
        assertFalse(other.getView().findViewById(R.id.btn_start_trip).isEnabled());
    }

    @Test
    public void createdTaskIsSavedAndOpensItsDetail() {
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        Fragment add = openEntry(main, R.id.menu_add_task, "AddTaskFragment");
        // Suggestions arrive after the screen opens; picking one earlier would find none.
        waitFor(() -> ((android.widget.AutoCompleteTextView) add.getView().findViewById(R.id.task)).getAdapter() != null);
        pickSuggestion(add, R.id.task, "Serv");
        ((EditText) add.getView().findViewById(R.id.taskActivityDescription)).setText("Before the weekend");
        // A fleet number that is not a number is not sent.
        EditText fleet = add.getView().findViewById(R.id.fleet_number);
        // The four seeded entries stay four: a fleet number that is not a number blocks the save.
        fleet.setText("DXB-A");
        click(add.getView().findViewById(R.id.vs_action_save));
        assertEquals(4, server.data().getAsJsonArray("taskActivities").size());
        // An empty fleet number is allowed.
        fleet.setText("");
        click(add.getView().findViewById(R.id.vs_action_save));

        waitFor(() -> server.data().getAsJsonArray("taskActivities").size() == 5);
        // The new entry is appended after the four seeded ones, at index 4.
        JsonObject created = server.data().getAsJsonArray("taskActivities").get(4).getAsJsonObject();
        assertEquals(4, created.get("taskId").getAsInt());
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("taskActivityDetails") != null);
        TaskDetailsFragment detail = (TaskDetailsFragment) main.getSupportFragmentManager().findFragmentByTag("taskActivityDetails");
        waitFor(() -> "Service visit".equals(((TextView) detail.getView().findViewById(R.id.taskName)).getText().toString()));
    }

    /** Taps the task's row in the main screen's list. */
    private static TaskDetailsFragment openTask(FragmentMainActivity main, long id) {
        // The list must hold exactly three tasks. Rows are matched by position against
        // Util.getTaskActivities, so the adapter order must follow that list.
        RecyclerView tasks = main.findViewById(R.id.task_recycler_view);
        waitFor(() -> tasks.getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) {
            tasks.scrollToPosition(i);
            // Lets the scroll lay out the row; findViewHolderForAdapterPosition gives null for a
            // row that is not laid out.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            View row = tasks.findViewHolderForAdapterPosition(i).itemView;
            if (Util.getTaskActivities(main).get(i).getId() == id) {
                click(row.findViewById(R.id.row));
                return (TaskDetailsFragment) top(main);
            }
        }
        // Reached when the id is none of the three listed tasks.
        throw new AssertionError("no task " + id);
    }

    /**
     * Gives the live element of the server's data, so changing it changes what the server holds.
     * Gives null for an unknown id.
     */
    private JsonObject activity(long id) {
        for (com.google.gson.JsonElement element : server.data().getAsJsonArray("taskActivities")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static View dialogView(FragmentMainActivity main, String tag) {
        top(main);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.notes_parent);
    }

    /**
     * Fails if no dialog fragment carries the tag, or if its dialog is not an AlertDialog.
     */
    private static void answerDialog(FragmentMainActivity main, String tag, int which) {
        top(main);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.getButton(which).performClick();
        top(main);
    }
}
