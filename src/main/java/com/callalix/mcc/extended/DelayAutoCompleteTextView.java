/*
 * Extends AutoCompleteTextView with a settable delay value and a Handler that, when it receives a
 * message, runs the parent's filtering with the message's text and key code. performFiltering and
 * onFilterComplete pass straight through to the parent class.
 */
package com.callalix.mcc.extended;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class DelayAutoCompleteTextView extends AutoCompleteTextView {
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 800;

    /**
     * Holds the value given to setAutoCompleteDelay, 800 by default.
     */
    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calls the parent directly, skipping this class's override; msg.obj must be a
            // CharSequence (anything else throws ClassCastException) and msg.arg1 carries the key
            // code.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayAutoCompleteTextView(Context context) {
        super(context);
    }

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAutoCompleteDelay(int autoCompleteDelayLocal) {
        mAutoCompleteDelay = autoCompleteDelayLocal;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
    }
}
