/*
 * Drives a two-level expandable list where each group is a site and its children are that site's
 * passenger tickets. Group rows show the site name and, by the site's groupIsOpen flag, either the
 * unchecked-ticket count or the number waiting, with a matching arrow. Child rows show a
 * passenger's mobile, ticket count and a check button whose press forwards both positions to the
 * registered listener.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.PassengerInfo;
import com.galnero.tickets.entity.TicketSiteInfo;
import com.galnero.tickets.utils.Utils;

import java.util.ArrayList;

public class PassengerAdapter extends BaseExpandableListAdapter {
    private ArrayList<TicketSiteInfo> mDataList;
    private Context mContext;
    private final Resources mResources;
    private final Drawable drawableArrClose;
    private final Drawable drawableArrOpen;
    private OnPassengerChildClickListener listener;

    public PassengerAdapter(Context context, ArrayList<TicketSiteInfo> data) {
        this.mContext = context;
        this.mDataList = data;
        this.mResources = mContext.getResources();
        // Both arrow drawables are loaded once here and then set on every group row, so a row's
        // arrow only ever switches between these two objects.
        this.drawableArrClose = mResources.getDrawable(R.drawable.open_1);
        this.drawableArrOpen = mResources.getDrawable(R.drawable.open_2);
    }

    public void setOnPassengerChildClickListener(OnPassengerChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list or a null group yields no children; for a non-null group, ticketList itself
        // must be non-null.
        return (mDataList != null && mDataList.get(groupPosition) != null) ? mDataList.get(groupPosition).ticketList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDataList == null ? null : mDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (mDataList != null
                && mDataList.get(groupPosition) != null
                && mDataList.get(groupPosition).ticketList.get(childPosition) != null) ? mDataList.get(groupPosition).ticketList.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so none is stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_passenger_group, null);
        }
        View rootView = convertView.findViewById(R.id.rootView);
        TextView tvSiteName = (TextView) convertView.findViewById(R.id.tvSiteName);
        TextView tvSiteNumber = (TextView) convertView.findViewById(R.id.tvSiteNumber);
        // The open or closed display below follows the site's groupIsOpen flag, not the isExpanded
        // argument, so whatever expands or collapses a group must keep that flag in step.
        TicketSiteInfo siteInfo = mDataList.get(groupPosition);
        tvSiteName.setText(siteInfo.siteName);
        // The first group sits flush at the top; every later group gets a 2dp top gap from the one
        // above.
        if (groupPosition == 0) {
            rootView.setPadding(0, 0, 0, 0);
        } else {
            rootView.setPadding(0, Utils.dipToPx(mContext, 2), 0, 0);
        }
        // 展开状态
        if (siteInfo.groupIsOpen) {
            // Sums userBuyCount over tickets whose isCheck is 2 only; for tickets (isCheck 2,
            // count 3), (1, 1) and (2, 2) the total is 5.
            int noCheckCount = 0;
            for (int i = 0; i < siteInfo.ticketList.size(); i++) {
                PassengerInfo ticketInfo = siteInfo.ticketList.get(i);
                if (ticketInfo.isCheck == 2) {
                    noCheckCount += ticketInfo.userBuyCount;
                }
            }
            tvSiteNumber.setText("余" + noCheckCount + "张未验票");
            tvSiteNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableArrOpen, null);
        } else {
            // 关闭状态
            tvSiteNumber.setText(siteInfo.siteBuyNumber + "人候车");
            tvSiteNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableArrClose, null);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_passenger_child, null);
        }
        TextView tvPassengerInfo = (TextView) convertView.findViewById(R.id.tvPassengerInfo);
        TextView tvCheckTicket = (TextView) convertView.findViewById(R.id.tvCheckTicket);
        View bottomLine = convertView.findViewById(R.id.bottomLine);
        View topMaxLine = convertView.findViewById(R.id.topMaxLine);
        View topMinLine = convertView.findViewById(R.id.topMinLine);
        // The heavier top line marks only a group's first child, later children get the lighter
        // one, and the bottom line appears only under the last child.
        topMaxLine.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
        topMinLine.setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);
        ArrayList<PassengerInfo> ticketList = mDataList.get(groupPosition).ticketList;
        PassengerInfo ticketInfo = ticketList.get(childPosition);
        tvPassengerInfo.setText(ticketInfo.userMobile + "\t\t" + ticketInfo.userBuyCount + "张");
        bottomLine.setVisibility((ticketList.size() - 1 == childPosition) ? View.VISIBLE : View.GONE);
        // Only isCheck 1 shows the disabled checked state, and a disabled view fires no click; any
        // other value keeps the button enabled.
        if (ticketInfo.isCheck == 1) {
            // 已验票
            tvCheckTicket.setText("已验");
            tvCheckTicket.setEnabled(false);
            tvCheckTicket.setBackgroundResource(R.drawable.shape_gray_hollow_border_bg);
            tvCheckTicket.setTextColor(0xffbbbbbb); // bbbbbb
        } else {
            tvCheckTicket.setText("验票");
            tvCheckTicket.setEnabled(true);
            tvCheckTicket.setBackgroundResource(R.drawable.selector_yellow_round_hollow_full_line);
            tvCheckTicket.setTextColor(mContext.getResources().getColorStateList(R.color.text_color_yellow_to_white));
        }
        // The listener is attached on every bind and captures this bind's positions, so a recycled
        // button reports the row it now shows; the field is read at click time, so a listener set
        // later is still used.
        tvCheckTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.passengerChildClick(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the held list reference and redraws; the list is not copied, so later edits to it
     * show on the next notify.
     */
    public void refreshList(ArrayList<TicketSiteInfo> ticketSiteInfoList) {
        this.mDataList = ticketSiteInfoList;
        notifyDataSetChanged();
    }

    public interface OnPassengerChildClickListener {
        void passengerChildClick(int groupPosition, int childPosition);
    }

    public ArrayList<TicketSiteInfo> getDataList() {
        return mDataList;
    }
}
