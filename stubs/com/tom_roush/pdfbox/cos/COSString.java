/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a PDF string.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.cos;

public class COSString {
    public final org.apache.pdfbox.cos.COSString delegate;

    public COSString(org.apache.pdfbox.cos.COSString delegate) {
        this.delegate = delegate;
    }

    public String getString() {
        return delegate.getString();
    }

    public void setValue(byte[] value) {
        delegate.setValue(value);
    }
}
