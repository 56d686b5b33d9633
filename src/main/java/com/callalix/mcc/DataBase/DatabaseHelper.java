/*
 * Opens the app's SQLite database under a fixed name at schema version 6, building each table from
 * DBConstants query strings on a fresh install and stepping older schemas forward on upgrade.
 * SQLiteOpenHelper calls onCreate when no database file exists and onUpgrade when the stored
 * version is lower, so a schema change needs both a new onCreate statement and a matching upgrade
 * case.
 */
package com.callalix.mcc.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.callalix.mcc.Utils.Util;

public class DatabaseHelper extends SQLiteOpenHelper {


    public DatabaseHelper(Context context) {
        // Raising this to 7 makes onUpgrade run with oldVersion 6, which no case matches, so a new
        // case belongs beside any version bump.
        super(context, "mCC_Dollar_Database", null, 6);

    }

    @Override
    public void onCreate(SQLiteDatabase sdb) {
        sdb.execSQL(DBConstants.getCreateAccessoryTableQuery());
        sdb.execSQL(DBConstants.getCreateLocationTableQuery());
        sdb.execSQL(DBConstants.getCreateRouteTableQuery());
        sdb.execSQL(DBConstants.getCreateStaffMemberTableQuery());
        sdb.execSQL(DBConstants.getCreateVehicleStatusTableQuery());
        sdb.execSQL(DBConstants.getCreateMarkImageTableQuery());
        sdb.execSQL(DBConstants.getCreateMovementJsonTableQuery());
        sdb.execSQL(DBConstants.getCreateWorkTypeTableQuery());
        sdb.execSQL(DBConstants.getCreateFaultTypeTableQuery());
        sdb.execSQL(DBConstants.getCreateNRMTypeQuery());
        sdb.execSQL(DBConstants.getCreateNRMTaskQuery());
        // The column is added by ALTER rather than in the create query, matching the version 4
        // upgrade step so fresh and upgraded databases end with the same column; it must run after
        // the nrm_task create above.
        sdb.execSQL("ALTER TABLE nrm_task ADD COLUMN should_calculate_eta INTEGER");
        Util.LogD("DB Create", "ONcreate");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Util.LogD("DB OnUpgrade", "OnUpgrade ********");
        if (oldVersion != newVersion) {
            // Versions 1 to 5 fall through every later step up to version 6
            switch (oldVersion) {
                // For example, oldVersion 3 runs the lat/lng ALTERs, then the nrm_task create and
                // its column, then the route table, and stops at the break.
                case 1:
                    db.execSQL(DBConstants.getCreateNRMTypeQuery());
                    Util.LogD("DB OnUpgrade", "OnUpgrade " + oldVersion + " " + newVersion);
                case 2:
                    // ADD COLUMN fails if the column already exists, so each step may run only
                    // once per database; DEFAULT 0 fills the rows already stored.
                    db.execSQL("ALTER TABLE vehicle_status ADD COLUMN none_changeable_status  INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE vehicle_status ADD COLUMN is_nrm_status  INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE vehicle_status ADD COLUMN is_agreement_status  INTEGER DEFAULT 0");
                    Util.LogD("DB OnUpgrade", "OnUpgrade " + oldVersion + " " + newVersion);
                case 3:
                    db.execSQL("ALTER TABLE vehicle_location ADD COLUMN lat REAL");
                    db.execSQL("ALTER TABLE vehicle_location ADD COLUMN lng REAL");
                    Util.LogE("DB OnUpgrade", "OnUpgrade " + oldVersion + " " + newVersion);

                // Starting from 4 creates the nrm_task table and adds should_calculate_eta.
                case 4:
                    db.execSQL(DBConstants.getCreateNRMTaskQuery());
                    db.execSQL("ALTER TABLE nrm_task ADD COLUMN should_calculate_eta INTEGER");
                    Util.LogD("DB OnUpgrade", "OnUpgrade " + oldVersion + " " + newVersion);

                // Every database before version 6 gets the route table created here.
                case 5:
                    db.execSQL(DBConstants.getCreateRouteTableQuery());
                    Util.LogD("DB OnUpgrade", "OnUpgrade " + oldVersion + " " + newVersion);
                    // Without this break control would reach default, so only an unmatched
                    // oldVersion such as 0 or 7 logs the error.
                    break;

                default:
                    // An unmatched version changes no table, leaving the schema as it was.
                    Log.e("UpgradeError ", "onUpgrade() with unknown oldVersion " + oldVersion);
            }
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Only defers to the base class; no connection settings are changed here.
        super.onConfigure(db);
    }
}
