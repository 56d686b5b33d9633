/*
 * Groups four filter values for looking up mobile app users: a location string, a keyword, a
 * remote-delivery flag and an agreement category.
 */
package com.callalix.mcc.Network.Entities.Request;

import com.callalix.mcc.Enums.AgreementCategories;

public class GetMobileAppUsersByAgreementLocationInput {
    /**
     * These two fields are public and also have accessors, so they can be set directly or through
     * the setters.
     */
    public String generatedAtLocation;
    public String keyWord;
    private boolean isRemoteDelivery;
    /**
     * Stays null until set, and the remote-delivery flag reads false until set.
     */
    private AgreementCategories agreementCategory;

    public String getGeneratedAtLocation() {
        return generatedAtLocation;
    }

    public void setGeneratedAtLocation(String generatedAtLocation) {
        this.generatedAtLocation = generatedAtLocation;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public boolean isRemoteDelivery() {
        return isRemoteDelivery;
    }

    /**
     * The setter drops the "is" prefix but writes the isRemoteDelivery field.
     */
    public void setRemoteDelivery(boolean remoteDelivery) {
        isRemoteDelivery = remoteDelivery;
    }

    public AgreementCategories getAgreementCategory() {
        return agreementCategory;
    }

    public void setAgreementCategory(AgreementCategories agreementCategory) {
        this.agreementCategory = agreementCategory;
    }
}
