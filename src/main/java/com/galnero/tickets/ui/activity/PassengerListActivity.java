/*
 * Shows the passengers booked on one line for one start date, grouped by boarding site in a
 * pull-to-refresh expandable list, and lets staff check their tickets. onCreate reads lineId and
 * startDate from the intent and builds the views. initData then shows any passengers already in
 * PassengerDB and always asks the server through UrlHttpManager. onSuccess merges server
 * passengers with locally checked tickets, writes them to PassengerDB and re-reads the database,
 * so every display goes through processData on a database list. Ticket checking is gated by
 * isCanCheckTicket, and CheckTicketHelper uploads check records on create, after each single check
 * and on destroy.
 */
package com.galnero.tickets.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.galnero.tickets.R;
import com.galnero.tickets.data.db.PassengerDB;
import com.galnero.tickets.data.db.TicketInfoDB;
import com.galnero.tickets.entity.PassengerInfo;
import com.galnero.tickets.entity.TicketSiteInfo;
import com.galnero.tickets.entity.TicketWithCodeInfo;
import com.galnero.tickets.methods.CheckTicketHelper;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.PassengerListParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.adapter.PassengerAdapter;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.dialog.OptionDialog;
import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <P>
 * Title: PassengerListActivity<br>
 * Description: 乘客列表界面
 */
public class PassengerListActivity extends SecondaryActivity implements
        View.OnClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener, PassengerAdapter.OnPassengerChildClickListener,
        PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    private PullToRefreshExpandableListView expandListView;
    private PassengerAdapter adapter;
    private TextView tvSearch;
    private TextView tvTopRightView;

    /**
     * Groups currently shown; processData replaces this list with a new one rather than changing
     * it, and hands it to the adapter.
     */
    private ArrayList<TicketSiteInfo> ticketSiteInfoList = new ArrayList<TicketSiteInfo>();

    /**
     * Kept as a string from the intent and parsed with Long.parseLong wherever a database or
     * helper call needs a number, so a non-numeric extra throws NumberFormatException in onCreate.
     */
    private String lineId;

    /**
     * Tokens passed with requests and started activities so onSuccess and onActivityResult can
     * tell which call returned; only REQUEST_LINE_MEMBER is sent to the server.
     */
    private final static int REQUEST_LINE_MEMBER = 1;
    private final static int REQUEST_CODE_SEARCH = 2;
    private final static int REQUEST_CODE_CHECK_TICKET = 3;

    private CheckTicketHelper checkTicketHelper;

    private String startDate;
    /**
     * Computed once in onCreate; both the top-right button and taps on a passenger consult it
     * before any checking.
     */
    private boolean isCanCheckTicket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_list);

        initTopRightView();
        setTitleView("乘客列表", tvTopRightView);

        Intent intent = getIntent();
        lineId = intent.getStringExtra("lineId");
        startDate = intent.getStringExtra("startDate");
        checkTicketHelper = CheckTicketHelper.getInstance();
        String currentDate = TimeUtil.dateFormatToString(new Date(), TimeUtil.SERVER_DATE_FORMAT);
        // Checking is allowed only when TimeUtil.getTwoDayNoAbs of today and startDate returns 0
        // or more; a result of -1 or less blocks it for the life of this screen.
        isCanCheckTicket = TimeUtil.getTwoDayNoAbs(currentDate, startDate) > -1;

        // Pushes stored check records for this line and date before the list is loaded.
        checkTicketHelper.uploadCheckTicket(Long.parseLong(lineId), startDate);

        // findView must run before initData, because initData may call processData, which uses
        // adapter and expandListView.
        findView();
        initData();
    }

    private void initTopRightView() {
        tvTopRightView = new TextView(this);
        tvTopRightView.setText("验票器");
        tvTopRightView.setTextColor(0xffff9c00);
        tvTopRightView.setTextSize(16);

        tvTopRightView.setOnClickListener(this);
    }

    private void findView() {
        expandListView = (PullToRefreshExpandableListView) findViewById(R.id.expandListView);
        tvSearch = (TextView) findViewById(R.id.tvSearch);

        // The adapter starts with the empty list; processData later swaps in new group lists
        // through refreshList.
        adapter = new PassengerAdapter(this, ticketSiteInfoList);
        expandListView.getRefreshableView().setAdapter(adapter);
        expandListView.getRefreshableView().setOnGroupExpandListener(PassengerListActivity.this);
        expandListView.getRefreshableView().setOnGroupCollapseListener(PassengerListActivity.this);

        expandListView.setOnRefreshListener(this);

        adapter.setOnPassengerChildClickListener(this);

        tvSearch.setOnClickListener(this);

        // 设置“没有数据”页面的文字
        setNoDataLayoutTextView("当前站点无人购票");
    }

    private void initData() {
        // 如果数据库中有数据则显示
        if (checkTheDataBaseHasData()) {
            showContentLayout();
            showDataBaseData();
        } else {
            showLoadingLayout();
        }
        requestLineMember(lineId, startDate);
    }

    private void requestLineMember(String lineId, String startDate) {
        UrlHttpManager.getInstance().getLineMember(this, lineId, startDate, REQUEST_LINE_MEMBER);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // The pull-to-refresh indicator is stopped after the switch for every token, whatever the
        // result.
        switch (token) {
            case REQUEST_LINE_MEMBER:
                if (resultData.isSuccess()) {
                    showContentLayout();

                    PassengerListParser parser = (PassengerListParser) resultData.inflater();
                    // With no buyers on the server, the database is not overwritten and whatever
                    // is already stored is shown instead.
                    if (parser.buyNumber > 0) {
                        // 获取到的数据保存到数据库中
                        TicketInfoDB.saveSameLineTicketList(parser.ticketList);

                        // 取出已验票的检票记录
                        ArrayList<TicketWithCodeInfo> isCheckList = TicketInfoDB
                                .getIsCheckTicketListByLineId(Long.parseLong(lineId), startDate);
                        // Marks a server passenger as checked (isCheck = 1) when a checked record
                        // has the same onSiteId and userMobile. This must happen before the save
                        // below so local checks survive the server refresh. For 3 checked records
                        // and 20 passengers, the loops make 60 comparisons.
                        if (isCheckList != null && isCheckList.size() > 0) {
                            for (int i = 0; i < isCheckList.size(); i++) {
                                TicketWithCodeInfo checkInfo = isCheckList.get(i);
                                for (int j = 0; j < parser.passengerList.size(); j++) {
                                    PassengerInfo info = parser.passengerList.get(j);
                                    if (checkInfo.onSiteId == info.onSiteId && checkInfo.userMobile.equals(info.userMobile)) {
                                        parser.passengerList.get(j).isCheck = 1;
                                    }
                                }
                            }
                        }

                        // The display is rebuilt from the database rather than from
                        // parser.passengerList, so every path into processData reads the same
                        // source.
                        PassengerDB.saveSameLineTicketList(parser.passengerList);

                        // 取出数据库的数据
                        ArrayList<PassengerInfo> list = PassengerDB.getTicketListByLineId(
                                Long.parseLong(lineId), startDate);
                        processData(list);
                    } else {
                        if (checkTheDataBaseHasData()) {
                            showDataBaseData();
                        } else {
                            showNoDataLayout();
                        }
                    }
                } else {
                    // A failed result still shows cached data when there is any; the error layout
                    // with code and message appears only when the database is empty.
                    if (checkTheDataBaseHasData()) {
                        showContentLayout();
                        showDataBaseData();
                    } else {
                        showErrorLayout();

                        String error = resultData.getMsg();
                        // A null or empty message becomes an empty string, so the text reads
                        // "[错误码:500]" with nothing after it instead of ending in null.
                        if (TextUtils.isEmpty(error)) {
                            error = "";
                        }
                        setErrorLayoutTextView("[错误码:" + resultData.code + "]" + error);
                    }
                }
                break;
        }
        expandListView.onRefreshComplete();
    }

    @Override
    public void onFailure(int response, String errorString, int taskId, int token) {
        // Like a failed result, a transport failure falls back to cached data. Response 0 is
        // treated as a network error, and any other value is shown as an error code.
        if (checkTheDataBaseHasData()) {
            showDataBaseData();
        } else {
            if (response == 0) {
                showErrorLayout();
                setErrorLayoutTextView("网络错误\n" + errorString);
            } else {
                showErrorLayout();
                setErrorLayoutTextView("[错误码:" + response + "]获取线路时发生错误，请稍候重试\n" + errorString);
            }
        }
        expandListView.onRefreshComplete();
    }

    private void showDataBaseData() {
        // 取出数据库的数据
        ArrayList<PassengerInfo> list = PassengerDB.getTicketListByLineId(Long.parseLong(lineId), startDate);
        processData(list);
    }

    /**
     * Returns true only when PassengerDB gives a non-null, non-empty list for this line and date;
     * it queries the database on every call.
     */
    private boolean checkTheDataBaseHasData() {
        ArrayList<PassengerInfo> list = PassengerDB.getTicketListByLineId(Long.parseLong(lineId), startDate);
        boolean isDataBaseHasData = true;
        if (list == null || list.size() == 0) {
            isDataBaseHasData = false;
        }
        return isDataBaseHasData;
    }

    /**
     * 处理数据
     */
    private void processData(ArrayList<PassengerInfo> list) {
        // Groups passengers by onSiteId. The first passenger and any passenger with an unseen site
        // start a new list, and later ones are appended to the existing list. For passengers a, b,
        // c at sites 7, 3, 7, the map becomes {3:[b], 7:[a, c]}.
        HashMap<Long, ArrayList<PassengerInfo>> hashMap = new HashMap<Long, ArrayList<PassengerInfo>>();
        for (int i = 0; i < list.size(); i++) {
            PassengerInfo info = list.get(i);
            if (i == 0) {
                ArrayList<PassengerInfo> infoList = new ArrayList<PassengerInfo>();
                infoList.add(info);
                hashMap.put(info.onSiteId, infoList);
                continue;
            }
            if (hashMap.get(info.onSiteId) == null) {
                ArrayList<PassengerInfo> infoList = new ArrayList<PassengerInfo>();
                infoList.add(info);
                hashMap.put(info.onSiteId, infoList);
                continue;
            }
            ArrayList<PassengerInfo> infoList = hashMap.get(info.onSiteId);
            infoList.add(info);
            hashMap.put(info.onSiteId, infoList);
        }

        ArrayList<TicketSiteInfo> tempList = new ArrayList<TicketSiteInfo>();
        Iterator<Map.Entry<Long, ArrayList<PassengerInfo>>> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            TicketSiteInfo ticketSiteInfo = new TicketSiteInfo();
            Map.Entry<Long, ArrayList<PassengerInfo>> entry = iterator.next();
            ArrayList<PassengerInfo> value = entry.getValue();
            // The group header copies site name, start date and siteBuyNumber from the first
            // passenger of the group, so those fields are taken as the same for every passenger of
            // a site.
            PassengerInfo ticketInfo = value.get(0);
            ticketSiteInfo.siteName = ticketInfo.onSiteName;
            ticketSiteInfo.startDate = ticketInfo.startDate;
            ticketSiteInfo.siteId = entry.getKey();
            ticketSiteInfo.siteBuyNumber = ticketInfo.siteBuyNumber;
            ticketSiteInfo.ticketList = value;
            tempList.add(ticketSiteInfo);
        }

        // 排序
        Collections.sort(tempList, new Comparator<TicketSiteInfo>() {
            // HashMap iteration order is not defined, so groups are sorted by ascending siteId.
            // The comparison avoids subtracting the long ids.
            public int compare(TicketSiteInfo arg0, TicketSiteInfo arg1) {
                return arg0.siteId > arg1.siteId ? 1 : (arg0.siteId == arg1.siteId ? 0 : -1);
            }
        });

        // 保存之前的展开关闭
        ExpandableListView eListView = expandListView.getRefreshableView();
        // Expansion state is copied by position from the current list view, so group i keeps the
        // open state of the old group i even if the set of sites changed.
        for (int i = 0; i < tempList.size(); i++) {
            tempList.get(i).groupIsOpen = eListView.isGroupExpanded(i);
        }

        ticketSiteInfoList = tempList;
        adapter.refreshList(ticketSiteInfoList);
        // A lone group is always opened, whatever the ticket total below.
        if (ticketSiteInfoList.size() == 1) {
            eListView.expandGroup(0);
        }

        // 张数
        int sum = 0;
        // Totals userBuyCount over all passengers. For two sites with 3 and 4 tickets, the sum is
        // 7, so both groups open; at 0 or 11, no group is opened here.
        Iterator<TicketSiteInfo> iteratorSum = ticketSiteInfoList.iterator();
        while (iteratorSum.hasNext()) {
            ArrayList<PassengerInfo> siteList = iteratorSum.next().ticketList;
            for (PassengerInfo info : siteList) {
                sum += info.userBuyCount;
            }
        }

        if (sum != 0 && sum <= 10) {
            for (int i = 0; i < ticketSiteInfoList.size(); i++) {
                eListView.expandGroup(i);
            }
        }
    }

    /**
     * Search and check-ticket screens are started for a result, so onActivityResult can reload
     * from the database when they return.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSearch:
                SearchPassengerActivity
                        .startThisActivityForResult(PassengerListActivity.this, lineId, startDate, REQUEST_CODE_SEARCH);
                break;

            default:
                // tvTopRightView is built in code without an id, so it is matched by reference in
                // the default branch.
                if (view == tvTopRightView) {
                    if (isCanCheckTicket) {
                        CheckTicketActivity
                                .startThisActivityForResult(PassengerListActivity.this, Long.parseLong(lineId), startDate,
                                        REQUEST_CODE_CHECK_TICKET);
                    } else {
                        ToastUtil.showShort("未到验票时间");
                    }
                }
                break;
        }
    }

    @Override
    public void onRetryClick() {
        // Retries the same request; results again arrive through onSuccess or onFailure.
        showLoadingLayout();
        requestLineMember(lineId, startDate);
    }

    @Override
    public void onDestroy() {
        // Uploads check records once more when the screen closes, covering checks made here since
        // the last upload.
        checkTicketHelper.uploadCheckTicket(Long.parseLong(lineId), startDate);
        super.onDestroy();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        groupIsOpen(groupPosition, true);
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        groupIsOpen(groupPosition, false);
    }

    /**
     * Keeps each group's groupIsOpen flag in the adapter data in step with the list's expand and
     * collapse events, so the adapter redraws with the current state.
     */
    private void groupIsOpen(int groupPosition, boolean isOpen) {
        ArrayList<TicketSiteInfo> dataList = adapter.getDataList();
        if (dataList != null && dataList.get(groupPosition) != null) {
            dataList.get(groupPosition).groupIsOpen = isOpen;
            adapter.refreshList(dataList);
        }
    }

    /**
     * Held in a field so the check callback can dismiss the dialog it was opened from.
     */
    private Dialog mDialog;

    @Override
    public void passengerChildClick(final int groupPosition, final int childPostion) {
        if (isCanCheckTicket) {
            final ArrayList<TicketSiteInfo> dataList = adapter.getDataList();
            if (dataList != null && dataList.get(groupPosition) != null &&
                    dataList.get(groupPosition).ticketList.get(childPostion) != null) {
                // check one
                final PassengerInfo info = dataList.get(groupPosition).ticketList.get(childPostion);
                // Only passengers whose isCheck is 2 get the confirm dialog; a tap on any other
                // value, such as 1 after checking, does nothing.
                if (info.isCheck == 2) {
                    mDialog = OptionDialog.showCheckTicketOneButtonDialog(
                            this, info.userMobile + "\n共" + info.userBuyCount + "张", "确认验票", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The site id is passed as a string built from onSiteId. When
                                    // checking finishes, the callback marks the same group and
                                    // child position as checked, refreshes the adapter, closes the
                                    // dialog and uploads the records for this line.
                                    checkTicketHelper.checkTicketWithMobile(info.userMobile, info.onSiteId + "", info.lineId, info.startDate, new CheckTicketHelper.OnCheckFinishListener() {
                                        @Override
                                        public void checkMobileFinish() {
                                            dataList.get(groupPosition).ticketList.get(childPostion).isCheck = 1;
                                            adapter.refreshList(dataList);
                                            mDialog.dismiss();
                                            checkTicketHelper.uploadCheckTicket(info.lineId, startDate);
                                        }
                                    });
                                }
                            });
                }
            }
        } else {
            ToastUtil.showShort("未到验票时间");
        }
    }

    /**
     * Callers must supply lineId as a numeric string, since onCreate parses it with
     * Long.parseLong.
     */
    public static void startThisActivity(Context context, String lineId, String startDate) {
        Intent intent = new Intent(context, PassengerListActivity.class);
        intent.putExtra("lineId", lineId);
        intent.putExtra("startDate", startDate);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and data are ignored. On return from search or checking, the list is rebuilt
        // from PassengerDB, and an empty result leaves the current list untouched.
        switch (requestCode) {
            case REQUEST_CODE_SEARCH:
            case REQUEST_CODE_CHECK_TICKET:
                ArrayList<PassengerInfo> list = PassengerDB.getTicketListByLineId(Long.parseLong(lineId), startDate);
                if (list != null && list.size() > 0) {
                    processData(list);
                }
                break;
        }
    }

    /**
     * 下拉刷新的回调
     */
    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // A pull refresh only sends the request; the layout is not switched to loading, and
        // onSuccess or onFailure ends the refresh.
        requestLineMember(lineId, startDate);
    }
}
