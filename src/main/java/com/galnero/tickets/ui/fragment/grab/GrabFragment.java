/*
 * Shows a pull-to-refresh list of grab orders fetched page by page, switches between loading,
 * error, empty and content layouts, and runs a one-second countdown and a ten-second status check
 * on one shared Handler. A pull down, a retry tap, onResume or any of three bus events goes
 * through initData, which shows loading, resets the page to 1 and requests it; a pull up requests
 * the next page. Each successful reply resyncs currentTime from the server, replaces or extends
 * dataList, and restarts both loops. Failures, an empty first page, or a check that finds no order
 * with status 1 stop every loop.
 */
package com.galnero.tickets.ui.fragment.grab;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.common.data.PrefManager;
import com.galnero.tickets.utils.LogUtil;
import com.galnero.tickets.Global;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.GrabOrderInfo;
import com.galnero.tickets.event.LoginStatusChangeEvent;
import com.galnero.tickets.event.OfferSuccessEvent;
import com.galnero.tickets.event.TimeOverEvent;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.CharteredOrderListParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.activity.GrabOrderDetailActivity;
import com.galnero.tickets.ui.adapter.GrabAdapter;
import com.galnero.tickets.ui.base.BaseFragment_v2;
import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述 抢单
 */
public class GrabFragment extends BaseFragment_v2 implements View.OnClickListener {
    private PullToRefreshListView lvOrder;
    private GrabAdapter adapter;
    private static final int CUR_PAGE_SIZE = 10;
    /**
     * Page number for the next request: reset to 1 by requestNetwork and incremented after every
     * successful parsed reply, so after the first page loads it is 2.
     */
    private int curPageIndex = 1;
    private List<GrabOrderInfo> dataList;
    /**
     * Local clock passed to the adapter; set from the server on each successful reply and then
     * advanced by 1000 per countdown tick, so three ticks after a reply at T the adapter sees
     * T+3000.
     */
    private long currentTime;
    private View errorLayout;
    private View loadingLayout;
    private View noDataLayout;
    private View llTopHint;
    private AnimationDrawable loadingAnim;
    private ImageView loadingImageView;
    /**
     * The first two are delays in milliseconds, the last two the matching message codes.
     */
    private static final int TIME_LOOP_COUNT_DOWN = 1000;
    private static final int TIME_LOOP_CHECK = 10000;
    private static final int HANDLER_LOOP_COUNT_DOWN = 1000;
    private static final int HANDLER_LOOP_CHECK = 1001;


    /**
     * Cleared when an order is tapped so the next onPause keeps the loops alive and the next
     * onResume skips the reload; that onResume sets it back to true.
     */
    private boolean isUpdate = true;


    /**
     * Each handled message re-posts itself before returning, so both loops keep running until
     * stopLoopAll removes the pending messages.
     */
    CountDownHandler handler = new CountDownHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_LOOP_COUNT_DOWN:
                    // One tick moves the clock forward by the tick delay, redraws every row with
                    // the new time, then schedules the next tick.
                    currentTime += TIME_LOOP_COUNT_DOWN;
                    adapter.setCurTime(currentTime);
                    adapter.notifyDataSetChanged();
                    startLoopCountDown();

                    LogUtil.show("tomlian", "loop count down = " + currentTime);
                    break;
                case HANDLER_LOOP_CHECK:
                    List<GrabOrderInfo> grabOrderInfos = adapter.getList();
                    // Polling continues only while at least one listed order still has status 1; a
                    // null or empty list, or no such order, stops both loops, which also halts the
                    // countdown.
                    if (grabOrderInfos != null && grabOrderInfos.size() > 0) {
                        Iterator<GrabOrderInfo> iterator = grabOrderInfos.iterator();
                        GrabOrderInfo grabOrderInfo;
                        boolean hasGo = false;
                        while (iterator.hasNext()) {
                            grabOrderInfo = iterator.next();
                            if (grabOrderInfo.status == 1) {
                                hasGo = true;
                                break;
                            }
                        }
                        if (hasGo) {
                            // 继续轮询
                            LogUtil.show("tomlian", "------------go on");
                            startLoopCheck();
                        } else {
                            LogUtil.show("tomlian", "------------over1");
                            stopLoopAll();
                        }
                    } else {
                        LogUtil.show("tomlian", "------------over2");
                        stopLoopAll();
                    }
                    break;
            }
        }
    };


    // UI 实现方法

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_grab, null);
        findView(view);
        // Paired with unregister in onDestroy; the three onEvent methods each trigger a full
        // reload.
        // A view rebuilt while the fragment lives finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void findView(View view) {
        llTopHint = view.findViewById(R.id.llTopHint);
        errorLayout = view.findViewById(R.id.errorLayout);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();


        lvOrder = (PullToRefreshListView) view.findViewById(R.id.lvOrder);
        // BOTH enables pull down, which reloads from page 1 with the loading screen, and pull up,
        // which fetches the next page while keeping the list shown.
        lvOrder.setMode(PullToRefreshBase.Mode.BOTH);
        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the current curPageIndex, already advanced past the last page received, and
                // passes false where the first-page path passes true.
                requestGetCharteredOrderList(false);
            }
        });

        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the coming pause and resume as a trip to the detail screen, so loops keep
                // running and the list is not reloaded on return.
                isUpdate = false;

                // The pull-to-refresh list counts its header as position 0, so list positions are
                // one ahead of adapter indexes.
                GrabOrderInfo grabOrderInfo = (GrabOrderInfo) adapter.getItem(position - 1);
                GrabOrderDetailActivity.startActivity((Activity) mContext, grabOrderInfo.orderId);
            }
        });

        // dataList is still null here; rows only arrive later through refreshList.
        adapter = new GrabAdapter(mContext, dataList);
        lvOrder.setAdapter(adapter);

        errorLayout.findViewById(R.id.retryBtn).setOnClickListener(this);
        noDataLayout.findViewById(R.id.noDataRetryBtn).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showLoadingLayout();
        requestNetwork();
    }

    private void requestNetwork() {
        curPageIndex = 1;
        requestGetCharteredOrderList(true);
    }

    private void requestGetCharteredOrderList(boolean isFirstRequest) {
        UrlHttpManager.getInstance().getCharteredOrderList(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                // Both callbacks end the pull spinner first so it never stays visible after a
                // reply.
                lvOrder.onRefreshComplete();
                if (resultData.isSuccess()) {
                    // Resynced before parsing so the rows drawn from this reply count down from
                    // server time rather than the drifting local clock.
                    currentTime = TimeUtil.getServerTime();
                    CharteredOrderListParser parser = (CharteredOrderListParser) resultData.inflater();
                    processDataAndRefreshUI(parser);
                } else {
                    showErrorLayout();
                    stopLoopAll();
                }
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
                lvOrder.onRefreshComplete();
                showErrorLayout();
                stopLoopAll();
            }
        }, 1, 0, isFirstRequest, curPageIndex, CUR_PAGE_SIZE);
    }

    /**
     * 处理解析结果并刷新列表
     */
    private void processDataAndRefreshUI(CharteredOrderListParser parser) {
        // 记住本页最后一条订单的 id（为空则不覆盖），供本列表（type 1）上拉加载使用
        if (parser.orderList != null && !TextUtils.isEmpty(parser.orderList.get(parser.orderList.size() - 1).id)) {
            PrefManager.setPrefString(Global.PREF_KEY_LAST_ID + 1, parser.orderList.get(parser.orderList.size() - 1).id);
        }
        // 处理内容
        if (parser.curPageIndex == 1) {// 下拉刷新
            refreshUI(parser.orderList);
        } else {// 上拉加载更多
            refreshUIByPullUp(parser.orderList);
        }
        // 下一次请求的页码
        curPageIndex++;
    }

    private void refreshUIByPullUp(List<GrabOrderInfo> orderList) {
        if (orderList != null && orderList.size() > 0) {
            // Appends to the list that refreshUI last stored (a new one if an error or empty reply
            // cleared it meanwhile), then hands the whole list back to the adapter.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            // Appends in place, so the list stored by refreshUI grows; the adapter then receives
            // the whole list again.
            dataList.addAll(orderList);
            adapter.setCurTime(currentTime);
            adapter.refreshList(dataList);
            // 刷新所有后停止上次轮询，并重启所有轮询
            startLoopAll();
        } else {
            // An empty page leaves the list, layouts and running loops untouched.
            ToastUtil.showShort("没有更多数据...");
        }
    }

    private void refreshUI(List<GrabOrderInfo> orderList) {
        if (orderList != null && orderList.size() > 0) {
            // The reply's list is stored as is; later pull-ups append to this same object, and
            // showContentLayout hands it to the adapter.
            dataList = orderList;
            adapter.setCurTime(currentTime);

            showContentLayout();
            startLoopAll();
        } else {
            // An empty first page shows the empty layout and halts both loops, since there is
            // nothing to count down or check.
            showNoDataLayout();
            stopLoopAll();
        }
    }

    // 延时处理功能

    private void startLoopAll() {
        // handler is null after onDestroy, so a reply that arrives later cannot restart the loops.
        if (handler != null) {
            // Clearing first keeps one pending message per loop; without it a reload during a
            // running countdown would queue a second tick chain and advance the clock two seconds
            // per second.
            stopLoopAll();
            startLoopCountDown();
            startLoopCheck();
        }
    }

    private void stopLoopAll() {
        if (handler != null) {
            // A null token removes every pending message and runnable on this handler, stopping
            // both loops at once.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startLoopCountDown() {
        handler.sendEmptyMessageDelayed(HANDLER_LOOP_COUNT_DOWN, TIME_LOOP_COUNT_DOWN);
    }

    private void startLoopCheck() {
        handler.sendEmptyMessageDelayed(HANDLER_LOOP_CHECK, TIME_LOOP_CHECK);
    }

    /**
     * Empty subclass; the anonymous instance in the handler field supplies all message handling.
     */
    static class CountDownHandler extends Handler {
    }


    // 内容区域布局显示切换控制

    private void showContentLayout() {
        // The only point where a freshly loaded first page reaches the adapter.
        adapter.refreshList(dataList);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        llTopHint.setVisibility(View.VISIBLE);
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
    }

    private void showErrorLayout() {
        // Like the loading and empty layouts, this drops dataList and empties the adapter, so a
        // later pull-up starts a new list.
        dataList = null;
        adapter.refreshList(dataList);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        llTopHint.setVisibility(View.GONE);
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
        llTopHint.setVisibility(View.GONE);
        // Started in a posted runnable so it runs after the visibility change above has been
        // processed, and only if not already running.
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
        llTopHint.setVisibility(View.GONE);
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
    }


    // 添加各种事件处理功能

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the fragment is visible to the user and not returning from the detail
        // screen; otherwise it just rearms isUpdate.
        if (isUpdate && getUserVisibleHint()) {
            initData();
        } else {
            isUpdate = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving for the detail screen keeps the loops running, so the countdown is still current
        // on return; any other pause stops them.
        if (isUpdate)
            stopLoopAll();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopLoopAll();
        // Nulling the handler makes startLoopAll and stopLoopAll no-ops for replies that arrive
        // after destruction.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both retry buttons restart from page 1 with the loading screen.
        switch (v.getId()) {
            case R.id.retryBtn:
            case R.id.noDataRetryBtn:
                initData();
                break;
            default:
                break;
        }
    }

    public void onEvent(TimeOverEvent event) {
        initData();
    }

    public void onEvent(OfferSuccessEvent event) {
        initData();
    }

    /**
     * A login change discards all loaded pages and reloads from page 1.
     */
    public void onEvent(LoginStatusChangeEvent event) {
        initData();
    }
}
