package com.callalix.mcc.Network.Entities.Request;

import com.callalix.mcc.Models.MovementInfo;
import com.callalix.mcc.Models.User;
import java.util.ArrayList;

/**
 * Body of api/Movement/SaveMovement.
 */
public class SaveMovementRequest {
    /**
     * One request can carry several movements. SaveMovementResponse gives their ids back in the
     * same order.
     */
    ArrayList<MovementInfo> movements;
    ArrayList<User> additionalStaffs;
    /**
     * Coordinates go as strings here, unlike the double fields of RouteCoardinates and
     * VehicleLocation, so convert them before setting.
     */
    String latitude;
    String longitude;
    double calculatedEta;
    String geoCoordinates;

    public void setMovements(ArrayList<MovementInfo> movements) {
        this.movements = movements;
    }

    public ArrayList<User> getAdditionalStaffs() {
        return additionalStaffs;
    }

    public void setAdditionalStaffs(ArrayList<User> additionalStaffs) {
        this.additionalStaffs = additionalStaffs;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public double getCalculatedEta() {
        return calculatedEta;
    }

    public void setCalculatedEta(double calculatedEta) {
        this.calculatedEta = calculatedEta;
    }

    public void setGeoCoordinates(String geoCoordinates) {
        this.geoCoordinates = geoCoordinates;
    }
}
