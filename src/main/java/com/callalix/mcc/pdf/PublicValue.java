/*
 * Shared constants for the PDF screens; the two key prefixes start box link texts,
 * "Reference:\n<index>" to sign and "Remove:\n<index>" to take back.
 */
package com.callalix.mcc.pdf;

public class PublicValue {
    public static final String KEY_REFERENCE_HASH = "Reference:";
    public static final String KEY_REMOVE_SIGN_REFERENCE_HASH = "Remove:";
    public static final int DEFAULT_PAGE_NUMBER = 0;

    public static final int Y_HEIGHT = 10;
    public static final int X_WIDTH = 10;
    public static final String SIGNATURE_IMAGE = "signature_image";
    public static final int Y_SHIFT = -5;
    public static final int X_SHIFT = -5;
}
