/*
 * Lists a route's stops and sizes the given drawer view to fit them. Each row's icon comes from
 * its place or type, and stops matching the chosen on or off site id are drawn larger, bold and
 * black. resize recomputes the drawer height when a new list arrives and at most once after the
 * parent's first layout, capping it at the parent's height less 40dp.
 */
package com.galnero.tickets.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.OnAndOffSiteInfo;
import com.galnero.tickets.utils.Utils;

import java.util.ArrayList;

/**
 * 站点列表
 */

public class SiteListAdapter extends BaseAdapter {
    private ArrayList<OnAndOffSiteInfo> siteList;
    private int maxHeight;
    private int itemHeight;
    private int minHeight;
    private int viewExtraHeight;
    private long onSiteId;
    private long offSiteId;
    private Context context;
    private View slidingDrawer;

    public SiteListAdapter(final Context context, final View parentView, View slidingDrawer) {
        this.context = context;
        this.slidingDrawer = slidingDrawer;
        View view = getItemView();
        // A measure spec of 0 is unspecified with no size, so this yields an unbound row's natural
        // height, which resize uses for every row.
        view.measure(0, 0);
        this.itemHeight = view.getMeasuredHeight();
        this.minHeight = Utils.dipToPx(context, 200);
        this.viewExtraHeight = Utils.dipToPx(context, 60);
        // Runs once: on the first layout it sets maxHeight to the parent's height minus 40dp and
        // resizes, then removes itself, so later parent size changes leave maxHeight as it was.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newHeight = parentView.getHeight();
                if (maxHeight != newHeight) {
                    // 缓冲区
                    maxHeight = newHeight - Utils.dipToPx(context, 40);
                    Log.d("test", "SiteListAdater-TreeObserver-maxHeight" + maxHeight);
                    resize();
                }
                // Picks the removal method that exists on the running API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void setOnOffSiteId(long onSiteId, long offSiteId) {
        this.onSiteId = onSiteId;
        this.offSiteId = offSiteId;
    }

    public void setOnSiteId(long onSiteId) {
        this.onSiteId = onSiteId;
    }

    public void setOffSiteId(long offSiteId) {
        this.offSiteId = offSiteId;
    }

    @Override
    public int getCount() {
        return siteList != null ? siteList.size() : 0;
    }

    @Override
    public OnAndOffSiteInfo getItem(int position) {
        return siteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        View view = getItemView();
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView tvSiteName = (TextView) view.findViewById(R.id.tvSiteName);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        // The first and last rows get the end icons; a middle row gets the on icon for type 0 and
        // the off icon for any other type.
        OnAndOffSiteInfo siteInfo = siteList.get(position);
        // 第一个和最后一个特殊处理
        if (position == 0) {
            imageView.setImageResource(R.drawable.icon_first_site);
        } else if (position == getCount() - 1) {
            imageView.setImageResource(R.drawable.icon_last_site);
        } else {
            // 不是第一个和最后一个的时候判断
            if (siteInfo.type == 0) {
                imageView.setImageResource(R.drawable.icon_on_site);
            } else {
                imageView.setImageResource(R.drawable.icon_off_site);
            }
        }

        // A matching stop gets the client icon by its type, even at either end, and a 15sp bold
        // black name; both ids start at 0, so before they are set a stop with id 0 matches.
        if (onSiteId == siteInfo.id || offSiteId == siteInfo.id) {
            tvSiteName.setTextColor(context.getResources().getColor(R.color.color_black));
            tvSiteName.setTextSize(15);
            TextPaint tp = tvSiteName.getPaint();
            tp.setFakeBoldText(true);
            if (siteInfo.type == 0) {
                imageView.setImageResource(R.drawable.icon_client_on_site);
            } else {
                imageView.setImageResource(R.drawable.icon_client_off_site);
            }

        } else {
            tvSiteName.setTextColor(context.getResources().getColor(R.color.color_656565));
            tvSiteName.setTextSize(12);
            TextPaint tp = tvSiteName.getPaint();
            tp.setFakeBoldText(false);
        }

        tvSiteName.setText(siteInfo.name);
        // The first row shows timeStr; other rows show siteTimeStr with a prefix, or hide the time
        // view when it is null or empty.
        if (position == 0) {
            tvTime.setText(siteInfo.timeStr);
        } else {
            if (!TextUtils.isEmpty(siteInfo.siteTimeStr)) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText("预计 " + siteInfo.siteTimeStr);
            } else {
                tvTime.setVisibility(View.GONE);
            }
        }
        return view;
    }

    private View getItemView() {
        return LayoutInflater.from(context).inflate(R.layout.item_site_list, null);
    }

    public void refreshList(ArrayList<OnAndOffSiteInfo> siteList) {
        this.siteList = siteList;
        notifyDataSetChanged();
        resize();
    }

    private void resize() {
        ViewGroup.LayoutParams lp = slidingDrawer.getLayoutParams();
        // A null list or a maxHeight below minHeight gives minHeight. Otherwise the height is rows
        // times itemHeight plus the 60dp extra, capped at maxHeight: with itemHeight 100px, extra
        // 180px and maxHeight 1000px, 5 stops give 680px and 12 give 1380px, cut to 1000px.
        if (siteList == null || maxHeight < minHeight) {
            lp.height = minHeight;
        } else {
            int height = (siteList.size() * itemHeight) + viewExtraHeight;
            Log.d("test", "SiteListAdater-resize-maxHeight" + maxHeight + " height=" + height);
            if (height > maxHeight) {
                lp.height = maxHeight;
            } else {
                lp.height = height;
            }
        }
        Log.d("test", "SiteListAdater-resize-lp.height" + lp.height);
        // The changed params object is set back so the drawer is laid out again at its new height.
        slidingDrawer.setLayoutParams(lp);
    }
}
