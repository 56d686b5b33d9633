/*
 * Supplies driver suggestions for a text field from a remote user search. Typing two or more
 * characters makes the Filter call searchTask on the filter's worker thread. searchTask builds a
 * request from the location, agreement category and remote delivery flag, runs a blocking web call
 * and returns the users. publishResults then swaps them in as the list that getView shows. The
 * constructor decides the endpoint: the context-only one searches by keyword, the four-argument
 * one queries users by agreement location.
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

import com.callalix.mcc.Enums.AgreementCategories;
import com.callalix.mcc.Models.User;
import com.callalix.mcc.Network.Entities.Request.GetMobileAppUsersByAgreementLocationInput;
import com.callalix.mcc.Network.WebResponse;
import com.callalix.mcc.Network.WebResponseList;
import com.callalix.mcc.Network.WebService;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.R;
import com.callalix.mcc.Utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DriverOnCurrentLocationSearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Replaced wholesale by publishResults; starts empty so getCount is 0 before any search.
     */
    private List<User> resultList;
    private Context mContext;
    private AgreementCategories mAgreementCategory;
    private boolean mIsRemoteDelivery;
    String location;
    /**
     * True only from the single-argument constructor; the four-argument constructor leaves it
     * false.
     */
    private boolean searchByKeyWord;

    public DriverOnCurrentLocationSearchAdapter(Context context) {
        resultList = new ArrayList<User>();
        this.mContext = context;
        searchByKeyWord = true;
    }

    public DriverOnCurrentLocationSearchAdapter(Context context, String location, boolean isRemoteDelivery, AgreementCategories agreementCategory) {
        resultList = new ArrayList<User>();
        this.mContext = context;
        this.location = location;
        this.mIsRemoteDelivery = isRemoteDelivery;
        this.mAgreementCategory = agreementCategory;

    }

    /**
     * Returns the full User behind a suggestion, so a caller can read more than the name after a
     * row at that index is picked.
     */
    public User getUserAt(int index) {
        return resultList.get(index);
    }


    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        // Returns only the name, so getView and any caller of getItem see names rather than User
        // objects.
        return resultList.get(index).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.task_search_item, parent, false);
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
                // Input of one character or none triggers no request. The constraint is
                // upper-cased before the search, so "ab" is sent as "AB".
                if (constraint != null && constraint.length() > 1) {
                    List<User> tasks = searchTask(constraint.toString().toUpperCase());
                    // Assign the data to the FilterResults
                    filterResults.values = tasks;
                    filterResults.count = tasks.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result keeps resultList unchanged but invalidates the adapter; only a
                // non-empty result replaces the list.
                if (results != null && results.count > 0) {
                    resultList = (List<User>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private ArrayList<User> searchTask(String constraint) {
        // Request fields come from the four-argument constructor; with the context-only
        // constructor location and category stay null and the remote flag is false.
        GetMobileAppUsersByAgreementLocationInput mobileAppUsersByAgreementLocationInput = new GetMobileAppUsersByAgreementLocationInput();
        mobileAppUsersByAgreementLocationInput.setGeneratedAtLocation(location);
        mobileAppUsersByAgreementLocationInput.setAgreementCategory(mAgreementCategory);
        mobileAppUsersByAgreementLocationInput.setRemoteDelivery(mIsRemoteDelivery);
        // The keyword is set only for non-empty text.
        if (constraint.length() > 0)
            mobileAppUsersByAgreementLocationInput.setKeyWord(constraint);

        ArrayList<User> users = new ArrayList<>();
        // The keyword flag picks SearchMobileAppUsers or GetMobileAppUsersByAgreementLocation,
        // each sent with the stored auth token.
        Call<WebResponse<WebResponseList<User>>> call = (searchByKeyWord) ? WebServiceFactory.createService(WebService.class).SearchMobileAppUsers(mobileAppUsersByAgreementLocationInput, AppUtils.getAuthToken(mContext)) :
                                                                             WebServiceFactory.createService(WebService.class).GetMobileAppUsersByAgreementLocation(mobileAppUsersByAgreementLocationInput, AppUtils.getAuthToken(mContext));
        WebServiceFactory.createService(WebService.class).GetMobileAppUsersByAgreementLocation(mobileAppUsersByAgreementLocationInput, AppUtils.getAuthToken(mContext));
        try {
            // execute blocks until the response arrives, which is workable because
            // performFiltering runs off the main thread. Any exception, including one from a
            // missing response body, is caught and the empty list is returned.
            WebResponse<WebResponseList<User>> result = call.execute().body();
            WebResponseList<User> webResponseList = result.getResult();
            if (webResponseList != null) {
                users = webResponseList.getItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

}
