/*
 * Lets staff look up passengers of one line and start date by typing part of a mobile number, then
 * confirm a ticket check from the results. Typing is debounced through mHandler: each change
 * cancels the pending query and schedules a new one 500 ms later, which reads PassengerDB and
 * hands the rows to SearchPassengerAdapter. Tapping a result opens a confirmation dialog. On
 * confirm, CheckTicketHelper checks the ticket by mobile; once it reports completion, the row is
 * marked, the list is redrawn and the helper uploads check records. Checking is allowed only when
 * the start date passes a day test made once in onCreate.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.tickets.R;
import com.galnero.tickets.data.db.CheckedTicketDB;
import com.galnero.tickets.data.db.PassengerDB;
import com.galnero.tickets.entity.CheckedTicketInfo;
import com.galnero.tickets.entity.PassengerInfo;
import com.galnero.tickets.methods.CheckTicketHelper;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.adapter.SearchPassengerAdapter;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.dialog.OptionDialog;
import com.galnero.tickets.ui.view.EditTextWithDel;
import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索乘客
 */
public class SearchPassengerActivity extends SecondaryActivity implements SearchPassengerAdapter.OnClickEvent,View.OnClickListener{
    /**
     * The adapter is built on this list; search results are later passed in through
     * mAdapter.refreshList.
     */
    private List<PassengerInfo> passengerList = new ArrayList<>();
    private SearchPassengerAdapter mAdapter;
    private PullToRefreshListView mListView;
    private EditTextWithDel editText;
    private TextView tvCancel;
    private Dialog mDialog;
    private String lineId;
    private String startDate;
    /**
     * Computed once in onCreate and never recomputed; when false, onItemClcik shows a toast
     * instead of the check dialog.
     */
    private boolean isCanCheckTicket;
    /**
     * Token sent with the upload request so onSuccess can tell its response apart.
     */
    private final int TOKEN_UPLOAD_TICKET_LIST = 2;
    private CheckTicketHelper checkTicketHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_passenger);
        goneTitleLayout();
        Intent intent = getIntent();
        // lineId is parsed as a long in the search query, and startDate feeds the day test, the
        // query and the upload.
        lineId = intent.getStringExtra("lineId");
        startDate = intent.getStringExtra("startDate");
        checkTicketHelper = CheckTicketHelper.getInstance();
        String currentDateStr = TimeUtil.dateFormatToString(new Date(),TimeUtil.SERVER_DATE_FORMAT);
        // Checking is allowed when TimeUtil.getTwoDayNoAbs(today, startDate) returns 0 or more; a
        // result of -1 or lower blocks it.
        isCanCheckTicket = TimeUtil.getTwoDayNoAbs(currentDateStr,startDate) > -1;
        findView();
        initData();
    }

    private void initData() {

    }

    private void findView() {
        editText = (EditTextWithDel)findViewById(R.id.editText);
        tvCancel = (TextView)findViewById(R.id.tvCancel);
        editText.addTextChangedListener(editTextWatcher);
        mListView = (PullToRefreshListView)findViewById(R.id.mListView);
        // Only pulling from the list end is enabled.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mAdapter = new SearchPassengerAdapter(this,passengerList);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnClickEvent(this);

        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token){
            case TOKEN_UPLOAD_TICKET_LIST:
                if(resultData.isSuccess()){
                    // Stored check records are marked uploaded only when the server reports
                    // success; a non-success result changes nothing here.
                    CheckedTicketDB.setUploadStatus();
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
    }
    /**
     * Only entries whose isCheck is 2 open the confirm dialog; others are ignored. The listener
     * captures dataList and position, so confirming updates that same list object and passes it
     * back to refreshList.
     */
    @Override
    public void onItemClcik(final int position) {
        if(isCanCheckTicket){
            final List<PassengerInfo> dataList = mAdapter.getList();
            if(dataList != null && dataList.size() > 0){
                final PassengerInfo info = dataList.get(position);
                if(info.isCheck==2){
                    mDialog = OptionDialog.showCheckTicketOneButtonDialog(this, info.userMobile + "\n共" + info.userBuyCount + "张", "确认验票", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkTicketHelper.checkTicketWithMobile(info.userMobile, info.onSiteId + "", info.lineId, info.startDate, new CheckTicketHelper.OnCheckFinishListener() {
                                @Override
                                public void checkMobileFinish() {
                                    dataList.get(position).isCheck=1;
                                    mAdapter.refreshList(dataList);
                                    mDialog.dismiss();
                                    // The upload uses the passenger's lineId but this screen's
                                    // startDate.
                                    checkTicketHelper.uploadCheckTicket(info.lineId,startDate);
                                }
                            });
                        }
                    });
                }

            }
        }else{
            ToastUtil.showShort("未到验票时间");
        }
    }

    /**
     * 上传未上传的验票记录, 票号以逗号分隔
     */
    private void uploadCheckTicket(){
        ArrayList<CheckedTicketInfo> unUploadTicketList = CheckedTicketDB.getUnUploadTicketList();
        StringBuilder sb = new StringBuilder();
        for(CheckedTicketInfo info : unUploadTicketList){
            sb.append(info.ticketCode + ",");
        }
        // Removes the trailing comma: codes A and B build "A,B," and become "A,B".
        sb.deleteCharAt(sb.length() - 1);
        UrlHttpManager.getInstance().uploadCheckTicketList(this,lineId,sb.toString(),startDate,TOKEN_UPLOAD_TICKET_LIST);
    }

    /**
     * 根据searchKey在数据库中查询数据
     * 输入变化后延迟500毫秒再查询
     */
    private TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cancelling the pending query first means only the last edit counts: typing "1", "3",
            // "8" quickly leaves one query for "138", run 500 ms after the last key.
            mHandler.removeMessages(0);
            if(TextUtils.isEmpty(s.toString())){
                // Empty text clears the results at once without querying.
                mAdapter.refreshList(null);
            }else{
                Message message = new Message();
                message.what = 0;
                message.obj = s.toString();
                mHandler.sendMessageDelayed(message,500);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Created with the activity, so it runs on the thread that built it and the database results
     * reach the adapter on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String mobile = (String)msg.obj;
                    // lineId must be numeric because of Long.parseLong; the typed text is matched
                    // as a partial mobile number within this line and date.
                    ArrayList<PassengerInfo> list = PassengerDB.getTicketListByLikeMobile(Long.parseLong(lineId),startDate,mobile);
                    // A null or empty result is passed on as null, the same as clearing the
                    // search.
                    if(list == null || list.size() == 0){
                        mAdapter.refreshList(null);
                    }else{
                        mAdapter.refreshList(list);
                    }

                    break;

            }
        }
    };
    public static void startThisActivity(Activity context, String lineId, String startDate){
        // A negative request code makes startActivityForResult act as a plain start, with no
        // result returned.
        startThisActivityForResult(context, lineId, startDate, -1);
    }
    public static void startThisActivityForResult(Activity context, String lineId, String startDate, int requestCode){
        Intent intent = new Intent(context,SearchPassengerActivity.class);
        intent.putExtra("lineId",lineId);
        intent.putExtra("startDate",startDate);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvCancel:
                finish();
                break;
        }
    }
}
