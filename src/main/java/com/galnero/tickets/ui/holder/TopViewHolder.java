/*
 * Binds the header of a line's schedule list from a SingleArrangementLineInfo and opens related
 * screens from it. refreshUI keeps the entry, writes the line ID, type label, status, start time,
 * end stops, default driver name and ticket date range, and registers this holder on the detail
 * text, driver area and batch-modify text. onClick opens line detail, default driver or batch edit
 * with the stored entry; batch edit also receives seatsNumber, which only the two-argument
 * refreshUI sets. Calling the one-argument refreshUI alone leaves seatsNumber at its previous
 * value, or 0 on a new holder.
 */
package com.galnero.tickets.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.SingleArrangementLineInfo;
import com.galnero.tickets.ui.activity.ArrangementActivity;
import com.galnero.tickets.ui.activity.BatchEditActivity;
import com.galnero.tickets.ui.activity.DefaultDriverActivity;
import com.galnero.tickets.ui.activity.LineDetailActivity;
import com.galnero.tickets.ui.base.BaseHolder;

/**
 * 线路排班列表的头部布局
 */
public class TopViewHolder extends BaseHolder<SingleArrangementLineInfo> implements View.OnClickListener {

    ImageView ivEdit;
    LinearLayout llDriver;
    TextView tvLineID,
            tvStyle, tvStatus,
            tvTime, tvStart,
            tvStop, tvArrangement,
            tvDriverName,
            tvDate, tv1, tvBatchModify;

    /**
     * Entry from the last refreshUI; onClick passes it to every screen it starts.
     */
    private SingleArrangementLineInfo info;
    
    /**
     * Fallback texts for a missing ticket date range, driver name and start time.
     */
    private static final String EMPTY_ARRANGEMENT_DATE = "无日常排班";
    private static final String EMPTY_DRIVER_NAME = "无";
    private static final String EMPTY_START_TIME = "00:00";

    /**
     * 传给批量修改界面的座位数
     */
    private int seatsNumber;


    public TopViewHolder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {
        View rootView = View.inflate(context, R.layout.item_arrangement_top_type, null);
        tvLineID        = (TextView)    rootView.findViewById(R.id.tvLineID);
        tvStyle         = (TextView)    rootView.findViewById(R.id.tvStyle);
        tvStatus        = (TextView)    rootView.findViewById(R.id.tvStatus);
        tvTime          = (TextView)    rootView.findViewById(R.id.tvTime);
        tvStart         = (TextView)    rootView.findViewById(R.id.tvStart);
        tvStop          = (TextView)    rootView.findViewById(R.id.tvStop);
        tvArrangement   = (TextView)    rootView.findViewById(R.id.tvArrangement);
        tvDriverName    = (TextView)    rootView.findViewById(R.id.tvDriverName);
        ivEdit          = (ImageView)   rootView.findViewById(R.id.ivEdit);
        llDriver        = (LinearLayout)rootView.findViewById(R.id.llDriver);
        tvDate          = (TextView)    rootView.findViewById(R.id.tvDate);
        tv1             = (TextView)    rootView.findViewById(R.id.tv1);
        tvBatchModify   = (TextView)    rootView.findViewById(R.id.tvBatchModify);
        return rootView;
    }

    @Override
    public void refreshUI(SingleArrangementLineInfo info) {
        this.info = info;
        tvLineID.setText("线路ID：" + info.together_line_id);
        tvStyle.setText(getMainLineType(info.main_line_type));
        tvStatus.setText(1 == info.line_status ? "上架" : "下架");
        tvTime.setText(TextUtils.isEmpty(info.start_time)? EMPTY_START_TIME : info.start_time);
        tvStart.setText(info.start_site_name);
        tvStop.setText(info.end_site_name);
        // The label is fixed text, and its click opens the line detail screen with the current
        // entry.
        tvArrangement.setText("详情");tvArrangement.setOnClickListener(this);
        // 没有驾驶员时显示“无”
        tvDriverName.setText(TextUtils.isEmpty(info.driver_name)? EMPTY_DRIVER_NAME :  info.driver_name);
        llDriver.setOnClickListener(this);
        // Both ticket dates are needed; see getTicketDate for the range format.
        tvDate.setText(getTicketDate(info.ticket_start_date,info.ticket_end_date));
        tvBatchModify.setOnClickListener(this);
    }



    /**
     * Maps main_line_type to a label; 0, 4 and any value not listed give an empty string, so the
     * type view shows nothing.
     */
    private String getMainLineType(int type) {

        String mainLineType = "";
        switch (type) {
            case 0:
                break;
            case 1:
                mainLineType = "上下班";
                break;
            case 2:
                mainLineType = "直通车";
                break;
            case 3:
                mainLineType = "周边游";
                break;
            case 4:
                break;
        }

        return mainLineType;
    }

    /**
     * 取得时间 显示的格式
     * 起始日期，终止日期，为空的时候显示  无日常排班
     */
    private String getTicketDate(String start, String end) {
        String startDate;
        String endDate;
        String date;
        // If either end of the range is missing, the no-schedule text is shown instead of half a
        // range.
        if(TextUtils.isEmpty(start) || TextUtils.isEmpty(end)){
            return EMPTY_ARRANGEMENT_DATE;
        }
        // Only the text before the first hyphen is compared as the year, so both strings are
        // expected in yyyy-MM-dd form; a string with no hyphen is compared whole.
        String[] startStr = start.split("-");
        String[] endStr = end.split("-");
        String startYear = startStr[0];
        String endYear = endStr[0];
        // In the same year both ends drop the year, so month 03 day 01 to month 06 day 30 gives
        // 3月1日-6月30日; across years both ends keep it in yyyy年M月d日 form.
        if (startYear.equals(endYear)) {
            startDate = TimeUtil.dateFormatToString(TimeUtil.converToDate(start, "yyyy-MM-dd"), "M月d日");
            endDate = TimeUtil.dateFormatToString(TimeUtil.converToDate(end, "yyyy-MM-dd"), "M月d日");
            date = startDate + "-" + endDate;
        } else {
            startDate = TimeUtil.dateFormatToString(TimeUtil.converToDate(start, "yyyy-MM-dd"), "yyyy年M月d日");
            endDate = TimeUtil.dateFormatToString(TimeUtil.converToDate(end, "yyyy-MM-dd"), "yyyy年M月d日");
            date = startDate + "-" + endDate;
        }
        return date;
    }

    /**
     * context is cast to Activity for the driver and batch-edit screens, so this holder must be
     * built with an Activity context; the detail screen takes the plain context.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvArrangement:
                LineDetailActivity.startThisActivity(context,info);
                break;
            case R.id.llDriver:
                DefaultDriverActivity.startThisActivity((Activity) context,info);
                break;
            case R.id.tvBatchModify:
                // seatsNumber is the value stored by the last two-argument refreshUI, and the
                // request code lets ArrangementActivity recognise this result.
                BatchEditActivity.startThisActivityForResult((Activity)context, info,seatsNumber, ArrangementActivity.REQUST_CODE_BATCH_MODIFY);
                break;
        }
    }

    /**
     * Use this overload when batch edit needs the seat count: it records the count and then runs
     * the normal bind.
     */
    public void refreshUI(SingleArrangementLineInfo info, int seatsNumber) {
        this.seatsNumber = seatsNumber;
        refreshUI(info);
    }
}
