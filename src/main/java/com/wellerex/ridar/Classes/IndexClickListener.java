/*
 * OK-button handler for dialogs from showMessageWithCode: cancels the dialog, then reports the
 * index fixed at construction to the fragment's listener, if one is attached.
 */
package com.wellerex.ridar.Classes;

import android.content.DialogInterface;

final class IndexClickListener implements DialogInterface.OnClickListener {
    private AlertDialogFragment owner;
    private int index;

    IndexClickListener(AlertDialogFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (owner.listener != null) {
            owner.listener.onIndexSelected(index);
        }
    }
}
