/*
 * Records a ticket purchase for one line: staff enter a mobile number and a count from 1 to 5,
 * then submit an order to the server. The LineInfo passed in the intent fills in the line name,
 * the formatted departure time and the stations, and it supplies the ids sent with the order. The
 * submit button stays disabled until the number has more than 10 characters. Submitting shows a
 * progress dialog, which both server callbacks close before reporting the result.
 */
package com.galnero.tickets.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.LineInfo;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.view.EditTextWithDel;
import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.utils.ToastUtil;

/**
 * 记票本录入时
 * 需要输入 电话号码 购票数量
 */
public class TicketNoteInsertActivity extends SecondaryActivity implements View.OnClickListener{
    private EditTextWithDel etMobileNumber;
    private TextView tvCount;
    private ImageView ivCountReduce;
    private ImageView ivCountAdd;
    private TextView tvLineName;
    private TextView tvStartDate;
    private TextView tvStartLocation;
    private TextView tvEndLocation;
    private Button btSubmit;
    private LineInfo lineInfo;
    /**
     * Token matched in onSuccess and onFailure to recognise the submit response.
     */
    private final int TOKEN_SUBMIT_ORDER = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_note_insert);
        setTitleView("记票本",null);
        // initData dereferences lineInfo, so the extra set by startThisActivity must be present.
        lineInfo = (LineInfo) getIntent().getSerializableExtra("lineInfo");
        findView();
        initData();
    }

    private void initData() {
        tvLineName.setText(lineInfo.getName());
        // Start date and start time are joined with a space and reformatted to include the weekday
        // name.
        String formatDateString = TimeUtil.dateFormatToString(lineInfo.getStartDate()+" "+lineInfo.getLineStrartTime(),"yyyy-MM-dd EEEE HH:mm");
        tvStartDate.setText(formatDateString);
        tvStartLocation.setText(lineInfo.getOnSiteName());
        tvEndLocation.setText(lineInfo.getOffSiteName());
        // ticketCount is a field initialised to 1 before onCreate runs, so the counter starts at
        // 1.
        tvCount.setText(""+ticketCount);
    }

    private void findView() {
        tvStartDate = (TextView)findViewById(R.id.tvStartDate);
        tvStartLocation = (TextView)findViewById(R.id.tvStartLocation);
        tvEndLocation = (TextView)findViewById(R.id.tvEndLocation);
        etMobileNumber = (EditTextWithDel)findViewById(R.id.etMobileNumber);
        ivCountReduce = (ImageView)findViewById(R.id.ivCountReduce);
        tvCount = (TextView)findViewById(R.id.tvCount);
        tvLineName = (TextView)findViewById(R.id.tvLineName);
        ivCountAdd = (ImageView)findViewById(R.id.ivCountAdd);
        btSubmit = (Button)findViewById(R.id.btSubmit);
        // Stays disabled until textWatch sees a long enough number.
        btSubmit.setEnabled(false);
        etMobileNumber.addTextChangedListener(textWatch);
        ivCountAdd.setOnClickListener(this);
        ivCountReduce.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }


    /**
     * Kept between 1 and 5 by the minus and plus buttons, and not reset after a successful submit.
     */
    private int ticketCount = 1;

    @Override
    protected void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        dismissDialog();
        switch (token){
            case TOKEN_SUBMIT_ORDER:
                if(resultData.isSuccess()){
                    ToastUtil.showShort("录入成功!");
                    // Clearing the field fires textWatch, which disables submit again until a new
                    // number is entered.
                    etMobileNumber.setText("");
                }else{
                    ToastUtil.showShort(resultData.getMsg()+"["+resultData.code+"]");
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        switch (token){
            case TOKEN_SUBMIT_ORDER:
                ToastUtil.showShort("网络加载失败["+responseCode+"]");
                break;
        }
    }
    public static void startThisActivity(Context context, LineInfo lineInfo){
        Intent intent = new Intent(context,TicketNoteInsertActivity.class);
        intent.putExtra("lineInfo",lineInfo);
        context.startActivity(intent);
    }
    private TextWatcher textWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Enabled at 11 or more characters, such as an 11-digit mobile number; only the length
            // is tested, not the content.
            btSubmit.setEnabled(charSequence.toString().length() > 10);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ivCountReduce:
                // At 1 the count stays where it is and a toast explains the minimum.
                if(ticketCount > 1){
                    ticketCount--;
                    tvCount.setText("" + ticketCount);
                }else if(ticketCount == 1){
                    ToastUtil.showShort("数量不能再少了哦~");
                }
                break;
            case R.id.ivCountAdd:
                // Upper limit of 5; pressing plus at 5 only shows a toast.
                if(ticketCount < 5){
                    ticketCount ++;
                    tvCount.setText(""+ticketCount);
                }else if(ticketCount == 5){
                    ToastUtil.showShort("最多只可以录入5张哦~");
                }
                break;
            case R.id.btSubmit:
                String mobileNumber = etMobileNumber.getText().toString();
                showProgressDialog("录入中~~");
                // The count and the together line id are sent as strings, and the second-to-last
                // argument is an empty string. The reply arrives in onSuccess or onFailure with
                // TOKEN_SUBMIT_ORDER.
                UrlHttpManager.getInstance().submitOrder(this,mobileNumber,lineInfo.getStartDate(),""+ticketCount,""+lineInfo.getTogetherLineId(),lineInfo.getOnSiteId(),lineInfo.getOffSiteId(),"",TOKEN_SUBMIT_ORDER);
                break;
        }
    }
}
