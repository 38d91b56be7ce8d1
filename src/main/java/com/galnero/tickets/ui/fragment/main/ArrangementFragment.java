/*
 * Shows a paged, pull-to-refresh list of arrangement lines fetched through UrlHttpManager, and
 * lets the user narrow it with three filter popups whose options come from a separate
 * search-condition request. Both requests report back to onSuccess or onFailure, keyed by token.
 * List responses go to processData, which replaces the rows on page 1, appends them on later pages
 * and advances currentPageIndex. The filter values lineName, lineTimeRange and lineStatus are
 * state read by every list request, so a filter choice restarts at page 1. Three show*Layout
 * methods switch between the loading, error and content views, and a login change event triggers a
 * reload.
 */
package com.galnero.tickets.ui.fragment.main;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.ArrangementLineInfo;
import com.galnero.tickets.entity.SearchConditionInfo;
import com.galnero.tickets.event.LoginStatusChangeEvent;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ArrangementLineListParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.network.parser.SearchConditionParser;
import com.galnero.tickets.ui.activity.ArrangementActivity;
import com.galnero.tickets.ui.adapter.ArrangementAdapter;
import com.galnero.tickets.ui.base.BaseFragment;
import com.galnero.tickets.ui.popuwindow.ChooseStringPopupWindow;
import com.galnero.tickets.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 排班页面
 */
public class ArrangementFragment extends BaseFragment implements UrlHttpListener, View.OnClickListener {
    private final static String TAG = "ArrangementFragment";

    /**
     * Request tokens echoed back in onSuccess and onFailure; list requests are sent only with
     * REQUEST_LINE_LIST, and both list tokens are handled the same way when a response returns.
     */
    private final static int REQUEST_ARRANGEMENT_LINE_LIST = 1;
    private final static int REQUEST_SEARCH_CONDITION = 2;
    private final static int REQUEST_LINE_LIST = 3;

    private PullToRefreshListView lvArrangement;
    /**
     * Rows currently shown; stays unset until the first non-empty page 1 arrives, and later pages
     * are appended to that same list object.
     */
    private List<ArrangementLineInfo> arrangementLineList;
    /**适配器**/
    private ArrangementAdapter arrangementAdapter;

    /**页大小**/
    int currentPageSize = 10;

    /**页码**/
    int currentPageIndex = 1;

    private View errorLayout;
    private View loadingLayout;
    private TextView errorTextView;
    private TextView errorTextView2;
    private TextView tvTitle;
    private TextView tvNotice;
    private TextView retryBtn;

    private ImageView loadingImageView;
    private AnimationDrawable loadingAnim;

    //筛选条件
    private RelativeLayout rlLineName;//线路名
    private RelativeLayout rlStartTime;
    private RelativeLayout rlLineState;
    private ImageView ivArrangeFilter;

    private TextView tvLineName, tvLineStartTime, tvLineState;

    private ImageView ivLineName, ivLineStartTime, ivLineState;

    private SearchConditionInfo lineNameInfo;
    private SearchConditionInfo lineStartTimeInfo;
    private SearchConditionInfo lineStateInfo;

    private ChooseStringPopupWindow pwLineName;//popupwindow
    private ChooseStringPopupWindow pwLineStartTime;
    private ChooseStringPopupWindow pwLineState;

    private LinearLayout llArrangementFilter;//筛选条件
    private RelativeLayout rlEmptyView;

    /**
     * Filter values sent with every list request; these starting values are used until a popup
     * choice replaces one with the chosen ConditionInfo.value.
     */
    private String lineName = "0";
    private String lineTimeRange = "0";
    private String lineStatus = "-1";

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_arrangement, null);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        ivArrangeFilter = (ImageView) view.findViewById(R.id.ivArrangeFilter);
        llArrangementFilter = (LinearLayout) view.findViewById(R.id.llArrangementFilter);

        rlLineName = (RelativeLayout) view.findViewById(R.id.rlLineName);
        rlStartTime = (RelativeLayout) view.findViewById(R.id.rlStartTime);
        rlLineState = (RelativeLayout) view.findViewById(R.id.rlLineState);

        tvLineName = (TextView) view.findViewById(R.id.tvLineName);
        tvLineStartTime = (TextView) view.findViewById(R.id.tvLineStartTime);
        tvLineState = (TextView) view.findViewById(R.id.tvLineState);

        ivLineName = (ImageView) view.findViewById(R.id.ivLineName);
        ivLineStartTime = (ImageView) view.findViewById(R.id.ivLineStartTime);
        ivLineState = (ImageView) view.findViewById(R.id.ivLineState);

        pwLineName = (ChooseStringPopupWindow) view.findViewById(R.id.pwLineName);
        pwLineStartTime = (ChooseStringPopupWindow) view.findViewById(R.id.pwLineStartTime);
        pwLineState = (ChooseStringPopupWindow) view.findViewById(R.id.pwLineState);

        rlEmptyView = (RelativeLayout) view.findViewById(R.id.rlEmptyView);
        lvArrangement = (PullToRefreshListView) view.findViewById(R.id.lvArrangement);
        tvNotice = (TextView) view.findViewById(R.id.tvNotice);
        retryBtn = (TextView) view.findViewById(R.id.retryBtn);

        errorLayout = view.findViewById(R.id.errorLayout);
        errorTextView = (TextView) view.findViewById(R.id.errorTextView);
        errorTextView2 = (TextView) view.findViewById(R.id.errorTextView2);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        loadingAnim = (AnimationDrawable)loadingImageView.getDrawable();

        // BOTH enables pull-down, which restarts from page 1, and pull-up, which fetches the page
        // number held in currentPageIndex.
        lvArrangement.setMode(PullToRefreshBase.Mode.BOTH);
        lvArrangement.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            /* 此处执行下拉刷新的作业,重置页面数，再次请求数据 */
                getArrangementLineListByRefresh();
            }

            // After page 1 is processed, currentPageIndex is 2, so the first pull-up asks for page
            // 2 with size 10; each processed response then moves it on by one.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            /* 此处执行上拉刷新的作业 */
                //当前为第几页，需要读取下一页数据
                requestLineList(currentPageIndex, currentPageSize);
            }
        });

        // 添加自定义的item项目点击事件
        lvArrangement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts its header row at position 0, so data rows start
                // at 1; tapping position 3 opens arrangementLineList index 2.
                ArrangementLineInfo arrangementLineInfo = arrangementLineList.get(position - 1);
                ArrangementActivity.startThisActivity(getActivity(), arrangementLineInfo);
            }
        });

        // arrangementLineList is still unset here; the adapter receives real rows later through
        // refreshList in processData.
        arrangementAdapter = new ArrangementAdapter(getActivity(), arrangementLineList);
        lvArrangement.setAdapter(arrangementAdapter);

        retryBtn.setOnClickListener(this);
        ivArrangeFilter.setOnClickListener(this);
        rlLineName.setOnClickListener(this);
        rlStartTime.setOnClickListener(this);
        rlLineState.setOnClickListener(this);
        // Both retry buttons, the filter toggle and the three filter rows share the onClick
        // handler below.
        view.findViewById(R.id.noDataRetryBtn).setOnClickListener(this);

        //设置筛选框点击监听
        pwLineName.setOnChooseListener(new ChooseStringPopupWindow.OnChooseListener() {
            @Override
            public void choose(SearchConditionInfo.ConditionInfo conditionInfo, int position) {
                // Position 0 is treated as the unfiltered entry: any later position shows this
                // row's marker icon and position 0 hides it. The other two popups repeat this
                // pattern with their own value and icon.
                lineName = conditionInfo.value;
                if (position > 0) {
                    ivLineName.setVisibility(View.VISIBLE);
                } else {
                    ivLineName.setVisibility(View.GONE);
                }
                onFilterChoose();
            }

            @Override
            public void close() {
                // Closing a popup without choosing deselects all three rows and hides every popup.
                setSelectFilter(0);
            }
        });

        //设置发车时间筛选框点击监听
        pwLineStartTime.setOnChooseListener(new ChooseStringPopupWindow.OnChooseListener() {
            @Override
            public void choose(SearchConditionInfo.ConditionInfo conditionInfo, int position) {
                lineTimeRange = conditionInfo.value;
                if (position > 0) {
                    ivLineStartTime.setVisibility(View.VISIBLE);
                } else {
                    ivLineStartTime.setVisibility(View.GONE);
                }
                onFilterChoose();
            }

            @Override
            public void close() {
                setSelectFilter(0);
            }
        });

        //设置发车状态筛选框点击监听
        pwLineState.setOnChooseListener(new ChooseStringPopupWindow.OnChooseListener() {
            @Override
            public void choose(SearchConditionInfo.ConditionInfo conditionInfo, int position) {
                lineStatus = conditionInfo.value;
                if (position > 0) {
                    ivLineState.setVisibility(View.VISIBLE);
                } else {
                    ivLineState.setVisibility(View.GONE);
                }
                onFilterChoose();
            }

            @Override
            public void close() {
                setSelectFilter(0);
            }
        });

        return view;
    }

    /**
     * Runs after any filter choice: it hides the popups, shows the loading view, then requests
     * page 1 again with the new filter value.
     */
    private void onFilterChoose() {
        setSelectFilter(0);
        showLoadingLayout();
        getArrangementLineListByRefresh();
    }

    @Override
    protected void initData() {

        // A view rebuilt while the fragment lives finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The initial load asks for page 1 directly, because currentPageIndex already starts at 1;
        // the filter options are requested right after it.
        showLoadingLayout();
        requestLineList(1, currentPageSize);

        requestSearchCondition();//每次都加载
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // The token tells which request this response belongs to.
        switch (token) {
            case REQUEST_LINE_LIST:
            case REQUEST_ARRANGEMENT_LINE_LIST:
                if (resultData.isSuccess()) {
                    ArrangementLineListParser parser = (ArrangementLineListParser) resultData.inflater();
                    processData(parser);
                } else {
                    // This one result code gets its own error texts and hides the retry button;
                    // any other failed result only shows the error layout with whatever texts it
                    // already holds.
                    if (resultData.code == 10800005) {
                        ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                        errorTextView.setText("您没有排班权限");
                        errorTextView2.setText("请向管理员申请排班权限");
                        errorTextView2.setVisibility(View.VISIBLE);
                        retryBtn.setVisibility(View.GONE);
                    }
                    showErrorLayout();
                }
                // Stops the pull-to-refresh indicator after every list response, whether it
                // succeeded or not.
                lvArrangement.onRefreshComplete();
                break;
            case REQUEST_SEARCH_CONDITION:
                // A failed search-condition result is ignored, and the filter rows keep their
                // previous labels and options.
                if (resultData.isSuccess()) {
                    SearchConditionParser searchConditionParser = (SearchConditionParser) resultData.inflater();
                    processSearchCondition(searchConditionParser);
                }
                break;
        }

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Failures of the search-condition request fall through, so only list requests switch to
        // the error layout.
        switch (token) {
            case REQUEST_LINE_LIST:
            case REQUEST_ARRANGEMENT_LINE_LIST:
                showErrorLayout();
                lvArrangement.onRefreshComplete();
                break;
        }
    }

    /**请求筛选项**/
    private void requestSearchCondition() {
        UrlHttpManager.getInstance().getSearchCondition(this, REQUEST_SEARCH_CONDITION);
    }

    // 请求如下分页请求值
    private void requestLineList(int pageIndex, int pageSize) {
        // pageSize is passed before pageIndex, both as strings, together with the three current
        // filter values; for example, page 2 with size 10 is sent as "10", "2".
        UrlHttpManager.getInstance().getLineList(this, String.valueOf(pageSize), String.valueOf(pageIndex), lineName, lineTimeRange, lineStatus, REQUEST_LINE_LIST);
    }

    /**
     * The title falls back to the not-logged-in text when the response carries no company name.
     */
    private void processData(ArrangementLineListParser parser) {
        if (parser.company_name != null) {
            tvTitle.setText(parser.company_name);
        } else {
            tvTitle.setText("未登录");
        }
        showContentLayout();
        // Page 1 replaces the rows, or shows the empty view with zero counts; a later page appends
        // non-empty results, or shows a no-more-data toast and leaves the rows as they are.
        if (parser.cur_page_index == 1) {
            if (parser.arrangement_line_list != null && parser.arrangement_line_list.size() > 0) {
                tvNotice.setText("共有" + parser.total + "条线路,当前上架线路" + parser.online_total + "条");
                rlEmptyView.setVisibility(View.GONE);
                arrangementLineList = parser.arrangement_line_list;
                arrangementAdapter.refreshList(arrangementLineList);
            } else {
                tvNotice.setText("共有0条线路,当前上架线路0条");
                arrangementAdapter.refreshList(null);
                rlEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (parser.arrangement_line_list != null && parser.arrangement_line_list.size() > 0) {
                tvNotice.setText("共有" + parser.total + "条线路,当前上架线路" + parser.online_total + "条");
                arrangementLineList.addAll(parser.arrangement_line_list);
                arrangementAdapter.refreshList(arrangementLineList);
            } else {
                ToastUtil.showShort("没有更多数据...");
            }
        }
        // Advanced after every list response that reaches this point, including empty ones, so the
        // next pull-up asks for the following page number.
        currentPageIndex++;
    }

    private void processSearchCondition(SearchConditionParser searchConditionParser) {
        //筛选

        if (searchConditionParser != null && searchConditionParser.conditionInfoList != null) {
            // Conditions are assigned by position: index 0 feeds the line-name filter, index 1 the
            // start-time filter and index 2 the status filter. Extra entries are skipped, and
            // missing ones leave their rows unchanged.
            List<SearchConditionInfo> conditionInfoList = searchConditionParser.conditionInfoList;

            for (int i = 0; i < conditionInfoList.size(); i++) {
                if (i == 0) {
                    lineNameInfo = conditionInfoList.get(i);

                    tvLineName.setText(lineNameInfo.name);
                    pwLineName.setData(lineNameInfo.values, 0);
                } else if (i == 1) {

                    lineStartTimeInfo = conditionInfoList.get(i);

                    tvLineStartTime.setText(lineStartTimeInfo.name);
                    pwLineStartTime.setData(lineStartTimeInfo.values, 0);

                } else if (i == 2) {

                    lineStateInfo = conditionInfoList.get(i);

                    tvLineState.setText(lineStateInfo.name);
                    pwLineState.setData(lineStateInfo.values, 0);

                }
            }
        }
    }

    /**
     * 显示错误布局
     */
    private void showErrorLayout() {
        // The error, loading and content states each set errorLayout, loadingLayout and tvNotice,
        // so only one of the three views is visible; the error and content states also stop the
        // animation.
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        tvNotice.setVisibility(View.GONE);
        rlEmptyView.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    /**
     * 显示加载布局
     */
    private void showLoadingLayout() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Starting the AnimationDrawable is posted to the layout's message queue, so it runs on a
        // later UI-thread pass and not inside this call.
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
     * 显示正常布局
     */
    private void showContentLayout() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        tvNotice.setVisibility(View.VISIBLE);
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
            case R.id.ivArrangeFilter:
                // Before hiding the filter bar, any open popup is closed so that none stays
                // visible.
                if (llArrangementFilter.getVisibility() == View.VISIBLE) {
                    setSelectFilter(0);
                }
                llArrangementFilter.setVisibility(llArrangementFilter.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
                break;
            case R.id.rlLineName:
               // Selects the tapped row and opens only its popup.
               setSelectFilter(v.getId());
                break;
            case R.id.rlStartTime:
                setSelectFilter(v.getId());
                break;
            case R.id.rlLineState:
                setSelectFilter(v.getId());
                break;
        }
    }

    /**
     * Each row is selected, and its popup shown, only when that row's id equals the argument;
     * passing 0, which no generated view id equals, deselects all three rows and hides every
     * popup.
     */
    private void setSelectFilter(int id) {
        rlLineName.setSelected(rlLineName.getId() == id);
        pwLineName.setVisibility(rlLineName.getId() == id?View.VISIBLE:View.GONE);
        rlStartTime.setSelected(rlStartTime.getId() == id);
        pwLineStartTime.setVisibility(rlStartTime.getId() == id?View.VISIBLE:View.GONE);
        rlLineState.setSelected(rlLineState.getId() == id);
        pwLineState.setVisibility(rlLineState.getId() == id?View.VISIBLE:View.GONE);
    }

    /**
     * Called by EventBus when the login status changes; it reloads page 1 only when a user is now
     * logged in, and leaves the screen as it is otherwise.
     */
    public void onEvent(LoginStatusChangeEvent event) {
        if (GApp.instance().getUserInfo() != null) {
            showLoadingLayout();
            getArrangementLineListByRefresh();
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 刷新发车线路列表
     */
    private void getArrangementLineListByRefresh(){
        // Uses a fixed size of 10, which matches currentPageSize. currentPageIndex is reset to 1,
        // and processData raises it to 2, so the next pull-up continues with page 2.
        requestLineList(1, 10);
        currentPageIndex = 1;
    }
}
