/*
 * Shows a list of buses, each row built and filled by a BusHolder whose holderView becomes the
 * row.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnero.tickets.entity.BusInfo;
import com.galnero.tickets.ui.holder.BusHolder;

import java.util.List;

public class SearchBusAdapter extends MyBaseAdapter<BusInfo> {
    public SearchBusAdapter(Context mContext, List<BusInfo> dataList) {
        super(mContext, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BusHolder holder;
        if (convertView == null) {
            holder = new BusHolder(mContext);
            convertView = holder.holderView;
        } else {
            // A recycled row must carry its BusHolder as its tag, since this cast depends on it.
            holder = (BusHolder) convertView.getTag();
        }
        BusInfo busInfo = dataList.get(position);
        holder.refreshUI(busInfo);
        return convertView;
    }
}
