/*
 * Gives fragments a two-step view setup and one reusable progress dialog. onCreateView calls
 * initView for the view, then calls initData before returning it. So initData runs once the view
 * exists but before it is attached to the container.
 */
package com.galnero.tickets.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the main tabs and of the route fragment. Its view comes from initView; initData
 * runs right after it.
 */
public abstract class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    public BaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater);
        initData();
        return view;
    }

    protected abstract View initView(LayoutInflater inflater);

    protected abstract void initData();

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            // The dialog is built on the host activity the first time it is needed. getActivity()
            // is non-null only while the fragment is attached, so call this only then.
            progressDialog = new ProgressDialog(getActivity());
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
