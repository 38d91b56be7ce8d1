package com.galnero.tickets.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.tickets.R;

/**
 * The app's small option dialogs. Each is shown at once and returned; a button only calls its
 * listener, which dismisses the dialog when it wants to.
 */
public class OptionDialog {

    /**
     * A title, a message, an OK and a cancel button, on R.layout.dialog_alert_message.
     */
    public static Dialog showSingleDialog(Context context, String title, String msg, String okText, String cancelText,
                                          final DialogInterface.OnClickListener okListener,
                                          final DialogInterface.OnClickListener cancelListener) {
        return CustomDialog.showDialog(context, R.layout.dialog_alert_message, title, msg, okText, cancelText,
                okListener, cancelListener);
    }

    /**
     * An image, a title, a content text and one button, on R.layout.dialog_notice.
     */
    public static Dialog showNoticeDialog(Context context, int imgResId, String title, String content, String btnText,
                                          View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(R.layout.dialog_notice);
        ((ImageView) dialog.findViewById(R.id.ivIcon)).setImageResource(imgResId);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.message)).setText(content);
        TextView noticeButton = (TextView) dialog.findViewById(R.id.noticeButton);
        noticeButton.setText(btnText);
        noticeButton.setOnClickListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * A content text (the passenger and the ticket count) and one confirm button, on
     * R.layout.dialog_check_ticket.
     */
    public static Dialog showCheckTicketOneButtonDialog(Context context, String content, String btnText,
                                                        View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(R.layout.dialog_check_ticket);
        ((TextView) dialog.findViewById(R.id.message)).setText(content);
        TextView noticeButton = (TextView) dialog.findViewById(R.id.noticeButton);
        noticeButton.setText(btnText);
        noticeButton.setOnClickListener(listener);
        dialog.show();
        return dialog;
    }
}
