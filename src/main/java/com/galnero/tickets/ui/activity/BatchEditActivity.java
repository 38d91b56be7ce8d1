/*
 * Lets the user assign one driver and one bus to a line group's runs over a chosen date range,
 * then posts the change to the server. The launching Intent supplies an arrangement and a ticket
 * count, and the arrangement's ticket dates become the range offered by DateSelectDialog. Four
 * inputs (start date, stop date, driver, bus) each set a flag, and updateSaveBtn enables Save only
 * when all four are set. Save goes through UrlHttpManager, its outcome arrives in onSuccess or
 * onFailure, and a successful save closes the screen with RESULT_OK.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.common.data.PrefManager;
import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusInfo;
import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.entity.SingleArrangementLineInfo;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.dialog.DateSelectDialog;
import com.galnero.tickets.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 批量修改
 */
public class BatchEditActivity extends SecondaryActivity implements View.OnClickListener {
    private static final String TAG = "BatchEditActivity";
    private static final String KEY_SINGLE_ARRANGEMENT_INFO = "key_single_arrangement_info";
    private static final String KEY_SEATS_NUMBER = "key_seats_number";

    /**
     * Token for the save request, matched in onSuccess and onFailure. It shares the value 1 with
     * REQUEST_CODE_SEARCH_DRIVER without clashing, because this one tags network callbacks and
     * that one tags onActivityResult request codes.
     */
    private static final int REQUEST_BATCH_EDIT_SCHEDULING_LIST = 1;
    private static final int REQUEST_CODE_SEARCH_DRIVER = 1;
    private static final int REQUEST_CODE_SEARCH_CAR = 2;

    // 同组排班id
    private String togetherLineId;

    /**
     * Taken from the DriverInfo returned by the driver search and sent unchanged with the save
     * request; it stays 0 until a driver is picked, but Save cannot be pressed before then.
     */
    private int driverId; // 司机id
    /**
     * Taken from the returned BusInfo id and sent with the save request.
     */
    private int carId; // 汽车id
    /**
     * Ticket count from the Intent, -1 if the extra is absent; compared with a chosen bus's seats
     * to decide whether tvError shows.
     */
    private int seatsNumber; // 车票数量

    private TextView tvStartDate, tvStopDate;
    private TextView tvChooseStartDate, tvChooseStopDate;
    private TextView tvError;

    private TextView tvDriverName, tvDriverTel;
    private TextView tvBusNumber, tvBusSeat;
    private TextView tvChooseDriver, tvChooseBus;
    private TextView tvNote;
    private RelativeLayout rlDriverDetail, rlBusDetail;
    private RelativeLayout rlDriver, rlBus;
    private LinearLayout rlStartDate, rlStopDate;

    private Button btSave;

    // 是否已经写入开始日期
    private boolean isWriteStartDate;
    // 是否已经写入截止日期
    private boolean isWriteStopDate;

    // 是否已经写入司机信息
    private boolean isWriteDriverInfo;
    // 是否已经写入汽车信息
    private boolean isWriteBusDetail;

    // 是否成功修改
    private boolean isSuccessModify;

    // 开始年月日
    private String startYear = "2016";
    /**
     * These six strings are the bounds handed to every DateSelectDialog; the defaults remain only
     * when a ticket date does not split into at least three parts.
     */
    private String startMonth = "01";
    private String startDay = "01";
    // 结束年月日
    private String endYear = "2016";
    private String endMonth = "12";
    private String endDay = "01";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_edit);
        setTitleView("批量修改", null);
        // initView must run before initData, because initData writes into the views it looks up.
        initView();

        initData();
    }

    @Override
    protected void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData data, int taskId, int token) {
        // Codes 0 and 100 both count as saved: 0 shows a fixed message, 100 shows the server's
        // message. Either sets isSuccessModify before onBackPressed, so the caller receives
        // RESULT_OK. Any other code keeps the screen open and shows the message with the code in
        // brackets.
        switch (token) {
            case REQUEST_BATCH_EDIT_SCHEDULING_LIST:
                if (data.code == 0) {
                    ToastUtil.showShort("保存成功");
                    isSuccessModify = true;
                    onBackPressed();
                } else if (data.code == 100) {
                    ToastUtil.showShort(data.getMsg());
                    isSuccessModify = true;
                    onBackPressed();
                } else {
                    ToastUtil.showShort(data.getMsg() + "[" + data.code + "]");
                    isSuccessModify = false;
                }
                // Runs after every code, re-arming the button that onClick made unclickable when
                // the request went out; the enabled look is left as updateSaveBtn set it.
                btSave.setClickable(true);
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        switch (token) {
            case REQUEST_BATCH_EDIT_SCHEDULING_LIST:
                // A transport failure keeps the screen open with all inputs intact, so pressing
                // Save again resends the same request.
                ToastUtil.showShort("网络错误[" + responseCode + "]");
                isSuccessModify = false;
                btSave.setClickable(true);
                break;
        }
    }

    // 显示组件主要功能：进入到批量修改界面
    public static void startThisActivity(Activity activity) {
        // No result is requested, so the RESULT_OK set in onBackPressed never reaches this caller.
        Intent intent = new Intent(activity, BatchEditActivity.class);
        activity.startActivity(intent);
    }

    // 显示组件主要功能：跳转到批量修改界面
    public static void startThisActivityForResult(Activity activity,
                                                  SingleArrangementLineInfo singleArrangementLineInfo,
                                                  int seatsNumber,
                                                  int requestCode) {
        // initData reads the arrangement back with getSerializableExtra and the seat count with a
        // -1 default.
        Intent intent = new Intent(activity, BatchEditActivity.class);
        intent.putExtra(KEY_SINGLE_ARRANGEMENT_INFO, singleArrangementLineInfo);
        intent.putExtra(KEY_SEATS_NUMBER, seatsNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    // 初始化组件
    private void initView() {
        tvStartDate = (TextView) findViewById(R.id.tvStartDate);
        tvStopDate = (TextView) findViewById(R.id.tvStopDate);

        tvChooseStartDate = (TextView) findViewById(R.id.tvChooseStartDate);
        tvChooseStopDate = (TextView) findViewById(R.id.tvChooseStopDate);

        tvDriverName = (TextView) findViewById(R.id.tvDriverName);
        tvDriverTel = (TextView) findViewById(R.id.tvDriverTel);
        tvBusNumber = (TextView) findViewById(R.id.tvBusNumber);
        tvBusSeat = (TextView) findViewById(R.id.tvBusSeat);
        tvChooseBus = (TextView) findViewById(R.id.tvChooseBus);
        tvChooseDriver = (TextView) findViewById(R.id.tvChooseDriver);
        tvNote = (TextView) findViewById(R.id.tvNote);

        rlDriverDetail = (RelativeLayout) findViewById(R.id.rlDriverDetail);
        rlBusDetail = (RelativeLayout) findViewById(R.id.rlBusDetail);

        rlDriver = (RelativeLayout) findViewById(R.id.rlDriver);
        rlBus = (RelativeLayout) findViewById(R.id.rlBus);

        rlStartDate = (LinearLayout) findViewById(R.id.rlStartDate);
        rlStopDate = (LinearLayout) findViewById(R.id.rlStopDate);

        btSave = (Button) findViewById(R.id.btSave);

        tvError = (TextView) findViewById(R.id.tvError);

        // Both the choose label and the detail area of the driver and bus rows open the search, so
        // a filled selection can be tapped to pick another.
        rlStartDate.setOnClickListener(this);
        rlStopDate.setOnClickListener(this);
        tvChooseDriver.setOnClickListener(this);
        tvChooseBus.setOnClickListener(this);
        rlDriverDetail.setOnClickListener(this);
        rlBusDetail.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    // 初始化数据
    private void initData() {
        Intent intent = getIntent();
        SingleArrangementLineInfo singleArrangementLineInfo = (SingleArrangementLineInfo) intent.getSerializableExtra(KEY_SINGLE_ARRANGEMENT_INFO);
        // Opened without an arrangement (startThisActivity), there is nothing to edit.
        if (singleArrangementLineInfo == null) {
            finish();
            return;
        }

        seatsNumber = intent
                .getIntExtra(KEY_SEATS_NUMBER, -1);
        // 获取起始时间和结束时间
        getStartDateYearMonthDay(singleArrangementLineInfo.ticket_start_date);
        // Both parses must finish before any date dialog opens, since showDateSelectDialog reads
        // the six bound fields each time it builds one.
        getEndDateYearMonthDay(singleArrangementLineInfo.ticket_end_date);

        String noteTxt = "<strong>批量修改</strong>：修改一个时间段内的排班，且安排同一个司机在该时间段内进行出车。";
        tvNote.setText(Html.fromHtml(noteTxt));

        tvDriverName.setText("");
        tvDriverTel.setText("");
        tvBusNumber.setText("");
        tvBusSeat.setText("");
        // Save starts disabled. Only updateSaveBtn enables it.
        btSave.setEnabled(false);
        btSave.setClickable(false);

        // The line group being edited comes from shared preferences, not from the Intent, and is
        // sent unchanged with the request.
        togetherLineId = PrefManager.getPrefString("pref_key_together_line_id", "");
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSave:
                // The request goes out and the button is then made unclickable, so a second tap
                // cannot send a duplicate before onSuccess or onFailure re-arms it.
                batchEditSchedulingList();
                btSave.setClickable(false);
                break;
            case R.id.rlStartDate:
                showDateSelectDialog("选择开始日期", tvStartDate);
                break;
            case R.id.rlStopDate:
                showDateSelectDialog("选择截止日期", tvStopDate);
                break;
            case R.id.tvChooseDriver:
            case R.id.rlDriverDetail:
                // 选择司机信息
                SearchDriverActivity.startThisActivityForResult(this, "1", REQUEST_CODE_SEARCH_DRIVER);
                break;
            case R.id.tvChooseBus:
            case R.id.rlBusDetail:
                // 选择汽车信息
                SearchBusActivity.startThisActivityForResult(this, "1", REQUEST_CODE_SEARCH_CAR);
                break;
        }
    }

    /**
     * 批量修改排班
     */
    private void batchEditSchedulingList() {
        // The dates are the texts of the two date views, so they go out in the yyyy-MM-dd form
        // that showDateSelectDialog writes there.
        UrlHttpManager.getInstance().batchEditSchedulingList(this,
                togetherLineId,
                tvStartDate.getText().toString(),
                tvStopDate.getText().toString(),
                driverId,
                carId,
                REQUEST_BATCH_EDIT_SCHEDULING_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a null Intent is filtered out. resultCode is not checked, so any returned data is
        // read as a selection.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH_DRIVER:
                    // 获取司机的信息
                    DriverInfo driverInfo = data.getParcelableExtra("key_driver_info");
                    driverId = driverInfo.driverId;

                    showDriverInfo(driverInfo, true);
                    tvChooseDriver.setText("修改");
                    updateSaveBtn();
                    break;
                case REQUEST_CODE_SEARCH_CAR:
                    // 获取选车的信息
                    BusInfo busInfo = data.getParcelableExtra("key_bus_info");
                    carId = busInfo.id;
                    // A bus with fewer seats than tickets shows tvError but does not block saving:
                    // 45 tickets on a 40-seat bus shows the hint, while 40 on 40 hides it. With
                    // seatsNumber at -1 the hint never shows for a non-negative seat count.
                    if (seatsNumber > busInfo.seats) {
                        showHintBySeats(true);
                    } else {
                        showHintBySeats(false);
                    }
                    showBusInfo(busInfo, true);
                    tvChooseBus.setText("修改");
                    // Re-checks all four flags, so Save turns on as soon as the last missing input
                    // arrives.
                    updateSaveBtn();
                    break;
            }
        }
    }

    /**
     * 选择时间对话框
     */
    public void showDateSelectDialog(final String title, final TextView tv) {
        DateSelectDialog dateSelectDialog = new DateSelectDialog(this);
        dateSelectDialog.setTitle(title);
        // Each dialog is built new and limited to the arrangement's ticket range parsed in
        // initData.
        dateSelectDialog.setTicketDate(startYear, startMonth, startDay,
                endYear, endMonth, endDay);
        dateSelectDialog.setOnTimeSelectListener(new DateSelectDialog.OnTimeSelectListener() {
            @Override
            public void selectTime(Date selectDate, String selectDateStr) {
                // The branch is chosen by view reference, so only the two TextViews that onClick
                // passes set a date.
                if (tv == tvStartDate) {
                    // 防止开始日期比结束日期晚
                    SimpleDateFormat tempStartDateFormat = new SimpleDateFormat("yyyyMMdd");
                    String tempStartDate = tempStartDateFormat.format(selectDate);
                    // Formatting as yyyyMMdd and parsing to int makes numeric order match date
                    // order. With a stop date of 2017-03-15, a start of 20170309 passes (20170309
                    // <= 20170315) and a start of 20170320 is refused.
                    int tempStartInt = Integer.parseInt(tempStartDate);

                    // Before any stop date exists, every start is accepted; the stop-date branch
                    // then checks against it.
                    if (isWriteStopDate) {
                        String tempStopDateStr = tvStopDate.getText().toString();
                        // The stop date is read back from the view text this listener wrote in
                        // yyyy-MM-dd, and converted to yyyyMMdd for the same integer comparison.
                        Date tempStopDate = TimeUtil.converToDate(tempStopDateStr, "yyyy-MM-dd");
                        String convertTempStopDate = TimeUtil.dateFormatToString(tempStopDate, "yyyyMMdd");

                        int tempStopInt = Integer.parseInt(convertTempStopDate);
                        // Equal dates pass, so a one-day range is valid.
                        if (tempStartInt <= tempStopInt) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String dateStr = simpleDateFormat.format(selectDate);
                            tv.setText(dateStr);
                            isWriteStartDate = true;
                            // Clearing the prompt label removes the choose hint once a date is in
                            // place.
                            tvChooseStartDate.setText("");
                        } else {
                            // On refusal the view text and the flag keep their previous values.
                            ToastUtil.showShort("所选择开始日期比截止日期晚，请重新选择");
                        }

                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dateStr = simpleDateFormat.format(selectDate);
                        tv.setText(dateStr);
                        isWriteStartDate = true;
                        tvChooseStartDate.setText("");
                    }
                } else if (tv == tvStopDate) {
                    // 防止开始日期比结束日期晚
                    SimpleDateFormat tempStopDateFormat = new SimpleDateFormat("yyyyMMdd");
                    String tempStopDate = tempStopDateFormat.format(selectDate);
                    int tempStopInt = Integer.parseInt(tempStopDate);

                    // Mirrors the start-date branch: a stop date earlier than an already written
                    // start is refused, and an equal one is accepted.
                    if (isWriteStartDate) {
                        String tempStartDateStr = tvStartDate.getText().toString();
                        Date tempStartDate = TimeUtil.converToDate(tempStartDateStr, "yyyy-MM-dd");
                        String convertTempStartDate = TimeUtil.dateFormatToString(tempStartDate, "yyyyMMdd");

                        int tempStartInt = Integer.parseInt(convertTempStartDate);
                        if (tempStartInt <= tempStopInt) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String dateStr = simpleDateFormat.format(selectDate);
                            tv.setText(dateStr);
                            isWriteStopDate = true;
                            tvChooseStopDate.setText("");
                        } else {
                            ToastUtil.showShort("所选择截止日期比开始日期早，请重新选择");
                        }

                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dateStr = simpleDateFormat.format(selectDate);
                        tv.setText(dateStr);
                        isWriteStopDate = true;
                        tvChooseStopDate.setText("");
                    }
                }
                // Runs after accepted and refused picks alike; a refused pick changes no flag, so
                // the button state stays the same.
                updateSaveBtn();
            }
        });
        dateSelectDialog.getDialog().show();
    }

    /**
     * 是否可以高亮保存按钮
     */
    private void updateSaveBtn() {
        // All four inputs must be present. Enabled sets the look and clickable gates taps, so both
        // are always changed together.
        if (isWriteStartDate && isWriteStopDate && isWriteDriverInfo && isWriteBusDetail) {
            btSave.setEnabled(true);
            btSave.setClickable(true);
        } else {
            btSave.setEnabled(false);
            btSave.setClickable(false);
        }
    }

    /**
     * 显示司机信息
     */
    private void showDriverInfo(DriverInfo driverInfo, boolean isShow) {
        // Every call in this class passes true. The false branch clears the flag but leaves the
        // old text in the views.
        if (isShow) {
            tvDriverName.setText(driverInfo.driverName);
            tvDriverTel.setText(driverInfo.driverMobile);
            isWriteDriverInfo = true;
        } else {
            isWriteDriverInfo = false;
        }
    }

    // 显示汽车信息
    private void showBusInfo(BusInfo busInfo, boolean isShow) {
        if (isShow) {
            tvBusNumber.setText(busInfo.plate);
            // Appending "" turns the int seat count into text, because setText with a bare int
            // would be read as a string resource id.
            tvBusSeat.setText(busInfo.seats + "");
            isWriteBusDetail = true;
        } else {
            isWriteBusDetail = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Only a saved change reports RESULT_OK; otherwise the caller gets the default result.
        if (isSuccessModify) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * 获取年月日
     */
    public void getStartDateYearMonthDay(String ticketStartDate) {
        // A single leading zero is stripped from month and day. For example, 2017-03-09 gives
        // startYear 2017, startMonth 3 and startDay 9, while 2017-10-20 keeps 10 and 20. Fewer
        // than three parts leaves the defaults.
        String[] startDateStrArray = ticketStartDate.split("-");
        if (startDateStrArray.length >= 3) {
            startYear = startDateStrArray[0];
            startMonth = startDateStrArray[1];
            if ("0".equals(startMonth.substring(0, 1))) {
                startMonth = startMonth.substring(1);
            }
            startDay = startDateStrArray[2];
            if ("0".equals(startDay.substring(0, 1))) {
                startDay = startDay.substring(1);
            }
        }
    }

    /**
     * 获取结束年月日
     */
    public void getEndDateYearMonthDay(String ticketEndDate) {
        // Parses the end date the same way: 2017-12-05 gives endYear 2017, endMonth 12 and endDay
        // 5.
        String[] endDateStrArray = ticketEndDate.split("-");
        if (endDateStrArray.length >= 3) {
            endYear = endDateStrArray[0];
            endMonth = endDateStrArray[1];
            if ("0".equals(endMonth.substring(0, 1))) {
                endMonth = endMonth.substring(1);
            }
            endDay = endDateStrArray[2];
            if ("0".equals(endDay.substring(0, 1))) {
                endDay = endDay.substring(1);
            }
        }
    }

    /**
     * 显示提示信息当座位数比客车多
     */
    private void showHintBySeats(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden hint takes no layout space.
        tvError.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
