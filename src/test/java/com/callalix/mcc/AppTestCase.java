package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Activities.LoginActivity;
import com.callalix.mcc.DataBase.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a fresh stubs/ server on 127.0.0.1:8008 (the app's
 * company_urls setting) for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static {
        // The host's part: on Android the VM is Dalvik, by which Retrofit hands its answers to the
        // main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(StubServer.PORT);
        // The database manager keeps the first context it was given; each test has a new app.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the server's answers are delivered, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A tap, a little after the one before (the screens ignore taps within a second). */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a main screen entry and waits for the master data the screens pick from. */
    protected static Fragment openEntry(FragmentMainActivity main, int menuId, String tag) {
        waitFor(() -> DatabaseManager.getInstance(main.getApplicationContext()).getRecordCount("vehicle_location") > 0);
        shadowOf(main).clickMenuItem(menuId);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types into a vehicle search field and taps the first vehicle the server lists. */
    protected static void pickVehicle(Fragment screen, int fieldId, String typed) {
        AutoCompleteTextView field = screen.getView().findViewById(fieldId);
        field.requestFocus();
        field.setText(typed);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return field.getAdapter().getCount() > 0;
        });
        // The tap on the dropdown's first row: the list the field shows holds the field's adapter.
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the credentials into the login screen and presses Login; returns the screen. */
    protected static LoginActivity typeLogin(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in as a user would and opens the main screen it goes on to, with its task list loaded. */
    protected static FragmentMainActivity loginToMain(String userName, String password) {
        LoginActivity login = typeLogin(userName, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class, next).setup().get();
        return main;
    }
}
