/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a link annotation.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel.interactive.annotation;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI;

public class PDAnnotationLink extends PDAnnotation {
    private final org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink link;

    public PDAnnotationLink() {
        this(new org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink());
    }

    public PDAnnotationLink(org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink link) {
        super(link);
        this.link = link;
    }

    public void setRectangle(PDRectangle rectangle) {
        link.setRectangle(rectangle);
    }

    public void setAction(PDActionURI action) {
        link.setAction(action.delegate);
    }

    public PDActionURI getAction() {
        return link.getAction() instanceof org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
                ? new PDActionURI((org.apache.pdfbox.pdmodel.interactive.action.PDActionURI) link.getAction()) : null;
    }

    public void setAppearance(PDAppearanceDictionary appearance) {
        link.setAppearance(appearance.delegate);
    }
}
