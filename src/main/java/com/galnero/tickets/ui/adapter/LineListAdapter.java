/*
 * Shows each LineInfo as a row with its start time, on and off site names, optional car number,
 * sold and released ticket counts and together-line id. Rows are reused through a ViewHolder kept
 * in the view tag, and clearData empties the list in place.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.LineInfo;

import java.util.List;

public class LineListAdapter extends MyBaseAdapter<LineInfo> {

    public LineListAdapter(Context mContext, List<LineInfo> dataList) {
        super(mContext, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_line_list, null);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvOn = (TextView) convertView.findViewById(R.id.tvOn);
            viewHolder.tvOff = (TextView) convertView.findViewById(R.id.tvOff);
            viewHolder.tvLineNumber = (TextView) convertView.findViewById(R.id.tvLineNumber);
            viewHolder.tvLineID = (TextView) convertView.findViewById(R.id.tvLineID);
            viewHolder.tvHasTicket = (TextView) convertView.findViewById(R.id.tvHasTicket);
            viewHolder.tvHasSell = (TextView) convertView.findViewById(R.id.tvHasSell);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LineInfo lineInfo = dataList.get(position);
        // A null entry leaves a recycled row showing whatever it showed before.
        if (null != lineInfo) {
            // Keeps the first five characters, so "08:30:00" becomes "08:30"; the start time must
            // be at least five characters long.
            viewHolder.tvTime.setText(lineInfo.getLineStrartTime().substring(0, 5));
            // The car number view is hidden entirely when no number is set, rather than shown
            // blank.
            if (!TextUtils.isEmpty(lineInfo.getCarNo())) {
                viewHolder.tvLineNumber.setVisibility(View.VISIBLE);
                viewHolder.tvLineNumber.setText(lineInfo.getCarNo());
            } else {
                viewHolder.tvLineNumber.setVisibility(View.GONE);
            }
            // Each count is joined to a fixed prefix, so a buy number of 12 reads 已售:12.
            viewHolder.tvHasSell.setText("已售:" + lineInfo.getBuyNumber());
            viewHolder.tvHasTicket.setText("放票:" + lineInfo.getSeatNumber());
            viewHolder.tvOn.setText(lineInfo.getOnSiteName());
            viewHolder.tvOff.setText(lineInfo.getOffSiteName());
            viewHolder.tvLineID.setText("ID:" + lineInfo.getTogetherLineId());
        }
        return convertView;
    }

    /**
     * Clears the list that dataList refers to, then redraws with no rows.
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Public and static so that each row's tag can hold one instance.
     */
    public static class ViewHolder {
        public TextView tvTime;
        public TextView tvOn;
        public TextView tvOff;
        public TextView tvLineNumber;
        public TextView tvLineID;
        public TextView tvHasTicket;
        public TextView tvHasSell;
    }
}
