/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a PDF document.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel;

import org.apache.pdfbox.io.RandomAccessBufferedFileInputStream;
import org.apache.pdfbox.pdfparser.PDFParser;

import java.io.File;
import java.io.IOException;

public class PDDocument {
    public final org.apache.pdfbox.pdmodel.PDDocument delegate;

    PDDocument(org.apache.pdfbox.pdmodel.PDDocument delegate) {
        this.delegate = delegate;
    }

    public static PDDocument load(File file) throws IOException {
        RandomAccessBufferedFileInputStream source = new RandomAccessBufferedFileInputStream(file);
        PDFParser parser = new PDFParser(source);
        parser.parse();
        return new PDDocument(new org.apache.pdfbox.pdmodel.PDDocument(parser.getDocument(), source));
    }

    public int getNumberOfPages() {
        return delegate.getNumberOfPages();
    }

    public PDPage getPage(int index) {
        return new PDPage(delegate.getPage(index));
    }

    public PDDocumentCatalog getDocumentCatalog() {
        return new PDDocumentCatalog(delegate);
    }

    public void save(String fileName) throws IOException {
        delegate.save(fileName);
    }

    public void close() throws IOException {
        delegate.close();
    }
}
