/*
 * Binds a list of order-status options to rows that each show one label, reusing inflated rows
 * through a holder kept in the row's tag.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.OrderStatusConfigInfo;

import java.util.List;

public class OrderStatusAdapter extends MyBaseAdapter<OrderStatusConfigInfo> {
    public OrderStatusAdapter(Context mContext, List<OrderStatusConfigInfo> dataList) {
        super(mContext, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderStatusHolder mHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order_status, null);
            mHolder = new OrderStatusHolder();
            mHolder.tvOrderStatus = convertView.findViewById(R.id.tvOrderStatus);
            convertView.setTag(mHolder);
        } else {
            mHolder = (OrderStatusHolder) convertView.getTag();
        }
        OrderStatusConfigInfo statusInfo = dataList.get(position);
        mHolder.tvOrderStatus.setText(statusInfo.label);
        // The selected state is set on every bind from the option's isSelected flag, so a recycled
        // row never keeps the state of the option it showed before.
        mHolder.tvOrderStatus.setSelected(statusInfo.isSelected);
        return convertView;
    }

    static class OrderStatusHolder {
        TextView tvOrderStatus;
    }
}
