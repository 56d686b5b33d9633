/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a URI action.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel.interactive.action;

public class PDActionURI {
    public final org.apache.pdfbox.pdmodel.interactive.action.PDActionURI delegate;

    public PDActionURI() {
        this(new org.apache.pdfbox.pdmodel.interactive.action.PDActionURI());
    }

    public PDActionURI(org.apache.pdfbox.pdmodel.interactive.action.PDActionURI delegate) {
        this.delegate = delegate;
    }

    public void setURI(String uri) {
        delegate.setURI(uri);
    }

    public String getURI() {
        return delegate.getURI();
    }
}
