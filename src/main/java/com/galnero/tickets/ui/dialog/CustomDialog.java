package com.galnero.tickets.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnero.tickets.R;

/**
 * A title, a message and two buttons, on R.layout.dialog_view_custom.
 */
public class CustomDialog {

    /**
     * Shows the dialog and returns it. The first button is the positive one. A button only calls its
     * listener, which dismisses the dialog when it wants to. A null title, or an empty button text,
     * leaves that view out.
     */
    public static Dialog showDialog(Context context, String title, String msg, String positiveText, String negativeText,
                                    final DialogInterface.OnClickListener positiveListener,
                                    final DialogInterface.OnClickListener negativeListener) {
        return showDialog(context, R.layout.dialog_view_custom, title, msg, positiveText, negativeText,
                positiveListener, negativeListener);
    }

    /**
     * The same on another layout with the same views (OptionDialog's).
     */
    static Dialog showDialog(Context context, int layoutId, String title, String msg, String positiveText,
                             String negativeText, final DialogInterface.OnClickListener positiveListener,
                             final DialogInterface.OnClickListener negativeListener) {
        final Dialog dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(layoutId);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.message);
        TextView positiveButton = (TextView) dialog.findViewById(R.id.positiveButton);
        TextView negativeButton = (TextView) dialog.findViewById(R.id.negativeButton);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvMessage.setText(msg);

        if (TextUtils.isEmpty(positiveText) || TextUtils.isEmpty(negativeText)) {
            dialog.findViewById(R.id.btnDivideLine).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
        }
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        dialog.show();
        return dialog;
    }
}
