/*
 * Callbacks fired after a dialog's OK or cancel button dismisses it.
 */
package com.nordador.owatchface.dialogs;

public interface OnDialogListener {
    void onOkClickListener();
    void onCancelClickListener();
}
