/*
 * Lets the user draw a signature for one entry of the stored agreement's signature list, chosen by
 * the "position" extra, and stamps that signature into the stored PDF. After the first layout, the
 * signing card is resized to the proportions of that entry's box. Drawing a stroke enables Save
 * and Clear, and clearing the pad disables them again. Save shows a progress bar and, a second
 * later, writes the drawing to a PNG in the cache and stamps it into the PDF through
 * PdfLinkAnnotation. It then records the signature on the entry, saves the agreement details and
 * goes back to PdfViewActivity.
 */
package com.callalix.mcc.pdf.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.callalix.mcc.Network.Entities.Response.AgreementPdfDetailsResponse;
import com.callalix.mcc.Network.Entities.Response.AgreementSignaturesDocument;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Util;
import com.callalix.mcc.pdf.PdfAnnotationException;
import com.callalix.mcc.pdf.PdfLinkAnnotation;
import com.callalix.mcc.pdf.PdfViewActivity;
import com.callalix.mcc.pdf.PublicFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GetSignatureActivity extends AppCompatActivity {

    private final String TAG = GetSignatureActivity.class.getName();
    private SignaturePad mSignaturePad;
    private Button mClearButton, mSaveButton;
    private CardView mCardView;
    /**
     * Time in elapsed-realtime milliseconds of the last save that was let through; it starts at 0.
     */
    protected long mLastClickTime = 0;

    AgreementPdfDetailsResponse agreementPdfInfo;
    AgreementSignaturesDocument agreementSignaturesDocument;
    ProgressBar progressBar;
    /**
     * Index into the agreement's signature documents; it is also used in the PNG file name and in
     * the reference label stamped into the PDF.
     */
    int position = 0;
    /**
     * Both ratios are height divided by width, kept from the last run of setSignatureViewAspects.
     */
    double aspectRatioBox = 0, aspectRatioScreen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_signature);
        getSupportActionBar().setTitle("Signature");
        initView();
        mSignaturePad.setMaxWidth((float) 2);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The position comes in as a string extra and is trimmed before it is parsed; when
            // there are no extras it becomes -1.
            position = Integer.parseInt(extras.getString("position").trim());
        } else {
            position = -1;
        }

        agreementPdfInfo = PublicFunction.getAgreementPdfDetailsResponse(getApplicationContext());
        // The entry is read from the agreement details that PublicFunction keeps, so those details
        // must already be saved before this screen opens.
        agreementSignaturesDocument = agreementPdfInfo.getAgreementSignaturesDocuments().get(position);


        mCardView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The card has measured sizes only after its first layout pass. Removing
                        // the listener also stops the setLayoutParams call inside
                        // setSignatureViewAspects from setting off the resize again on every
                        // layout that follows.
                        mCardView.getViewTreeObserver().removeGlobalOnLayoutListener(this); //Remove listener. Intended for only one time use.
                        setSignatureViewAspects();
                    }
                });


        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // onSigned fires once a stroke has been drawn, and onClear turns the buttons off
                // again, so Save is on only while the pad holds a drawing.
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });

        // The Handler posts to the main thread's looper, so the save runs there one second later;
        // this gives the progress bar time to show before the work blocks the UI.
        mSaveButton.setOnClickListener(view -> {
            showProgressBar();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveImgToPdf();
                }
            }, 1000);

        });
    }

    /**
     * Resizes the card so its proportions follow the signature box, using height/width ratios; for
     * example a box of 100 high by 300 wide gives 0.33, and on a 1000x600 card (width 1000) the
     * else branch sets the height to 1000 * 0.33 = 333.
     */
    private void setSignatureViewAspects() {
        /** fit signature image view to screen **/
        aspectRatioBox = (double) agreementSignaturesDocument.getBoxHeight() / (double) agreementSignaturesDocument.getBoxWidth();
        // The "screen" values are really the card's measured size, which is why this method may
        // only run after layout.
        aspectRatioScreen = (double) getScreenHeight() / (double) getScreenWidth();

        if (aspectRatioBox > aspectRatioScreen) {
            // When the box is taller relative to its width than the card, the width is set to card
            // height divided by the box ratio and the height fills the parent.
            int newWidth = (int) ((float) getScreenHeight() / aspectRatioBox);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(newWidth, WindowManager.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mCardView.setLayoutParams(relativeParams);
        } else {
            int newHeight = (int) ((float) getScreenWidth() * aspectRatioBox);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, newHeight);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mCardView.setLayoutParams(relativeParams);
        }
    }

    /**
     * Returns the card's measured width, which is 0 before the first measure pass; the same holds
     * for getScreenHeight.
     */
    public int getScreenWidth() {
        return mCardView.getMeasuredWidth();
    }

    public int getScreenHeight() {
        return mCardView.getMeasuredHeight();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    final void saveImgToPdf() {

        // A second save that starts less than 1000 ms after the last one that went through is
        // dropped.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        try {
            // Only the strokes are drawn, on a transparent background, so the stamped image does
            // not cover the PDF behind it.
            Bitmap bitmap = mSignaturePad.getTransparentSignatureBitmap();
            File file = saveSignature(bitmap, position);
            // The same cached PDF is opened, stamped and closed in place, so the earlier
            // signatures stay in the file.
            File myFile = new File(PublicFunction.getPdfPath(getApplicationContext()));

            try {
                // The call that takes the context comes before the calls without arguments that
                // use the shared instance; open, addSignButton and closeDoc run in that order, one
                // after another.
                PdfLinkAnnotation.getInstance(getApplicationContext());
                PdfLinkAnnotation.getInstance().open(myFile);
                // The label stamped next to the image is "Reference:" on one line and the entry
                // index on the next.
                PdfLinkAnnotation.getInstance().addSignButton(file.getAbsolutePath(), agreementSignaturesDocument,"Reference:\n"+position);
                PdfLinkAnnotation.getInstance().closeDoc();
            } catch (PdfAnnotationException e) {
                Util.LogD(TAG, "addButton  " + e.getMessage());
                // Not stamped: the entry stays unsigned, and the customer can save again.
                progressBar.setVisibility(View.GONE);
                AppUtils.showToastMessage("Error in saving signature", getApplicationContext());
                return;
            }

            progressBar.setVisibility(View.GONE);

            // The entry is updated only after the stamp worked: the signature is stored as Base64,
            // along with the time and the cached image path.
            agreementSignaturesDocument.setSignatureBytes(PublicFunction.getBase64String(bitmap));
            agreementSignaturesDocument.setRemoved(true);
            agreementSignaturesDocument.setSignatureTime(Util.getCurrentDate());
            agreementSignaturesDocument.setImageCachePath(file.getAbsolutePath());
            // The entry is written back at its index and the whole agreement is saved, so
            // PdfViewActivity reads the new state.
            agreementPdfInfo.getAgreementSignaturesDocuments().set(position, agreementSignaturesDocument);
            PublicFunction.saveAgreementPdfDetailsResponse(getApplicationContext(), agreementPdfInfo);

            Intent intent = new Intent(GetSignatureActivity.this, PdfViewActivity.class);
            intent.putExtra("isDateChangedOnPdf", true);
            // CLEAR_TOP brings back the PdfViewActivity already in the stack, and finish() closes
            // this screen, so Back does not return to the signing pad.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            AppUtils.showToastMessage("Error in saving signature", getApplicationContext());
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initView() {
        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton = (Button) findViewById(R.id.save_button);
        mCardView = (CardView) findViewById(R.id.card_view_signature);
        progressBar = findViewById(R.id.progress_bar);
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap with a transparent fill and writes it out as
     * PNG; PNG is lossless, so the quality value of 100 has no effect.
     */
    private void saveBitmapToPNG(Bitmap srcBitmap, File destFile) throws IOException {
        Bitmap resultBitmap = Bitmap.createBitmap(
                srcBitmap.getWidth(),
                srcBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(destFile);
        resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    }

    /**
     * The file name holds the index, so signing the same entry again overwrites the same PNG. On
     * an IOException the method returns null.
     */
    private File saveSignature(Bitmap signature, int indx) {
        try {
            File file = new File(getApplicationContext().getCacheDir(), "signature_image" + indx + ".png");
            saveBitmapToPNG(signature, file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
