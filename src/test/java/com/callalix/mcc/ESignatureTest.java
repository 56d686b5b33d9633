package com.callalix.mcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.pdf.PdfViewActivity;
import com.callalix.mcc.pdf.PublicFunction;
import com.callalix.mcc.pdf.signature.GetSignatureActivity;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 10: an agreement found by its number is signed on its PDF and submitted.
 */
public class ESignatureTest extends AppTestCase {

    @Test
    public void agreementIsFoundSignedAndSubmitted() throws Exception {
        hostDevices();
        FragmentMainActivity main = loginToMain("driver1", "pass123");
        Fragment search = openEntry(main, R.id.menu_esignature, "AgreementPdfFragment");
        // Choosing the agreement by number fills the customer fields from it.
        pickSuggestion(search, R.id.agreeement_no, "RA-100");
        assertEquals("John Smith", ((EditText) search.getView().findViewById(R.id.customer_name)).getText().toString());
        click(search.getView().findViewById(R.id.va_action_next));

        // The viewer is built from the intent the app started, so it gets the same extras.
        Intent open = waitForStart(main, PdfViewActivity.class);
        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, open).setup().get();
        // The viewer edits this file in place; links() reads it back after each step.
        File pdf = new File(PublicFunction.getPdfPath(main));
        // Each signature box is a link whose URI is "Reference:" and the box index from 0.
        assertEquals(List.of("Reference:\n0", "Reference:\n1"), links(pdf));
        // An ordinary web link and a link to a page are not signature boxes: they open nothing.
        tapLink(viewer, "https://example.com/terms");
        tapLink(viewer, null);
        // Nothing is signed yet, so there is nothing to submit.
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_submit_sign).getVisibility());

        PdfViewActivity signed = signBox(viewer, 0);
        // Signing a box adds its "Remove:" link right after its reference link.
        assertEquals(List.of("Reference:\n0", "Remove:\n0", "Reference:\n1"), links(pdf));
        assertEquals(View.VISIBLE, signed.findViewById(R.id.btn_submit_sign).getVisibility());

        // Its remove mark takes the signature off again.
        tapLink(signed, "Remove:\n0");
        assertEquals(List.of("Reference:\n0", "Reference:\n1"), links(pdf));
        assertEquals(View.GONE, signed.findViewById(R.id.btn_submit_sign).getVisibility());

        // Box 0 is signed again after its removal, then box 1, so both reach the server.
        signed = signBox(signBox(signed, 0), 1);
        View submit = signed.findViewById(R.id.btn_submit_sign);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.setEnabled(true);
        submit.performClick();
        // The boxes signed as 0 and 1 arrive under keys "1" and "2".
        waitFor(() -> server.completedAgreements.contains(11L));
        assertEquals(1, server.signedPdfs.size());
        assertTrue(server.signatures.get(11L).has("1") && server.signatures.get(11L).has("2"));
    }

    /** The customer taps a box, signs on the pad and saves; the viewer opens again. */
    private static PdfViewActivity signBox(PdfViewActivity viewer, int box) {
        // Tapping a box's reference link opens the signature pad.
        tapLink(viewer, "Reference:\n" + box);
        Intent signing = waitForStart(viewer, GetSignatureActivity.class);
        GetSignatureActivity pad = Robolectric.buildActivity(GetSignatureActivity.class, signing).setup().get();
        SignaturePad signature = pad.findViewById(R.id.signature_pad);
        // A stroke through three points, so the pad has something to save.
        touch(signature, 30, 30, 90, 60, 150, 40);
        pad.findViewById(R.id.save_button).performClick();
        // Runs the main looper's posted work for two seconds, so the save has finished before the
        // viewer's restart is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Each signature ends in a new viewer; callers must go on with the returned one.
        return Robolectric.buildActivity(PdfViewActivity.class, waitForStart(pad, PdfViewActivity.class)).setup().get();
    }

    /** A tap on a link of the PDF, as the viewer's link handler receives it. */
    private static void tapLink(PdfViewActivity viewer, String uri) {
        // Only the URI differs between the taps; rectangles and page index are zero.
        viewer.handleLinkEvent(new LinkTapEvent(0, 0, 0, 0, new RectF(), new PdfDocument.Link(new RectF(), 0, uri)));
    }

    /** The URIs of the link annotations on the PDF's pages, in order. */
    private static List<String> links(File pdf) throws Exception {
        List<String> uris = new ArrayList<>();
        try (PDDocument document = PDDocument.load(pdf)) {
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                for (PDAnnotation annotation : document.getPage(i).getAnnotations()) {
                    // Every annotation is cast to a URI link; any other kind on a page throws
                    // ClassCastException here.
                    uris.add(((PDActionURI) ((PDAnnotationLink) annotation).getAction()).getURI());
                }
            }
        }
        return uris;
    }
}
