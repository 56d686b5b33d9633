/*
 * Keeps one SQLite connection for the app behind a singleton that counts how many callers have it
 * open. Only the first openDatabase and the matching last closeDatabase actually open or close the
 * connection. Every data method follows the same path: take a reference, run its SQL, map cursor
 * rows to or from model objects, then release the reference. Bulk add methods insert a whole list
 * in one transaction and skip rows that hit a constraint. The mark_image and movement_json tables
 * carry a sync_status column, so callers can queue rows, fetch them by status, mark them by id,
 * count them and purge them by status.
 */
package com.callalix.mcc.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callalix.mcc.Enums.TaskTypes;
import com.callalix.mcc.Models.AccessoryItem;
import com.callalix.mcc.Models.Contact;
import com.callalix.mcc.Models.FaultType;
import com.callalix.mcc.Models.MarkImage;
import com.callalix.mcc.Models.NRMType;
import com.callalix.mcc.Models.RouteCoardinates;
import com.callalix.mcc.Models.SyncMovement;
import com.callalix.mcc.Models.Task;
import com.callalix.mcc.Models.VehicleLocation;
import com.callalix.mcc.Models.VehicleStatus;
import com.callalix.mcc.Models.WorkType;
import com.callalix.mcc.Utils.Util;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    /**
     * Number of openDatabase calls not yet matched by closeDatabase. The connection opens when the
     * count goes from 0 to 1 and closes when it goes from 1 to 0. Each open therefore needs
     * exactly one close: a missing close keeps the connection open for good, and an extra close
     * shuts it while another caller still uses it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static DatabaseManager instance;
    /**
     * Static, but assigned in the constructor; getInstance builds at most one manager, so it is
     * set once.
     */
    private static DatabaseHelper mDatabaseHelper;
    /**
     * Handed out by openDatabase. It stays the same object while the counter is above zero and is
     * replaced on the next open from zero.
     */
    private SQLiteDatabase mDatabase;
    private Context context;

    private DatabaseManager(Context c) {
        mDatabaseHelper = new DatabaseHelper(c);
        context = c;
    }

    /**
     * Builds the manager on the first call and returns that same instance afterwards. The static
     * synchronized lock stops two first calls from each creating a manager. The context passed on
     * later calls is ignored, so the helper keeps the first caller's context.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }


    /**
     * Synchronized together with closeDatabase so each counter step and its open or close happen
     * as one action. Example: two nested callers take the count to 1 and then 2. Both get the same
     * connection, and only the first calls getWritableDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {

        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Each call must match one earlier openDatabase. With the count at 2, the first close leaves
     * it at 1 and the connection stays usable; the second brings it to 0 and closes it.
     */
    public synchronized void closeDatabase() {

        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        }
    }
    //************************************************************
    //************************ ACCESSORY *************************
    //************************************************************

    public void addAccessories(ArrayList<AccessoryItem> arr) {
        // One counted reference covers the whole batch. It is released only after endTransaction
        // below, so the connection cannot close in the middle of the transaction. Each row stores
        // the item's id in server_id plus its name.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            // An empty list still opens and commits an empty transaction.
            for (int i = 0; i < arr.size(); i++) {

                ContentValues values = new ContentValues();
                values.put("server_id", arr.get(i).getId());
                values.put("name", arr.get(i).getName());
                // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of
                // throwing, so an item already stored keeps its old row and the rest of the batch
                // continues.
                database.insertWithOnConflict("accessory", null, values, SQLiteDatabase.CONFLICT_IGNORE);

            }

            // Reached only if no insert threw. If any step throws, the catch logs it and
            // endTransaction rolls back the whole batch, so none of the list is stored.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs in finally, so the transaction is ended whether or not the loop threw. It
            // commits only if it was marked successful above.
            database.endTransaction();
        }
        // Releases the reference taken at the start of this method, after the transaction has
        // fully ended.
        closeDatabase();
    }

    public ArrayList<AccessoryItem> getAccessories() {
        ArrayList<AccessoryItem> dataArray = new ArrayList<AccessoryItem>();
        String query = "SELECT  * FROM accessory";
        SQLiteDatabase database = openDatabase();
        try {
            // Reads every row with no filter and maps server_id and name back onto AccessoryItem.
            // An empty table or a failed query gives an empty list, never null.
            Cursor cursor = database.rawQuery(query, null);

            // moveToFirst returns false on an empty result, so the do-while is skipped rather than
            // reading from a cursor that is not on a row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AccessoryItem item = new AccessoryItem();
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("server_id")));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    dataArray.add(item);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Comes after the try/catch, so the reference is released even when the query or a column
        // lookup throws.
        closeDatabase();
        return dataArray;
    }

    public void deleteAllAccessory() {
        // deleteTable removes every row but keeps the table itself.
        deleteTable("accessory");
    }

    public int getAccessoryCount() {
        // Returns 0 both for an empty table and when the count query fails, because getRecordCount
        // swallows the error.
        return getRecordCount("accessory");
    }


    //************************************************************
    //**************************Task******************************
    //************************************************************
    public void addTask(ArrayList<Task> arr) {
        // Copies each Task into nrm_task inside one transaction, the same way addAccessories does.
        // The caller's own id goes into the id column.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("id", arr.get(i).getId());
                values.put("name", arr.get(i).getName());
                values.put("category", arr.get(i).getTaskCategoryId());
                // type_enum holds the TaskTypes number. getTasks filters on this number, and
                // getTaskByName turns it back into the enum with TaskTypes.fromId.
                values.put("type_enum", arr.get(i).getTaskType()
                        .getValue());

                // The category's movement flag is stored as 1 or 0. The readers treat only exactly
                // 1 as true.
                int shouldETA = 0;
                if (arr.get(i).getTaskCategory().isMovement())
                    shouldETA = 1;
                values.put("should_calculate_eta", shouldETA);
                values.put("description", arr.get(i).getDescription());

                // Rows that conflict with a table constraint are skipped, so re-sending a task
                // that is already stored leaves the stored row as it was.
                database.insertWithOnConflict("nrm_task", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        closeDatabase();
    }
    public ArrayList<Task> getTasks(String taskcode) {
        ArrayList<Task> dataArray = new ArrayList<Task>();
        // taskcode goes into the SQL as text, not as a bound argument. It must be the numeric
        // TaskTypes value, because it is also passed to Integer.parseInt below. For example, "3"
        // builds WHERE type_enum = 3.
        String query = "SELECT  * FROM nrm_task WHERE "
                + "type_enum = " + taskcode;
        Log.d("DatabaseManager", "getTasks: " + query);
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Task item = new Task();
                    item.setId(cursor.getInt(cursor
                            .getColumnIndexOrThrow("id")));
                    item.setName(cursor.getString(cursor
                            .getColumnIndexOrThrow("name")));
                    item.setTaskCategoryId(cursor.getInt(cursor
                            .getColumnIndexOrThrow("category")));
                    item.setDescription(cursor.getString(cursor
                            .getColumnIndexOrThrow("description")));

                    int isCalculateETA = cursor.getInt(cursor
                            .getColumnIndexOrThrow("should_calculate_eta"));

                    boolean shouldCalculateETA = false;

                    // Only a stored value of exactly 1 becomes true. Any other value, including 2,
                    // reads as false.
                    if (isCalculateETA == 1)
                        shouldCalculateETA = true;

                    item.setShouldCalculateEta(shouldCalculateETA);
                    // Every returned row already matched type_enum = taskcode, so the enum is
                    // rebuilt from the argument rather than from the column. If parsing throws,
                    // the catch logs it and returns the rows gathered so far.
                    item.setTaskType(TaskTypes.fromId(Integer.parseInt(taskcode)));

                    Log.d("DatabaseManager", "getTasks: " + item.getTaskType().getValue());
                    dataArray.add(item);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return dataArray;
    }
    public Task getTaskByName(String taskName) {
        // Never returns null. When no row has this name, the caller gets this Task exactly as its
        // no-argument constructor built it.
        Task item = new Task();

        String query = "SELECT  * FROM nrm_task WHERE "
                + "name = ?";
        SQLiteDatabase database = openDatabase();
        try {
            // "" + taskName turns a null name into the text "null", which only matches a task
            // stored under that literal name.
            Cursor cursor = database.rawQuery(query, new String[]{"" + taskName});

            if (cursor != null && cursor.moveToFirst()) {
                // If several rows share the name, each pass overwrites the same item, so the
                // fields come from the last row the cursor returns.
                do {
                    item.setId(cursor.getInt(cursor
                            .getColumnIndexOrThrow("id")));
                    item.setName(cursor.getString(cursor
                            .getColumnIndexOrThrow("name")));
                    item.setTaskCategoryId(cursor.getInt(cursor
                            .getColumnIndexOrThrow("category")));
                    item.setDescription(cursor.getString(cursor
                            .getColumnIndexOrThrow("description")));

                    int isCalculateETA = cursor.getInt(cursor
                            .getColumnIndexOrThrow("should_calculate_eta"));

                    boolean shouldCalculateETA = false;

                    if (isCalculateETA == 1)
                        shouldCalculateETA = true;

                    item.setShouldCalculateEta(shouldCalculateETA);
                    // Unlike getTasks, the task type here is decoded from the stored type_enum
                    // column.
                    item.setTaskType(TaskTypes.fromId(cursor.getInt(cursor
                            .getColumnIndexOrThrow("type_enum"))));


                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return item;
    }
    public void deleteAllTask() {

        // Clears nrm_task through deleteTable.
        deleteTable("nrm_task");
    }
    public int getTaskCount() {

        // Counts nrm_task rows; a failed count also returns 0.
        return getRecordCount("nrm_task");
    }
    //************************************************************
    //*************************Location***************************
    //************************************************************
    public void addVehicleLocation(ArrayList<VehicleLocation> arr) {

        // Stores each location's id, name and coordinates in one transaction. Rows that conflict
        // with a table constraint are skipped.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {

                ContentValues values = new ContentValues();
                values.put("server_id", arr.get(i).getId());
                values.put("name", arr.get(i).getName());

                values.put("lat", arr.get(i).getLatitude());

                values.put("lng", arr.get(i).getLongitude());

                // The revenue flag is stored as 1 or 0. searchLocation and getLocationByID treat
                // any value above 0 as true.
                int isRevenue = 0;
                if (arr.get(i).isRevenueLocation())
                    isRevenue = 1;
                values.put("isrevenue_location", isRevenue);

                database.insertWithOnConflict("vehicle_location", null, values, SQLiteDatabase.CONFLICT_IGNORE);

            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
        closeDatabase();


    }
    public ArrayList<VehicleLocation> searchLocation(String keyword) {
        ArrayList<VehicleLocation> dataArray = new ArrayList<VehicleLocation>();
        // Case-insensitive substring search on name or server_id, limited to 20 rows (offset 0,
        // count 20). No ORDER BY is given, so which 20 rows come back is up to SQLite.
        String query = "SELECT  * FROM vehicle_location WHERE LOWER (name)"
                + " LIKE LOWER ( ? ) OR  LOWER (server_id)"
                + " LIKE LOWER ( ? ) LIMIT 0, 20";
        // For example, keyword "dep" becomes "%dep%", which matches a name such as "Main Depot".
        // An empty keyword gives "%%", which matches every row with a non-null name or id. A % or
        // _ typed inside keyword also acts as a LIKE wildcard.
        String pattern = "%" + keyword + "%";
        SQLiteDatabase database = openDatabase();
        try {
            // The same pattern fills both placeholders, one for name and one for server_id.
            Cursor cursor = database.rawQuery(query, new String[]{pattern, pattern});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    VehicleLocation item = new VehicleLocation();
                    item.setId(cursor.getString(cursor.getColumnIndexOrThrow("server_id")));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));

                    item.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));

                    item.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lng")));
                    // Any stored value above 0 counts as a revenue location.
                    int isRevenue = cursor.getInt(cursor.getColumnIndexOrThrow("isrevenue_location"));
                    boolean revenueLocation = isRevenue > 0;
                    item.setIsRevenueLocation(revenueLocation);
                    dataArray.add(item);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return dataArray;
    }
    public VehicleLocation getLocationByID(String id) {
        VehicleLocation returnValue = null;
        // A null or empty id returns null straight away, without opening the database, so no
        // open/close pair is spent.
        if (id == null) return returnValue;
        if (id.length() < 1) return returnValue;

        String query = "SELECT  * FROM vehicle_location WHERE "
                + "server_id = ? COLLATE NOCASE";
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, new String[]{id});

            // Only the first matching row is mapped. Further matches are ignored, and null is
            // returned when nothing matches.
            if (cursor != null && cursor.moveToFirst()) {

                returnValue = new VehicleLocation();
                returnValue.setId(cursor.getString(cursor.getColumnIndexOrThrow("server_id")));
                returnValue.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));

                returnValue.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));

                returnValue.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lng")));
                int isRevenue = cursor.getInt(cursor.getColumnIndexOrThrow("isrevenue_location"));
                boolean revenueLocation = isRevenue > 0;
                returnValue.setIsRevenueLocation(revenueLocation);
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    public void deleteAllLocations() {
        deleteTable("vehicle_location");
    }
    //************************************************************
    //************************RouteCordinate**********************
    //************************************************************
    public void addRouteCoardinate(RouteCoardinates item) {
        // Writes a single point in its own transaction; a conflicting row is skipped and an
        // exception is logged and rolled back.
        SQLiteDatabase database = openDatabase();
        try {

            database.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("lat", item.getLatitude());
            values.put("lng", item.getLongitude());
            // The creation time is stored as given and read back as a string by
            // getALLRouteCoardinate.
            values.put("created_on", item.getCreationTime());

            database.insertWithOnConflict("route_coardinates", null, values, SQLiteDatabase.CONFLICT_IGNORE);


            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
        closeDatabase();


    }
    public ArrayList<RouteCoardinates> getALLRouteCoardinate() {
        ArrayList<RouteCoardinates> dataArray = new ArrayList<RouteCoardinates>();
        // Has no ORDER BY, so SQL does not guarantee the points come back in the order they were
        // inserted.
        String query = "SELECT  * FROM route_coardinates";
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    RouteCoardinates item = new RouteCoardinates();
                    item.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));

                    item.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lng")));

                    item.setCreationTime(cursor.getString(cursor.getColumnIndexOrThrow(
                            "created_on")));

                    dataArray.add(item);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return dataArray;
    }
    public void deleteRouteCoardinates() {
        // Removes all stored route points; the table stays for new inserts.
        deleteTable("route_coardinates");
    }
    //************************************************************
    //**********************Staff Members*************************
    //************************************************************
    public void addStaffMember(ArrayList<Contact> arr) {
        // Stores server id, name and code for each staff member in one batch; rows that conflict
        // are skipped.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("server_id", arr.get(i).getId());
                values.put("name", arr.get(i).getName());
                values.put("code", arr.get(i).getCode());
                database.insertWithOnConflict("staff_member", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
        closeDatabase();
    }
    public ArrayList<Contact> searchDriver(String keyword) {
        ArrayList<Contact> dataArray = new ArrayList<Contact>();
        // Same 20-row, case-insensitive substring search as searchLocation, run on staff_member.
        // Only server_id and name are mapped, so the code column written by addStaffMember is not
        // read back here.
        String query = "SELECT  * FROM staff_member WHERE LOWER (name)"
                + " LIKE LOWER ( ? ) OR  LOWER (server_id)"
                + " LIKE LOWER ( ? ) LIMIT 0, 20";
        String pattern = "%" + keyword + "%";
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, new String[]{pattern, pattern});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Contact item = new Contact();
                    item.setId(cursor.getString(cursor.getColumnIndexOrThrow("server_id")));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    dataArray.add(item);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return dataArray;
    }
    public Contact getDriverByID(String id) {
        Contact returnValue = null;
        String query = "SELECT  * FROM staff_member"
                + " WHERE server_id = ? COLLATE NOCASE";
        SQLiteDatabase database = openDatabase();
        try {
            // "" + id turns a null id into the text "null", so the lookup searches for that
            // literal value instead of failing.
            Cursor cursor = database.rawQuery(query, new String[]{"" + id});

            if (cursor != null && cursor.moveToFirst()) {
                returnValue = new Contact();
                returnValue.setId(cursor.getString(cursor.getColumnIndexOrThrow("server_id")));
                returnValue.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                // The full name is copied into firstName as well; no separate first-name column is
                // read.
                returnValue.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    public void deleteAllStaff() {
        deleteTable("staff_member");
    }
    //************************************************************
    //************************* MarkImage ************************
    //************************************************************
    public synchronized void addMarkImage(ArrayList<MarkImage> arr) {
        // Synchronized on this manager, the same lock openDatabase and closeDatabase use; the lock
        // is reentrant, so the nested open and close still run. Every new row starts at
        // sync_status 0, whatever status the MarkImage carries.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {
                ContentValues values = new ContentValues();
                // "" + guid stores the guid as text, so a null guid is saved as the string "null".
                values.put("guid", "" + arr.get(i).getGuid());
                values.put("path", arr.get(i).getImagePath());
                values.put("sync_status", 0);
                database.insertWithOnConflict("mark_image", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
        closeDatabase();
    }
    public ArrayList<MarkImage> getImagesBySyncStatus(int syncStatus) {
        ArrayList<MarkImage> returnValue = new ArrayList<MarkImage>();
        SQLiteDatabase database = openDatabase();
        try {
            String query = "SELECT  * FROM mark_image"
                    + " WHERE sync_status = ?";
            // The int status is passed as a string because rawQuery only takes String arguments.
            // For example, 0 returns the images added by addMarkImage that have not been
            // re-marked.
            Cursor cursor = database.rawQuery(query, new String[]{syncStatus + ""});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MarkImage item = new MarkImage();
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    item.setImagePath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                    item.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
                    item.setSyncStatus(cursor.getInt(cursor.getColumnIndexOrThrow("sync_status")));
                    returnValue.add(item);
                    Util.LogD("path", item.getImagePath());
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    /**
     * Sets sync_status on the row with this id and returns the number of rows changed: 1 when the
     * id exists, 0 when it does not or the update throws. Synchronized, so it never runs at the
     * same time as the other synchronized methods of this manager.
     */
    public synchronized int updateImageStatusByID(int id, int status) {
        SQLiteDatabase db = openDatabase();

        ContentValues values = new ContentValues();
        values.put("sync_status", status);

        int returnValue = 0;
        try {
            returnValue = db.update("mark_image", values, "id = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception r) {
            r.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    public void deleteImageByStatusID(int status) {
        // Deletes every mark_image row whose sync_status equals status; rows with any other status
        // are kept.
        SQLiteDatabase database = openDatabase();
        database.delete("mark_image", "sync_status = ?",
                new String[]{String.valueOf(status)});
        closeDatabase();
    }
    //************************************************************
    //**************************Status****************************
    //************************************************************
    public void addVehicleStatus(ArrayList<VehicleStatus> arr) {
        // The three flags are stored as 1 or 0 through ternaries. The getters below read any value
        // above 0 as true.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("server_id", arr.get(i).getId());
                values.put("name", arr.get(i).getName());
                values.put("none_changeable_status", arr.get(i).isNonChangeable() ? 1 : 0);
                values.put("is_nrm_status", arr.get(i).isForNrmCheckin() ? 1 : 0);
                values.put("is_agreement_status",
                        arr.get(i).isForAgreementCheckin() ? 1 : 0);
                // Rows that conflict with a table constraint are skipped, so a status already
                // stored keeps its old flags.
                database.insertWithOnConflict("vehicle_status", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
        closeDatabase();
    }
    public ArrayList<VehicleStatus> getVehiclStatuses(String statusId, String filedKey, String filedValue) {
        ArrayList<VehicleStatus> dataArray = new ArrayList<VehicleStatus>();
        String query = "";
        String[] args = null;

        // A null or empty statusId returns the whole table and ignores filedKey and filedValue.
        if (statusId == null || statusId.length() < 1)
            query = "SELECT  * FROM vehicle_status";
        else {
            // filedKey is placed into the SQL as a column name, so it must name a vehicle_status
            // column such as is_nrm_status. == is SQLite's alias for =. COLLATE NOCASE applies
            // only to the server_id comparison. For example, ("S1", "is_nrm_status", "1") returns
            // the statuses flagged for NRM check-in except the one whose id is S1 in any letter
            // case.
            query = "SELECT  * FROM vehicle_status WHERE " + filedKey + " == ?"
                    + " AND server_id"
                    + " != ? COLLATE NOCASE";
            // "" + filedValue turns a null value into the text "null" rather than binding null.
            args = new String[]{"" + filedValue, statusId};
        }


        SQLiteDatabase database = openDatabase();
        try {
            // In the unfiltered branch args is null, which rawQuery accepts because that SQL has
            // no placeholders.
            Cursor cursor = database.rawQuery(query, args);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    VehicleStatus item = new VehicleStatus();
                    item.setId(cursor.getString(cursor.getColumnIndexOrThrow("server_id")));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    int isNonChangeAble = cursor.getInt(cursor.getColumnIndexOrThrow("none_changeable_status"));
                    boolean nonChangeAble = isNonChangeAble > 0;
                    item.setNonChangeable(nonChangeAble);
                    item.setForNrmCheckin(cursor.getInt(cursor.getColumnIndexOrThrow("is_nrm_status")) > 0);
                    item.setForAgreementCheckin(cursor.getInt(cursor.getColumnIndexOrThrow("is_agreement_status")) > 0);
                    dataArray.add(item);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return dataArray;
    }
    public ArrayList<VehicleStatus> getVehiclStatusesByColumn(String filedKey, String filedValue) {
        ArrayList<VehicleStatus> dataArray = new ArrayList<VehicleStatus>();
        String query = "";
        String[] args = null;

        // A null or empty filedValue returns every status.
        if (filedValue == null || filedValue.length() < 1)
            query = "SELECT  * FROM vehicle_status";
        else {
            // Keeps the rows whose filedKey column differs from filedValue. For example,
            // ("none_changeable_status", "1") keeps the changeable statuses. Rows where that
            // column is NULL are also left out, because != with NULL is never true in SQL.
            query = "SELECT  * FROM vehicle_status WHERE " + filedKey + " != ?";
            args = new String[]{filedValue};
        }


        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, args);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    VehicleStatus item = new VehicleStatus();
                    item.setId(cursor.getString(cursor.getColumnIndexOrThrow("server_id")));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));

                    int isNonChangeAble = cursor.getInt(cursor.getColumnIndexOrThrow("none_changeable_status"));
                    boolean nonChangeAble = isNonChangeAble > 0;
                    item.setNonChangeable(nonChangeAble);
                    item.setForNrmCheckin(cursor.getInt(cursor.getColumnIndexOrThrow("is_nrm_status")) > 0);
                    item.setForAgreementCheckin(cursor.getInt(cursor.getColumnIndexOrThrow("is_agreement_status")) > 0);
                    dataArray.add(item);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return dataArray;
    }
    public VehicleStatus getStatusByName(String statusName) {
        VehicleStatus returnValues = null;

        SQLiteDatabase database = openDatabase();
        try {
            String query = "SELECT  * FROM vehicle_status"
                    + " WHERE name = ?";
            // Unlike getStatusById, this query adds no COLLATE NOCASE. It returns the first
            // matching row, or null when nothing matches.
            Cursor cursor = database.rawQuery(query, new String[]{statusName + ""});

            if (cursor != null && cursor.moveToFirst()) {
                returnValues = new VehicleStatus();
                returnValues.setId(cursor.getString(
                        cursor.getColumnIndexOrThrow("server_id")));
                returnValues.setName(cursor.getString(
                        cursor.getColumnIndexOrThrow("name")));

                returnValues.setNonChangeable(cursor.getInt(
                        cursor.getColumnIndexOrThrow("none_changeable_status")) > 0);

                returnValues.setForNrmCheckin(cursor.getInt(
                        cursor.getColumnIndexOrThrow("is_nrm_status")) > 0);
                returnValues.setForAgreementCheckin(cursor.getInt(
                        cursor.getColumnIndexOrThrow("is_agreement_status")) > 0);
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValues;
    }
    public VehicleStatus getStatusById(String statusID) {
        VehicleStatus returnValues = null;

        String query = "SELECT  * FROM vehicle_status WHERE "
                + "server_id = ? COLLATE NOCASE";

        SQLiteDatabase database = openDatabase();
        try {

            // A null statusID becomes the text "null". The match ignores case, and null comes back
            // when no row matches.
            Cursor cursor = database.rawQuery(query, new String[]{"" + statusID});

            if (cursor != null && cursor.moveToFirst()) {
                returnValues = new VehicleStatus();
                returnValues.setId(cursor.getString(
                        cursor.getColumnIndexOrThrow("server_id")));
                returnValues.setName(cursor.getString(
                        cursor.getColumnIndexOrThrow("name")));

                returnValues.setNonChangeable(cursor.getInt(
                        cursor.getColumnIndexOrThrow("none_changeable_status")) > 0);

                returnValues.setForNrmCheckin(cursor.getInt(
                        cursor.getColumnIndexOrThrow("is_nrm_status")) > 0);
                returnValues.setForAgreementCheckin(cursor.getInt(
                        cursor.getColumnIndexOrThrow("is_agreement_status")) > 0);
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValues;
    }
    public void deleteAllStatuses() {
        deleteTable("vehicle_status");
    }
    //************************************************************
    //************************* Sync Movemnet ********************
    //************************************************************
    public synchronized void addMovementJson(ArrayList<SyncMovement> arr) {
        // Stores each request's JSON, endpoint type, creation time and sync status as the caller
        // gives them. Unlike addMarkImage, the caller's sync status is kept rather than set to 0.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {
                ContentValues values = new ContentValues();
                // "" + json stores a null JSON as the string "null".
                values.put("request_json", "" + arr.get(i).getJson());
                values.put("endpoint", arr.get(i).getEndpointType());
                values.put("created_on", arr.get(i).getCreatedOn());
                values.put("sync_status", arr.get(i).getSyncStatus());
                database.insertWithOnConflict("movement_json", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
        closeDatabase();
    }
    public ArrayList<SyncMovement> getMovementJsonBySyncStatus(int syncStatus) {
        ArrayList<SyncMovement> returnValue = new ArrayList<SyncMovement>();
        SQLiteDatabase database = openDatabase();
        try {
            // ORDER BY id ASC returns the queued requests in ascending row-id order, so a caller
            // working through the list handles them in that order.
            String query = "SELECT  * FROM movement_json"
                    + " WHERE sync_status = ? ORDER BY "
                    + "id ASC";
            Cursor cursor = database.rawQuery(query, new String[]{syncStatus + ""});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SyncMovement item = new SyncMovement();
                    item.setId(cursor.getInt(
                            cursor.getColumnIndexOrThrow("id")));
                    item.setJson(cursor.getString(cursor.getColumnIndexOrThrow("request_json")));
                    item.setEndpointType(cursor.getInt(
                            cursor.getColumnIndexOrThrow("endpoint")));
                    item.setSyncStatus(cursor.getInt(
                            cursor.getColumnIndexOrThrow("sync_status")));
                    item.setCreatedOn(cursor.getString(
                            cursor.getColumnIndexOrThrow("created_on")));
                    returnValue.add(item);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    /**
     * Same contract as updateImageStatusByID: returns 1 when the id exists, 0 when it does not or
     * the update throws.
     */
    public synchronized int updateMovementJsonStatusByID(int id, int status) {
        SQLiteDatabase db = openDatabase();

        ContentValues values = new ContentValues();
        values.put("sync_status", status);

        int returnValue = 0;
        try {
            returnValue = db.update("movement_json", values, "id = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception r) {
            r.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    public void deleteMovementJsonByStatusID(int status) {
        // Deletes every movement_json row with the given sync status; rows with other statuses are
        // kept.
        SQLiteDatabase database = openDatabase();
        database.delete("movement_json", "sync_status = ?",
                new String[]{String.valueOf(status)});
        closeDatabase();
    }

    //************************************************************
    //************************* Work Type**********************
    //************************************************************
    public void addWorkType(ArrayList<WorkType> arr) {
        // Stores code, description, qsr and service as the caller gives them; rows that conflict
        // with a table constraint are skipped.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {

                ContentValues values = new ContentValues();


                values.put("code", arr.get(i).getCode());
                values.put("description", arr.get(i).getDescription());
                values.put("qsr", arr.get(i).getQsr());
                values.put("service", arr.get(i).getService());
                database.insertWithOnConflict("work_type", null, values, SQLiteDatabase.CONFLICT_IGNORE);

            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
        closeDatabase();
    }
    public ArrayList<WorkType> getWorkTypes() {
        ArrayList<WorkType> returnValue = new ArrayList<WorkType>();
        // Returns every work type with all four fields mapped; an empty table or a failed query
        // gives an empty list.
        String query = "SELECT  * FROM work_type";
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WorkType item = new WorkType();
                    item.setCode(cursor.getString(
                            cursor.getColumnIndexOrThrow("code")));
                    item.setDescription(cursor.getString(
                            cursor.getColumnIndexOrThrow("description")));
                    item.setQsr(cursor.getString(
                            cursor.getColumnIndexOrThrow("qsr")));
                    item.setService(cursor.getString(
                            cursor.getColumnIndexOrThrow("service")));
                    returnValue.add(item);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    /**
     * columnName is a column name inserted into the SQL text, such as qsr or service. A row
     * matches when that column holds exactly "Y" or exactly "true". Other spellings, like "y" or
     * "True", do not match.
     */
    public ArrayList<WorkType> getWorkType(String columnName) {
        ArrayList<WorkType> returnValue = new ArrayList<WorkType>();
        String query = "SELECT  * FROM work_type"
                + " WHERE " + columnName + " = ? OR "
                + columnName + " = ?";
        SQLiteDatabase database = openDatabase();
        try {
            // The first placeholder receives "Y" and the second "true"; a row matching either one
            // is returned.
            Cursor cursor = database.rawQuery(query, new String[]{"Y", "true"});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WorkType item = new WorkType();
                    item.setCode(cursor.getString(
                            cursor.getColumnIndexOrThrow("code")));
                    item.setDescription(cursor.getString(
                            cursor.getColumnIndexOrThrow("description")));
                    item.setQsr(cursor.getString(
                            cursor.getColumnIndexOrThrow("qsr")));
                    item.setService(cursor.getString(
                            cursor.getColumnIndexOrThrow("service")));
                    returnValue.add(item);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    public WorkType getWorkTypeByName(String name) {

        WorkType returnValue = null;
        SQLiteDatabase database = openDatabase();
        try {

            // Looks up by description, not by code.
            String query = "SELECT  * FROM work_type WHERE description = ?";


            Cursor cursor = database.rawQuery(query, new String[]{name + ""});

            if (cursor != null && cursor.moveToFirst()) {
                // When several rows share the description, a new WorkType is built on each pass
                // and the last one is returned. Only code and description are filled; qsr and
                // service are never set here. Returns null when nothing matches.
                do {
                    returnValue = new WorkType();
                    returnValue.setCode(cursor.getString(
                            cursor.getColumnIndexOrThrow("code")));
                    returnValue.setDescription(cursor.getString(
                            cursor.getColumnIndexOrThrow("description")));

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    public void deleteAllWorkTypes() {
        deleteTable("work_type");
    }
    //************************************************************
    //************************* Fault Type**********************
    //************************************************************
    public void addFaultType(ArrayList<FaultType> arr) {
        // Stores code and description in one transaction; rows that conflict are skipped.
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {

                ContentValues values = new ContentValues();


                values.put("code", arr.get(i).getCode());
                values.put("description", arr.get(i).getDescription());

                database.insertWithOnConflict("fault_type", null, values, SQLiteDatabase.CONFLICT_IGNORE);

            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
        closeDatabase();
    }
    public ArrayList<FaultType> getFaultTypes() {
        ArrayList<FaultType> returnValue = new ArrayList<FaultType>();
        // Returns every fault type; an empty table or a failed query gives an empty list.
        String query = "SELECT  * FROM fault_type";
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FaultType item = new FaultType();
                    item.setCode(cursor.getString(
                            cursor.getColumnIndexOrThrow("code")));
                    item.setDescription(cursor.getString(
                            cursor.getColumnIndexOrThrow("description")));

                    returnValue.add(item);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    public void deleteAllFaultTypes() {
        deleteTable("fault_type");
    }
    //************************************************************
    //************************* NRM Type*************************
    //************************************************************
    public void addNRMType(ArrayList<NRMType> arr) {
        SQLiteDatabase database = openDatabase();
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.size(); i++) {
                ContentValues values = new ContentValues();
                // + "" stores the id as text, so getNRMTypeById compares server_id against a
                // string argument.
                values.put("server_id", arr.get(i).getId() + "");
                values.put("name", arr.get(i).getName());
                values.put("category", arr.get(i).getCategory());
                database.insertWithOnConflict("nrm_type", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
        closeDatabase();
    }
    public ArrayList<NRMType> getNRMTypes() {
        ArrayList<NRMType> returnValue = new ArrayList<NRMType>();
        String query = "SELECT  * FROM nrm_type";
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    NRMType item = new NRMType();
                    // id is the row's own id column, kept apart from server_id.
                    item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    item.setServerId(cursor.getString(cursor.getColumnIndexOrThrow(
                            "server_id")));
                    item.setName(cursor.getString(cursor.getColumnIndexOrThrow(
                            "name")));
                    item.setCategory(cursor.getInt(cursor.getColumnIndexOrThrow(
                            "category")));

                    returnValue.add(item);

                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    public NRMType getNRMTypeById(String nrmTypeId) {
        NRMType returnValue = null;
        // An exact server_id match with no COLLATE NOCASE. category is not read, so the returned
        // NRMType carries only id, server_id and name, or is null when nothing matches.
        String query = "SELECT  * FROM nrm_type"
                + " WHERE server_id = ? ";
        SQLiteDatabase database = openDatabase();
        try {
            Cursor cursor = database.rawQuery(query, new String[]{"" + nrmTypeId});

            if (cursor != null && cursor.moveToFirst()) {
                returnValue = new NRMType();
                returnValue.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                returnValue.setServerId(cursor.getString(cursor.getColumnIndexOrThrow(
                        "server_id")));
                returnValue.setName(cursor.getString(cursor.getColumnIndexOrThrow(
                        "name")));

            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        return returnValue;
    }
    public void deleteAllNRMTypes() {
        // Clears nrm_type through deleteTable.
        deleteTable("nrm_type");
    }

    //************************************************************
    //***********************General Methods**********************
    //************************************************************
    public void deleteTable(String table) {
        // A null where clause deletes every row; the table and its columns remain. table is used
        // as given, so callers pass one of the table names used above.
        SQLiteDatabase db = openDatabase();
        db.delete(table, null, null);
        closeDatabase();
    }
    public int getRecordCount(String table) {
        int returnValue = 0;
        SQLiteDatabase database = openDatabase();
        try {

            // queryNumEntries runs a COUNT(*) and returns a long, which is cast to int here. If it
            // throws, for example on an unknown table, the method returns 0.
            returnValue = (int) DatabaseUtils.queryNumEntries(database, table);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();
        Util.LogD("Count", "" + returnValue);
        return returnValue;
    }
    public int getRecordCount(String table, int syncStatus) {
        int returnValue = 0;
        SQLiteDatabase database = openDatabase();
        try {
            // Counts only rows whose sync_status matches, so it works only on tables that have
            // that column, such as mark_image and movement_json. For example, ("movement_json", 0)
            // counts the requests stored with status 0.
            String selection = "sync_status = ?";
            String args[] = new String[]{syncStatus + ""};
            returnValue = (int) DatabaseUtils.queryNumEntries(database, table, selection, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Released after the try/catch, so a failed count still returns its reference.
        closeDatabase();
        Util.LogD("Count", "" + returnValue);
        return returnValue;
    }
}
