/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): a form XObject.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel.graphics.form;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;

import org.apache.pdfbox.cos.COSStream;

public class PDFormXObject {
    private final org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject delegate;

    public PDFormXObject(PDDocument document) {
        delegate = new org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject(document.delegate);
    }

    public void setResources(PDResources resources) {
        delegate.setResources(resources.delegate);
    }

    public PDResources getResources() {
        return new PDResources(delegate.getResources());
    }

    public void setBBox(PDRectangle box) {
        delegate.setBBox(box);
    }

    public void setFormType(int formType) {
        delegate.setFormType(formType);
    }

    public PDStream getStream() {
        return new PDStream(delegate.getContentStream());
    }

    public COSStream getCOSStream() {
        return delegate.getCOSObject();
    }
}
