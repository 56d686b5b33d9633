/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a PDF name.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.cos;

public class COSName {
    final org.apache.pdfbox.cos.COSName delegate;

    COSName(org.apache.pdfbox.cos.COSName delegate) {
        this.delegate = delegate;
    }

    public static COSName of(org.apache.pdfbox.cos.COSName name) {
        return new COSName(name);
    }

    public String getName() {
        return delegate.getName();
    }
}
