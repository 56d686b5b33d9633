package com.callalix.mcc.DataBase;

/**
 * The statements that create the local tables; their columns are the ones DatabaseManager reads
 * and writes. The keys that insertWithOnConflict(..., CONFLICT_IGNORE) relies on are unique.
 */
public class DBConstants {

    public static String getCreateAccessoryTableQuery() {
        // accessory's server_id is an INTEGER, while the other tables keep server_id as TEXT.
        return "CREATE TABLE accessory (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER UNIQUE, name TEXT)";
    }

    public static String getCreateLocationTableQuery() {
        return "CREATE TABLE vehicle_location (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT UNIQUE, name TEXT,"
                + " lat REAL, lng REAL, isrevenue_location INTEGER DEFAULT 0)";
    }

    public static String getCreateRouteTableQuery() {
        // No column besides id is unique here, so every insert adds a new row. created_on is
        // stored as text.
        return "CREATE TABLE route_coardinates (id INTEGER PRIMARY KEY AUTOINCREMENT, lat REAL, lng REAL, created_on TEXT)";
    }

    public static String getCreateStaffMemberTableQuery() {
        return "CREATE TABLE staff_member (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT UNIQUE, name TEXT, code TEXT)";
    }

    public static String getCreateVehicleStatusTableQuery() {
        return "CREATE TABLE vehicle_status (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT UNIQUE, name TEXT,"
                + " none_changeable_status INTEGER DEFAULT 0, is_nrm_status INTEGER DEFAULT 0, is_agreement_status INTEGER DEFAULT 0)";
    }

    public static String getCreateMarkImageTableQuery() {
        return "CREATE TABLE mark_image (id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE, path TEXT, sync_status INTEGER DEFAULT 0)";
    }

    public static String getCreateMovementJsonTableQuery() {
        // No column besides id is unique, so each queued request is its own row. sync_status
        // starts at 0 for a new row.
        return "CREATE TABLE movement_json (id INTEGER PRIMARY KEY AUTOINCREMENT, request_json TEXT, endpoint INTEGER,"
                + " created_on TEXT, sync_status INTEGER DEFAULT 0)";
    }

    public static String getCreateWorkTypeTableQuery() {
        return "CREATE TABLE work_type (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT UNIQUE, description TEXT, qsr TEXT, service TEXT)";
    }

    public static String getCreateFaultTypeTableQuery() {
        return "CREATE TABLE fault_type (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT UNIQUE, description TEXT)";
    }

    public static String getCreateNRMTypeQuery() {
        return "CREATE TABLE nrm_type (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT UNIQUE, name TEXT, category INTEGER)";
    }

    public static String getCreateNRMTaskQuery() {
        // nrm_task's id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so an id given on
        // insert becomes the row id, and a repeated id is a key conflict.
        return "CREATE TABLE nrm_task (id INTEGER PRIMARY KEY, name TEXT, category INTEGER, type_enum INTEGER,"
                + " description TEXT)";
    }
}
