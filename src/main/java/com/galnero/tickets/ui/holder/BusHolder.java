/*
 * Shows one BusInfo in an item_bus_list row: initHolderView inflates the layout with the holder's
 * context and keeps three TextViews, and refreshUI fills them from the bus's plate, seat count and
 * status.
 */
package com.galnero.tickets.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusInfo;
import com.galnero.tickets.ui.base.BaseHolder;

public class BusHolder extends BaseHolder<BusInfo> {

    private TextView tvDriverName;
    private TextView tvDriverMobile;
    private TextView tvBusStatus;


    public BusHolder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {

        View rootView = View.inflate(context, R.layout.item_bus_list, null);

        tvDriverName    = (TextView)rootView.findViewById(R.id.tvDriverName);
        tvDriverMobile  = (TextView)rootView.findViewById(R.id.tvDriverMobile);
        tvBusStatus     = (TextView)rootView.findViewById(R.id.tvBusStatus);
        return rootView;
    }

    @Override
    public void refreshUI(BusInfo data) {
        // The view held in tvDriverName receives the plate, not a driver name.
        tvDriverName.setText(data.plate);
        // The seat count gets a suffix, so a seats value of 45 shows as 45座.
        tvDriverMobile.setText(data.seats+"座");
        tvBusStatus.setText(data.status);

    }
}
