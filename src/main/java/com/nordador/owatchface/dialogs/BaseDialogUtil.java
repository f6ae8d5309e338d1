/*
 * Builds and shows modal dialogs from a shared frame that holds a title, a body slot, and OK and
 * cancel buttons around any content view. Every show method goes through showDialog, which wraps
 * the frame from getBaseDialogView in a Dialog. The message variants first turn a string into a
 * content view with getDialogTextView. Each button dismisses the dialog and then notifies the
 * optional listener.
 */
package com.nordador.owatchface.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordador.owatchface.R;

public class BaseDialogUtil {
    /**
     * The listener may be null, in which case both buttons only dismiss. When onlyOkButton is true
     * the cancel button is hidden, but its click handler is still attached.
     */
    protected static void showDialog(Activity activity, String title, View view, String btnOk, final OnDialogListener onDialogListener, boolean onlyOkButton) {
        final Dialog dialog = new Dialog(activity);
        // The system title bar is removed and the window background is made transparent, so only
        // the inflated frame is drawn, using its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Layout params are passed here because the frame is inflated without a parent, so the
        // root params from its XML are not applied.
        dialog.addContentView(
                getBaseDialogView(activity, title, view, btnOk,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismissing first means the dialog closes even when no listener
                                // is given or the listener throws.
                                dialog.dismiss();
                                if (onDialogListener != null) {
                                    onDialogListener.onOkClickListener();
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                if (onDialogListener != null) {
                                    onDialogListener.onCancelClickListener();
                                }
                            }
                        }, onlyOkButton),
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT)
        );
        dialog.show();
    }

    protected static void showMsgDialog(Activity activity, String title, String text, String btnOk, final OnDialogListener onDialogListener) {
        showDialog(activity, title, getDialogTextView(activity, text), btnOk, onDialogListener, false);
    }

    protected static void showMsgDialogWithOnlyOkBtn(Activity activity, String title, String text, String btnOk, final OnDialogListener onDialogListener) {
        showDialog(activity, title, getDialogTextView(activity, text), btnOk, onDialogListener, true);
    }

    protected static View getBaseDialogView(Activity activity, String title, View content, String btnOk, View.OnClickListener onOkDialog, View.OnClickListener onCancelDialog, boolean onlyOkButton) {
        // The frame is inflated with a null parent; the caller supplies layout params when it adds
        // the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_base, null);

        TextView titleView = (TextView) view.findViewById(R.id.txt_dialog_title);
        ViewGroup body = (ViewGroup) view.findViewById(R.id.body);
        TextView okView = (TextView) view.findViewById(R.id.ok);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);

        // A null or empty title hides the title view entirely, so a call with title "" shows only
        // the body and the buttons.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        // Only the OK label is set from code; the cancel label comes from the layout.
        okView.setText(btnOk);

        // The content view must not already have a parent, or addView throws
        // IllegalStateException.
        body.addView(content);

        okView.setOnClickListener(onOkDialog);
        cancelView.setOnClickListener(onCancelDialog);

        if (onlyOkButton) {
            cancelView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Wraps plain text in the dialog_text_content layout by writing it into that layout's
     * android.R.id.text1 view, ready to be used as a dialog body.
     */
    protected static View getDialogTextView(Activity activity, String text) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_text_content, null);
        ((TextView) (view.findViewById(android.R.id.text1))).setText(text);
        return view;
    }


}
