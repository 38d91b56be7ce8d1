package com.galnero.tickets.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * The base of every screen: a FragmentActivity with one progress dialog.
 */
public abstract class BaseActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    /**
     * Shows the progress dialog with this message. The dialog is made once and reused.
     */
    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
