/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a content stream operator.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.contentstream.operator;

public class Operator {
    public final org.apache.pdfbox.contentstream.operator.Operator delegate;

    public Operator(org.apache.pdfbox.contentstream.operator.Operator delegate) {
        this.delegate = delegate;
    }

    public String getName() {
        return delegate.getName();
    }
}
