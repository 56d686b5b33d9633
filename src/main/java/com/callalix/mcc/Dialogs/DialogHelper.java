/*
 * Static shortcuts that return unshown AlertDialogs: one with a title, a layout resource and a
 * single button, the other a Yes/No confirmation around a message.
 */
package com.callalix.mcc.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {
    public static Dialog createDialogWithCustomView(Context context, String title, String buttonText,
                                                    int viewRes, DialogInterface.OnClickListener positiveClickListener){
        // viewRes is a layout resource the dialog inflates itself, so its views are reached
        // through the dialog after it is shown.
        return new AlertDialog.Builder(context)
                .setTitle(title).setView(viewRes)
                .setPositiveButton(buttonText,positiveClickListener).create();
    }

    public static Dialog createDialog(Context context, String message,DialogInterface.OnClickListener positiveClickListener){
        // No has a null listener, so it only dismisses; the caller's listener runs for Yes alone.
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("Yes",positiveClickListener)
                .setNegativeButton("No",null)
                .create();
    }
}
