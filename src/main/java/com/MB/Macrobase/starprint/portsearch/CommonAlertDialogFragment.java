/*
 * Alert dialog whose OK button reports back to the hosting activity, identified by the fragment's
 * tag.
 */
package com.MB.Macrobase.starprint.portsearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/** Shows the "title" and "message" arguments; OK hands the fragment's tag to the activity's Callback. */
public class CommonAlertDialogFragment extends DialogFragment {

    public interface Callback {
        void onDialogResult(String tag, Intent data);
    }

    /**
     * The title and message come from the arguments Bundle, so the fragment must be created with
     * that Bundle set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The host activity must implement Callback, otherwise the cast throws
                    // ClassCastException; data is always null and only the tag tells dialogs
                    // apart.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Callback) getActivity()).onDialogResult(getTag(), null);
                    }
                })
                .create();
    }
}
