package com.galnero.tickets.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.ui.activity.MainActivity;

/**
 * Shown after a bid was posted, with the server's tip, on R.layout.activity_post_offer_success. Its
 * button closes the offer screens (confirmation, bid form and the order's detail): it brings back
 * MainActivity, which sits below them, whose grab lists have already reloaded on OfferSuccessEvent.
 */
public class PostOfferSuccessDialog extends Dialog {

    private TextView tvPostSuccessTip;

    public PostOfferSuccessDialog(final Context context) {
        super(context, R.style.customDialog);
        setContentView(R.layout.activity_post_offer_success);
        setCancelable(false);
        tvPostSuccessTip = (TextView) findViewById(R.id.tvPostSuccessTip);
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        });
    }

    public void setOfferTip(String offerTip) {
        tvPostSuccessTip.setText(offerTip);
    }
}
