/*
 * Shows a one-button alert whose title and text are set before display. On OK it either just
 * cancels the dialog or also reports a fixed index to a host that implements IndexCallback. The
 * AlertDialog.Builder is made from the attached activity on first use, or earlier through
 * attachContext. showMessage or showMessageWithCode must configure it before onCreateDialog turns
 * it into the dialog.
 */
package com.wellerex.ridar.Classes;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

public final class AlertDialogFragment extends DialogFragment {
    private android.app.AlertDialog.Builder builder;
    IndexCallback listener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ensureBuilder();
        return builder != null ? builder.create() : new Dialog(getActivity());
    }

    public final void createBuilder(Context context) {
        builder = new android.app.AlertDialog.Builder(context);
    }

    public final void attachContext(Context context) {
        createBuilder(context);
        // The context must implement IndexCallback, or this cast throws ClassCastException.
        listener = (IndexCallback) context;
    }

    public final void showMessage(String title, String message) {
        ensureBuilder();
        builder.setTitle(title).setMessage(message).setPositiveButton("OK", new CancelClickListener(this));
    }

    public final void showMessageWithCode(String title, String message, int index) {
        ensureBuilder();
        builder.setTitle(title).setMessage(message).setPositiveButton("OK", new IndexClickListener(this, index));
    }

    private void ensureBuilder() {
        if (builder == null && getActivity() != null) {
            attachContext(getActivity());
        }
    }
}
