/*
 * Shows one DriverInfo in an item_driver_list row by inflating the layout once in initHolderView
 * and copying the driver's name and mobile into its two TextViews in refreshUI.
 */
package com.galnero.tickets.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.ui.base.BaseHolder;

public class DriverHolder extends BaseHolder<DriverInfo> {

    private TextView tvDriverName;
    private TextView tvDriverMobile;



    public DriverHolder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {

        View rootView = View.inflate(context, R.layout.item_driver_list, null);

        tvDriverName    = (TextView)rootView.findViewById(R.id.tvDriverName);
        tvDriverMobile  = (TextView)rootView.findViewById(R.id.tvDriverMobile);
        return rootView;
    }

    @Override
    public void refreshUI(DriverInfo data) {
        // Values go straight to setText with no fallback for empty fields.
        tvDriverName.setText(data.driverName);
        tvDriverMobile.setText(data.driverMobile);

    }
}
