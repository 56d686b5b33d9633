/*
 * AutoCompleteTextView that shows suggestions without waiting for typed text. Filtering runs when
 * the field gains focus, and enoughToFilter lets any text length filter, including an empty field,
 * so focusing an empty field lists every item the adapter offers.
 */
package com.callalix.mcc.ExtendedViews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class InstanceAutoCompleteTextView extends AutoCompleteTextView{

    public InstanceAutoCompleteTextView(Context context) {
        super(context);
    }

    public InstanceAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstanceAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // getFilter stays null until a filterable adapter is set, so gaining focus before then
        // does nothing.
        if(focused && getFilter() != null) {
            performFiltering(getText(), 0);
        }
    }

    @Override
    public boolean enoughToFilter()
    {
        // Always true, so the default threshold of two characters never holds back the list and an
        // empty field still filters.
        return true;


    }

}
