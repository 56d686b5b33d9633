/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): the pages of a document.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel;

public class PDPageTree {
    private final org.apache.pdfbox.pdmodel.PDDocument document;

    PDPageTree(org.apache.pdfbox.pdmodel.PDDocument document) {
        this.document = document;
    }

    public PDPage get(int index) {
        return new PDPage(document.getPage(index));
    }
}
