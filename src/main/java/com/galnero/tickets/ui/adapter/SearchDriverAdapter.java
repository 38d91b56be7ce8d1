/*
 * Shows a list of drivers, each row built and filled by a DriverHolder whose holderView becomes
 * the row; refreshUI rebinds the holder on every call.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.ui.holder.DriverHolder;

import java.util.List;

public class SearchDriverAdapter extends MyBaseAdapter<DriverInfo> {
    public SearchDriverAdapter(Context mContext, List<DriverInfo> dataList) {
        super(mContext, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DriverHolder holder;
        if (convertView == null) {
            holder = new DriverHolder(mContext);
            convertView = holder.holderView;
        } else {
            // A recycled row must carry its DriverHolder as its tag, since this cast depends on
            // it.
            holder = (DriverHolder) convertView.getTag();
        }
        DriverInfo driverInfo = dataList.get(position);
        holder.refreshUI(driverInfo);
        return convertView;
    }
}
