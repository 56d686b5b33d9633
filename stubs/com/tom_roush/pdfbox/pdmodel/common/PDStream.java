/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a stream of a document.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel.common;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.OutputStream;

public class PDStream {
    public final org.apache.pdfbox.pdmodel.common.PDStream delegate;

    public PDStream(PDDocument document) {
        this(new org.apache.pdfbox.pdmodel.common.PDStream(document.delegate));
    }

    public PDStream(org.apache.pdfbox.pdmodel.common.PDStream delegate) {
        this.delegate = delegate;
    }

    public OutputStream createOutputStream() throws IOException {
        return delegate.createOutputStream();
    }
}
