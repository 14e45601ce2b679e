/*
 * Handles the OK button of a dialog from showMessage by cancelling the dialog, with no further
 * callback.
 */
package com.wellerex.ridar.Classes;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(AlertDialogFragment alertDialogFrag) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
