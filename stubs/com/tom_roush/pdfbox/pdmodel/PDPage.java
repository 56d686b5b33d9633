/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a page; its annotations list is live, as PDFBox's is.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;

public class PDPage {
    public final org.apache.pdfbox.pdmodel.PDPage delegate;

    PDPage(org.apache.pdfbox.pdmodel.PDPage delegate) {
        this.delegate = delegate;
    }

    public PDRectangle getCropBox() {
        return new PDRectangle(delegate.getCropBox());
    }

    public void setContents(PDStream contents) {
        delegate.setContents(contents.delegate);
    }

    public List<PDAnnotation> getAnnotations() throws IOException {
        final List<org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation> annotations = delegate.getAnnotations();
        return new AbstractList<PDAnnotation>() {
            @Override
            public PDAnnotation get(int index) {
                org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation annotation = annotations.get(index);
                if (annotation instanceof org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink) {
                    return new PDAnnotationLink((org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink) annotation);
                }
                return new PDAnnotation(annotation);
            }

            @Override
            public int size() {
                return annotations.size();
            }

            @Override
            public void add(int index, PDAnnotation annotation) {
                annotations.add(index, annotation.delegate);
            }

            @Override
            public PDAnnotation remove(int index) {
                PDAnnotation removed = get(index);
                annotations.remove(index);
                return removed;
            }

            @Override
            public void clear() {
                annotations.clear();
            }
        };
    }
}
