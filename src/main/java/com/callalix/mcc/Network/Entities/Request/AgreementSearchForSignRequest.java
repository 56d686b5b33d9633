package com.callalix.mcc.Network.Entities.Request;

/**
 * Body of the agreement e-signature calls.
 */
public class AgreementSearchForSignRequest {
    long id;
    String agreementNo;
    String staffCode;
    /**
     * The dates are passed as strings with no format check.
     */
    String startDate;
    String endDate;

    public AgreementSearchForSignRequest() {
    }

    /**
     * Takes an int and widens it to long. An id above 2147483647 needs setId(long).
     */
    public AgreementSearchForSignRequest(int id) {
        this.id = id;
    }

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

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
