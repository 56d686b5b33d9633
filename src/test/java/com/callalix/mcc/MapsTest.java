package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Fragments.MapsFragment;
import com.callalix.mcc.Fragments.TaskDetailsFragment;
import com.callalix.mcc.Utils.Util;

import org.junit.Test;

/**
 * Job 9's destination: the driver picks where a task goes and its detail shows the route's ETA.
 */
public class MapsTest extends AppTestCase {

    @Test
    public void pickedDestinationGivesTheTaskAnEta() {
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        RecyclerView tasks = main.findViewById(R.id.task_recycler_view);
        // The task list loads in the background.
        waitFor(() -> tasks.getAdapter().getItemCount() == 3);
        // The first row must be task 102, the one whose destination is picked below.
        assertEquals(102, Util.getTaskActivities(main).get(0).getId());
        click(tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row));

        Fragment detail = top(main);
        click(detail.getView().findViewById(R.id.tv_select_dest));
        Fragment maps = top(main);
        assertTrue(maps instanceof MapsFragment);
        pickSuggestion(maps, R.id.destination, "Sharjah");
        // Choosing the destination returns to the task detail, which now shows the ETA.
        click(maps.getView().findViewById(R.id.select_destination));

        Fragment withEta = top(main);
        assertTrue(withEta instanceof TaskDetailsFragment);
        String eta = ((TextView) withEta.getView().findViewById(R.id.task_eta)).getText().toString();
        // Dubai Airport to Sharjah City, about 15 km by road at 60 km/h without tolls.
        double minutes = Double.parseDouble(eta.replace(" mins", ""));
        assertTrue(eta, minutes > 14 && minutes < 17);
    }
}
