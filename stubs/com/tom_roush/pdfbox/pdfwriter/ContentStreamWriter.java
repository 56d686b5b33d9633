/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): the writer of content stream tokens.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdfwriter;

import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.cos.COSString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ContentStreamWriter {
    private final org.apache.pdfbox.pdfwriter.ContentStreamWriter delegate;

    public ContentStreamWriter(OutputStream out) {
        delegate = new org.apache.pdfbox.pdfwriter.ContentStreamWriter(out);
    }

    public void writeTokens(List<?> tokens) throws IOException {
        List<Object> written = new ArrayList<>();
        for (Object token : tokens) {
            if (token instanceof Operator) {
                written.add(((Operator) token).delegate);
            } else if (token instanceof COSString) {
                written.add(((COSString) token).delegate);
            } else {
                written.add(token);
            }
        }
        delegate.writeTokens(written);
    }
}
