/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): an appearance stream.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel.interactive.annotation;

import org.apache.pdfbox.cos.COSStream;

public class PDAppearanceStream {
    final org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream delegate;

    public PDAppearanceStream(COSStream stream) {
        delegate = new org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream(stream);
    }
}
