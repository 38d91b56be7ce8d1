/*
 * Shows each SchedulingInfo as a list row through a SchedulingHolder. A new row creates a holder
 * and uses its holderView, a recycled row takes the holder from its tag, and refreshUI then gets
 * the item at that position.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnero.tickets.entity.SchedulingInfo;
import com.galnero.tickets.ui.holder.SchedulingHolder;

import java.util.List;

public class ArrangementDetailAdapter extends MyBaseAdapter<SchedulingInfo> {

    public ArrangementDetailAdapter(Context mContext, List<SchedulingInfo> dataList) {
        super(mContext, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SchedulingHolder schedulingHolder;
        if (null == convertView) {
            schedulingHolder = new SchedulingHolder(mContext);
            convertView = schedulingHolder.holderView;
        } else {
            // Requires the recycled row's tag to hold its SchedulingHolder.
            schedulingHolder = (SchedulingHolder) convertView.getTag();
        }
        SchedulingInfo schedulingInfo = dataList.get(position);
        schedulingHolder.refreshUI(schedulingInfo);
        return convertView;
    }
}
