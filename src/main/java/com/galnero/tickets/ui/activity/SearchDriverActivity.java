/*
 * Lets the user pick a driver and returns the chosen DriverInfo as an activity result, reading
 * both the full list and keyword searches from the local DriverDB table. On start, if user info is
 * present, it downloads the whole driver list. It stores a lowercase pinyin form of each name,
 * replaces the table's rows and records the returned version in preferences. Whether the download
 * succeeds or fails, the screen then shows what the table holds. Typing posts delayed Handler
 * messages that query DriverDB, and processData sorts and displays the result; pulling is
 * disabled.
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
import com.galnero.common.data.PrefManager;
import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.data.db.DriverDB;
import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.AllDriverListParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.adapter.SearchDriverAdapter;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.view.EditTextWithDel;
import com.galnero.tickets.utils.PinyinUtil;
import com.galnero.tickets.utils.compare.LetterComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchDriverActivity
        extends SecondaryActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = SearchDriverActivity.class.getSimpleName();
    /**
     * Values a caller passes as callType; requestGetAllDriver forwards the chosen value with the
     * download.
     */
    public static final String CALL_TYPE_ONOFF = "1";//上下班
    public static final String CALL_TYPE_DIRECT = "2"; //直达
    public static final String CALL_TYPE_CHARTERED = "3";//包车

    /**
     * Request code for the add-driver screen and token for the full-list download; they arrive
     * through different callbacks, so they cannot be confused.
     */
    private static final int REQUEST_CODE_ADD_DRIVER = 1;
    private static final int REQUEST_GET_ALL_DRVIER = 3;

    private static final String KEY_CALL_TYPE = "key_call_type";
    private static final String KEY_ADD_DRIVER = "key_add_driver";
    public  static final String KEY_DRIVER_INFO = "key_driver_info";

    private EditTextWithDel editText;
    private TextView tvCancel;
    private PullToRefreshListView mListView;
    private SearchDriverAdapter searchDriverAdapter;
    private List<DriverInfo> driverInfoList;
    private DriverInfo driverInfo;

    private RelativeLayout rlDriverEmpty;
    private ImageView ivAddDriver;

    /**
     * Sequence number of the latest non-blank search; handleMessage runs a keyword query only for
     * the message whose what equals it.
     */
    private int searchWhat = 0;
    private String callType = "";
    private boolean showAddDriver = true;

    /**
     * Both branches read DriverDB directly in the handler and then refresh the view through
     * processData.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == searchWhat) {
                String keywords = (String) msg.obj;
                // Replaces the shown list with the rows DriverDB returns for the keyword.
                driverInfoList = DriverDB.getDriverListByKeyword(keywords);
                processData();
            } else if (what == 1000) {
                showAllDriver();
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
            // Blank or whitespace-only text schedules the full list after 500 ms; otherwise the
            // trimmed text is searched after 500 ms. Example: typing "li" quickly sends what 1 and
            // 2; only what 2 matches searchWhat when it arrives, so "l" is never queried.
            if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty((s.toString().trim()))) {
                searchWhat++;
                Message msg = Message.obtain();
                msg.what = searchWhat;
                msg.obj = s.toString().trim();
                mHandler.sendMessageDelayed(msg, 500);
            } else {
                mHandler.sendEmptyMessageDelayed(1000, 500);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_driver);
        callType = getIntent().getStringExtra(KEY_CALL_TYPE);
        // The extra defaults to true, so callers that omit it get the add option.
        showAddDriver = getIntent().getBooleanExtra(KEY_ADD_DRIVER, true);
        setTitleView("司机信息", showAddDriver ? initTitleRightView() : null);
        initView();
        initData();
    }

    private View initTitleRightView() {
        ImageView titleRightImg = new ImageView(this);
        titleRightImg.setImageResource(R.drawable.icon_add_driver_title_right);
        titleRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAddDrvier();
            }
        });
        return titleRightImg;
    }

    private void initView() {
        editText = (EditTextWithDel) findViewById(R.id.editText);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);

        rlDriverEmpty = (RelativeLayout) findViewById(R.id.rlDriverEmpty);
        ivAddDriver = (ImageView) findViewById(R.id.ivAddDriver);
        // The add button under the list follows the same flag as the title button.
        ivAddDriver.setVisibility(showAddDriver ? View.VISIBLE : View.GONE);

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.addTextChangedListener(editTextWatcher);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager.isActive()) {
                        manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    ret = true;
                }
                return ret;
            }
        });

        // DISABLED turns off both pull gestures, so the empty refresh callbacks are not reached by
        // pulling and all rows come from the local table.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // driverInfoList is still null here; content arrives through refreshList in processData.
        searchDriverAdapter = new SearchDriverAdapter(this, driverInfoList);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(searchDriverAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only while it is active for editText, then drops focus.
                if (imm.isActive() && imm.isActive(editText)) {
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
                    editText.clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        tvCancel.setOnClickListener(this);
        ivAddDriver.setOnClickListener(this);
    }

    private void initData() {
        // Without user info no download is made, and the list stays empty until the text changes.
        if (GApp.instance().getUserInfo() != null) {
            requestGetAllDriver();
        }
    }

    @Override
    protected void onRetryClick() {
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_ALL_DRVIER:
                AllDriverListParser allDriverListParser
                        = (AllDriverListParser) resultData.inflater();
                // Code 0 refreshes the local table, and code 100 leaves it untouched; in both
                // cases the list is then loaded from the table.
                if (resultData.code == 0) {
                    List<DriverInfo> driverInfoList = allDriverListParser.driverInfoList;
                    for (DriverInfo info : driverInfoList) {
                        // Stores a lowercase pinyin form of each name, so the saved rows carry it
                        // alongside the name.
                        info.driverPinyin = PinyinUtil.hanziToPinyin(info.driverName).toLowerCase();
                    }
                    // The table is cleared before saving, so rows from an earlier download are not
                    // kept alongside the new ones.
                    DriverDB.clearTable();
                    DriverDB.saveDriverList(driverInfoList);
                    // Records the version that came with this list under pref_key_driver_version.
                    PrefManager.setPrefString("pref_key_driver_version",
                            allDriverListParser.driverVersion);
                } else if (resultData.code == 100) {
                }
                showAllDriver();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // On a network failure, the rows saved by an earlier download are shown instead.
        showAllDriver();
    }

    /**
     * A non-empty list is sorted in place with LetterComparator and shown; a null or empty list
     * shows the empty view and clears the adapter.
     */
    private void processData() {
        if (driverInfoList != null && driverInfoList.size() > 0) {
            rlDriverEmpty.setVisibility(View.GONE);
            Collections.sort(driverInfoList, new LetterComparator());
            searchDriverAdapter.refreshList(driverInfoList);
        } else {
            rlDriverEmpty.setVisibility(View.VISIBLE);
            searchDriverAdapter.refreshList(null);
        }
    }

    /**
     * Shortcut that always shows the add-driver option.
     */
    public static void startThisActivityForResult(Activity context, String callType, int requestCode) {
        startThisActivityForResult(context, callType, true, requestCode);
    }

    public static void startThisActivityForResult(Activity context, String callType, boolean showAddDriver, int requestCode) {
        Intent intent = new Intent(context, SearchDriverActivity.class);
        intent.putExtra(KEY_CALL_TYPE, callType);
        intent.putExtra(KEY_ADD_DRIVER, showAddDriver);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                finish();
                break;
            case R.id.ivAddDriver:
                goAddDrvier();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is offset by one: position 1 selects element 0. The chosen driver is
        // returned with RESULT_OK and the screen closes.
        driverInfo = driverInfoList.get(position - 1);
        Intent intent = new Intent();
        intent.putExtra(KEY_DRIVER_INFO, driverInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent is ignored.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_DRIVER:
                    if(driverInfoList == null){
                        driverInfoList = new ArrayList<>();
                    }
                    DriverInfo info = data.getParcelableExtra("intent_name_add_driver");
                    // The new driver is placed first without sorting and is not written to
                    // DriverDB here.
                    driverInfoList.add(0, info);
                    rlDriverEmpty.setVisibility(View.GONE);
                    searchDriverAdapter.refreshList(driverInfoList);
                    editText.clearFocus();
                    break;
                default:
                    break;
            }
        }
    }

    private void goAddDrvier() {
        AddDriverActivity.startThisActivityForResult(this, SearchDriverActivity.REQUEST_CODE_ADD_DRIVER);
    }

    private void showAllDriver() {
        // Loads every row in the table and displays it through processData.
        driverInfoList = DriverDB.getDriverList();
        processData();
    }

    private void requestGetAllDriver() {
        // Asynchronous; the outcome reaches onSuccess or onFailure with token
        // REQUEST_GET_ALL_DRVIER.
        UrlHttpManager.getInstance().getAllDriver(this, callType, REQUEST_GET_ALL_DRVIER);
    }
}
