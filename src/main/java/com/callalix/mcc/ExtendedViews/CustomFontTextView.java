/*
 * TextView that sets the application typeface MCCApplication.Fonts.APP_FONT in each of its three
 * constructors, so views inflated from XML and views created in code get the same font.
 * setTypeface runs after the superclass constructor, so it replaces any typeface the XML
 * attributes set.
 */
package com.callalix.mcc.ExtendedViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.callalix.mcc.MCCApplication;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
        setTypeface(MCCApplication.Fonts.APP_FONT);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MCCApplication.Fonts.APP_FONT);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        setTypeface(MCCApplication.Fonts.APP_FONT);
    }
}
