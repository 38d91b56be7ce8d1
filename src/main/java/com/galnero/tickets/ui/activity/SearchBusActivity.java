/*
 * Lets the user pick a vehicle from a server-side, paged list filtered by keyword, and returns the
 * chosen BusInfo to the caller as an activity result. Typing posts delayed Handler messages, so
 * only the newest keystroke triggers getBusList. Pull-down restarts at page 1 and pull-up asks for
 * the next page. Every request goes through UrlHttpManager with token REQUEST_GET_BUS_LIST.
 * onSuccess passes the parsed page to processData, which replaces or extends busInfoList and
 * advances currentPageIndex. busInfoList is shared by the adapter, row clicks and the add-vehicle
 * result.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusInfo;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.BusListParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.adapter.SearchBusAdapter;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.view.EditTextWithDel;
import com.galnero.tickets.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchBusActivity
        extends SecondaryActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = SearchBusActivity.class.getSimpleName();

    /**
     * Values a caller passes as callType; getBusList forwards the chosen value unchanged with
     * every list request.
     */
    public static final String CALL_TYPE_ONOFF = "1";//上下班
    public static final String CALL_TYPE_DIRECT = "2"; //直达
    public static final String CALL_TYPE_CHARTERED = "3";//包车

    /**
     * Token tagged on each list request and matched in onSuccess; REQUEST_CODE_ADD_BUS is a
     * request code for the add-vehicle screen and travels through onActivityResult, so the equal
     * values do not meet.
     */
    private static final int REQUEST_GET_BUS_LIST = 1;
    public  static final int REQUEST_CODE_ADD_BUS = 1;

    /**
     * Intent extra keys: the call type and add flag are read in onCreate, and KEY_BUS_INFO carries
     * the selected vehicle back in the result intent.
     */
    private static final String KEY_CALL_TYPE = "key_call_type";
    private static final String KEY_TOGETHER_LINE_ID = "key_together_line_id_driver";
    private static final String KEY_ADD_BUS = "key_add_bus";
    public  static final String KEY_BUS_INFO = "key_bus_info";

    private EditTextWithDel editText;
    private TextView tvCancel;
    private PullToRefreshListView mListView;
    private SearchBusAdapter searchBusAdapter;
    private List<BusInfo> busInfoList;

    /**
     * Paging state: the page size stays 20, and currentPageIndex is the next page to request. It
     * is reset to 1 for a new search and incremented by processData after each successful page.
     * Example: the first load asks for page 1 and leaves 2, so the next pull-up asks for page 2.
     */
    int currentPageSize = 20;
    int currentPageIndex = 1;

    private RelativeLayout rlBusEmpty;
    private ImageView ivAddBus;

    /**
     * Counter bumped on each non-blank keystroke and used as the message what, so the Handler can
     * tell the newest search from stale ones.
     */
    private int searchWhat = 0;
    private String callType = "";
    /**
     * Read from the intent; when false, neither the title button nor ivAddBus offers to add a
     * vehicle.
     */
    private boolean showAddBus = true;

    /**
     * A search runs only if its message still carries the current searchWhat. Messages from earlier
     * keystrokes fall through and are dropped. The message with what 1000 reloads the unfiltered
     * list from page 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == searchWhat) {
                String keywords = (String) msg.obj;
                // Page 1 makes processData replace the list rather than append, since it branches
                // on the page the response reports.
                currentPageIndex = 1;
                getBusList(keywords, currentPageIndex, currentPageSize);
            } else if (what == 1000) {
                currentPageIndex = 1;
                getBusList("", currentPageIndex, currentPageSize);
            }
        }
    };

    private TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text counts as empty. It triggers a full reload after 1000 ms
            // instead of a keyword search after 500 ms; a keyword search drops a pending reload.
            if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty((s.toString().trim()))) {
                // Example: typing "ab" quickly sends what 1, then what 2. When what 1 arrives
                // after 500 ms, searchWhat is already 2, so only the "ab" search runs.
                searchWhat++;
                Message msg = Message.obtain();
                msg.what = searchWhat;
                msg.obj = s.toString().trim();
                mHandler.removeMessages(1000);
                mHandler.sendMessageDelayed(msg, 500);
            } else {
                mHandler.sendEmptyMessageDelayed(1000,1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bus);
        // The extra defaults to true, so callers that omit it get the add option.
        showAddBus = getIntent().getBooleanExtra(KEY_ADD_BUS, true);
        callType = getIntent().getStringExtra(KEY_CALL_TYPE);
        setTitleView("车辆信息", showAddBus ? initTitleRightView() : null);
        initView();
        initData();
    }

    private View initTitleRightView() {
        ImageView titleRightImg = new ImageView(this);
        titleRightImg.setImageResource(R.drawable.icon_add_bus_title_right);
        titleRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAddBus();
            }
        });
        return titleRightImg;
    }

    /**
     * Fires an asynchronous request whose outcome arrives in onSuccess or onFailure with token
     * REQUEST_GET_BUS_LIST; the two zeros are passed through as they are.
     */
    private void getBusList(String busKeywored, int currentPageIndex, int currentPageSize) {
        UrlHttpManager.getInstance()
                .getBusListByKeyword(this, busKeywored, 0, 0,currentPageIndex,currentPageSize,callType, REQUEST_GET_BUS_LIST);
    }

    private void initView() {
        editText = (EditTextWithDel) findViewById(R.id.editText);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);

        rlBusEmpty = (RelativeLayout) findViewById(R.id.rlBusEmpty);
        ivAddBus = (ImageView) findViewById(R.id.ivAddBus);
        ivAddBus.setVisibility(showAddBus ? View.VISIBLE : View.GONE);

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.addTextChangedListener(editTextWatcher);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftInputKeyboard(v);
                    ret = true;
                }
                return ret;
            }
        });

        // BOTH enables pull-down, which reloads from page 1 with the current text, and pull-up,
        // which fetches the next page with the same text.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPageIndex = 1;
                getBusList(editText.getText().toString().trim(),currentPageIndex,currentPageSize);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // currentPageIndex already points past the last loaded page, so no increment is
                // needed before requesting.
                getBusList(editText.getText().toString().trim(),currentPageIndex,currentPageSize);
        }
        });

        // busInfoList is still null here; the adapter receives real data through refreshList once
        // a page arrives.
        searchBusAdapter = new SearchBusAdapter(this, busInfoList);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(searchBusAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the keyboard and drops focus, so the list is not
                // covered while browsing.
                hideSoftInputKeyboard(editText);
                editText.clearFocus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        tvCancel.setOnClickListener(this);
        ivAddBus.setOnClickListener(this);
    }

    private void initData() {
        // Initial unfiltered load of page 1.
        getBusList("", currentPageIndex, currentPageSize);
    }

    @Override
    protected void onRetryClick() {
    }

    /**
     * onRefreshComplete runs after both a server success and a server error, so the pull indicator
     * stops in either case.
     */
    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_BUS_LIST:
                if (resultData.isSuccess()) {
                    BusListParser parser = (BusListParser) resultData.inflater();
                    processData(parser);
                } else {
                    // Shows the server message with its code in brackets, for example "msg[5]" for
                    // code 5.
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                }
                break;
            default:
                break;
        }

        mListView.onRefreshComplete();
    }

    /**
     * Page 1 replaces busInfoList with the parsed list and toggles the empty view. Later pages
     * append to the existing list and leave the empty view as it is; an empty later page only
     * shows a "no more data" toast. currentPageIndex advances in every branch.
     */
    private void processData(BusListParser parser) {
        if (parser.cur_page_index == 1) {
            busInfoList = parser.busInfoList;
            if (busInfoList != null && busInfoList.size() > 0) {
                rlBusEmpty.setVisibility(View.GONE);
                searchBusAdapter.refreshList(busInfoList);
            } else {
                rlBusEmpty.setVisibility(View.VISIBLE);
                searchBusAdapter.refreshList(null);
            }
        } else {
            if(parser.busInfoList!=null && parser.busInfoList.size()>0){
                busInfoList.addAll(parser.busInfoList);
                searchBusAdapter.refreshList(busInfoList);
            }else {
                ToastUtil.showShort("没有更多数据...");
            }
        }
        currentPageIndex++;
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        mListView.onRefreshComplete();
        ToastUtil.showShort("网络错误["+responseCode+"]");
    }

    /**
     * Shortcut that always shows the add-vehicle option.
     */
    public static void startThisActivityForResult(Activity context, String callType, int requestCode) {
        startThisActivityForResult(context, callType, true, requestCode);
    }

    public static void startThisActivityForResult(Activity context, String callType, boolean showAddBus, int requestCode) {
        Intent intent = new Intent(context, SearchBusActivity.class);
        intent.putExtra(KEY_CALL_TYPE, callType);
        intent.putExtra(KEY_ADD_BUS, showAddBus);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                finish();
                break;
            case R.id.ivAddBus:
                goAddBus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list position is offset by one: position 1 maps to element 0 of busInfoList.
        BusInfo busInfo = busInfoList.get(position-1);
        // A vehicle whose status equals the frozen marker is refused with a toast and the screen
        // stays open; any other status returns the vehicle with RESULT_OK and closes.
        if("已冻结".equals(busInfo.status)){
            ToastUtil.showShort("该车辆已被冻结，暂不可使用，请重新选择！");
        }else{
            Intent intent = new Intent();
            intent.putExtra(KEY_BUS_INFO, busInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry an intent are handled, so returning from the add screen without
        // data changes nothing.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_BUS:
                    if(busInfoList == null){
                        busInfoList = new ArrayList<>();
                    }
                    BusInfo info = data.getParcelableExtra("intent_name_add_bus");
                    // Removes an entry equal to the new one by BusInfo.equals, so re-adding a
                    // vehicle moves it to the top instead of listing it twice.
                    if(busInfoList.contains(info)){
                        busInfoList.remove(info);
                    }
                    busInfoList.add(0,info);
                    rlBusEmpty.setVisibility(View.GONE);
                    searchBusAdapter.refreshList(busInfoList);
                    editText.clearFocus();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInputKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to hide only when one is active.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    private void goAddBus(){
        AddBusActivity.startThisActivityForResult(SearchBusActivity.this, SearchBusActivity.REQUEST_CODE_ADD_BUS);
    }
}
