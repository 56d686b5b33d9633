package com.callalix.mcc.Network.Entities.Response;

import java.util.ArrayList;

/**
 * An agreement to sign: its PDF and signature boxes.
 */
public class AgreementPdfDetailsResponse {
    /**
     * The same long type as AgreementSearchForSignRequest.id.
     */
    long id;
    String agreementNo;
    String customerName;
    /**
     * A long here, while Vehicle.fleetCode is a string.
     */
    long fleetNo;
    String startDate;
    String endDate;
    String documentName;
    String documentPath;
    boolean isDateChanged;
    /**
     * Remote delivery is the only flag with a setter, so it can be changed after the response is
     * read.
     */
    boolean isRemoteDelivery;
    boolean isSigned;
    /**
     * May be null. Each entry is one signature box to draw on the page given by its pageNo.
     */
    ArrayList<AgreementSignaturesDocument> agreementSignaturesDocuments;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAgreementNo() {
        return agreementNo;
    }

    public void setAgreementNo(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public long getFleetNo() {
        return fleetNo;
    }

    public String getStartDate() {
        return startDate;
    }


    public String getEndDate() {
        return endDate;
    }


    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public boolean isDateChanged() {
        return isDateChanged;
    }

    public boolean isRemoteDelivery() {
        return isRemoteDelivery;
    }

    public void setRemoteDelivery(boolean isRemoteDelivery) {
        this.isRemoteDelivery = isRemoteDelivery;
    }

    public boolean isSigned() {
        return isSigned;
    }

    public ArrayList<AgreementSignaturesDocument> getAgreementSignaturesDocuments() {
        return agreementSignaturesDocuments;
    }

    public void setAgreementSignaturesDocuments(ArrayList<AgreementSignaturesDocument> agreementSignaturesDocuments) {
        this.agreementSignaturesDocuments = agreementSignaturesDocuments;
    }
}
