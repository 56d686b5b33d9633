package com.callalix.mcc.Network.Entities.Response;

import com.callalix.mcc.Models.AccessoryItem;
import com.callalix.mcc.Models.Contact;
import com.callalix.mcc.Models.FaultType;
import com.callalix.mcc.Models.NRMType;
import com.callalix.mcc.Models.Settings;
import com.callalix.mcc.Models.SyncPermissions;
import com.callalix.mcc.Models.Task;
import com.callalix.mcc.Models.VehicleLocation;
import com.callalix.mcc.Models.VehicleStatus;
import com.callalix.mcc.Models.WorkType;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Result of api/Sync/Data: the master tables, settings, permissions and language strings.
 */
public class SyncResponse {
    /**
     * Any list may be null when the answer leaves it out. Only accessories can be replaced after
     * reading.
     */
    ArrayList<AccessoryItem> accessories;
    ArrayList<VehicleLocation> locations;
    /**
     * Staff arrive as Contact objects here, not as User.
     */
    ArrayList<Contact> staffMembers;
    ArrayList<VehicleStatus> vehicleStatuses;
    ArrayList<WorkType> workTypes;
    ArrayList<FaultType> faultTypes;
    ArrayList<NRMType> nrmTypes;
    /**
     * NRM tasks arrive as Task objects, kept apart from nrmTypes.
     */
    ArrayList<Task> nrmTasks;
    Settings settings;
    SyncPermissions syncPermissions;
    /**
     * get returns null for a missing key, so callers need their own fallback text.
     */
    HashMap<String,String> languageStrings;

    public ArrayList<AccessoryItem> getAccessories() {
        return accessories;
    }

    public void setAccessories(ArrayList<AccessoryItem> accessories) {
        this.accessories = accessories;
    }

    public ArrayList<VehicleLocation> getLocations() {
        return locations;
    }

    public ArrayList<Contact> getStaffMembers() {
        return staffMembers;
    }

    public ArrayList<VehicleStatus> getVehicleStatuses() {
        return vehicleStatuses;
    }

    public ArrayList<WorkType> getWorkTypes() {
        return workTypes;
    }

    public ArrayList<FaultType> getFaultTypes() {
        return faultTypes;
    }

    public ArrayList<NRMType> getNrmTypes() {
        return nrmTypes;
    }

    public ArrayList<Task> getNrmTasks() {
        return nrmTasks;
    }

    public Settings getSettings() {
        return settings;
    }

    public SyncPermissions getSyncPermissions() {
        return syncPermissions;
    }

    public HashMap<String,String> getLanguageStrings() {
        return languageStrings;
    }
}
