/*
 * Click listener that dismisses the Snackbar passed to its constructor each time the view it is
 * attached to is clicked.
 */
package com.callalix.mcc.Events;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class CloseSnakeBar implements View.OnClickListener{
    Snackbar mSnackbar;

    public CloseSnakeBar(Snackbar snackbar) {
        mSnackbar =  snackbar;
    }

    @Override
    public void onClick(View view) {
        mSnackbar.dismiss();
    }
}
