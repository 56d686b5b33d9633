package com.callalix.mcc.Network.Entities.Response;

import com.callalix.mcc.Enums.SignatureTypes;

/**
 * A signature box of an agreement PDF.
 */
public class AgreementSignaturesDocument {
    long id;
    SignatureTypes signatureType;
    int pageNo;
    /**
     * Box position and size are kept as received; nothing here scales or checks them, so a zero
     * width or height gives an empty box.
     */
    float positionX;
    float positionY;
    float boxWidth;
    float boxHeight;
    boolean isMandatory;
    boolean isSigned;
    /**
     * isAdded, isRemoved and imageCachePath have setters, unlike the server fields, so they can
     * change on the device after the answer is read.
     */
    boolean isAdded;
    boolean isRemoved;
    String imageCachePath;
    /**
     * The signature and its time have setters but no getters; the signature is held as a String.
     */
    String signatureBytes;
    String signatureTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SignatureTypes getSignatureType() {
        return signatureType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getBoxWidth() {
        return boxWidth;
    }

    public float getBoxHeight() {
        return boxHeight;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isSigned() {
        return isSigned;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public String getImageCachePath() {
        return imageCachePath;
    }

    public void setImageCachePath(String imageCachePath) {
        this.imageCachePath = imageCachePath;
    }

    public void setSignatureBytes(String signatureBytes) {
        this.signatureBytes = signatureBytes;
    }

    public void setSignatureTime(String signatureTime) {
        this.signatureTime = signatureTime;
    }
}
