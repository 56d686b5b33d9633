/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): an image XObject.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel.graphics.image;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

public class PDImageXObject {
    public final org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject delegate;

    private PDImageXObject(org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject delegate) {
        this.delegate = delegate;
    }

    public static PDImageXObject createFromFile(String path, PDDocument document) throws IOException {
        return new PDImageXObject(org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject.createFromFile(path, document.delegate));
    }

    public int getWidth() {
        return delegate.getWidth();
    }

    public int getHeight() {
        return delegate.getHeight();
    }
}
