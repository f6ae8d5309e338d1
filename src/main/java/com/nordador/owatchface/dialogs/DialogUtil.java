/*
 * Shows the app's own dialogs by filling the message dialogs of BaseDialogUtil with string
 * resources. The logout confirmation has OK and cancel buttons, and the update guide has only an
 * OK button.
 */
package com.nordador.owatchface.dialogs;

import android.app.Activity;
import android.widget.ImageView;

import com.nordador.owatchface.R;

public class DialogUtil extends BaseDialogUtil {
    private static DialogUtil instance = null;

    /**
     * Creates the shared instance on first use and returns that same instance on every later call.
     */
    public static DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }

        return instance;
    }

    /**
     * This is a two-button dialog, so the listener can receive either the OK or the cancel
     * callback.
     */
    public void showLogoutDialog(Activity activity, SimpleDialogListener simpleDialogListener) {
        showMsgDialog(activity,
                activity.getString(R.string.dialog_logout_title),
                activity.getString(R.string.dialog_logout_text),
                activity.getString(R.string.dialog_ok),
                simpleDialogListener
        );
    }

    ImageView digital;
    ImageView analog;
    ImageView simple;
    int currentWatchType = 0;

    /**
     * The cancel button is hidden, so this dialog never fires the listener's cancel callback.
     */
    public void showUpdateWatchDialog(Activity activity, SimpleDialogListener simpleDialogListener) {
        showMsgDialogWithOnlyOkBtn(activity,
                activity.getString(R.string.update_guide_title),
                activity.getString(R.string.update_guide_msg),
                activity.getString(R.string.dialog_ok),
                simpleDialogListener
        );
    }
}
