package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Activities.LoginActivity;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1 and 2: log in from the launcher to the main screen with the driver's tasks; master sync.
 */
public class LoginTest extends AppTestCase {

    @Test
    public void rightLoginReachesTheTaskListAndSendsTheDeviceToken() {
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        RecyclerView tasks = main.findViewById(R.id.task_recycler_view);
        // The tasks load in the background, so the count is read only once all three are shown.
        waitFor(() -> tasks.getAdapter().getItemCount() == 3);
        assertEquals("3", ((TextView) main.findViewById(R.id.taskcount)).getText().toString());
        // Login stores the staff id of the signed-in driver.
        assertEquals("D001", AppUtils.getLoginStaffId(main));
        // The device token is sent after login, keyed by that staff id.
        waitFor(() -> server.deviceTokens.containsKey("D001"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        LoginActivity login = typeLogin("", "pass123");
        assertEquals(login.getString(R.string.enter_user_name), ((EditText) login.findViewById(R.id.user_name)).getError().toString());
        login = typeLogin("driver1", "");
        assertEquals(login.getString(R.string.enter_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
        // Neither empty-field attempt reached the server.
        assertTrue(server.sessions.isEmpty());

        LoginActivity wrong = typeLogin("driver1", "nope");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // The wrong password shows the server's message and starts no screen.
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void savedLoginGoesStraightOnAndMasterSyncFillsTheTables() {
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        // With a login already stored, a fresh login screen passes straight to the main screen.
        LoginActivity again = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(FragmentMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        DatabaseManager db = DatabaseManager.getInstance(main.getApplicationContext());
        // Master sync runs in the background. The other tables are read right after, so they must
        // be filled by the time the accessory count reaches 3.
        waitFor(() -> db.getRecordCount("accessory") == 3);
        assertEquals(4, db.getRecordCount("vehicle_location"));
        assertEquals(2, db.getTasks("6").size());
        assertEquals("EXT", AppUtils.getSettings(main).getExternalLocationId());
        assertFalse(AppUtils.getSyncPermissions(main).isCanAssignDeliveryToDriver());
    }
}
