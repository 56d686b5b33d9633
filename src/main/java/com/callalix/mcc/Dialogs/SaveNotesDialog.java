/*
 * Shows a themed dialog holding a notes text field prefilled from the msg argument, with Finish
 * and Cancel buttons wired to one caller-supplied listener. The field and its TextInputLayout are
 * public and set only in onCreateDialog, so the listener can read the typed notes or show an error
 * on the layout; both stay null until the dialog has been created.
 */
package com.callalix.mcc.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.callalix.mcc.R;

public class SaveNotesDialog extends AppCompatDialogFragment {

    DialogInterface.OnClickListener clickListener;
    public EditText edtNotes;
    public TextInputLayout notesParent;

    public static SaveNotesDialog newInstance(String title, String msg) {
        SaveNotesDialog frag = new SaveNotesDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");

        // Inflated with a null parent because the AlertDialog attaches the view itself.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.add_notes_dailog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogAlertTheme)
                .setTitle(title)
                .setView(rootView)
                .setPositiveButton("Finish", clickListener)
                .setNegativeButton("Cancel", clickListener);
        edtNotes = rootView.findViewById(R.id.notes);
        notesParent = rootView.findViewById(R.id.notes_parent);

        // Guards against a layout without the notes id; a null msg leaves the field empty.
        if (edtNotes != null) {
            edtNotes.setText(msg);
        }
        return builder.create();
    }

    /**
     * Call before the dialog is created, since the builder takes the listener's current value when
     * onCreateDialog runs.
     */
    public void setButtonsClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
