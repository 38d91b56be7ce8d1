/*
 * Shows completed grab orders as a paged pull-to-refresh list filtered by an order status, with a
 * status dropdown filled from the server and yesterday/today offer, deal and miss counters.
 * initData loads page 1, requests the status config and starts an hourly timer for the counters.
 * List pages report to an anonymous listener per request, while the status-config and statistics
 * replies come to this class's own onSuccess/onFailure and are told apart by token. The fields
 * dataList, curPageIndex and orderStatus carry list state between calls: requestNetwork resets the
 * page to 1, and every successful reply advances it. EventBus events registered in initView
 * trigger reloads, re-initialisation or stopping the timer.
 */
package com.galnero.tickets.ui.fragment.grab;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.common.data.PrefManager;
import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.Global;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.GrabOrderInfo;
import com.galnero.tickets.entity.OrderStatusConfigInfo;
import com.galnero.tickets.event.CompleteFragmentSelectEvent;
import com.galnero.tickets.event.LoginOutEvent;
import com.galnero.tickets.event.LoginStatusChangeEvent;
import com.galnero.tickets.event.OfferSuccessEvent;
import com.galnero.tickets.event.TimeOverEvent;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.CharteredOrderListParser;
import com.galnero.tickets.network.parser.CharteredStatisticsParser;
import com.galnero.tickets.network.parser.OrderStatusConfigParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.activity.GrabOrderDetailActivity;
import com.galnero.tickets.ui.adapter.GrabAdapter;
import com.galnero.tickets.ui.adapter.OrderStatusAdapter;
import com.galnero.tickets.ui.base.BaseFragment_v2;
import com.galnero.tickets.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 抢单 -- 已完成
 *
 */
public class CompleteFragment extends BaseFragment_v2 implements View.OnClickListener, UrlHttpListener<String>, AdapterView.OnItemClickListener {
    //令牌
    private static final int TOKEN_GET_CHARTERED_STATISTICS_DATA = 1;
    /**
     * The two tokens route replies from the two requests that use this class as listener; the
     * order-list request has its own listener and needs no token.
     */
    private static final int TOKEN_GET_ORDER_STATUS_CONFIG = 2;
    //每3600秒请求一次
    private static final int STATISTICS_DELAY_TIME_PERIOD = 3600 * 1000;
    //首次延迟时间点
    private static final int STATISTICS_DELAY_TIME = 300 * 1000;
    //每页条数
    private static final int CUR_PAGE_SIZE = 10;

    //错误页面
    private View errorLayout;
    //加载页面
    private View loadingLayout;
    //无数据页面
    private View noDataLayout;
    //统计时间(本小时过去的00分00秒)
    private TextView tvEndTime;
    //订单状态选择根布局
    private View llOrderStatusRoot;
    //订单状态选择布局
    private View llOrderStatusLayout;
    //昨日报价
    private TextView tvCountYdOffer;
    //昨日成交
    private TextView tvCountYdDeal;
    //昨日未成交
    private TextView tvCountYdMiss;
    //今日报价
    private TextView tvCountTdOffer;
    //今日成交
    private TextView tvCountTdDeal;
    //今日未成交
    private TextView tvCountTdMiss;
    //订单状态
    private TextView tvOrderStatus;
    //状态列表
    private ListView lvOrderStatus;
    //刷新控件
    private PullToRefreshListView lvOrder;
    //订单Adapter
    private GrabAdapter adapter;
    //加载动画
    private AnimationDrawable loadingAnim;
    //加载ImageView
    private ImageView loadingImageView;
    //订单状态
    private int orderStatus = 0;
    //当前页数
    private int curPageIndex = 1;
    //统计定时器
    private Timer mStatisticsTimer;
    //订单状态Adapter
    private OrderStatusAdapter statusAdapter;
    //订单状态列表
    private List<OrderStatusConfigInfo> orderStatusList;
    //订单列表数据源
    private List<GrabOrderInfo> dataList;

    /**
     * Filled by setStatisticsData with the current server hour as "HH:00", e.g. "(截止至15:00)".
     */
    private static String STR_END_TIME = "(截止至%s)";

    /**
     * Set true when any reply arrives, even one whose isSuccess is false, and false on failure;
     * onClick and the CompleteFragmentSelectEvent handler only re-request while the flag is false.
     */
    private boolean isRequestSucStatus = false;
    private boolean isRequestSucStatistics = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_complete, null);
        findView(view);
        // Registration here is paired with unregistering in onDestroy, so the onEvent handlers run
        // for the life of the fragment.
        // A view rebuilt while the fragment lives finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void findView(View view) {
        errorLayout = view.findViewById(R.id.errorLayout);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        llOrderStatusRoot = view.findViewById(R.id.llOrderStatusRoot);
        llOrderStatusLayout = view.findViewById(R.id.llOrderStatusLayout);

        tvCountYdOffer = (TextView) view.findViewById(R.id.tvCountYdOffer);
        tvCountYdDeal = (TextView) view.findViewById(R.id.tvCountYdDeal);
        tvCountYdMiss = (TextView) view.findViewById(R.id.tvCountYdMiss);
        tvCountTdOffer = (TextView) view.findViewById(R.id.tvCountTdOffer);
        tvCountTdDeal = (TextView) view.findViewById(R.id.tvCountTdDeal);
        tvCountTdMiss = (TextView) view.findViewById(R.id.tvCountTdMiss);

        tvOrderStatus = (TextView) view.findViewById(R.id.tvOrderStatus);
        lvOrderStatus = (ListView) view.findViewById(R.id.lvOrderStatus);

        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);

        lvOrder = (PullToRefreshListView) view.findViewById(R.id.lvOrder);
        loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();

        // BOTH enables pull-down, which reloads page 1 behind the loading layout, and pull-up,
        // which fetches the page in curPageIndex.
        lvOrder.setMode(PullToRefreshBase.Mode.BOTH);
        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            /**下拉刷新*/
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                CompleteFragment.this.refreshData();
            }

            /**加载更多*/
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // curPageIndex has already been advanced by the last processed reply, so this asks
                // for the next page; false marks it as not a first request.
                requestGetCharteredOrderList(orderStatus, false);
            }
        });

        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because the pull-to-refresh list counts its header row at position
                // 0, so the first order row arrives as position 1.
                GrabOrderInfo info = (GrabOrderInfo) adapter.getItem(position - 1);
                GrabOrderDetailActivity.startActivity((Activity) mContext, info.orderId);
            }
        });

        // dataList is still null when the view is first built; the adapter gets real rows later
        // through refreshList.
        adapter = new GrabAdapter(mContext, dataList);
        lvOrder.setAdapter(adapter);

        errorLayout.findViewById(R.id.retryBtn).setOnClickListener(this);

        noDataLayout.findViewById(R.id.noDataRetryBtn).setOnClickListener(this);

        statusAdapter = new OrderStatusAdapter(mContext, orderStatusList);
        lvOrderStatus.setAdapter(statusAdapter);

        lvOrderStatus.setOnItemClickListener(this);

        tvOrderStatus.setOnClickListener(this);
        llOrderStatusRoot.setOnClickListener(this);
        llOrderStatusLayout.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Order: first page with loading layout, then the status dropdown config, then the
        // statistics timer.
        refreshData();
        requestOrderStatusConfig();
        initTimer();
    }

    private void refreshData() {
        showLoadingLayout();
        requestNetwork();
    }

    /**
     * 接口调用周期:1小时调取一次。
     * 调用触发机制：大约在每个小时的05分钟调用一次，以后每一个小时调用一次。
     */
    private void initTimer() {
        try {
            // Example: server time 14:20 gives pastMinutes 20, remainingMinutes 40, firstDelay 40
            // * 60,000 + 300,000 = 2,700,000 ms, so the first run is at 15:05 and then hourly. Any
            // exception, such as a failed parse, is printed and leaves no new timer.
            Date date = new Date(TimeUtil.getServerTime());
            //转换一下格式
            String minuteText = TimeUtil.dateFormatToString(date, "mm");
            //获取已经过去的分钟数
            long pastMinutes = Long.valueOf(minuteText);
            //本小时还剩余的分钟数
            long remainingMinutes = 60 - pastMinutes;
            //修正后的延迟时间
            long firstDelay = remainingMinutes * 60 * 1000 + STATISTICS_DELAY_TIME;

            // initData runs again on LoginStatusChangeEvent, so an earlier timer is cancelled
            // first; otherwise both would keep requesting statistics.
            if (mStatisticsTimer != null) {
                mStatisticsTimer.purge();
                mStatisticsTimer.cancel();
            }
            mStatisticsTimer = new Timer();

            mStatisticsTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    requestCharteredStatisticsData();
                }
            }, firstDelay, STATISTICS_DELAY_TIME_PERIOD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestNetwork() {
        // Resetting to 1 makes the request fetch the first page for the current orderStatus.
        curPageIndex = 1;
        requestGetCharteredOrderList(orderStatus, true);
    }

    private void showContentLayout() {
        // Pushes the current dataList into the adapter before hiding the error, loading and
        // no-data overlays.
        adapter.refreshList(dataList);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
    }

    private void showErrorLayout() {
        // The error, loading and no-data states all drop dataList and clear the adapter, so no old
        // rows remain under the overlay.
        dataList = null;
        adapter.refreshList(dataList);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
    }

    private void showLoadingLayout() {
        dataList = null;
        adapter.refreshList(dataList);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        // Starting the animation is posted to the view's queue so it runs after the visibility
        // change has been handled.
        loadingLayout.post(new Runnable() {

            @Override
            public void run() {
                if (loadingAnim != null && !loadingAnim.isRunning()) {
                    loadingAnim.start();
                }
            }
        });
    }

    private void showNoDataLayout() {
        dataList = null;
        adapter.refreshList(dataList);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);

        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
    }

    /**
     * 获取「已完成」抢单列表（按订单状态筛选）
     */
    private void requestGetCharteredOrderList(int status, boolean isFirstRequest) {
        UrlHttpListener<String> listener = new UrlHttpListener<String>() {

            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                // Both outcomes close the progress dialog shown by onItemClick and end the pull
                // indicator, so neither stays on screen after a reply.
                dismissDialog();
                lvOrder.onRefreshComplete();
                if (resultData.isSuccess()) {
                    CharteredOrderListParser parser = (CharteredOrderListParser) resultData.inflater();
                    processDataAndRefreshUI(parser);
                } else {
                    // A non-success reply replaces the list with the error page even on pull-up,
                    // discarding rows already loaded.
                    showErrorLayout();
                }
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
                dismissDialog();
                lvOrder.onRefreshComplete();
                showErrorLayout();
            }
        };
        // The literal 2 is the list type also appended to Global.PREF_KEY_LAST_ID in
        // processDataAndRefreshUI; curPageIndex and CUR_PAGE_SIZE of 10 pick the page.
        UrlHttpManager.getInstance().getCharteredOrderList(listener, 2, status, isFirstRequest, curPageIndex, CUR_PAGE_SIZE);
    }

    /**
     * 获取包车统计数据，在「已完成」页选中时及定时器中触发。
     */
    private void requestCharteredStatisticsData() {
        UrlHttpManager.getInstance().getCharteredStatisticsData(this, TOKEN_GET_CHARTERED_STATISTICS_DATA);
    }

    /**
     * 获取订单状态配置
     */
    private void requestOrderStatusConfig() {
        UrlHttpManager.getInstance().getOrderStatusConfig(this, TOKEN_GET_ORDER_STATUS_CONFIG);
    }

    private void processDataAndRefreshUI(CharteredOrderListParser parser) {
        // 记住本页最后一条订单的 id（为空则不覆盖），供本列表（type 2）上拉加载使用
        if (parser.orderList != null && !TextUtils.isEmpty(parser.orderList.get(parser.orderList.size() - 1).id)) {
            PrefManager.setPrefString(Global.PREF_KEY_LAST_ID + 2, parser.orderList.get(parser.orderList.size() - 1).id);
        }
        // The page number reported by the parser decides between replacing and appending.
        // curPageIndex grows after every processed reply, even an empty one: after page 1 it is 2,
        // an empty page 2 shows the toast and moves it to 3, and the next pull-up asks for page 3.
        if (parser.curPageIndex == 1) {
            refreshUI(parser.orderList);
        } else {
            refreshUIByPullUp(parser.orderList);
        }
        curPageIndex++;
    }

    /**
     * 上拉刷新
     */
    private void refreshUIByPullUp(List<GrabOrderInfo> list) {
        if (list != null && list.size() > 0) {
            // An error or empty reply may have cleared the list meanwhile. The list keeps its
            // position, so the new rows follow the ones in view.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.addAll(list);
            adapter.refreshList(dataList);
        } else {
            ToastUtil.showShort("没有更多数据...");
        }
    }

    /**
     * 直接刷新
     */
    private void refreshUI(List<GrabOrderInfo> list) {
        if (list != null && list.size() > 0) {
            dataList = list;
            showContentLayout();
            // Scrolls back to the top after a fresh page 1 replaces the list.
            lvOrder.getRefreshableView().setSelection(0);
        } else {
            showNoDataLayout();
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case TOKEN_GET_CHARTERED_STATISTICS_DATA:
                // Marked done before checking isSuccess, so a reply with an error result is not
                // retried on tab selection; only the timer asks again.
                isRequestSucStatistics = true;
                if (resultData.isSuccess()) {
                    CharteredStatisticsParser parser = (CharteredStatisticsParser) resultData.inflater();
                    setStatisticsData(parser);
                }
                break;
            case TOKEN_GET_ORDER_STATUS_CONFIG:
                // As with statistics, any reply stops onClick from re-requesting the config, even
                // one that carried no status list.
                isRequestSucStatus = true;
                if (resultData.isSuccess()) {
                    OrderStatusConfigParser statusParser = (OrderStatusConfigParser) resultData.inflater();
                    setOrderStatus(statusParser);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case TOKEN_GET_CHARTERED_STATISTICS_DATA:
                // Clearing the flag lets the next CompleteFragmentSelectEvent retry the
                // statistics.
                isRequestSucStatistics = false;
                break;
            case TOKEN_GET_ORDER_STATUS_CONFIG:
                // Clearing the flag makes the next tap on tvOrderStatus request the config again.
                isRequestSucStatus = false;
                break;

            default:
                break;
        }
    }

    private void setOrderStatus(OrderStatusConfigParser statusParser) {
        if (statusParser.orderStatusList != null) {
            orderStatusList = statusParser.orderStatusList;
            // Shows the first status as the label and marks it selected, but leaves orderStatus
            // unchanged, so the list keeps whatever filter it was loaded with (0 initially).
            tvOrderStatus.setText(orderStatusList.get(0).label);
            setOrderStatusSelected(0);
        }
    }

    /**
     * 设置统计数据
     */
    private void setStatisticsData(CharteredStatisticsParser parser) {
        // The end-time label takes the hour of the current server time, e.g. 15:07 shows
        // "(截止至15:00)"; the six counters are shown as returned.
        String hourText = TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), "HH");
        tvEndTime.setText(String.format(STR_END_TIME, hourText + ":00"));
        tvCountYdOffer.setText(parser.ydOfferCount);
        tvCountYdDeal.setText(parser.ydDealCount);
        tvCountYdMiss.setText(parser.ydMissCount);
        tvCountTdOffer.setText(parser.tdOfferCount);
        tvCountTdDeal.setText(parser.tdDealCount);
        tvCountTdMiss.setText(parser.tdMissCount);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initView; cancelling the timer stops statistics requests
        // once the fragment is gone.
        EventBus.getDefault().unregister(this);
        if (mStatisticsTimer != null) {
            mStatisticsTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn:
            case R.id.noDataRetryBtn:
                refreshData();
                break;
            case R.id.llOrderStatusRoot:
            case R.id.llOrderStatusLayout:
                // Tapping the dim root or the dropdown area only closes the dropdown if it is
                // open.
                if (llOrderStatusLayout.getVisibility() == View.VISIBLE) {
                    llOrderStatusLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.tvOrderStatus:
                // If the status config has not arrived or last failed, it is requested again while
                // the dropdown is toggled open or closed.
                if (!isRequestSucStatus) {
                    requestOrderStatusConfig();
                }
                llOrderStatusLayout.setVisibility(llOrderStatusLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // orderStatusList is null until the config arrives, and the position must fall inside it,
        // so a tap before then is ignored.
        if (orderStatusList != null && position < orderStatusList.size()) {
            OrderStatusConfigInfo info = orderStatusList.get(position);
            setOrderStatusSelected(position);
            tvOrderStatus.setText(info.label);
            llOrderStatusLayout.setVisibility(View.GONE);
            // The dialog is closed by dismissDialog in the order-list callbacks, whether the
            // request succeeds or fails.
            showProgressDialog("正在加载...");
            // orderStatus is set before requestNetwork, so page 1 is fetched for the new status
            // and later pull-ups keep using it.
            orderStatus = info.value;
            requestNetwork();
        }
    }

    private void setOrderStatusSelected(int position) {
        // Keeps exactly one entry selected: the target is marked and the others are cleared. If
        // the target is already selected the loop returns early without refreshing the adapter,
        // leaving later entries unvisited, which relies on at most one entry being selected.
        for (int i = 0; i < orderStatusList.size(); i++) {
            OrderStatusConfigInfo statusInfo = orderStatusList.get(i);
            if (position == i) {
                if (statusInfo.isSelected) {
                    return;
                } else {
                    statusInfo.isSelected = true;
                }
            } else {
                statusInfo.isSelected = false;
            }
        }
        statusAdapter.refreshList(orderStatusList);
    }

    /**
     * 抢单超时事件
     */
    public void onEvent(TimeOverEvent event) {
        // An expired grab order reloads page 1 of the current status behind the loading layout.
        refreshData();
    }

    /**
     * 发送报价成功事件
     */
    public void onEvent(OfferSuccessEvent event) {
        // A successful offer likewise reloads page 1 so the list reflects it.
        refreshData();
    }

    /**
     * 已完成Fragment选中事件
     */
    public void onEvent(CompleteFragmentSelectEvent event) {
        // Statistics are fetched on tab selection only until some reply has arrived; after that
        // the hourly timer alone refreshes them.
        if(!isRequestSucStatistics){
            requestCharteredStatisticsData();
        }
    }

    /**
     * 登陆状态改变（登入、登出）事件
     */
    public void onEvent(LoginStatusChangeEvent event) {
        // Reruns the full start-up: page 1, status config, and a new timer, with initTimer
        // cancelling the old one.
        initData();
    }
    /**
     * 登出事件
     */
    public void onEvent(LoginOutEvent event) {
        // Logout stops the hourly statistics requests; a later LoginStatusChangeEvent starts a new
        // timer through initData.
        if (mStatisticsTimer != null) {
            mStatisticsTimer.cancel();
        }
    }

}
