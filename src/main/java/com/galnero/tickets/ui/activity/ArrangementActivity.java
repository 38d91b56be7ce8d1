/*
 * Shows one line's summary header and a scrolling list of its scheduling entries, fetched month by
 * month over the network. getArrangementData clears the shared entry list, resets the pull-up flag
 * and sends two requests, a header request and a month-list request, each tagged with its own
 * token. onSuccess dispatches on that token, filling the header through showLineInfo and merging
 * list pages through refreshUI. Pulling down reloads from the current month, and pulling up
 * fetches the month the server last reported as next. A successful return from the batch-edit, add
 * or modify screens, or a login change with a user present, triggers a full reload.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.common.data.PrefManager;
import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.ArrangementLineInfo;
import com.galnero.tickets.entity.SchedulingInfo;
import com.galnero.tickets.entity.SingleArrangementLineInfo;
import com.galnero.tickets.event.LoginStatusChangeEvent;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.network.parser.SchedulingListParser;
import com.galnero.tickets.network.parser.SingleArrangementLineInfoParser;
import com.galnero.tickets.ui.adapter.ArrangementDetailAdapter;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ArrangementActivity extends SecondaryActivity implements View.OnClickListener {

    private static final String TAG = "ArrangementActivity";

    /**
     * Extra key under which startThisActivity stores the ArrangementLineInfo parcelable and
     * initData reads it back.
     */
    private static final String KEY_ARRANGEMENT_LINE_INFO = "key_arrangement_line_info";

    /**
     * Request codes for child activities; onActivityResult reloads everything when any of these
     * three comes back with RESULT_OK.
     */
    public static final int REQUST_CODE_ADD = 1;
    public static final int REQUST_CODE_MODIFY = 2;
    public static final int REQUST_CODE_BATCH_MODIFY = 3;
    /**
     * Tokens passed to UrlHttpManager and handed back in onSuccess and onFailure to tell the two
     * responses apart; they share values with the request codes above but are compared in separate
     * places.
     */
    private static final int REQUEST_SINGLE_ARRANGEMENT_LINE_INFO = 1;
    private static final int REQUEST_SINGLE_ARRANGEMENT_LINE_LIST = 2;

    /**
     * Fallback texts shown when the server sends an empty start time or driver name, or no ticket
     * date range.
     */
    private static final String EMPTY_START_TIME = "00:00";
    private static final String EMPTY_DRIVER_NAME = "无";
    private static final String EMPTY_ARRANGEMENT_DATE = "无日常排班";


    private PullToRefreshListView lvArrangement;
    private ArrangementDetailAdapter arrangementDetailAdapter;
    private View llNoData;

    private TextView tvLineID, tvStyle, tvStatus, tvTime, tvStart, tvStop, tvArrangement, tvDriverName, tvDate, tv1, tvBatchModify;
    private ImageView ivEdit;
    private LinearLayout llDriver;
    /**
     * Single list instance shared with the adapter; pages are appended to it, and only
     * getArrangementData clears it.
     */
    private List<SchedulingInfo> schedulingInfoList = new ArrayList<SchedulingInfo>();

    private int together_line_id;
    /**
     * Month key from the last list response; when empty, there are no later pages and refreshUI
     * disables pull-up.
     */
    private String nextMonth;
    /**
     * False for the first page and its automatic follow-ups, true after a pull-up; onSuccess and
     * refreshUI branch on it, and only getArrangementData resets it.
     */
    private boolean isPullUpToRefresh;
    /**
     * Header data from the last line-info response, passed to the child screens; the click
     * listeners that use it are attached only after it is set.
     */
    private SingleArrangementLineInfo info;
    /**
     * Seat count taken from the first list entry and handed to the batch edit screen; stays 0
     * until a non-empty list arrives.
     */
    private int seatsNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrangement);
        // Registers for LoginStatusChangeEvent delivery to onEvent; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        findView();
        initData();
    }

    private void findView() {
        setTitleView("排班", null);
        lvArrangement = (PullToRefreshListView) findViewById(R.id.lvArrangement);
        // Starts allowing both directions; refreshUI narrows this to pull-down only once no next
        // month is known.
        lvArrangement.setMode(PullToRefreshBase.Mode.BOTH);

        lvArrangement.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down discards the loaded pages and reloads header and current month.
                getArrangementData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up appends the month the server last named as next.
                getSingleArrangementLineList(together_line_id, nextMonth);
                isPullUpToRefresh = true;
            }
        });
        arrangementDetailAdapter = new ArrangementDetailAdapter(this, schedulingInfoList);
        lvArrangement.setAdapter(arrangementDetailAdapter);

        llNoData = findViewById(R.id.llNoData);
        tvLineID = (TextView) findViewById(R.id.tvLineID);
        tvStyle = (TextView) findViewById(R.id.tvStyle);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvStop = (TextView) findViewById(R.id.tvStop);
        tvArrangement = (TextView) findViewById(R.id.tvArrangement);
        tvDriverName = (TextView) findViewById(R.id.tvDriverName);
        ivEdit = (ImageView) findViewById(R.id.ivEdit);
        llDriver = (LinearLayout) findViewById(R.id.llDriver);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tv1 = (TextView) findViewById(R.id.tv1);
        tvBatchModify = (TextView) findViewById(R.id.tvBatchModify);
    }

    private void initData() {
        showLoadingLayout();
        // The extra is read without a null check, so this screen expects to be opened through
        // startThisActivity.
        ArrangementLineInfo arrangementLineInfo = getIntent().getParcelableExtra(KEY_ARRANGEMENT_LINE_INFO);
        together_line_id = arrangementLineInfo.together_line_id;
        // Persists the line id as a string preference.
        PrefManager.setPrefString("pref_key_together_line_id", String.valueOf(together_line_id));
        getArrangementData();
    }

    /**
     * 获取上面的一些信息
     *
     * @param togetherLineId
     */
    private void getSingleArrangementLineInfo(int togetherLineId) {
        UrlHttpManager.getInstance().getSingleArrangementLineInfo(this, String.valueOf(togetherLineId), REQUEST_SINGLE_ARRANGEMENT_LINE_INFO);
    }

    /**
     * 获取排班信息
     *
     * @param together_line_id
     * @param current_month
     */
    private void getSingleArrangementLineList(int together_line_id, String current_month) {
        // current_month is a year-month key such as "202403", either built locally or taken from
        // the server's next_month.
        UrlHttpManager.getInstance().getSingleArrangementLineList(this, String.valueOf(together_line_id), current_month, REQUEST_SINGLE_ARRANGEMENT_LINE_LIST);
    }

    /**
     * 获取本年本月的值，用于初始化获取排班
     *
     * @return
     */
    private String getCurrentYearAndMonth() {
        // Builds a yyyyMM key; Calendar.MONTH is zero-based, so March gives 2, plus 1 is 3, padded
        // to "03", giving "202403" in 2024, while October stays "10".
        String currentMonth = null;
        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        if (Integer.valueOf(month) >= 10) {
            currentMonth = month;
        } else {
            currentMonth = "0" + month;
        }
        return currentYear + currentMonth;
    }


    @Override
    protected void onRetryClick() {
        // Retry shows the loading view again and repeats the full reload.
        showLoadingLayout();
        getArrangementData();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_SINGLE_ARRANGEMENT_LINE_INFO:
                if (resultData.isSuccess()) {
                    SingleArrangementLineInfoParser singleArrangementLineInfoParser = (SingleArrangementLineInfoParser) resultData.inflater();
                    showLineInfo(singleArrangementLineInfoParser.singleArrangementLineInfo);
                } else {
                    // Failed responses show the server message followed by its code in brackets.
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                }
                break;
            case REQUEST_SINGLE_ARRANGEMENT_LINE_LIST:
                if (resultData.isSuccess()) {
                    if (!isPullUpToRefresh) {
                        SchedulingListParser schedulingListParser = (SchedulingListParser) resultData.inflater();
                        nextMonth = schedulingListParser.next_month;
                        refreshUI(schedulingListParser.schedulingInfoList);
                        // If the merged list still has fewer than 3 entries and a next month
                        // exists, that month is fetched at once. Because the flag is still false,
                        // its response comes back through this same branch, so fetching repeats.
                        // Example: 1 entry this month plus 1 next month gives 2, so a third month
                        // is requested.
                        if (schedulingInfoList != null && schedulingInfoList.size() < 3 && !TextUtils.isEmpty(nextMonth)) {
                            getSingleArrangementLineList(together_line_id, nextMonth);
                        }
                    } else {
                        SchedulingListParser schedulingListParser = (SchedulingListParser) resultData.inflater();
                        nextMonth = schedulingListParser.next_month;
                        refreshUI(schedulingListParser.schedulingInfoList);
                    }
                } else {
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                }
                // Runs after either outcome, so a failed response keeps the seat count from the
                // entries already loaded.
                if (schedulingInfoList != null && schedulingInfoList.size() > 0) {
                    seatsNumber = schedulingInfoList.get(0).seatNumber;
                }
                break;
        }
        // Both tokens end here, so the content view is shown after whichever response arrives.
        lvArrangement.onRefreshComplete();
        showContentLayout();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Every failure, whatever its token, switches to the error layout, from which onRetryClick
        // reloads.
        switch (token) {
            default:
                showErrorLayout();
                lvArrangement.onRefreshComplete();
                break;
        }
    }

    public static void startThisActivity(Activity activity, ArrangementLineInfo arrangementLineInfo) {
        Intent intent = new Intent(activity, ArrangementActivity.class);
        intent.putExtra(KEY_ARRANGEMENT_LINE_INFO, arrangementLineInfo);
        activity.startActivity(intent);
    }

    /**
     * On a first page, new entries are appended and the no-data view is shown only if the whole
     * list is empty. After a pull-up, an empty page only shows a "no more data" toast and leaves
     * the list and no-data view untouched.
     */
    public void refreshUI(List<SchedulingInfo> schedulingInfoList_new) {
        if (!isPullUpToRefresh) {
            if (schedulingInfoList_new != null && schedulingInfoList_new.size() > 0) {
                schedulingInfoList.addAll(schedulingInfoList_new);
            }
            if (schedulingInfoList != null && schedulingInfoList.size() > 0) {
                llNoData.setVisibility(View.GONE);
                arrangementDetailAdapter.refreshList(schedulingInfoList);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                arrangementDetailAdapter.refreshList(schedulingInfoList);
            }
        } else {
            if (schedulingInfoList_new != null && schedulingInfoList_new.size() > 0) {
                llNoData.setVisibility(View.GONE);
                schedulingInfoList.addAll(schedulingInfoList_new);
                arrangementDetailAdapter.refreshList(schedulingInfoList);
            } else {
                ToastUtil.showShort("没有更多数据。");
            }
        }
        lvArrangement.onRefreshComplete();
        // Pull-up stays available only while the server has named a next month.
        if (TextUtils.isEmpty(nextMonth)) {
            lvArrangement.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            lvArrangement.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void showLineInfo(SingleArrangementLineInfo info) {
        this.info = info;
        // Both branches fill the same header fields. When either ticket date is empty, the date
        // shows the placeholder and batch modify is hidden; otherwise the date range is shown and
        // batch modify becomes clickable.
        if (TextUtils.isEmpty(info.ticket_start_date) || TextUtils.isEmpty(info.ticket_end_date)) {
            tvLineID.setText("线路ID:" + info.together_line_id);
            tvStyle.setText(getMainLineType(info.main_line_type));
            // A line_status of 1 gets the first label; any other value gets the second.
            tvStatus.setText(info.line_status == 1 ? "上架" : "下架");
            tvTime.setText(TextUtils.isEmpty(info.start_time) ? EMPTY_START_TIME : info.start_time);
            tvStart.setText(info.start_site_name);
            tvStop.setText(info.end_site_name);
            tvArrangement.setText("详情");
            tvArrangement.setOnClickListener(this);
            tvDriverName.setText(TextUtils.isEmpty(info.driver_name) ? EMPTY_DRIVER_NAME : info.driver_name);
            llDriver.setOnClickListener(this);
            tvDate.setText(EMPTY_ARRANGEMENT_DATE);
            tvBatchModify.setVisibility(View.GONE);
        } else {
            tvLineID.setText("线路ID:" + info.together_line_id);
            tvStyle.setText(getMainLineType(info.main_line_type));
            tvStatus.setText(info.line_status == 1 ? "上架" : "下架");
            tvTime.setText(TextUtils.isEmpty(info.start_time) ? EMPTY_START_TIME : info.start_time);
            tvStart.setText(info.start_site_name);
            tvStop.setText(info.end_site_name);
            tvArrangement.setText("详情");
            tvArrangement.setOnClickListener(this);
            tvDriverName.setText(TextUtils.isEmpty(info.driver_name) ? EMPTY_DRIVER_NAME : info.driver_name);
            llDriver.setOnClickListener(this);
            tvDate.setText(getTicketDate(info.ticket_start_date, info.ticket_end_date));
            tvBatchModify.setVisibility(View.VISIBLE);
            tvBatchModify.setOnClickListener(this);
        }
    }

    /**
     * Maps types 1 to 3 to their labels; any other value yields an empty string.
     */
    private String getMainLineType(int type) {
        String currentMainLineType = "";
        switch (type) {
            case 1:
                currentMainLineType = "上下班";
                break;
            case 2:
                currentMainLineType = "直通车";
                break;
            case 3:
                currentMainLineType = "周边游";
                break;
        }
        return currentMainLineType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBatchModify:
                // Passes the seat count from the first loaded entry, or 0 if no entries have
                // loaded.
                BatchEditActivity.startThisActivityForResult(this, info, seatsNumber, REQUST_CODE_BATCH_MODIFY);
                break;
            case R.id.llDriver:
                DefaultDriverActivity.startThisActivity(this, info);
                break;
            case R.id.tvArrangement:
                LineDetailActivity.startThisActivity(this, info);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three child results lead to the same full reload, and only on RESULT_OK.
        if (requestCode == REQUST_CODE_BATCH_MODIFY && resultCode == Activity.RESULT_OK) {
            getArrangementData();
        } else if (requestCode == REQUST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            getArrangementData();
        } else if (requestCode == REQUST_CODE_MODIFY && resultCode == Activity.RESULT_OK) {
            getArrangementData();
        }
    }

    public void onEvent(LoginStatusChangeEvent event) {
        // Reloads only when a user is present after the change, and reads the line id from the
        // intent again.
        if (GApp.instance().getUserInfo() != null) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getArrangementData() {
        // Clearing first makes the upcoming first page replace old rows instead of appending to
        // them, and resetting the flag routes the responses through the first-page branches.
        schedulingInfoList.clear();
        isPullUpToRefresh = false;
        // The two requests are independent, so the header and the list may arrive in either order.
        getSingleArrangementLineInfo(together_line_id);
        getSingleArrangementLineList(together_line_id, getCurrentYearAndMonth());
    }

    /**
     * 判断开始日期与结束日期，如果年份相同，则去除年份，如果开始日期与结束日期年份不同，则显示完整的日期
     *
     * @param ticket_start_date
     * @param ticket_end_date
     */
    private String getTicketDate(String ticket_start_date, String ticket_end_date) {
        // Years are compared as the text before the first '-'. Example: "2024-03-01" and
        // "2024-05-31" share "2024" and give "3月1日-5月31日", while "2024-12-01" and "2025-01-31"
        // give "2024年12月1日-2025年1月31日". If either date is empty, the placeholder is returned.
        String ticketDate = null;
        if (!TextUtils.isEmpty(ticket_start_date) && !TextUtils.isEmpty(ticket_end_date)) {
            String startYear = ticket_start_date.split("-")[0];
            String endYear = ticket_end_date.split("-")[0];
            if (startYear.equals(endYear)) {
                ticketDate = TimeUtil.dateFormatToString(TimeUtil.converToDate(ticket_start_date, "yyyy-MM-dd"), "M月d日") + "-" + TimeUtil.dateFormatToString(TimeUtil.converToDate(ticket_end_date, "yyyy-MM-dd"), "M月d日");
            } else {
                ticketDate = TimeUtil.dateFormatToString(TimeUtil.converToDate(ticket_start_date, "yyyy-MM-dd"), "yyyy年M月d日") + "-" + TimeUtil.dateFormatToString(TimeUtil.converToDate(ticket_end_date, "yyyy-MM-dd"), "yyyy年M月d日");
            }
        } else {
            ticketDate = EMPTY_ARRANGEMENT_DATE;
        }
        return ticketDate;
    }

}
