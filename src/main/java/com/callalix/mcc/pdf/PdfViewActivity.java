/*
 * Shows the agreement PDF whose path is kept in shared preferences and lets the user sign its
 * boxes. On create it loads the saved agreement details, may rewrite the dates in the file, adds a
 * tappable button for each box not yet removed, added or signed, and then loads the file into the
 * PDFView. A tap on a box link either opens GetSignatureActivity with the box index or, for a
 * "Remove:" link, takes that box back out of the file. Submit writes the images into the PDF,
 * saves the boxes marked removed through WebService, uploads the PDF with Ion and, when every
 * mandatory box is signed, reports the process complete before returning to FragmentMainActivity.
 * Every edit goes through the shared PdfLinkAnnotation instance in the order open, change,
 * closeDoc.
 */
package com.callalix.mcc.pdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.google.gson.JsonObject;
import com.callalix.mcc.Activities.FragmentMainActivity;
import com.callalix.mcc.Network.Entities.Request.AgreementSearchForSignRequest;
import com.callalix.mcc.Network.Entities.Response.AgreementPdfDetailsResponse;
import com.callalix.mcc.Network.Entities.Response.AgreementSignaturesDocument;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;
import com.callalix.mcc.pdf.signature.GetSignatureActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PdfViewActivity extends AppCompatActivity implements
        OnPageErrorListener, OnPageScrollListener, OnLoadCompleteListener, LinkHandler {
    private static final String TAG = "PdfViewActivity";
    private Uri currUri = null;
    /**
     * Read once in onCreate; a value of 1 lets onPageScrolled enable submit without any scrolling.
     */
    private int totalpages = 0;

    private PDFView pdfView;
    private PDFView.Configurator configurator = null;

    private ProgressBar progressBar;
    private File docFile;
    AgreementPdfDetailsResponse agreementPdfDetailsResponse;
    List<AgreementSignaturesDocument> agreementSignaturesDocuments;
    /**
     * Not reassigned in this class, so the date rewrite runs whenever the other checks in
     * changeDateOnPdfIfRemoteDelivery pass.
     */
    private boolean isCustomerCheckOut = true;
    Button uploadCompleteDataButton;
    /**
     * Result of initUploadBtn, computed again after a box is taken back; it decides whether the
     * upload ends with the completion call.
     */
    boolean isAllMendatorySigned;
    /**
     * Comes from the launching intent; when true, both the date rewrite and the adding of buttons
     * are skipped.
     */
    private boolean isDateChangedOnPdf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        getSupportActionBar().setTitle("Agreement");

        // Must run before initUploadBtn, which changes the visibility of the button found here.
        initView();

        this.isDateChangedOnPdf = this.getIntent().getBooleanExtra("isDateChangedOnPdf", false);

        // When nothing is stored this is a new AgreementPdfDetailsResponse rather than one read
        // from JSON.
        agreementPdfDetailsResponse = PublicFunction.getAgreementPdfDetailsResponse(getApplicationContext());
        agreementSignaturesDocuments = agreementPdfDetailsResponse.getAgreementSignaturesDocuments();

        isAllMendatorySigned = initUploadBtn();

        progressBar.setVisibility(View.VISIBLE);
        // Edits the file in place before the page count, the buttons and the display read it.
        changeDateOnPdfIfRemoteDelivery();

        // docFile is used by the later opens in getTotalPages, handleLinkEvent and addButton; the
        // date change and embedSignatureOnPdf build their own File from the same path.
        currUri = Uri.fromFile(this.docFile = new File(PublicFunction.getPdfPath(getApplicationContext())));
        totalpages = getTotalPages();
        // Buttons are written into the file before it is loaded, so the first render already shows
        // them.
        fillButtonOnPdfIfExist();

        displayFileFromUri();
        setOnClickListener();

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Opens the file only to read its page count and closes it again, so the later edits start
     * from a closed document.
     */
    private int getTotalPages() {
        PdfLinkAnnotation.getInstance(getApplicationContext());
        PdfLinkAnnotation.getInstance().open(docFile);
        int pages = PdfLinkAnnotation.getInstance().getTotalPages();
        PdfLinkAnnotation.getInstance().closeDoc();
        return pages;
    }

    /**
     * Order matters: the images are written into the file first, because after a successful save
     * uploadImage sends the file at that same path.
     */
    private void setOnClickListener() {
        uploadCompleteDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                embedSignatureOnPdf();
                sendDataToServer(isAllMendatorySigned);
            }
        });
    }

    /**
     * The button is shown only when at least one box is marked removed; the result stays true
     * unless some mandatory box is neither signed nor removed. Example: boxes [mandatory signed,
     * optional unsigned, mandatory removed] show the button and return true; an empty list hides
     * the button and returns true.
     */
    private boolean initUploadBtn() {
        boolean isAllMendatorySigned = true;
        boolean isDocumentRemoved = false;
        for (AgreementSignaturesDocument doc : agreementSignaturesDocuments) {
            if (doc.isRemoved() && !isDocumentRemoved) {
                isDocumentRemoved = true;
            }
            if (!doc.isSigned() && !doc.isRemoved() && doc.isMandatory()) {
                isAllMendatorySigned = false;
            }
        }
        if (isDocumentRemoved) {
            uploadCompleteDataButton.setVisibility(View.VISIBLE);
        } else {
            uploadCompleteDataButton.setVisibility(View.GONE);
        }
        return isAllMendatorySigned;
    }

    private void initView() {
        pdfView = (PDFView) findViewById(R.id.magicalPdfViewer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        uploadCompleteDataButton = (Button) findViewById(R.id.btn_submit_sign);
    }

    /**
     * The configurator is kept so handleLinkEvent can call load() again and redraw after the file
     * changes; passing this as link handler routes every link tap to handleLinkEvent.
     */
    private void displayFileFromUri() {
        if (currUri == null) {
            return;
        }
        this.configurator = pdfView.fromUri(currUri)
                .defaultPage(PublicValue.DEFAULT_PAGE_NUMBER)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .enableSwipe(true)
                .spacing(10) // in dp
                .onPageError(this)
                .onPageScroll(this)
                .linkHandler(this);

        configurator.load();
    }

    @Override
    public void loadComplete(int nbPages) {
    }


    @Override
    public void onPageError(int page, Throwable t) {

    }

    /**
     * Box links read "Reference:\n<index>" or "Remove:\n<index>", where index is the position in
     * agreementSignaturesDocuments. Example: "Remove:\n2" parses index 2 and asks removeSignButton
     * to drop the link "Reference:\n2".
     */
    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        String uri = event.getLink().getUri();
        // Only the signature boxes' own links ("...:\n<index>") are handled here.
        if (uri == null || !uri.contains("\n")) {
            return;
        }
        String[] listMessages = uri.split("\n");
        // Any link with a newline that lacks the "Remove:" key goes to the signing screen below.
        if (uri.contains(PublicValue.KEY_REMOVE_SIGN_REFERENCE_HASH)) {
            try {
                PdfLinkAnnotation.getInstance(getApplicationContext());
                PdfLinkAnnotation.getInstance().open(docFile);
                int index = Integer.parseInt(listMessages[1].trim());
                PdfLinkAnnotation.getInstance().removeSignButton(agreementSignaturesDocuments.get(index),
                        uri.replace(PublicValue.KEY_REMOVE_SIGN_REFERENCE_HASH, PublicValue.KEY_REFERENCE_HASH));
                PdfLinkAnnotation.getInstance().closeDoc();
                // Reload comes after closeDoc, so the view reads the finished file.
                configurator.load();
                // The box becomes an added, unremoved one again, so initUploadBtn below may hide
                // submit and clear the mandatory result.
                agreementSignaturesDocuments.get(index).setAdded(true);
                agreementSignaturesDocuments.get(index).setRemoved(false);
                isAllMendatorySigned = initUploadBtn();
            } catch (PdfAnnotationException e) {
                Util.LogD(TAG, "addButton  " + e.getMessage());
            }

        } else {
            // Stores the current flags so GetSignatureActivity can read them back from
            // preferences; the index is passed as text.
            PublicFunction.saveAgreementPdfDetailsResponse(getApplicationContext(), agreementPdfDetailsResponse);

            Intent intent = new Intent(this, GetSignatureActivity.class);
            intent.putExtra("position", listMessages[1].trim());
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {
        // Submit is enabled only while the scroll offset is above 0.99 or the PDF has one page;
        // scrolling back up disables it again.
        if (positionOffset > 0.99 || totalpages == 1) {
            uploadCompleteDataButton.setEnabled(true);
        } else {
            uploadCompleteDataButton.setEnabled(false);
        }
    }

    /**
     * Hides submit so it cannot be pressed twice, then sends a new response object carrying only
     * the id and the boxes marked removed; with none marked it returns without a request.
     */
    private void sendDataToServer(final boolean isAllMendatorySigned) {
        uploadCompleteDataButton.setVisibility(View.GONE);
        AgreementPdfDetailsResponse agreementPdfDetailsResponse = new AgreementPdfDetailsResponse();
        ArrayList<AgreementSignaturesDocument> sentList = new ArrayList<>();
        for (AgreementSignaturesDocument doc : agreementSignaturesDocuments) {
            if (doc.isRemoved()) {
                sentList.add(doc);
            }
        }

        if (sentList.size() < 1) {
            return;
        }

        agreementPdfDetailsResponse.setId(this.agreementPdfDetailsResponse.getId());
        agreementPdfDetailsResponse.setAgreementSignaturesDocuments(sentList);
        WebService api = WebServiceFactory.createService(WebService.class);
        // The auth token travels as a call argument instead of being set on the client.
        Call<WebResponse> call = api.saveSignatures(agreementPdfDetailsResponse, AppUtils.getAuthToken(this.getApplicationContext()));

        progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                	if(response.body().isSuccess()){
                		// After a saved response the PDF is uploaded; the mandatory result is
                		// passed on to choose the final step.
                		uploadImage(PublicFunction.getPdfPath(getApplicationContext()), 
                				AppUtils.getAuthToken(getApplicationContext()), isAllMendatorySigned);
                		return;
                	} 
                }
                // Not saved: the submit button comes back, so that it can be tried again.
                uploadCompleteDataButton.setVisibility(View.VISIBLE);
                // Shows the server's own error text when the body has one, otherwise a fixed
                // message.
                AppUtils.showToastMessage(response.body() != null && response.body().getError() != null
                        ? response.body().getError().getMessage() : "Error in saving signatures", getApplicationContext());
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
            	progressBar.setVisibility(View.GONE);
                uploadCompleteDataButton.setVisibility(View.VISIBLE);
                AppUtils.showToastMessage("Connection time out!", getApplicationContext());
            }
        });
    }

    /**
     * If FragmentMainActivity is already in the task, CLEAR_TOP finishes the activities above it,
     * this one included; the extra asks it to open the e-signature view.
     */
    private void popBackView(){
    	Toast.makeText(getApplicationContext(), 
        		Util.getLocalizeString(getApplicationContext(), "Submitted", "Submitted Successfully"), 
        		Toast.LENGTH_LONG).show();
		Intent intent = new Intent(PdfViewActivity.this, FragmentMainActivity.class);
		intent.putExtra("open_esignature", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);   
    }
    
    /**
     * Last step after the upload: sends the agreement id and dates to mark signing complete. With
     * an unsuccessful HTTP status or no body, only the progress bar is hidden.
     */
    private void sendUploadCompleteNotify(){
    	AgreementSearchForSignRequest requestBody = new AgreementSearchForSignRequest();
    	requestBody.setId(agreementPdfDetailsResponse.getId());
    	requestBody.setStartDate(agreementPdfDetailsResponse.getStartDate());
    	requestBody.setEndDate(agreementPdfDetailsResponse.getEndDate());
    	
    	WebService api = WebServiceFactory.createService(WebService.class);
        Call<WebResponse> call = api.completeSignatureProcess(requestBody,
        		AppUtils.getAuthToken(this.getApplicationContext()));
        call.enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                	 if (response.body().isSuccess()) {
                		 popBackView();
                	 } else{
                		 AppUtils.showToastMessage("" + response.body().getError().getMessage(), 
                				 getApplicationContext());
                	 }
                }
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
            	progressBar.setVisibility(View.GONE);
            	 AppUtils.showToastMessage("Connection time out!", getApplicationContext());
            }
        });

    }
    
    /**
     * Returns false on every path; the outcome is handled only in the callbacks. The base URL is
     * Constant.BASE_URL unless a stored index of 0 or more selects an entry of company_urls, e.g.
     * index 1 picks the second entry. The PDF is sent as the multipart part "file".
     */
    private boolean uploadImage(String pdfFilePath, String token, boolean isAllMendatorySigned) {
    	progressBar.setVisibility(View.VISIBLE);
        try {
            Util.LogD("Img Path", pdfFilePath + "");
            if (pdfFilePath != null && pdfFilePath.length() > 1) {
                File file = new File(pdfFilePath);
                if (file.exists()) {
                    String serverUrl = Constant.BASE_URL;
                    int index = AppUtils.getUrlIndex(getApplicationContext(), -1);
                    if (index > -1) {
                        String[] base_url_array = getResources().getStringArray(R.array.company_urls);
                        serverUrl = base_url_array[index];
                    }
                    // The answer comes back on the main thread, which the upload does not hold up.
                    Ion.with(getApplicationContext())
                            .load(serverUrl + "api/UploadFile/UploadSignedPdf")
                            .setHeader("Authorization", token)
                            .setMultipartFile("file", "application/pdf", file)
                            .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject jsonObject) {
                            // Counts as success only with no exception and a "success" field that
                            // is true; with all mandatory boxes signed the progress bar stays up
                            // for the completion call.
                            if (e == null && jsonObject.has("success") && jsonObject.get("success").getAsBoolean()) {
                                if(isAllMendatorySigned){
                                    sendUploadCompleteNotify();
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    popBackView();
                                }
                                Util.LogD("Success", pdfFilePath + "");
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Util.showSnackbar(pdfView,
                                        Util.getLocalizeString(getApplicationContext(), "UploadPdfError", "Error in Uploading Pdf"), "", null, -1);
                            }
                            Util.LogD("Response", "" + jsonObject);
                        }
                    });
                } else {
                    progressBar.setVisibility(View.GONE);
                    Util.showSnackbar(pdfView,
                    		Util.getLocalizeString(getApplicationContext(), "UploadPdfError", "Error in Uploading Pdf"), "", null, -1);
                }
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Util.showSnackbar(pdfView,
            		Util.getLocalizeString(getApplicationContext(), "UploadPdfError", "Error in Uploading Pdf"), "", null, -1);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * index counts positions in the whole list, so each link points into
     * agreementSignaturesDocuments. Example: [signed, new, new] yields "Reference:\n1" and
     * "Reference:\n2".
     */
    private void fillButtonOnPdfIfExist() {
        ArrayList<AgreementSignaturesDocument> sentList = new ArrayList<AgreementSignaturesDocument>();
        ArrayList<String> tempList = new ArrayList<String>();

        int index = -1;
        for (AgreementSignaturesDocument doc : agreementSignaturesDocuments) {
            index++;
            if (!doc.isRemoved() && !doc.isAdded() && !doc.isSigned()) {
                doc.setAdded(true);
                sentList.add(doc);
                tempList.add(PublicValue.KEY_REFERENCE_HASH + "\n" + index);
            }
        }
        // Boxes are already marked added at this point, even when no buttons are written.
        if (this.isDateChangedOnPdf) {
            return;
        }
        addButton(sentList, tempList);
    }

    /**
     * Both lists are parallel: the link text at position i belongs to the box at position i.
     * Failures are only logged and leave the file as it was.
     */
    private void addButton(ArrayList<AgreementSignaturesDocument> agreementSignaturesImageList,
                           ArrayList<String> tempList) {
        if (agreementSignaturesImageList.size() < 1) {
            return;
        }
        try {
            PdfLinkAnnotation.getInstance(getApplicationContext());
            PdfLinkAnnotation.getInstance().open(docFile);
            PdfLinkAnnotation.getInstance().addButtonList(agreementSignaturesImageList, tempList);
            PdfLinkAnnotation.getInstance().closeDoc();

        } catch (PdfAnnotationException e) {
            Util.LogD(TAG, "addButton  " + e.getMessage());
        }
    }

    /**
     * Calls clearAllSign first, then for each box marked removed inserts its cached image at the
     * box's position, size and page.
     */
    private void embedSignatureOnPdf() {
        File file = new File(PublicFunction.getPdfPath(getApplicationContext()));
        PdfLinkAnnotation.getInstance(getApplicationContext());
        PdfLinkAnnotation.getInstance().open(file);

        PdfLinkAnnotation.getInstance().clearAllSign();
        for (int i = 0; i < agreementSignaturesDocuments.size(); i++) {
            AgreementSignaturesDocument signImg = agreementSignaturesDocuments.get(i);
            if (!signImg.isRemoved()) {
                continue;
            }

            PdfLinkAnnotation.getInstance().insertImage(signImg.getImageCachePath(),
                    signImg.getPositionX(), signImg.getPositionY(),
                    signImg.getBoxWidth(), signImg.getBoxHeight(),
                    signImg.getPageNo());
        }

        PdfLinkAnnotation.getInstance().closeDoc();
    }

    /**
     * Runs only for a remote delivery whose dates changed and when the intent does not report them
     * already changed. An IOException is only printed, and closeDoc still runs.
     */
    private void changeDateOnPdfIfRemoteDelivery() {
        if (!agreementPdfDetailsResponse.isRemoteDelivery()) {
            return;
        }
        if (!agreementPdfDetailsResponse.isDateChanged()) {
            return;
        }
        if (this.isDateChangedOnPdf) {
            return;
        }
        File file = new File(PublicFunction.getPdfPath(getApplicationContext()));
        PdfLinkAnnotation.getInstance(getApplicationContext());
        PdfLinkAnnotation.getInstance().open(file);
        if (isCustomerCheckOut) {
            try {
                PdfLinkAnnotation.getInstance().changeDateOnPdf(
                        agreementPdfDetailsResponse.getStartDate(),
                        agreementPdfDetailsResponse.getEndDate());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PdfLinkAnnotation.getInstance().closeDoc();
    }
}
