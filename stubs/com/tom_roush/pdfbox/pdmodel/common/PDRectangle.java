/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a rectangle in page space.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel.common;

public class PDRectangle extends org.apache.pdfbox.pdmodel.common.PDRectangle {
    public PDRectangle() {
        super();
    }

    public PDRectangle(float width, float height) {
        super(width, height);
    }

    public PDRectangle(org.apache.pdfbox.pdmodel.common.PDRectangle rectangle) {
        super(rectangle.getLowerLeftX(), rectangle.getLowerLeftY(), rectangle.getWidth(), rectangle.getHeight());
    }
}
