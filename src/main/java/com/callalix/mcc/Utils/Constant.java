/*
 * Holds the app's shared constants: a build flag, the server base URL, two notification channels,
 * a preference file name with its keys, session and check-in keys, integer codes for check-in
 * kinds and damage markers, location limits, and four enums that each carry an explicit integer
 * id.
 */
package com.callalix.mcc.Utils;

public class Constant {
    public static final boolean IS_LIVE_BUILD       = true; //if 'true' then release has been created

    public static final String BASE_URL             = "https://203.0.113.10:8008/";
    /**
     * The sync channel, which NotificationsUtils.createSyncNotification registers and builds its
     * notification on.
     */
    public static final String Notification_Channel_ID   = "channel_001";
    public static final String Notification_Channel_Name = "DataSyncing";
    public static final String Notification_Channel_Desc = "Image syncing";

    /**
     * The location channel, which showNotification and createNotificationChannel use, so every
     * ordinary notification lands here and not on the sync channel.
     */
    public static final String Notification_Location_Channel_ID   = "channel_002";
    public static final String Notification_Location_Channel_Name = "Location Sharing";
    public static final String Notification_Location_Channel_Desc = "User Location Sharing";

    public static final String TRACKING_START_NODE = "tracking/";

    /**
     * Names the preference file; the PREF_KEY_ strings below are keys inside it, and renaming one
     * leaves values saved under the old key unread.
     */
    public static final String PREF_FILE = "mCC_pref";
    public static final String PREF_KEY_AUTH = "auth";
    public static final String PREF_KEY_MOV = "movementinfo";
    public static final String PREF_KEY_LOGIN_USER = "login_user";
    public static final String PREF_KEY_USER_NAME = "user_name";
    public static final String PREF_KEY_TIME_OFFSET = "offset";
    public static final String PREF_KEY_USER_ID = "login_user_id";
    public static final String PREF_KEY_PDF_INFO = "PDF_IMAGE_POINTS";
    public static final String PREF_KEY_LOGIN_URL_INDEX = "login_url_index";
    public static final String PREF_KEY_APP_LANG_STRINGS = "app_language_strings";
    public static final String PREF_KEY_APP_SYNC_PERMISSIONS  = "sync_permissions";
    public static final String PREF_KEY_STATUS = "key_status";
    public static final String PREF_KEY_CURRENT_TASK = "key_current_task";
    public static final String PREF_KEY_TASKACTIVITIES_LIST = "key_taskactivities_list";
    public static final String PREF_KEY_DEVICE_TOKEN = "key_device_token";
    public static final String PREF_KEY_APP_SETTINGS = "app_settings";
    public static final String PREF_KEY_AGREEMENT_PDF = "sign_agreement";

    public static final String PREF_KEY_APP_CURRENT_LANG = "app_Current_language";
    public static final String PREF_KEY_IS_REMOTE_DELIVERY = "is_remote_delivery";

    public static final String SESSION_TOKEN_KEY = "session_token";
    public static final String FLEET_CODE = "fleet_code";
    public static final String CURRENT_MODE = "current_mode";
    public static final String CHECK_IN_ID = "checkin_id";
    public static final String USER_STATUS_KEY = "user_checkin_status";
    public static final String STATUS_KEY = "status";
    public static final String DATE_KEY = "date";
    public static final String APP_STATE = "app_state";

    public static final String CHECK_IN_TIME_KEY = "checkin_time";
    public static final String CHECK_IN_HISTORY_KEY = "checkin_history";
    public static final String CHECK_OUT_TIME_KEY = "checkout_time";
    public static final String SAVING_MODE = "saving_mode";
    /**
     * This is the only non-final field, a process-wide static that any code can overwrite and that
     * returns to its initial value when the process restarts.
     */
    public static String DOWNLOADED_PDF_PATH = "";

    public static final int SAVING_MODE_ONLINE = 1;
    public static final int SAVING_MODE_OFFLINE = 2;


    public static final String GOOGLE_MAP_API_KEY = "";

    public static final int MARKER_SYMBOL_TICK = 1;
    public static final int MARKER_SYMBOL_CROSS = 2;

    /**
     * Codes overlap: CHECKOUT and CHECKIN equal RA_CHECKOUT and RA_CHECKIN (1 and 2), so a value
     * alone cannot tell those kinds apart, and 9 is unused.
     */
    public static final int CHECKOUT = 1;
    public static final int CHECKIN = 2;
    public static final int RA_CHECKOUT = 1;
    public static final int RA_CHECKIN = 2;
    public static final int REPLACEMENT_CHECKIN = 3;
    public static final int REPLACEMENT_CHECKOUT = 4;
    public static final int NRM_CHECKOUT = 5;
    public static final int NRM_CHECKIN = 6;
    public static final int GARAGE_CHECKOUT = 7;
    public static final int GARAGE_CHECKIN = 8;
    public static final int PENDING_DELIVERY = 11;
    public static final int PENDING_E_SIGNATURE = 12;
    public static final int AGREEMENT_PDF = 10;


    public static final int ACCESSORIES_OUT = 1;
    public static final int ACCESSORIES_IN = 2;

    public static final String KEY_SPECIAL_ID = "PDFBOX__SPECIAL_ID";



    public static final int PERMISSION_REQUEST_CODE = 100;

    public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    public static final long MIN_TIME_BW_UPDATES = 0;
    public static final int KMS_LIMIT = 50000;
    public static final int NRM_KMS_LIMIT =900;

    /**
     * 7*24*60*60 = 604800 seconds, computed in int well below Integer.MAX_VALUE.
     */
    public static final int SEC_IN_WEEK = 7*24*60*60;


    public static final String BUNDLE_EXTRA_OPEN_ESIGNATURE_LIST = "open_esignature";

    /**
     * Symbol values are 1, 2, 3, 4, 6, 8 and 9, with 5 and 7 unused, so a new symbol needs a value
     * checked against all of them.
     */
    public static final int SYMBOL_MARKER_SMALL_DENT = 1;
    public static final int SYMBOL_MARKER_LARGE_DENT = 2;
    public static final int SYMBOL_MARKER_SCRATCH_THIN = 3;
    public static final int SYMBOL_MARKER_SCRATCH = 4;
    public static final int SYMBOL_MARKER_MEDIUM_DENT = 8;
    public static final int SYMBOL_MARKER_MEDIUM_SCRATCH = 9;
    public static final int SYMBOL_MARKER_CRACK = 6;

    /**
     * Each enum keeps its own id rather than using ordinal(). Here ids start at 1, so Assigned has
     * ordinal 0 but getValue 1, and no enum offers a lookup from an int back to a constant.
     */
    public enum TaskActivityStatuses{
        Assigned                        (1),
        Started                         (2),
        Finished                        (3),
        Cancelled                       (4);

        private final int id;
        TaskActivityStatuses(int id) { this.id  = id; }
        public int getValue() { return id; }
    }

    /**
     * Uses the same names and ids 1 to 3 as TaskActivityStatuses, without Cancelled.
     */
    public enum DateTimeType{
        Assigned                        (1),
        Started                         (2),
        Finished                        (3);

        private final int id;
        DateTimeType(int id) { this.id  = id; }
        public int getValue() { return id; }
    }


    /**
     * Ids start at 0 in declaration order, so they match ordinal() now; reordering would break
     * that match but not getValue.
     */
    public enum OvertimeProcessingStatuses {
        NotProcessed(0),
        Overtimed(1),
        NotOvertimed(2);

        private final int id;
        OvertimeProcessingStatuses(int id) { this.id  = id; }
        public int getValue() { return id; }
    }

    public enum OvertimeApprovalStatuses {
        NotSet(0),
        Approved(1),
        Rejected(2);

        private final int id;
        OvertimeApprovalStatuses(int id) { this.id  = id; }
        public int getValue() { return id; }
    }
}
