/*
 * Shows a pull-to-refresh, paged list of arrangement lines for the logged-in user's company.
 * initData registers on EventBus and requests page 1. Pull-down, both retry buttons and login
 * events reload from page 1 through getArrangementLineListByRefresh, while pull-up requests
 * currentPageIndex. Results return through the UrlHttpListener callbacks, matched on
 * REQUEST_ARRANGEMENT_LINE_LIST. processData replaces the list for page 1 and appends later pages,
 * then advances the page index. The three show methods switch between loading, error and content
 * views, and tapping a row opens ArrangementActivity.
 */
package com.galnero.tickets.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.tickets.utils.LogUtil;
import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.ArrangementLineInfo;
import com.galnero.tickets.event.LoginStatusChangeEvent;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ArrangementLineListParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.activity.ArrangementActivity;
import com.galnero.tickets.ui.adapter.ArrangementAdapter;
import com.galnero.tickets.ui.base.BaseFragment;
import com.galnero.tickets.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ArrangementFragment extends BaseFragment implements  UrlHttpListener,View.OnClickListener {
    private static final String TAG = "ArrangementFragment";
    /**
     * Backs the adapter. It is null until the first non-empty page 1, replaced by each page 1
     * response and appended to by later pages.
     */
    private List<ArrangementLineInfo> arrangementLineList;
    private ArrangementAdapter arrangementAdapter;
    private TextView tvTitle;
    private View errorLayout;
    private TextView errorTextView;
    private TextView errorTextView2;
    private TextView retryBtn;
    private RelativeLayout rlEmptyView;
    private View loadingLayout;
    private PullToRefreshListView lvArrangement;
    private TextView tvNotice;
    private AnimationDrawable loadingAnim;
    private ImageView loadingImageView;
    /**
     * Page size is 10.
     */
    int currentPageSize = 10;
    /**
     * The page pull-up asks for next. It starts at 1, a refresh resets it to 1, and each
     * successful response raises it.
     */
    int currentPageIndex = 1;

    /**
     * Passed as the token with each request and matched in both callbacks.
     */
    private static final int REQUEST_ARRANGEMENT_LINE_LIST = 1;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_arrangement, null);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        rlEmptyView = (RelativeLayout) view.findViewById(R.id.rlEmptyView);
        lvArrangement = (PullToRefreshListView) view.findViewById(R.id.lvArrangement);
        tvNotice = (TextView) view.findViewById(R.id.tvNotice);
        retryBtn = (TextView) view.findViewById(R.id.retryBtn);
        errorLayout = view.findViewById(R.id.errorLayout);
        errorTextView = (TextView) view.findViewById(R.id.errorTextView);
        errorTextView2 = (TextView) view.findViewById(R.id.errorTextView2);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        // The cast requires the loading image in the layout to be an AnimationDrawable.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();
        // BOTH turns on pull-down and pull-up.
        lvArrangement.setMode(PullToRefreshBase.Mode.BOTH);
        lvArrangement.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getArrangementLineListByRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once page 1 has loaded, currentPageIndex is 2, so the first pull-up asks for
                // page 2.
                getArrangementLineList(currentPageIndex, currentPageSize);
            }
        });
        lvArrangement.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.show(TAG,"POSITION = "+position);
                // The list view's position counts a leading header row, so one is subtracted to
                // get the data index.
                ArrangementLineInfo arrangementLineInfo = arrangementLineList.get(position-1);
                ArrangementActivity.startThisActivity(getActivity(), arrangementLineInfo);
            }
        });

        // The adapter starts with the list as it is at this point, and data reaches it later
        // through refreshList.
        arrangementAdapter = new ArrangementAdapter(getActivity(),arrangementLineList);
        lvArrangement.setAdapter(arrangementAdapter);
        retryBtn.setOnClickListener(this);
        // Both retry buttons share the onClick handler.
        view.findViewById(R.id.noDataRetryBtn).setOnClickListener(this);
        return view;
    }


    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so LoginStatusChangeEvent reaches this
        // fragment only while it exists.
        // A view rebuilt while the fragment lives finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The first load shows the spinner and asks for page 1.
        showLoadingLayout();
        getArrangementLineList(1, currentPageSize);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_ARRANGEMENT_LINE_LIST:
                if (resultData.isSuccess()) {
                    ArrangementLineListParser p = (ArrangementLineListParser) resultData.inflater();
                    processData(p);
                } else {
                    // 没有排班权限
                    if (resultData.code == 10800005) {
                        ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                        errorTextView.setText("您没有排班权限");
                        errorTextView2.setText("请向管理员申请排班权限");
                        errorTextView2.setVisibility(View.VISIBLE);
                        retryBtn.setVisibility(View.GONE);
                    }
                    // Any other failure code shows the error layout with whatever text it already
                    // holds.
                    showErrorLayout();
                }
                break;

            default:
                break;
        }
        // Runs after every successful response to stop the pull indicator.
        lvArrangement.onRefreshComplete();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case REQUEST_ARRANGEMENT_LINE_LIST:
                // A network failure shows the error layout and also ends the pull gesture.
                showErrorLayout();
                lvArrangement.onRefreshComplete();
                break;

            default:
                break;
        }
    }

    /**
     * 排班线路列表
     *
     * @param pageNum 页码
     */
    private void getArrangementLineList(int pageNum, int pageSize) {
        // Without a logged-in user no request is sent; the error layout ends the loading at once.
        if(GApp.instance().getUserInfo() != null) {
	        // The page size is passed before the page number, both as strings.
	        UrlHttpManager.getInstance().getArrangementLineList(this,
	                String.valueOf(pageSize), String.valueOf(pageNum), REQUEST_ARRANGEMENT_LINE_LIST);
        } else {
            showErrorLayout();
            lvArrangement.onRefreshComplete();
        }
    }

    private void processData(ArrangementLineListParser p) {
        LogUtil.show(TAG,"company_name = "+p.company_name);
        // A null company name shows the logged-out title.
        if (p.company_name != null) {
            tvTitle.setText(p.company_name);
        } else {
            tvTitle.setText("未登录");
        }
        showContentLayout();
        // Branches on the page index the server returned, not the one requested.
        if (p.cur_page_index == 1) {
            if (p.arrangement_line_list != null && p.arrangement_line_list.size() > 0) {
                // For example, total 25 and online_total 20 give "共有25条线路,当前上架线路20条".
                tvNotice.setText("共有" + p.total + "条线路,当前上架线路" + p.online_total + "条");
                rlEmptyView.setVisibility(View.GONE);
                arrangementLineList = p.arrangement_line_list;
                arrangementAdapter.refreshList(arrangementLineList);

            } else {
                tvNotice.setText("共有" + "0" + "条线路,当前上架线路" + "0" + "条");
                arrangementAdapter.refreshList(null);
                rlEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (p.arrangement_line_list != null && p.arrangement_line_list.size() > 0) {
                tvNotice.setText("共有" + p.total + "条线路,当前上架线路" + p.online_total + "条");
                // Later pages are appended to the list already shown.
                arrangementLineList.addAll(p.arrangement_line_list);
                arrangementAdapter.refreshList(arrangementLineList);

            } else {
                // An empty later page keeps the current list and only shows a toast.
                ToastUtil.showShort("没有更多数据...");
            }
        }
        // Runs on every processed response, including an empty later page. For example, after
        // pages 1 and 2 load, the next pull-up asks for 3.
        currentPageIndex++;
    }

    /**
     * 显示错误布局
     */
    private void showErrorLayout() {
        // Hides the loading, notice and empty views and stops the spinner.
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        tvNotice.setVisibility(View.GONE);
        rlEmptyView.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    /**
     * 显示loading布局
     */
    private void showLoadingLayout() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Posted, so the animation starts on a later pass of the UI thread rather than inside this
        // call.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
        tvNotice.setVisibility(View.GONE);
        rlEmptyView.setVisibility(View.GONE);
    }

    /**
     * 显示正文布局
     */
    private void showContentLayout() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        tvNotice.setVisibility(View.VISIBLE);
        // Leaves rlEmptyView as processData sets it.
        loadingAnim.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retryBtn:
            case R.id.noDataRetryBtn:
                showLoadingLayout();
                getArrangementLineListByRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls onEvent for each posted LoginStatusChangeEvent. A change that leaves no user
     * logged in does nothing.
     */
    public void onEvent(LoginStatusChangeEvent event){
        if(GApp.instance().getUserInfo() != null) {
	        // 用户进来后才刷新数据
	        showLoadingLayout();
	        getArrangementLineListByRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getArrangementLineListByRefresh(){
        // Always uses page 1 and size 10. The index is reset after the call is made, and the
        // response's increment then raises it to 2.
        getArrangementLineList(1,10);
        currentPageIndex = 1;
    }
}
