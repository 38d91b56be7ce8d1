/*
 * Renders one SchedulingInfo entry of a line's schedule and sends its controls to the add or
 * modify screen. refreshUI stores the entry, formats its start date, registers this holder as
 * click listener and then shows one of two panels: an add-driver panel when driver_name is empty,
 * otherwise a panel with driver name, car number and phone plus a modify control. Both panels show
 * the sold count and released seat count. onClick uses the stored entry, so it always acts on the
 * last refreshUI call.
 */
package com.galnero.tickets.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.SchedulingInfo;
import com.galnero.tickets.ui.activity.AddSchedulingActivity;
import com.galnero.tickets.ui.activity.ArrangementActivity;
import com.galnero.tickets.ui.activity.ModifySchedulingActivity;
import com.galnero.tickets.ui.base.BaseHolder;
import com.galnero.tickets.utils.UIUtil;

public class SchedulingHolder extends BaseHolder<SchedulingInfo> implements View.OnClickListener {

    /**
     * 日期
     */
    TextView tvDate;
    /**
     * 已有驾驶员显示的类容
     */
    RelativeLayout rlExistDriver;
    TextView tvName, tvNumber, tvTel;
    TextView tvSell, tvAll;
    /**
     * 没有驾驶员时显示的内容
     */
    LinearLayout llAddDriver;
    TextView tvSellByAdd, tvAllByAdd;


    /**
     * 添加驾驶员
     */
    TextView tvAdd;
    /**
     * 修改驾驶员
     */
    TextView tvModify;
    LinearLayout llModify;

    /**
     * Set by refreshUI; setShowAddDriverBtn and onClick read this field, so both need refreshUI to
     * have run first.
     */
    private SchedulingInfo info;

    public SchedulingHolder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {
        View rootView = View.inflate(UIUtil.getContext(), R.layout.adapter_arrangement_detail, null);
        tvDate          = (TextView)        rootView.findViewById(R.id.tvDate);
        rlExistDriver   = (RelativeLayout)  rootView.findViewById(R.id.rlExistDriver);
        tvName          = (TextView)        rootView.findViewById(R.id.tvName);
        tvNumber        = (TextView)        rootView.findViewById(R.id.tvNumber);
        tvTel           = (TextView)        rootView.findViewById(R.id.tvTel);
        tvSell          = (TextView)        rootView.findViewById(R.id.tvSell);
        tvAll           = (TextView)        rootView.findViewById(R.id.tvAll);
        llAddDriver     = (LinearLayout)    rootView.findViewById(R.id.llAddDriver);
        tvSellByAdd     = (TextView)        rootView.findViewById(R.id.tvSellByAdd);
        tvAllByAdd      = (TextView)        rootView.findViewById(R.id.tvAllByAdd);
        tvAdd           = (TextView)        rootView.findViewById(R.id.tvAdd);
        tvModify        = (TextView)        rootView.findViewById(R.id.tvModify);
        llModify        = (LinearLayout)    rootView.findViewById(R.id.llModify);
        return rootView;
    }

    @Override
    public void refreshUI(SchedulingInfo info) {
        // Must be stored before setShowAddDriverBtn runs, because that method reads this field
        // rather than the parameter.
        this.info = info;
        tvDate.setText(getStartDate(info.startDate));
        // Listeners are registered on every bind; onClick dispatches on the view id, so one
        // listener serves all three views.
        llAddDriver.setOnClickListener(this);
        tvModify.setOnClickListener(this);
        llModify.setOnClickListener(this);
        /*没有驾驶员时显示添加按钮*/
        this.setShowAddDriverBtn(TextUtils.isEmpty(info.driver_name));
    }

    @Override
    public void onClick(View v) {
        // context is cast to Activity, so this holder must be built with an Activity context.
        // The request codes are the ones ArrangementActivity's onActivityResult checks.
        switch (v.getId()) {
            // The text and its container both open the modify screen with the same request code.
            case R.id.tvModify:
            case R.id.llModify:
                ModifySchedulingActivity.startThisActivityForResult((Activity) context,info, ArrangementActivity.REQUST_CODE_MODIFY);
                break;
            case R.id.llAddDriver:
                AddSchedulingActivity.startThisActivityForResult((Activity) context,info,ArrangementActivity.REQUST_CODE_ADD);
                break;
        }
    }


    /**
     * Shows exactly one of the two panels. show is true when driver_name is empty: then buyNumber
     * and seatNumber go to the add panel as 已售：n and 放票：n, and the modify text and driver panel
     * are hidden.
     */
    public void setShowAddDriverBtn(boolean show) {
        if (show) {
            tvSellByAdd.setText("已售：" + info.buyNumber);
            tvAllByAdd.setText("放票：" + info.seatNumber);
            tvModify.setVisibility(View.GONE);
            // This must come after the setOnClickListener call in refreshUI, because registering a
            // listener makes a view clickable again; here it stops a trip without a driver from
            // opening the modify screen.
            llModify.setClickable(false);
            rlExistDriver.setVisibility(View.GONE);
            llAddDriver.setVisibility(View.VISIBLE);
        } else {
            tvName.setText(info.driver_name);
            tvNumber.setText(info.carNo);
            tvTel.setText(info.driver_mobile);
            tvSell.setText("已售：" + info.buyNumber);
            tvAll.setText("放票：" + info.seatNumber);
            tvModify.setVisibility(View.VISIBLE);
            llModify.setClickable(true);
            rlExistDriver.setVisibility(View.VISIBLE);
            llAddDriver.setVisibility(View.GONE);
        }
    }

    /**
     * 时间格式化
     */
    public String getStartDate(String dateStr) {
        // Null or empty dates show 无数据 instead of being parsed.
        if (TextUtils.isEmpty(dateStr))
            return "无数据";

        // Parses yyyy-MM-dd and drops the year and leading zeros, so month 03 and day 05 become
        // 3月5日.
        return TimeUtil.dateFormatToString(TimeUtil.converToDate(dateStr, "yyyy-MM-dd"), "M月d日");
    }

}
