/*
 * Shows one day's bus lines for the current line selection and area, paging them from the server
 * and falling back to a stored copy when the first page fails. The day is held in tempDate and
 * stepped by the yesterday and tomorrow labels, optionally bounded when isLimitDate is set; each
 * step clears the list, shows the loading panel, resets pageIndex to 1 and calls requestLineList.
 * Responses arrive through onSuccess or onFailure, which act only on the latest request number and
 * then pick one of four panels. A selection must be set before any request, since requestLineList
 * reads its name.
 */
package com.galnero.tickets.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.tickets.R;
import com.galnero.tickets.data.pref.UserPrefManager;
import com.galnero.tickets.entity.BusEnterpiseLineInfo;
import com.galnero.tickets.entity.LineInfo;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.LineListParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.activity.DaySelectActivity;
import com.galnero.tickets.ui.activity.LineListActivity;
import com.galnero.tickets.ui.adapter.LineListAdapter;
import com.galnero.tickets.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click, HTTP and pull-to-refresh listener, so all three kinds of event share
 * pageIndex, tempDate and the selection.
 */
public class LineListView extends FrameLayout implements View.OnClickListener, UrlHttpListener<String>, PullToRefreshBase.OnRefreshListener2<ListView> {
    private View view;
    private TextView tvYestoday;
    private TextView tvToday;
    private TextView tvTomorrow;
    private PullToRefreshListView listView;
    private View loadingView;
    private View noDataView;
    private View errorView;
    private TextView noDataRetryBtn;
    private TextView retryBtn;
    private LineListAdapter lineListAdapter;
    private Calendar calendar;
    private Date today;          //当天时间
    private Date tempDate;       //临时时间
    private String currentDateStr;        //服务器处理的时间字符串
    /**
     * Rows asked for per request; the page number sent alongside it is pageIndex.
     */
    private final int PAGE_SIZE = 20;
    /**
     * One-based page number for the next request; reset to 1 on a new day or pull-down, and
     * advanced only after a page with rows arrives.
     */
    private int pageIndex = 1;
    /**
     * Null until setCurrentBusEnterpriseLineInfo or checkCacheData sets it, yet requestLineList
     * and both response handlers call getName on it.
     */
    private BusEnterpiseLineInfo currentBusEnterpriseLineInfo;
    private ArrayList<LineInfo> lineInfoList = new ArrayList<>();
    private String areaId;
    /**
     * Created during construction with no looper argument, so it posts to the looper of the
     * constructing thread.
     */
    private Handler mHandler = new Handler();
    /**
     * When true, day stepping uses the howManyDays bounds below and tapping tvToday does not open
     * the date picker.
     */
    private boolean isLimitDate = false;


    public LineListView(Context context) {
        super(context);
        init();
    }

    public LineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout detached, wires it through initData and only then attaches it with
     * addView.
     */
    public void init() {
        view = View.inflate(getContext(), R.layout.view_line_list, null);
        tvYestoday = (TextView) view.findViewById(R.id.tvYestoday);
        tvToday = (TextView) view.findViewById(R.id.tvToday);
        tvTomorrow = (TextView) view.findViewById(R.id.tvTomorrow);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        loadingView = view.findViewById(R.id.lLoading);
        noDataView = view.findViewById(R.id.lNOData);
        errorView = view.findViewById(R.id.lError);
        retryBtn = (TextView) errorView.findViewById(R.id.retryBtn);
        noDataRetryBtn = (TextView) noDataView.findViewById(R.id.noDataRetryBtn);
        initData();
        addView(view);
    }


    /**
     * Runs from every constructor while currentBusEnterpriseLineInfo is still null, so both
     * day-step labels start disabled until a selection is set. currentDateStr is fixed here as the
     * reference day for every relative label formatDate adds.
     */
    public void initData() {
        calendar = Calendar.getInstance();
        today = calendar.getTime();
        tempDate = calendar.getTime();
        currentDateStr = TimeUtil.dateFormatToString(today, TimeUtil.SERVER_DATE_FORMAT);
        tvToday.setText(formatDate(currentDateStr));
        lineListAdapter = new LineListAdapter(getContext(), lineInfoList);
        listView.setAdapter(lineListAdapter);
        // BOTH lets pull-down restart at page 1 and pull-up fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        tvYestoday.setOnClickListener(this);
        tvTomorrow.setOnClickListener(this);
        // The error panel's id matches no case in onClick, so taps on it fall to the default
        // branch; retries go through setRetry instead.
        errorView.setOnClickListener(this);
        tvToday.setOnClickListener(this);
        if (currentBusEnterpriseLineInfo != null) {
            tvYestoday.setEnabled(true);
            tvTomorrow.setEnabled(true);
        } else {
            tvYestoday.setEnabled(false);
            tvTomorrow.setEnabled(false);
        }
        setLoadingView();
    }


    /**
     * Decides which branch onClick takes for all three date labels, so set it before the user
     * starts stepping.
     */
    public void setLimitDate(boolean isLimitDate) {
        this.isLimitDate = isLimitDate;
    }

    /**
     * Every day step clears the list, moves tempDate by one day, relabels tvToday, shows loading,
     * resets to page 1 and requests; only the button-enabling rules differ between modes.
     */
    @Override
    public void onClick(View v) {
        String selectedDateStr;
        switch (v.getId()) {
            case R.id.tvYestoday:
                if (isLimitDate) {
                    // Limited mode steps back only while howManyDays(today, tempDate) is below 1;
                    // after the step, a result of exactly 1 disables yesterday, otherwise tomorrow
                    // is re-enabled.
                    if (TimeUtil.howManyDays(today, tempDate) < 1) {
                        clearAdapterData();
                        tempDate = TimeUtil.getRelativeDate(tempDate, -1);
                        selectedDateStr = TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT);
                        tvToday.setText(formatDate(selectedDateStr));
                        setLoadingView();
                        pageIndex = 1;
                        requestLineList();
                        if (TimeUtil.howManyDays(today, tempDate) == 1) {
                            tvYestoday.setEnabled(false);
                        } else {
                            tvTomorrow.setEnabled(true);
                        }
                    }
                } else {
                    clearAdapterData();
                    tempDate = TimeUtil.getRelativeDate(tempDate, -1);
                    selectedDateStr = TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT);
                    tvToday.setText(formatDate(selectedDateStr));
                    setLoadingView();
                    pageIndex = 1;
                    requestLineList();
                    // Unlimited mode disables yesterday once getTwoDayNoAbs from currentDateStr to
                    // the new date is 1, the difference formatDate labels as yesterday; any other
                    // result re-enables tomorrow.
                    if (TimeUtil.getTwoDayNoAbs(currentDateStr, selectedDateStr) == 1) {
                        tvYestoday.setEnabled(false);
                    } else {
                        tvTomorrow.setEnabled(true);
                    }
                }
                break;
            case R.id.tvToday:
                // The picker opens only in unlimited mode, seeded with the currently shown date.
                if (!isLimitDate) {
                    // The cast requires the context to be an Activity. The chosen date comes back
                    // under LineListActivity's request code.
                    DaySelectActivity.startThisActivity((Activity) getContext(), TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT), LineListActivity.REQUEST_DATE);
                }
                break;
            case R.id.tvTomorrow:
                if (isLimitDate) {
                    // Mirrors the yesterday branch with the arguments swapped: forward only while
                    // howManyDays(tempDate, today) is below 1, and tomorrow is disabled when the
                    // result after the step is exactly 1.
                    if (TimeUtil.howManyDays(tempDate, today) < 1) {
                        clearAdapterData();
                        tempDate = TimeUtil.getRelativeDate(tempDate, 1);
                        selectedDateStr = TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT);
                        tvToday.setText(formatDate(selectedDateStr));
                        setLoadingView();
                        pageIndex = 1;
                        requestLineList();
                        if (TimeUtil.howManyDays(tempDate, today) == 1) {
                            tvTomorrow.setEnabled(false);
                        } else {
                            tvYestoday.setEnabled(true);
                        }
                    }
                } else {
                    clearAdapterData();
                    tempDate = TimeUtil.getRelativeDate(tempDate, 1);
                    selectedDateStr = TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT);
                    tvToday.setText(formatDate(selectedDateStr));
                    setLoadingView();
                    pageIndex = 1;
                    requestLineList();
                    // Stepping forward in this mode never disables tomorrow; yesterday is
                    // re-enabled unless the new date sits at difference 1.
                    if (TimeUtil.getTwoDayNoAbs(currentDateStr, selectedDateStr) != 1) {
                        tvYestoday.setEnabled(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The clear is posted, not run directly, so it executes on the handler's thread after the
     * current click handling returns rather than before the following lines.
     */
    private void clearAdapterData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                lineListAdapter.clearData();
            }
        });
    }

    /**
     * Appends a tab and a relative label from the day difference to currentDateStr: 1 adds the
     * yesterday label, -1 tomorrow, 0 today; any other difference returns the date string
     * unchanged.
     */
    private String formatDate(String dateStr) {
        int daynums = TimeUtil.getTwoDayNoAbs(currentDateStr, dateStr);
        if (daynums == 1) {
            dateStr += "\t" + "昨天";
        } else if (daynums == -1) {
            dateStr += "\t" + "明天";
        } else if (daynums == 0) {
            dateStr += "\t" + "今天";
        }
        return dateStr;
    }


    /**
     * 设置加载图标
     */
    public void setLoadingView() {
        // Each of the four panel setters shows exactly one of loading, no-data, error and list and
        // hides the other three.
        loadingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * 设置显示的列表内容
     */
    public void setContentView() {
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无数据图标
     */
    public void setNoDataView() {
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * 显示错误图表
     */
    public void setErrorView() {
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Static, so one counter serves every instance; each request bumps it and sends it as the
     * token, and a response carrying an older token has its data ignored.
     */
    private static int REQUEST_LINE_LIST = 0;

    /**
     * The selection whose name is the all-lines label queries by area alone; any other selection
     * queries by its start and end city codes plus area, both for tempDate and pageIndex.
     */
    public void requestLineList() {
        REQUEST_LINE_LIST++;
        if (currentBusEnterpriseLineInfo.getName().equals("全部线路")) {
            UrlHttpManager.getInstance().getAllLineList(this,
                    TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT),
                    areaId, PAGE_SIZE, pageIndex, REQUEST_LINE_LIST);
        } else {
            UrlHttpManager.getInstance().getLineList(this,
                    TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT),
                    currentBusEnterpriseLineInfo.getStartCityCode(),
                    currentBusEnterpriseLineInfo.getEndCityCode(),
                    areaId, PAGE_SIZE, pageIndex, REQUEST_LINE_LIST);
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Stale responses skip every panel change but still fall through to end the refresh
        // indicator.
        if (token == REQUEST_LINE_LIST) {
            if (resultData.isSuccess()) {
                LineListParser parser = (LineListParser) resultData.inflater();
                // The list panel is shown first, and an empty or null first page then swaps it for
                // the no-data panel.
                setContentView();
                if (pageIndex == 1) {
                    if (parser.LineInfoList == null || parser.LineInfoList.size() <= 0) {
                        setNoDataView();
                    } else {
                        String key = null;
                        if (currentBusEnterpriseLineInfo.getName().equals("全部线路")) {
                            key = getAllLineCacheKey(TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT), areaId);
                        } else {
                            key = getLineCacheKey(TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT),
                                    currentBusEnterpriseLineInfo.getStartCityCode(),
                                    currentBusEnterpriseLineInfo.getEndCityCode(),
                                    areaId);
                        }
                        // Only first pages with rows are cached, under a key built from the same
                        // fields as the request, replacing any earlier copy; onFailure and
                        // checkCacheData read it back.
                        UserPrefManager.setPrefString(key, resultData.getDataStr());
                        lineListAdapter.refreshList(parser.LineInfoList);
                        // Advancing only after rows arrive makes the next pull-up ask for the
                        // following page; for example a filled page 1 sets it to 2.
                        pageIndex++;
                    }
                } else if (parser.LineInfoList != null) {
                    lineListAdapter.getList().addAll(parser.LineInfoList);
                    lineListAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            } else {
                setErrorView();
            }
        }
        listView.onRefreshComplete();
    }

    /**
     * Parts are joined with a bar, so date D, codes A and B and area X give pref_key_line|D|A|B|X;
     * a null part appears as the text null.
     */
    private String getLineCacheKey(String date, String startCityCode, String endCityCode, String areaId) {
        return "pref_key_line" + "|" + date + "|" + startCityCode + "|" + endCityCode + "|" + areaId;
    }

    private String getAllLineCacheKey(String date, String areaId) {
        return "pref_key_all_line" + "|" + date + "|" + areaId;
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Only a first-page failure falls back to the cache; a failed later page leaves the shown
        // rows and panel as they are.
        if (token == REQUEST_LINE_LIST) {
            if (pageIndex == 1) {
                String key = "";
                if (currentBusEnterpriseLineInfo.getName().equals("全部线路")) {
                    key = getAllLineCacheKey(TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT), areaId);
                } else {
                    key = getLineCacheKey(TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT),
                            currentBusEnterpriseLineInfo.getStartCityCode(),
                            currentBusEnterpriseLineInfo.getEndCityCode(),
                            areaId);
                }
                String cache = UserPrefManager.getPrefString(key, "");
                // No cached text, or cached text that parses to no rows, shows the error panel.
                if (TextUtils.isEmpty(cache)) {
                    setErrorView();
                } else {
                    LineListParser parser = new LineListParser();
                    parser.parser(cache);
                    if (parser.LineInfoList != null && parser.LineInfoList.size() > 0) {
                        setContentView();
                        lineListAdapter.refreshList(parser.LineInfoList);
                    } else {
                        setErrorView();
                    }
                }
            }
        }
        listView.onRefreshComplete();
    }

    public BusEnterpiseLineInfo getCurrentBusEnterpriseLineInfo() {
        return currentBusEnterpriseLineInfo;
    }

    /**
     * Enables both day-step labels for any non-null selection and disables them for null,
     * overriding whatever limited-mode stepping had set.
     */
    public void setCurrentBusEnterpriseLineInfo(
            BusEnterpiseLineInfo currentBusEnterpriseLineInfo) {
        this.currentBusEnterpriseLineInfo = currentBusEnterpriseLineInfo;
        if (currentBusEnterpriseLineInfo != null) {
            tvYestoday.setEnabled(true);
            tvTomorrow.setEnabled(true);
        } else {
            tvYestoday.setEnabled(false);
            tvTomorrow.setEnabled(false);
        }
    }

    public Date getTempDate() {
        return tempDate;
    }

    public void setItemListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getCurrentAreaId() {
        return areaId;
    }

    /**
     * Returns the adapter's list, the same one onSuccess appends later pages to.
     */
    public List<LineInfo> getAdapterLineList() {
        return lineListAdapter.getList();
    }

    /**
     * The error and no-data panels' retry buttons share the caller's listener.
     */
    public void setRetry(View.OnClickListener clickListener) {
        retryBtn.setOnClickListener(clickListener);
        noDataRetryBtn.setOnClickListener(clickListener);
    }

    private final String SPACE_MARK = "|";

    /**
     * 下拉
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts at page 1 without clearing the adapter, so the old rows stay until
        // the response's refreshList call.
        pageIndex = 1;
        requestLineList();
    }

    /**
     * 上拉
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up requests the current pageIndex, already advanced past the last page that
        // returned rows.
        requestLineList();
    }

    /**
     * Overrides the page number the next requestLineList call sends.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Resets both today and tempDate to the given date, moving the limited-mode bounds with it,
     * then requests page 1 at once, so a selection must already be set. currentDateStr is left as
     * is, so the tvToday label still measures from the construction day.
     */
    public void initDate(Date date) {
        today = date;
        tempDate = date;
        tvToday.setText(formatDate(TimeUtil.dateFormatToString(today, TimeUtil.SERVER_DATE_FORMAT)));
        setLoadingView();
        pageIndex = 1;
        requestLineList();
        if (TimeUtil.howManyDays(tempDate, today) >= 1) {
            tvYestoday.setEnabled(false);
        } else {
            tvYestoday.setEnabled(true);
        }
    }

    /**
     * Replaces the selection with a fresh all-lines placeholder, which also enables the day-step
     * labels, then shows cached rows for tempDate and areaId if they parse to a non-empty list;
     * returns true only then, leaving the panels untouched otherwise.
     */
    public boolean checkCacheData() {
        BusEnterpiseLineInfo tempBusEnterpriseLineInfo = new BusEnterpiseLineInfo();
        tempBusEnterpriseLineInfo.setName("全部线路");
        setCurrentBusEnterpriseLineInfo(tempBusEnterpriseLineInfo);
        String key = "";
        if (currentBusEnterpriseLineInfo.getName().equals("全部线路")) {
            key = getAllLineCacheKey(TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT), areaId);
        } else {
            key = getLineCacheKey(TimeUtil.dateFormatToString(tempDate, TimeUtil.SERVER_DATE_FORMAT),
                    currentBusEnterpriseLineInfo.getStartCityCode(),
                    currentBusEnterpriseLineInfo.getEndCityCode(),
                    areaId);
        }
        String cache = UserPrefManager.getPrefString(key, "");
        if (!TextUtils.isEmpty(cache)) {
            LineListParser parser = new LineListParser();
            parser.parser(cache);
            if (parser.LineInfoList != null && parser.LineInfoList.size() > 0) {
                setContentView();
                lineListAdapter.refreshList(parser.LineInfoList);
                return true;
            }
        }
        return false;
    }
}
