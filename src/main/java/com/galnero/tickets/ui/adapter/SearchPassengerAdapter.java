/*
 * Shows search results as a flat list of passenger ticket rows, each with the passenger's mobile,
 * ticket count and a check button. Rows are recycled through a tag-held ViewHolder, and pressing
 * an enabled button reports the row position to the listener set through setOnClickEvent.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.PassengerInfo;
import com.galnero.tickets.utils.Utils;

import java.util.List;

public class SearchPassengerAdapter extends MyBaseAdapter<PassengerInfo> {

    private OnClickEvent listener;

    public SearchPassengerAdapter(Context mContext, List<PassengerInfo> dataList) {
        super(mContext, dataList);
    }

    public void setOnClickEvent(OnClickEvent listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_serach_passenger, null);
            mHolder.rootView = convertView.findViewById(R.id.rootView);
            mHolder.tvCheckTicket = (TextView) convertView.findViewById(R.id.tvCheckTicket);
            mHolder.tvPassengerInfo = (TextView) convertView.findViewById(R.id.tvPassengerInfo);
            mHolder.bottomLine = convertView.findViewById(R.id.bottomLine);
            mHolder.topMaxLine = convertView.findViewById(R.id.topMaxLine);
            mHolder.topMinLine = convertView.findViewById(R.id.topMinLine);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final PassengerInfo ticketInfo = dataList.get(position);
        // Only the first row gets a 15dp top gap; every other row resets its padding to 0, so a
        // recycled first row does not keep the gap.
        if (position == 0) {
            mHolder.rootView.setPadding(0, Utils.dipToPx(mContext, 15), 0, 0);
        } else {
            mHolder.rootView.setPadding(0, 0, 0, 0);
        }

        // The heavier top line shows only above the first row and the bottom line only under the
        // last, so a one-row list shows both.
        mHolder.topMaxLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        mHolder.topMinLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        mHolder.bottomLine.setVisibility(dataList.size() - 1 == position ? View.VISIBLE : View.GONE);
        mHolder.tvPassengerInfo.setText(ticketInfo.userMobile + "\t\t" + ticketInfo.userBuyCount + "张");

        // isCheck 1 disables the button, so no click reaches the listener; any other value keeps
        // it enabled.
        if (ticketInfo.isCheck == 1) {
            // 已验票
            mHolder.tvCheckTicket.setText("已验");
            mHolder.tvCheckTicket.setEnabled(false);
            mHolder.tvCheckTicket.setBackgroundResource(R.drawable.shape_gray_hollow_border_bg);
            mHolder.tvCheckTicket.setTextColor(0xffbbbbbb); // bbbbbb
        } else {
            mHolder.tvCheckTicket.setText("验票");
            mHolder.tvCheckTicket.setEnabled(true);
            mHolder.tvCheckTicket.setBackgroundResource(R.drawable.selector_yellow_round_hollow_full_line);
            mHolder.tvCheckTicket.setTextColor(mContext.getResources().getColorStateList(R.color.text_color_yellow_to_white));
        }
        // A new listener is attached on each bind so the captured position matches the row this
        // recycled view now shows.
        mHolder.tvCheckTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClcik(position);
                }
            }
        });
        return convertView;
    }

    public interface OnClickEvent {
        void onItemClcik(int position);
    }

    /**
     * Holds the row's views found once at inflate time, so later binds skip the lookups.
     */
    public static class ViewHolder {
        public TextView tvCheckTicket;
        public TextView tvPassengerInfo;
        public View bottomLine;
        public View rootView;
        public View topMaxLine;
        public View topMinLine;
    }
}
