/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): an annotation of a page.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel.interactive.annotation;

public class PDAnnotation {
    public final org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation delegate;

    public PDAnnotation(org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation delegate) {
        this.delegate = delegate;
    }
}
