package com.callalix.mcc;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.callalix.mcc.DataBase.DBConstants;
import com.callalix.mcc.DataBase.DatabaseManager;
import com.callalix.mcc.Models.AccessoryItem;
import com.callalix.mcc.Models.MarkImage;
import com.callalix.mcc.Models.RouteCoardinates;
import com.callalix.mcc.Models.SyncMovement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The schema DatabaseHelper creates holds what DatabaseManager stores.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Rebuilt for every test by open(); each test works on its own manager.
     */
    private DatabaseManager db;

    @Before
    public void open() throws Exception {
        // Clears the cached singleton so getInstance builds a manager for this test's application
        // instead of returning one kept from an earlier test.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void offlineMovementRowsRoundTripAndAreMarkedSent() {
        // The second row leaves endpoint type and creation time unset; it must still be stored and
        // read back.
        SyncMovement first = new SyncMovement(), second = new SyncMovement();
        first.setJson("[{\"refNo\":\"RA-1\"}]");
        first.setEndpointType(1);
        first.setCreatedOn("2026-12-12 08:00:00");
        second.setJson("[{\"refNo\":\"RA-2\"}]");
        ArrayList<SyncMovement> rows = new ArrayList<>();
        rows.add(first);
        rows.add(second);
        db.addMovementJson(rows);

        // Rows come back in insertion order; the assertions on get(0) rely on it.
        ArrayList<SyncMovement> unsent = db.getMovementJsonBySyncStatus(0);
        assertEquals(2, unsent.size());
        assertEquals("[{\"refNo\":\"RA-1\"}]", unsent.get(0).getJson());
        assertEquals(1, unsent.get(0).getEndpointType());
        // Marking the first row sent (status 1) leaves only the second unsent and one row counted
        // as sent.
        db.updateMovementJsonStatusByID(unsent.get(0).getId(), 1);
        assertEquals(1, db.getMovementJsonBySyncStatus(0).size());
        assertEquals("[{\"refNo\":\"RA-2\"}]", db.getMovementJsonBySyncStatus(0).get(0).getJson());
        assertEquals(1, db.getRecordCount("movement_json", 1));
    }

    @Test
    public void queuedImagesAndMasterRowsAreKeptOncePerKey() {
        MarkImage image = new MarkImage();
        image.setGuid("guid-1");
        image.setImagePath("/tmp/photo.jpg");
        ArrayList<MarkImage> images = new ArrayList<>();
        images.add(image);
        // The same image twice, with the same guid and path, must give a single queued row.
        images.add(image);
        db.addMarkImage(images);
        assertEquals(1, db.getImagesBySyncStatus(0).size());
        db.updateImageStatusByID(db.getImagesBySyncStatus(0).get(0).getId(), 1);
        assertEquals(0, db.getImagesBySyncStatus(0).size());

        AccessoryItem jack = new AccessoryItem();
        jack.setId(2);
        jack.setName("Jack");
        ArrayList<AccessoryItem> accessories = new ArrayList<>();
        accessories.add(jack);
        db.addAccessories(accessories);
        // A second add of accessory id 2 must replace its row, not add another.
        db.addAccessories(accessories);
        assertEquals(1, db.getAccessories().size());
        assertEquals("Jack", db.getAccessories().get(0).getName());
    }

    @Test
    public void databaseOfVersionFourIsUpgradedWithTaskAndRouteTables() {
        // The name must be the one the manager's helper opens, so this file is the one it
        // upgrades.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("mCC_Dollar_Database", 0, null);
        for (String query : new String[]{DBConstants.getCreateAccessoryTableQuery(), DBConstants.getCreateLocationTableQuery(),
                DBConstants.getCreateStaffMemberTableQuery(), DBConstants.getCreateVehicleStatusTableQuery(),
                DBConstants.getCreateMarkImageTableQuery(), DBConstants.getCreateMovementJsonTableQuery(),
                DBConstants.getCreateWorkTypeTableQuery(), DBConstants.getCreateFaultTypeTableQuery(), DBConstants.getCreateNRMTypeQuery()}) {
            old.execSQL(query);
        }
        // Version 4 with only the older tables: the next open by the manager runs the upgrade.
        old.setVersion(4);
        // Closed so the helper can open the file itself.
        old.close();

        // The route table is not among those created above, so this insert works only if the
        // upgrade added it.
        db.addRouteCoardinate(new RouteCoardinates(25.2, 55.3, "2026-12-12 08:00:00"));
        assertEquals(1, db.getALLRouteCoardinate().size());
    }
}
