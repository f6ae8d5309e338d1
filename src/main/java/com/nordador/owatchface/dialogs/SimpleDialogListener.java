/*
 * No-op listener; subclasses override only the button callbacks they need.
 */
package com.nordador.owatchface.dialogs;

public class SimpleDialogListener implements OnDialogListener {

    @Override
    public void onOkClickListener() {

    }

    @Override
    public void onCancelClickListener() {

    }
}
