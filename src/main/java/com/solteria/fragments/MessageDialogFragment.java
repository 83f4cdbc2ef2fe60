/*
 * Shows a titled message in an AlertDialog with a single OK button. The caller sets the title and
 * message before showing the dialog. The instance is retained across configuration changes,
 * because neither field is written to the saved-state bundle.
 */
package com.solteria.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.solteria.R;

public class MessageDialogFragment extends DialogFragment {

    private String dialogTitle;
    private String message;

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.fragment_dialog_text);
        // Html.fromHtml ignores plain newlines, so each "\n" becomes "<br />" to keep line breaks.
        // The message must be non-null here.
        text.setText(Html.fromHtml(message.replace("\n", "<br />")));

        return new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setView(view)
                .setPositiveButton(getString(R.string.ok),
                        (dialog, whichButton) -> {})
                .create();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps dialogTitle and message alive through recreation, since they are never
        // saved to a Bundle.
        setRetainInstance(true);
    }
}
