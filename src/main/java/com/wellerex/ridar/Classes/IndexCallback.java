/*
 * Implemented by the host context of AlertDialogFragment to learn the index carried by a confirmed
 * dialog.
 */
package com.wellerex.ridar.Classes;

public interface IndexCallback {
    void onIndexSelected(int index);
}
