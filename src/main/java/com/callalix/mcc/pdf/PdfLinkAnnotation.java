package com.callalix.mcc.pdf;

import android.content.Context;
import android.util.Log;

import com.callalix.mcc.Enums.SignatureTypes;
import com.callalix.mcc.Network.Entities.Response.AgreementSignaturesDocument;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.Util;
import com.callalix.mcc.pdf.signature.Utils;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.form.PDFormXObject;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import com.tom_roush.pdfbox.util.PDFBoxResourceLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide holder of one open document: call open before any other method, and closeDoc writes
 * the edits back to the same file.
 */
public class PdfLinkAnnotation {
    private static final String SPACE = " ";
    private final static String CONCATENATE_MATRIX = "cm\n";
    private final static String XOBJECT_DO = "Do\n";
    private final static String SAVE_GRAPHICS_STATE = "q\n";
    private final static String RESTORE_GRAPHICS_STATE = "Q\n";

    /**
     * Locale.US keeps '.' as the decimal separator, which PDF content-stream syntax requires
     * whatever the device locale is; no grouping commas either.
     */
    private static final NumberFormat formatDecimal = NumberFormat.getNumberInstance(Locale.US);

    static {
        formatDecimal.setGroupingUsed(false);
    }

    private static PdfLinkAnnotation instance;

    private PDDocument doc;
    private File source;

    private static File pdfButtonArrencoImage;
    private static File pdfButtonCustomerImage;
    private static File removeImageIcon;

    private PdfLinkAnnotation(Context context) {
        PDFBoxResourceLoader.init(context);
    }

    /**
     * On failure the error is only logged and doc keeps whatever it held before, so later calls
     * work on the old document or on null.
     */
    public void open(File source) {
        try {
            doc = PDDocument.load(source);
            this.source = source;
            Log.d("signer", "open pdf done");
        } catch (Exception e) {
            Log.e("signer", "open pdf exception");
            Log.e("signer", e.toString());
        }
    }


    /**
     * The context is used for PDFBox setup only when the instance is first built, but the three
     * button images are exported again on every call.
     */
    public static PdfLinkAnnotation getInstance(Context context) {
        if (instance == null)
            instance = new PdfLinkAnnotation(context);

        pdfButtonArrencoImage = PublicFunction.saveBtnBitmapToPNG(context, R.drawable.pdf_btn_arrenco);
        pdfButtonCustomerImage = PublicFunction.saveBtnBitmapToPNG(context, R.drawable.pdf_btn_customer);
        removeImageIcon = PublicFunction.saveBtnBitmapToPNG(context, R.drawable.cancel);

        return instance;
    }


    public static PdfLinkAnnotation getInstance() {
        return instance;
    }

    public int getTotalPages() {
        return doc.getNumberOfPages();
    }

    public void changeDateOnPdf(String startDate, String endDate) throws IOException {
        startDate = Util.getDateForPdf(startDate);
        endDate = Util.getDateForPdf(endDate);

        // The helper returns the document to use from here on, so the field is reassigned rather
        // than edited in place.
        doc = Utils.replaceTextForDollar(doc, true, startDate, true, endDate);

    }

    public void addButtonList(ArrayList<AgreementSignaturesDocument> list, ArrayList<String> reference) {

        PDImageXObject pdImageArrenco = null;
        PDImageXObject pdImageCustomer = null;

        try {
            pdImageArrenco = PDImageXObject.createFromFile(pdfButtonArrencoImage.getAbsolutePath(), doc);
            pdImageCustomer = PDImageXObject.createFromFile(pdfButtonCustomerImage.getAbsolutePath(), doc);
        } catch (IOException e) {
            PdfAnnotationException.wrap(e);
        }

        // list and reference are parallel: reference must hold at least list.size() entries, and
        // entry i becomes the link URI of list item i.
        for (int counter=0; counter<list.size(); counter++) {

            // This local hides the doc field; the PDF itself is reached through this.doc in the
            // calls below.
            AgreementSignaturesDocument doc = list.get(counter);

            if (doc.getSignatureType().getValue() == SignatureTypes.Arenco.getValue()) {

                addSingleStampImages(pdImageArrenco, doc.getPageNo(), reference.get(counter), doc.getPositionX(), doc.getPositionY(),
                        doc.getBoxWidth(), doc.getBoxHeight());

            } else {

                addSingleStampImages(pdImageCustomer, doc.getPageNo(), reference.get(counter), doc.getPositionX(), doc.getPositionY(),
                        doc.getBoxWidth(), doc.getBoxHeight());

            }

        }

    }

    public void clearAllSign() {

        // Pages are counted from 1 and turned into 0-based indexes; every annotation on every page
        // is dropped, not only the ones added here.
        for (int counter = 1; counter <= doc.getNumberOfPages(); counter++) {

            PDPage page = doc.getPage(counter - 1);

            List<PDAnnotation> annotations = null;

            try {
                annotations = page.getAnnotations();
            } catch (IOException e) {
                PdfAnnotationException.wrap(e);
            }

            annotations.clear();

        }
    }

    public void addSignButton(String stampImagePath, AgreementSignaturesDocument doc, String uri) {

        //to remove image
        String removeUri = uri.replace("Reference:", "Remove:");

        //to position remove image to top right
        float x = doc.getPositionX() + doc.getBoxWidth() - 5;
        // The remove icon is 10x10 and starts 5 units inside the box's top-right corner, e.g.
        // x=100, width=50 gives an icon from 145 to 155.
        float y = doc.getPositionY() + doc.getBoxHeight() - 5;

        PDImageXObject stampImage = null;
        PDImageXObject removeImage = null;
        try {
            stampImage = PDImageXObject.createFromFile(stampImagePath, this.doc);
            removeImage = PDImageXObject.createFromFile(removeImageIcon.getAbsolutePath(), this.doc);
        } catch (IOException e) {
            PdfAnnotationException.wrap(e);
        }

        // Deleting the old stamp and remove mark first means repeated signing of one box replaces
        // them instead of stacking copies.
        deleteSingleStampImage(doc.getPageNo(), uri);
        deleteSingleStampImage(doc.getPageNo(), removeUri);

        addSingleStampImages(stampImage, doc.getPageNo(), uri, doc.getPositionX(), doc.getPositionY(),
                doc.getBoxWidth(), doc.getBoxHeight());

        //to add remove mark
        addSingleStampImages(removeImage, doc.getPageNo(), removeUri, x, y, 10, 10);

    }

    /**
     * Puts the unsigned placeholder button back at the box and drops the remove mark.
     */
    public void removeSignButton(AgreementSignaturesDocument doc, String uri) {

        //to remove image
        String removeUri = uri.replace("Reference:", "Remove:");

        PDImageXObject stampImage = null;
        try {
            if (doc.getSignatureType().getValue() == SignatureTypes.Arenco.getValue()) {
                stampImage = PDImageXObject.createFromFile(pdfButtonArrencoImage.getAbsolutePath(), this.doc);
            } else {
                stampImage = PDImageXObject.createFromFile(pdfButtonCustomerImage.getAbsolutePath(), this.doc);
            }
        } catch (IOException e) {
            PdfAnnotationException.wrap(e);
        }

        deleteSingleStampImage(doc.getPageNo(), uri);
        deleteSingleStampImage(doc.getPageNo(), removeUri);

        addSingleStampImages(stampImage, doc.getPageNo(), uri, doc.getPositionX(), doc.getPositionY(),
                doc.getBoxWidth(), doc.getBoxHeight());

    }

    public void closeDoc() {
        try {
            // Overwrites the file passed to open; the document cannot be used after close.
            doc.save(source.getPath());
            doc.close();
            Log.d("signer", "close pdf done");
        } catch (IOException e) {
            PdfAnnotationException.wrap(e);
        }
    }


    /**
     * add stamp image with associated clickable uri link en the target document at the given page and given coordinate
     *
     * @param pdImage : stamp image, use PDImageXObject to create the image
     * @param page    : target pdf page to put the stamp
     * @param uri     : uri to associate the stamp to
     * @param src_x   : x coordinate of the image
     * @param src_y   : y coordinate of the image
     * @param src_w   : width of the image
     * @param src_h   : height of the image
     */
    private void addSingleStampImages(PDImageXObject pdImage, int page, String uri,
                                      float src_x, float src_y, float src_w, float src_h) {
        // Page numbers are 1-based here, matching the page numbers in the signature data.
        if (page <= 0)
            throw new PdfAnnotationException("page must be greater or equal to 1");

        if (page > doc.getNumberOfPages())
            throw new PdfAnnotationException("page no not found");

        //get the page
        PDPage pdPage = doc.getPage(page - 1);

        List<PDAnnotation> annotations = null;

        try {
            annotations = pdPage.getAnnotations();
        } catch (IOException e) {
            PdfAnnotationException.wrap(e);
        }


        //create annotation link
        PDAnnotationLink link = new PDAnnotationLink();
        // Temporary size-only rectangle; it is replaced by the placed rectangle further down.
        PDRectangle position = new PDRectangle(src_w, src_h);
        link.setRectangle(position);

        //add annotation to object link
        PDActionURI action = new PDActionURI();
        action.setURI(uri);
        link.setAction(action);


        PDRectangle rect = pdPage.getCropBox();
        // Create the bounding box of the stamp, offset by the crop box origin
        PDRectangle newRect = new PDRectangle();
        newRect.setLowerLeftX(src_x + rect.getLowerLeftX());
        newRect.setLowerLeftY(src_y + rect.getLowerLeftY());
        newRect.setUpperRightX(src_x + src_w + rect.getLowerLeftX());
        newRect.setUpperRightY(src_y + src_h + rect.getLowerLeftY());


        // Create the appearance stream and add the image
        PDFormXObject form = new PDFormXObject(doc);
        form.setResources(new PDResources());
        // The form's BBox is in page coordinates and drawXObject draws at the same offset corner, so
        // form space and page space line up without an extra matrix.
        form.setBBox(newRect);
        // Form type 1 is the only form type PDF defines.
        form.setFormType(1);
        OutputStream os = null;
        try {
            os = form.getStream().createOutputStream();
            drawXObject(pdImage, form.getResources(), os, newRect.getLowerLeftX(), newRect.getLowerLeftY(), src_w, src_h);
            os.close();
        } catch (IOException e) {
            PdfAnnotationException.wrap(e);
        }

        // Add it to the appearance dictionary
        PDAppearanceStream appearanceStream = new PDAppearanceStream(form.getCOSStream());

        PDAppearanceDictionary appearanceDictionary = new PDAppearanceDictionary(new COSDictionary());
        appearanceDictionary.setNormalAppearance(appearanceStream);


        link.setAppearance(appearanceDictionary);
        // The clickable area and the drawn image share one rectangle, so tapping the stamp
        // triggers its URI.
        link.setRectangle(newRect);

        // add the new annot to the page
        annotations.add(link);

    }

    /**
     * delete link stamp image (which was added by addSingleStampImages)
     *
     * @param pageNumber : the page of the image
     * @param uri        : uri associated to the image, see @function addSingleStampImages
     */
    private void deleteSingleStampImage(int pageNumber, String uri) {
        if (pageNumber <= 0) {
            throw new PdfAnnotationException("page must be greater or equal to 1");
        }

        if (pageNumber > doc.getNumberOfPages()) {
            throw new PdfAnnotationException("page no not found");
        }

        //get the page
        PDPage pdPage = doc.getPage(pageNumber - 1);

        List<PDAnnotation> annotations = null;

        try {
            annotations = pdPage.getAnnotations();
        } catch (IOException e) {
            PdfAnnotationException.wrap(e);
        }


        //list of annotations in the page
        for (int i = 0; i < annotations.size(); i++) {
            PDAnnotation annotation = annotations.get(i);
            if (annotation instanceof PDAnnotationLink) {
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                // Internal links and links without an action carry no URI to match.
                if (!(link.getAction() instanceof PDActionURI)) {
                    continue;
                }
                PDActionURI action = (PDActionURI) link.getAction();
                String annotationUri = action.getURI();

                Log.d("PdfLinkAnnotation", "removeStampImages: " + annotationUri);
                // Matching ignores case, and only the first match is removed; returning at once
                // also avoids walking the list after its indexes have shifted.
                if (annotationUri.equalsIgnoreCase(uri)) {

                    //remove the link and image from the annotaion
                    annotations.remove(i);
                    Log.d("PdfLinkAnnotation", "removeStampImages: removed ");

                    return;
                }
            }
        }


    }

    /**
     * An appendRawCommands method much like that in {@link PDPageContentStream}.
     */
    private void appendRawCommands(OutputStream os, String string) throws IOException {
        // ISO-8859-1 maps each char of these ASCII operators and names to exactly one byte.
        os.write(string.getBytes("ISO-8859-1"));
    }

    /**
     * An drawXObject() method much like that in {@link PDPageContentStream}.
     */
    private void drawXObject(PDImageXObject xobject, PDResources resources, OutputStream os, float x, float y, float width,
                             float height) throws IOException {
        // Registers the image in the form's own resources and returns the name the Do operator
        // must use.
        COSName xObjectId = resources.add(xobject);

        // Saves the current graphics state to the stack.
        appendRawCommands(os, SAVE_GRAPHICS_STATE);

        // Appends the matrix to the current graphics state.
        appendRawCommands(os, formatDecimal.format(width));
        appendRawCommands(os, SPACE);
        appendRawCommands(os, formatDecimal.format(0));
        appendRawCommands(os, SPACE);
        appendRawCommands(os, formatDecimal.format(0));
        appendRawCommands(os, SPACE);
        appendRawCommands(os, formatDecimal.format(height));
        appendRawCommands(os, SPACE);
        appendRawCommands(os, formatDecimal.format(x));
        appendRawCommands(os, SPACE);
        appendRawCommands(os, formatDecimal.format(y));
        appendRawCommands(os, SPACE);
        appendRawCommands(os, CONCATENATE_MATRIX);

        // Invokes the named xobject.
        appendRawCommands(os, SPACE);
        appendRawCommands(os, "/");
        appendRawCommands(os, xObjectId.getName());
        appendRawCommands(os, SPACE);
        appendRawCommands(os, XOBJECT_DO);

        // Restore graphics state.
        appendRawCommands(os, SPACE);
        // Pairs the q above so the matrix does not leak past this drawing.
        appendRawCommands(os, RESTORE_GRAPHICS_STATE);
    }


    /**
     * insert bitmap stamp permanently into pdf's background
     * @param stampImagePath path of the stamp image
     * @param x x coordinate of the image in the target page
     * @param y y coordinate of the image in the target page
     * @param x_scale width of the image in the target page
     * @param y_scale height of the image in the target page
     * @param page the page number (from 1) to put the image, must <= total pages in the pdf
     */
    public void insertImage(String stampImagePath, float x, float y, float x_scale, float y_scale, int page) {
        try {
            PDPage pdPage = doc.getPage(page - 1);

            // Load the image to be drawn from disk
            PDImageXObject pdImage = PDImageXObject.createFromFile(stampImagePath, doc);
            //start a new content stream
            PDPageContentStream contentStream = new PDPageContentStream(doc, pdPage, true, false, true);

            // Drawn into page content rather than as an annotation, so clearAllSign and
            // deleteSingleStampImage cannot remove it.
            contentStream.drawImage(pdImage, x, y, x_scale, y_scale);

            contentStream.close();
            Log.d("signer", "insertImage done");
        } catch (Exception e) {
            Log.e("signer", "insertImage exception");
            Log.e("signer", e.toString());
        }
    }

    /**
     * ensure the image is inside the page, else throws PdfAnnotationException
     */
    private void assertPositionAndSize(float x, float y, PDImageXObject image, PDPage page) throws PdfAnnotationException {
        PDRectangle rect = page.getCropBox();

        if (x < rect.getLowerLeftX() || x > rect.getUpperRightX()) {
            throw new PdfAnnotationException("X position not valid. (" + x + "," + y + ") out of page");
        }

        if (y < rect.getLowerLeftY() || y > rect.getUpperRightY()) {
            throw new PdfAnnotationException("Y position not valid. (" + x + "," + y + ") out of page");
        }

        // Uses the image's pixel width and height as its size on the page, not any scaled size it
        // may be drawn at.
        if ((x + image.getWidth()) > rect.getUpperRightX()
                || y + image.getHeight() > rect.getUpperRightY()) {
            throw new PdfAnnotationException("Image dos not fit in page");
        }

    }
}
