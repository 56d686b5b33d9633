/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): the document catalog.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel;

public class PDDocumentCatalog {
    private final org.apache.pdfbox.pdmodel.PDDocument document;

    PDDocumentCatalog(org.apache.pdfbox.pdmodel.PDDocument document) {
        this.document = document;
    }

    public PDPageTree getPages() {
        return new PDPageTree(document);
    }
}
