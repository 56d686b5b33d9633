/*
 * Lets a staff member choose an agreement and open its PDF for e-signature. Agreement details come
 * from the server in one of three ways: by the id or the reference number passed as arguments, or
 * by the id of a suggestion the user picks in the agreement-number search box. The selected
 * agreement is held in pdfDetailsResponse, which is shared by the suggestion click, the text
 * watcher and the next button. When the server returns an agreement that is not yet signed, its
 * details are saved and its PDF is downloaded. The local file path is then saved, PdfViewActivity
 * is started and the added fragments are popped.
 */
package com.callalix.mcc.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.callalix.mcc.Adapters.SearchAgreementForSignatureAdapter;
import com.callalix.mcc.Network.APIError;
import com.callalix.mcc.Network.Entities.Request.AgreementSearchForSignRequest;
import com.callalix.mcc.Network.Entities.Response.AgreementPdfDetailsResponse;
import com.callalix.mcc.Network.ErrorUtils;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;
import com.callalix.mcc.Utils.Constant;
import com.callalix.mcc.Utils.Util;
import com.callalix.mcc.pdf.PdfViewActivity;
import com.callalix.mcc.pdf.PublicFunction;
import com.callalix.mcc.pdf.download.DownloadFile;
import com.callalix.mcc.pdf.download.ServerToLocalPdf;
import com.callalix.mcc.pdf.signature.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives clicks on the agreement-number suggestions, because onViewCreated registers this
 * fragment as the box's item-click listener.
 */
public class AgreementPdfFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG ="AgreementPdfFragment" ;
    /**
     * Read from the arguments with a default of 0; only a positive value triggers a load by id.
     */
    int agreement_id;
    /**
     * An empty string means no reference was given; it is only used when agreement_id is not
     * positive.
     */
    String agreementRef = "";

    TextInputLayout agreementNoContainer;
    TextInputLayout customerNameContainer;
    TextInputLayout vehicleNoContainer;

    AutoCompleteTextView agreementNo;
    EditText customerName;
    EditText vehicleNo;
    Button next;
    AgreementSearchForSignRequest request;
    /**
     * The agreement currently selected or loaded, or null when there is none. The next button and
     * the text watcher both do nothing while it is null.
     */
    AgreementPdfDetailsResponse pdfDetailsResponse;

    View parent;

    public AgreementPdfFragment() {
        // Required empty public constructor
    }

    /**
     * Writes the two argument keys that onCreate reads back. Pass 0 and "" to open the empty
     * search form.
     */
    public static AgreementPdfFragment newInstance(int agreement, String agreementRef) {
        AgreementPdfFragment fragment = new AgreementPdfFragment();
        Bundle args = new Bundle();
        args.putInt("agreementId", agreement);
        args.putString("agreementRef", agreementRef);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on the arguments bundle set by newInstance; with the empty constructor alone,
        // getArguments() returns null.
        agreement_id = getArguments().getInt("agreementId", 0);
        agreementRef = getArguments().getString("agreementRef", "");
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_agreement_pdf, container, false);
        // Kept as the anchor view for every snackbar in this fragment, including those shown later
        // from network callbacks.
        parent = view;
        setTitle(getTitle(Constant.AGREEMENT_PDF));
        agreementNoContainer = view.findViewById(R.id.agreeement_noContainer);
        customerNameContainer = view.findViewById(R.id.customer_nameContainer);
        vehicleNoContainer = view.findViewById(R.id.vehicle_plate_noContainer);

        agreementNo = view.findViewById(R.id.agreeement_no);
        customerName = view.findViewById(R.id.customer_name);
        vehicleNo = view.findViewById(R.id.vehicle_plate_no);
        next = view.findViewById(R.id.va_action_next);
        return view;
    }

    /**
     * Each hint is localized through the host activity and falls back to the English text shown
     * here.
     */
    private void updateLabels() {
        agreementNoContainer.setHint(getLocalizeString("AgreementNo", "Agreement No"));
        customerNameContainer.setHint(getLocalizeString("CustomerName", "Customer Name"));
        vehicleNoContainer.setHint(getLocalizeString("FleetNo", "Vehicle Fleet No"));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateLabels();
        agreementNo.setOnItemClickListener(this);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only acts once a suggestion has been picked. It then fetches the
                // details again by the selected id instead of using the suggestion data directly.
                if (pdfDetailsResponse == null) return;
                request = new AgreementSearchForSignRequest();
                request.setId(pdfDetailsResponse.getId());
                getAgreementDetails(request);
            }
        });

        Utils.clearApplicationCache(getContext());

        // When offline, only a snackbar is shown. No preload runs and the search adapter is not
        // attached, so the search box offers no suggestions.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Util.showSnackbar(parent,
                    getLocalizeString("ConnectToNetworkMsg", "Can't connect to network!"), "",
                    null, Snackbar.LENGTH_SHORT);
        } else {
            // An id takes priority over a reference. For example, id 42 with reference "R7" loads
            // by id only.
            if (agreement_id > 0){
                request = new AgreementSearchForSignRequest(agreement_id);
                getAgreementDetails(request);
                Util.LogD(TAG,"onViewCreated  agreement_id >0 ");
            } else if(!agreementRef.isEmpty()){

                // A lookup by reference number also sends the logged-in staff code, which the
                // lookup by id does not send.
                request = new AgreementSearchForSignRequest();
                request.setAgreementNo(agreementRef);
                request.setStaffCode(AppUtils.getLoginStaffId(getContext()));
                getAgreementDetails(request);
                Util.LogD(TAG,"onViewCreated  !agreementRef.isEmpty() ");
            }

            // Attached whether or not a preload was started, so the user can still search for a
            // different agreement.
            attachSearchAdapter();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is added on every resume; the copy of the last resume goes first, so one
        // listener is ever attached.
        agreementNo.removeTextChangedListener(textChangesListener);
        agreementNo.addTextChangedListener(textChangesListener);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    public void downloadPdf(){
        // Expects pdfDetailsResponse to be non-null. An agreement that is already signed is
        // ignored without any message, and the user stays on this screen.
        if (!pdfDetailsResponse.isSigned()) {
            PublicFunction.saveAgreementPdfDetailsResponse(getContext(), pdfDetailsResponse);
            initPdfDownload();
        }
    }

    /**
     * fetches agreement details for signature and downloads the pdf if it is not signed yet
     */
    private void getAgreementDetails(AgreementSearchForSignRequest request) {

        // Every branch of the callbacks below hides this progress again, except the early returns
        // that run when the fragment is no longer attached.
        showProgress();

        Call<WebResponse<AgreementPdfDetailsResponse>> call = WebServiceFactory.createService(WebService.class).getAgreementForSignature(request, AppUtils.getAuthToken(getActivity()));
        call.enqueue(new Callback<WebResponse<AgreementPdfDetailsResponse>>() {
            @Override
            public void onResponse(Call<WebResponse<AgreementPdfDetailsResponse>> call, Response<WebResponse<AgreementPdfDetailsResponse>> response) {
                Util.LogD(TAG,"getAgreementDetails  onResponse ");
                // If the fragment has been detached, the response is dropped and no views are
                // touched.
                if (getActivity() == null) return;
                try {
                    // Three cases count as a failure: an empty body, a success flag of false, or a
                    // success flag with no result.
                    if (response.body() == null || !response.body().isSuccess() ||
                        response.body().getResult() == null) {
                        hideProgress();
                        APIError error = ErrorUtils.parseError(response);
                        // The message is chosen in this order: the parsed API error message, then
                        // the HTTP status message, then a localized fallback.
                        String errorMsg = null;
                        if (error != null && error.getMessage() != null)
                            errorMsg = error.getMessage();
                        else if (response.raw() != null && response.raw().message() != null)
                            errorMsg = response.raw().message();
                        if (errorMsg == null)
                            errorMsg = getLocalizeString("PdfActivityLoadingErrorMsg",
                                "Error in Loading Pdf");
                        Util.showSnackbar(parent,
                            errorMsg, "", null, Snackbar.LENGTH_LONG);
                    } else {
                        hideProgress();
                        // Replaces any earlier selection, whatever the result holds. A signed
                        // result therefore leaves the fragment with nothing more to do.
                        pdfDetailsResponse = response.body().getResult();
                        if (pdfDetailsResponse != null) {
                            downloadPdf();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the response only hides the progress and prints
                    // the stack trace; the user sees no message.
                    hideProgress();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<WebResponse<AgreementPdfDetailsResponse>> call, Throwable t) {
                if (getActivity() == null) return;
                hideProgress();
                Util.showSnackbar(parent,
                        getLocalizeString("LoadingPdfError", "Error in loading Pdf"),
                        "", null, Snackbar.LENGTH_SHORT);
            }
        });
    }
    /**
     * Downloads the selected agreement's PDF to local storage and hands it to the viewer. It
     * expects pdfDetailsResponse to be non-null.
     */
    private void initPdfDownload(){
        showProgress();

        // An index of -1, the default passed here, means no company URL is stored, so
        // Constant.BASE_URL is used. Any other index selects an entry of the company_urls array.
        int urlIndex = AppUtils.getUrlIndex(getActivity(), -1);
        String baseUrl = Constant.BASE_URL;
        if (urlIndex > -1){
            String urlArr[] = getActivity().getResources().getStringArray(R.array.company_urls);
            baseUrl = urlArr[urlIndex];
        }
        String pdfUrl = "";
        // Only a path that starts with "https" is used as it is. Otherwise the URL is built from
        // the document name, for example base "B/" and name "A1.pdf" give
        // "B/AgreementPdfs/A1.pdf".
        if (pdfDetailsResponse.getDocumentPath() != null &&
            pdfDetailsResponse.getDocumentPath().startsWith("https"))
            pdfUrl = pdfDetailsResponse.getDocumentPath();
        else
            pdfUrl = baseUrl + "AgreementPdfs/" + pdfDetailsResponse.getDocumentName();

        new ServerToLocalPdf(getContext(), pdfUrl,new DownloadFile.Listener() {
            @Override
            public void onSuccess(String url, String destinationPath) {
                Util.LogD(TAG,"initPdfDownload  onSuccess ");
                // The user may have left this screen while the file was downloading.
                if (getActivity() == null) return;
                hideProgress();

                // The viewer is started only after the path is saved. All added fragments are then
                // popped, so this search screen is not returned to from the viewer.
                PublicFunction.savePdfPath(getContext(), destinationPath);
                Intent intent = new Intent(getActivity(), PdfViewActivity.class);
                startActivity(intent);
                popAllFragment();
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() == null) return;
                hideProgress();
                e.printStackTrace();
                Util.LogD("file download", "onFailure\n" + e.getMessage());
                Util.showSnackbar(parent,
                        getLocalizeString("LoadingPdfError", "Error in loading Pdf"),
                        "", null, Snackbar.LENGTH_SHORT);
            }

            @Override
            public void onProgressUpdate(int progress, int total) {
                // Progress is only logged; the progress dialog stays up until onSuccess or
                // onFailure runs.
                Util.LogD("file download", "onProgressUpdate");
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast holds only while the adapter set in attachSearchAdapter is the one attached.
        SearchAgreementForSignatureAdapter adapter = (SearchAgreementForSignatureAdapter) adapterView.getAdapter();
        // The selection is stored before the text fields are filled. When setText then fires the
        // text watcher, the new text matches the selected number, so the selection is kept.
        pdfDetailsResponse = adapter.getAgreementAt(position);
        if (pdfDetailsResponse == null) return;
        vehicleNo.setText(pdfDetailsResponse.getFleetNo() + "");
        agreementNo.setText(pdfDetailsResponse.getAgreementNo() + "");
        customerName.setText(pdfDetailsResponse.getCustomerName() + "");

        // The keyboard is hidden only when the agreement box has focus.
        if (agreementNo.hasFocus())
            AppUtils.hideKeyboardFrom(getActivity(), agreementNo);
        next.setEnabled(true);
    }

    /**
     * Checks the network again on its own because it can be called apart from onViewCreated's
     * check. The adapter is given the logged-in staff id, presumably to scope its suggestions.
     */
    private void attachSearchAdapter() {
        if (getActivity() == null) return;
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getLocalizeString("ConnectToNetworkMsg", "Can't connect to network!"), Toast.LENGTH_LONG).show();
        } else {
            SearchAgreementForSignatureAdapter adapter = new SearchAgreementForSignatureAdapter(getActivity(), AppUtils.getLoginStaffId(getContext()));

            agreementNo.setAdapter(adapter);
        }
    }

    /**
     * Detects the user editing the agreement number away from the selected agreement, and then
     * drops the selection.
     */
    TextWatcher textChangesListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pdfDetailsResponse == null) return;
            // The selection is cleared only when the text has more than one character and differs
            // from the selected number, ignoring case. For example, with "RA100" selected, typing
            // "ra100" keeps the selection, "RA10" clears it, and a single character or empty text
            // keeps it.
            if (agreementNo.getText().toString().length() >1
                && !agreementNo.getText().toString().equalsIgnoreCase(pdfDetailsResponse.getAgreementNo())){
                next.setEnabled(false);
                customerName.setText("");
                vehicleNo.setText("");
                pdfDetailsResponse = null;
            }
        }
    };
}
