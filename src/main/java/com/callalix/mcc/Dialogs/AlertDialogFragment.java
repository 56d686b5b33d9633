/*
 * Builds a themed alert dialog whose title, message, button label and two-button flag are stored
 * in the fragment arguments, so the text survives the fragment being recreated. Callers create it
 * through newInstance and attach one listener with setButtonsClickListener before it is shown;
 * that listener receives clicks from both buttons, with which telling positive from negative.
 */
package com.callalix.mcc.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.callalix.mcc.R;

public class AlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Kept outside the arguments Bundle, so it is not restored on recreation; a null listener
     * leaves the buttons only dismissing the dialog.
     */
    DialogInterface.OnClickListener clickListener;

    public static AlertDialogFragment newInstance(String title, String msg, String btnMsg, boolean isNeg) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        args.putBoolean("neg", isNeg);
        args.putString("btntxt", btnMsg);
        frag.setArguments(args);
        return frag;
    }

    /**
     * A fragment built with the plain constructor has no arguments, so these reads fail; use
     * newInstance.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");
        String btnText = getArguments().getString("btntxt");

        // With neg true a second button labeled No is added, sharing the same listener as the
        // positive button.
        if (getArguments().getBoolean("neg")) {
            return new AlertDialog.Builder(getActivity(), R.style.MyDialogAlertTheme)
                    .setTitle(title)
                    .setMessage(msg
                    )
                    .setPositiveButton(btnText, clickListener)
                    .setNegativeButton(
                            "No", clickListener
                    )
                    .create();
        } else {
            return new AlertDialog.Builder(getActivity(), R.style.MyDialogAlertTheme)
                    .setTitle(title)
                    .setMessage(
                            msg
                    )
                    .setPositiveButton(
                            btnText, clickListener
                    )
                    .create();
        }
    }

    /**
     * Must be called before the dialog is created, since the builder takes the listener's value at
     * that point.
     */
    public void setButtonsClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
