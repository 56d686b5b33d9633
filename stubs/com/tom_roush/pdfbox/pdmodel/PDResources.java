/*
 * Stand-in for pdfbox-android (com.tom_roush, not served here): the resources of a content stream.
 * It hands the work on to Apache PDFBox 2.0 (org.apache.pdfbox), which has the same model.
 */
package com.tom_roush.pdfbox.pdmodel;

import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class PDResources {
    public final org.apache.pdfbox.pdmodel.PDResources delegate;

    public PDResources() {
        this(new org.apache.pdfbox.pdmodel.PDResources());
    }

    public PDResources(org.apache.pdfbox.pdmodel.PDResources delegate) {
        this.delegate = delegate;
    }

    public COSName add(PDImageXObject image) {
        return COSName.of(delegate.add(image.delegate));
    }
}
