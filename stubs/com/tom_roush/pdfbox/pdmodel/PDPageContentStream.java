/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a content stream written onto a page.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel;

import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;

public class PDPageContentStream {
    private final org.apache.pdfbox.pdmodel.PDPageContentStream delegate;

    public PDPageContentStream(PDDocument document, PDPage page, boolean appendContent, boolean compress, boolean resetContext) throws IOException {
        delegate = new org.apache.pdfbox.pdmodel.PDPageContentStream(document.delegate, page.delegate,
                appendContent ? org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode.APPEND : org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode.OVERWRITE,
                compress, resetContext);
    }

    public void drawImage(PDImageXObject image, float x, float y, float width, float height) throws IOException {
        delegate.drawImage(image.delegate, x, y, width, height);
    }

    public void close() throws IOException {
        delegate.close();
    }
}
