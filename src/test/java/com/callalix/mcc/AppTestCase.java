package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Activities.LoginActivity;
import com.callalix.mcc.DataBase.DatabaseManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a fresh stubs/ server on 127.0.0.1:8008 (the app's
 * company_urls setting) for each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    static {
        // The host's part: on Android the VM is Dalvik, by which Retrofit hands its answers to the
        // main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Every test gets a fresh server, so no data is left over from an earlier test.
        server = StubServer.start(StubServer.PORT);
        // The database manager keeps the first context it was given; each test has a new app.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Screens of earlier tests' apps are still subscribed to the default event bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // FileProvider keeps its roots for the life of the process; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        // The next test starts its server on the same port.
        server.stop();
    }

    /** Runs the main looper, where the server's answers are delivered, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Fails after 15 s. A condition that already holds returns without running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the server threads time to answer between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A tap, a little after the one before (the screens ignore taps within a second). */
    protected static void click(View view) {
        // Two seconds on the main clock keeps this tap outside the one-second guard of the last
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a main screen entry and waits for the master data the screens pick from. */
    protected static Fragment openEntry(FragmentMainActivity main, int menuId, String tag) {
        // The screens pick from master data. A stored vehicle location shows it has loaded.
        waitFor(() -> DatabaseManager.getInstance(main.getApplicationContext()).getRecordCount("vehicle_location") > 0);
        shadowOf(main).clickMenuItem(menuId);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no fragment carries the tag.
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the item with the given title in the pop-up list the screen shows. */
    protected static void pickFromPopup(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their toString, and the first match is tapped.
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + title + " in the list");
    }

    /**
     * Searches depth first and gives the first list found, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Types into a search field and taps the first suggestion. */
    protected static void pickSuggestion(Fragment screen, int fieldId, String typed) {
        AutoCompleteTextView field = screen.getView().findViewById(fieldId);
        field.requestFocus();
        field.setText(typed);
        waitFor(() -> {
            // Each round moves the main clock on by 600 ms, so timed work on the field gets to run
            // before the adapter is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return field.getAdapter().getCount() > 0;
        });
        // The tap on the dropdown's first row: the list the field shows holds the field's adapter.
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        // The listener is called directly with position 0. There is no row view, and the id is 0.
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's devices: the permissions the user grants, a camera app and a GPS fix. */
    protected static void hostDevices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Without an activity that answers ACTION_IMAGE_CAPTURE, a photo tap would have no camera
        // to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a device the public folders are inside the external storage; here they are apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.2532);
        fix.setLongitude(55.3657);
        // The fix is given the current time so that it counts as fresh.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
    }

    /** Taps a photo slot and plays the camera: writes the photo where it was asked to and hands it back. */
    protected static void takePhoto(Activity activity, View slot) throws IOException {
        click(slot);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Other activities started by the same tap are skipped until the capture request comes up.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(activity).getNextStartedActivityForResult();
        }
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Maps the URI path under /pictures/ into the external storage folder. For example,
        // "/pictures/a.jpg" becomes "<external>/a.jpg".
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/pictures/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any valid JPEG will do, because only the file's presence and format are used.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    /** A finger on the screen: down at the first point, through the others, up at the last. */
    protected static void touch(View view, float... points) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            // Event times rise with each point. Six numbers give moves at +2 and +4 and the lift
            // at +6.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + points.length, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's current fragment. */
    protected static Fragment top(FragmentMainActivity main) {
        // Half a second lets pending fragment transactions finish, so the last fragment is the one
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        java.util.List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The photos screen: fills the empty ones of the first slots given, or of all six, and taps Next. */
    protected static void takePhotos(FragmentMainActivity main, int count) throws IOException {
        // count is the number of leading slots to fill, out of 6.
        RecyclerView photos = top(main).getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < count; i++) {
            photos.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View item = photos.findViewHolderForAdapterPosition(i).itemView;
            // The remove button shows on a slot that already holds a photo.
            if (item.findViewById(R.id.remove).getVisibility() == View.VISIBLE) {
                continue;
            }
            takePhoto(main, item.findViewById(R.id.image));
            final int slot = i;
            // Waits until the slot shows its photo before going on to the next one.
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                RecyclerView.ViewHolder holder = photos.findViewHolderForAdapterPosition(slot);
                return holder != null && holder.itemView.findViewById(R.id.remove).getVisibility() == View.VISIBLE;
            });
        }
        // Position 6 is the row after the six slots and holds Next.
        photos.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(photos.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.action_next));
    }

    /** The middle of a movement with nothing to add: the checklist, six photos, both diagrams. */
    protected static void checklistPhotosAndMarks(FragmentMainActivity main) throws IOException {
        click(top(main).getView().findViewById(R.id.accessories_next));
        takePhotos(main, 6);
        // The first Next leaves the exterior diagram and the second leaves the interior one.
        click(top(main).getView().findViewById(R.id.vm_action_next));
        click(top(main).getView().findViewById(R.id.vm_action_next));
    }

    /** The notes screen of an agreement or replacement: terms, notes, both signatures, Finish. */
    protected static void finishWithSignatures(FragmentMainActivity main, String text) {
        Fragment notes = top(main);
        ((CheckBox) notes.getView().findViewById(R.id.checkboxTerm)).setChecked(true);
        ((EditText) notes.getView().findViewById(R.id.notes)).setText(text);
        // Both fields are signed before Finish, because Finish refuses an empty customer
        // signature.
        sign(notes.getView().findViewById(R.id.capture));
        sign(notes.getView().findViewById(R.id.capture2));
        click(notes.getView().findViewById(R.id.ns_action_finish));
    }

    /** The diagram's centre, once it has been drawn and knows where the car is. */
    protected static float[] drawnCentre(View diagram) {
        // Drawing once lets the diagram place the car before any touch. The centre returned is
        // just the view's middle.
        diagram.draw(new Canvas(Bitmap.createBitmap(diagram.getWidth(), diagram.getHeight(), Bitmap.Config.ARGB_8888)));
        return new float[]{diagram.getWidth() / 2f, diagram.getHeight() / 2f};
    }

    /** A signature drawn on a signature field. */
    protected static void sign(View field) {
        touch(field, 20, 20, 60, 50, 120, 30);
    }

    /** Waits until the app starts the given activity; returns the intent that starts it. */
    protected static Intent waitForStart(Activity from, Class<? extends Activity> started) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the recorded starts and drops the ones that do not match. Intents without a
            // component are skipped.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(started.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Never null here, because waitFor fails the test first.
        return found[0];
    }

    /** Waits until the app starts the given service; returns the intent that starts it. */
    protected static Intent waitForService(Class<?> service) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); next != null;
                 next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
                if (next.getComponent().getClassName().equals(service.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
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
        // Fails when login leads anywhere other than the main screen.
        assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class, next).setup().get();
        return main;
    }
}
