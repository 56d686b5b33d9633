/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): an appearance dictionary.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel.interactive.annotation;

import com.tom_roush.pdfbox.cos.COSDictionary;

public class PDAppearanceDictionary {
    final org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary delegate;

    public PDAppearanceDictionary(COSDictionary dictionary) {
        delegate = new org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary(dictionary);
    }

    public void setNormalAppearance(PDAppearanceStream appearance) {
        delegate.setNormalAppearance(appearance.delegate);
    }
}
