/*
 * Shows the default driver's name, mobile number and plate, read from a SingleArrangementLineInfo
 * passed as a Serializable extra. The display is all or nothing: if any one of the three values is
 * empty, all three fields show "无". The activity sends no requests, so its network and retry
 * callbacks do nothing.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.SingleArrangementLineInfo;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;

public class DefaultDriverActivity extends SecondaryActivity {

    /**
     * Placeholder shown in every field when any driver value is missing.
     */
    private static final String EMPTY_DATA = "无";
    private static final String KEY_SINGLE_ARRANGEMENT_LINE_INFO = "key_single_arrangement_line_info";

    private TextView tvDriverName;
    private RelativeLayout rlStartDate;
    private TextView tvDriverTel;
    private TextView tvBusNumber;
    private SingleArrangementLineInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_driver);
        setTitleView("默认司机", null);
        initView();
        initData();
    }

    private void initView() {
        tvDriverName = (TextView) findViewById(R.id.tvDriverName);
        rlStartDate = (RelativeLayout) findViewById(R.id.rlStartDate);
        tvDriverTel = (TextView) findViewById(R.id.tvDriverTel);
        tvBusNumber = (TextView) findViewById(R.id.tvBusNumber);
    }

    private void initData() {
        info = (SingleArrangementLineInfo) getIntent().getSerializableExtra(KEY_SINGLE_ARRANGEMENT_LINE_INFO);
        // For example, a name "A" with an empty mobile number shows "无" in all three fields, not
        // just the mobile field.
        tvDriverName.setText(isEmpty(info) ? EMPTY_DATA : info.driver_name);
        tvDriverTel.setText(isEmpty(info) ? EMPTY_DATA : info.driver_mobile);
        tvBusNumber.setText(isEmpty(info) ? EMPTY_DATA : info.plate);
    }

    @Override
    protected void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }

    /**
     * The info object must be Serializable, because initData casts the extra back to
     * SingleArrangementLineInfo.
     */
    public static void startThisActivity(Activity activity, SingleArrangementLineInfo info) {
        Intent intent = new Intent(activity, DefaultDriverActivity.class);
        // The same key is read back as a Serializable in initData.
        intent.putExtra(KEY_SINGLE_ARRANGEMENT_LINE_INFO,info);
        activity.startActivity(intent);
    }

    /**
     * Returns true as soon as any of the driver name, driver mobile or plate is null or empty.
     */
    private boolean isEmpty(SingleArrangementLineInfo info) {
        return TextUtils.isEmpty(info.driver_name) || TextUtils.isEmpty(info.driver_mobile)
            || TextUtils.isEmpty(info.plate);
    }
}
