/*
 * Supplies agreement-number suggestions to a filterable text field by querying the server as the
 * user types. The filter's background step upper-cases the typed text and calls searchVehicle,
 * which sends it with the staff code to searchAgreementForSignature and waits for the reply.
 * publishResults then swaps the result list in on the UI thread. Rows and getItem show only the
 * agreement number, while getAgreementAt gives the caller the full record for a chosen position.
 */
package com.callalix.mcc.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.callalix.mcc.Network.Entities.Request.AgreementSearchForSignRequest;
import com.callalix.mcc.Network.Entities.Response.AgreementPdfDetailsResponse;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebResponseList;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchAgreementForSignatureAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    private String staffCode;
    /**
     * Replaced rather than merged by each non-empty result, and starts empty so getCount is zero
     * before any search.
     */
    private List<AgreementPdfDetailsResponse> resultList = new ArrayList<AgreementPdfDetailsResponse>();

    public SearchAgreementForSignatureAdapter(Context context, String staffCode) {
        mContext = context;
        this.staffCode=staffCode;
    }

    public AgreementPdfDetailsResponse getAgreementAt(int position){
        return resultList.get(position);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position).getAgreementNo();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever resultList is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as it is; only its text is reset.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.vehicle_search_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint skips the search and returns results with count 0,
                // for example after the field is cleared.
                if (constraint != null && constraint.length() > 0) {
                    List<AgreementPdfDetailsResponse> agreementNoList = searchVehicle(constraint.toString().toUpperCase());

                    // Assign the data to the FilterResults
                    filterResults.values = agreementNoList;
                    filterResults.count = agreementNoList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When there are no matches, resultList keeps its previous contents and the list
                // is only invalidated.
                if (results != null && results.count > 0) {
                    resultList = (List<AgreementPdfDetailsResponse>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Synchronously searches the agreements awaiting signature that match the given agreement number.
     */
    private ArrayList<AgreementPdfDetailsResponse> searchVehicle(String agreementNo) {



        WebService webService = WebServiceFactory.createService(WebService.class);
        AgreementSearchForSignRequest agreementSearchForSignRequest = new AgreementSearchForSignRequest();

        agreementSearchForSignRequest.setAgreementNo(agreementNo);
        agreementSearchForSignRequest.setStaffCode(staffCode);


        ArrayList<AgreementPdfDetailsResponse> vehicleSearchItems = new ArrayList<>();

        // The auth token is read from the context for each search.
        Call<WebResponse<WebResponseList<AgreementPdfDetailsResponse>>> call = webService.searchAgreementForSignature(agreementSearchForSignRequest, AppUtils.getAuthToken(mContext));


        WebResponse<WebResponseList<AgreementPdfDetailsResponse>> responses;
        try {
            // execute blocks until the reply arrives; a missing body, a failed call or any other
            // exception lands in the catch, and the method then returns the empty list.
            responses = call.execute().body();

            WebResponseList<AgreementPdfDetailsResponse> responseList = responses.getResult();
            // A null result leaves the empty list in place.
            if(responseList!=null)
            vehicleSearchItems= responseList.getItems();
            return vehicleSearchItems;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vehicleSearchItems;
    }
}
