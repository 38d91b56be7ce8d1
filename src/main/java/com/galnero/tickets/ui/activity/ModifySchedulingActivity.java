/*
 * Lets the user replace the driver and/or bus of one existing scheduling entry and save the change
 * to the server. The entry arrives as a parcelable in the launching intent, and initData copies
 * its ids, start date and seat count into fields and shows its current driver and bus. Tapping a
 * choose link or detail row opens a search screen, and onActivityResult stores the returned id,
 * redraws the row and enables save. Save sends a batch edit built from these fields, and the
 * server callbacks unlock the button again. onBackPressed reports RESULT_OK to the caller only
 * after a successful save.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.common.data.PrefManager;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusInfo;
import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.entity.SchedulingInfo;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.utils.ToastUtil;

public class ModifySchedulingActivity extends SecondaryActivity implements View.OnClickListener {
	private static final String TAG = "ModifySchedulingActivity";
	private RelativeLayout rlDriver, rlDriverDetail;
	private TextView tvChooseDriver, tvDriverName, tvDriverTel;
	private RelativeLayout rlBus, rlBusDetail;
	private TextView tvChooseBus, tvBusNumber, tvBusSeat;
	private Button btSave;
	private TextView tvError;
	/**
	 * Activity request codes for the two search screens, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_SEARCH_DRIVER = 1;
	private static final int REQUEST_CODE_SEARCH_CAR = 2;
	/** 是否填写了司机信息 */
	private boolean isWriteDriverInfo = true;
	/** 是否填写了车辆信息 */
	private boolean isWriteBusDetail = true;
	/**
	 * driverId and carId start from the entry and are overwritten by search picks;
	 * batchEditSchedulingList sends whatever they hold at save time.
	 */
	private int driverId;
	private int carId;
	private String startDate;
	/**
	 * Set by the save callbacks and read by onBackPressed to decide whether the caller gets
	 * RESULT_OK.
	 */
	private boolean isSuccessModify;
	/**
	 * Network token for the save request, matched in onSuccess and onFailure; it shares the value
	 * 1 with REQUEST_CODE_SEARCH_DRIVER, but the two travel through separate callbacks.
	 */
	private static final int REQUEST_BATCH_EDIT_SCHEDULING_LIST = 1;
	private String togetherLineId;
	/**
	 * The entry's original seat count, kept to compare against the seats of a newly picked bus.
	 */
	private int seatNumber;
	public static final String KEY_SCHEDULING_INFO = "key_scheduling_info";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_scheduling);
		setTitleView("修改日常排班", null);
		initView();
		initData();
	}
	
	private void initView() {
		rlDriver = (RelativeLayout) findViewById(R.id.rlDriver);
		tvChooseDriver = (TextView) findViewById(R.id.tvChooseDriver);
		rlDriverDetail = (RelativeLayout) findViewById(R.id.rlDriverDetail);
		tvDriverName = (TextView) findViewById(R.id.tvDriverName);
		tvDriverTel = (TextView) findViewById(R.id.tvDriverTel);
		
		rlBus = (RelativeLayout) findViewById(R.id.rlBus);
		tvChooseBus = (TextView) findViewById(R.id.tvChooseBus);
		rlBusDetail = (RelativeLayout) findViewById(R.id.rlBusDetail);
		tvBusNumber = (TextView) findViewById(R.id.tvBusNumber);
		tvBusSeat = (TextView) findViewById(R.id.tvBusSeat);
		
		btSave = (Button) findViewById(R.id.btSave);
		
		tvError = (TextView) findViewById(R.id.tvError);
		
		tvChooseDriver.setOnClickListener(this);
		tvChooseBus.setOnClickListener(this);
		rlDriverDetail.setOnClickListener(this);
		rlBusDetail.setOnClickListener(this);
		btSave.setOnClickListener(this);
	}

	private void initData() {
		// Reads the entry that startThisActivityForResult stored under KEY_SCHEDULING_INFO.
		SchedulingInfo schedulingInfo = getIntent().getParcelableExtra(KEY_SCHEDULING_INFO);
		startDate = schedulingInfo.startDate;
		carId = schedulingInfo.car_id;
		driverId = schedulingInfo.driverId;
		seatNumber = schedulingInfo.seatNumber;
		
		tvDriverName.setText(schedulingInfo.driver_name);
		tvDriverTel.setText(schedulingInfo.driver_mobile);
		tvBusNumber.setText(schedulingInfo.carNo);
		tvBusSeat.setText(schedulingInfo.seatNumber + "");
		
		tvChooseDriver.setText("修改");
		tvChooseBus.setText("修改");
		// Save starts disabled because nothing has changed yet; updateSaveBtn enables it after a
		// pick.
		btSave.setEnabled(false);
		btSave.setClickable(false);
	}

	@Override
	protected void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch (token) {
		case REQUEST_BATCH_EDIT_SCHEDULING_LIST:
			// Code 0 and code 100 both count as saved and close the screen; 100 shows the server's
			// message instead of the fixed text.
			if (resultData.code == 0) {
				ToastUtil.showShort("保存成功");
				isSuccessModify = true;
				onBackPressed();
			} else if (resultData.code == 100) {
				ToastUtil.showShort(resultData.getMsg());
				isSuccessModify = true;
				onBackPressed();
			} else {
				// Any other code shows the message followed by the code in brackets, for example
				// "msg[3]", and keeps the screen open so the user can retry.
				ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
				isSuccessModify = false;
			}
			// Undoes the lock set in onClick so the user can press save again after the response.
			btSave.setClickable(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		switch (token) {
		case REQUEST_BATCH_EDIT_SCHEDULING_LIST:
			// A transport failure shows the response code in brackets and leaves the screen open.
			ToastUtil.showShort("网络错误[" + responseCode + "]");
			isSuccessModify = false;
			btSave.setClickable(true);
			break;
		default:
			break;
		}
	}
	
	public static void startThisActivityForResult(Activity context, SchedulingInfo schedulingInfo, int requestCode) {
		Intent intent = new Intent(context, ModifySchedulingActivity.class);
		intent.putExtra(KEY_SCHEDULING_INFO, schedulingInfo);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvChooseDriver:
		case R.id.rlDriverDetail:
			// The link text and the detail row open the same driver search.
			SearchDriverActivity.startThisActivityForResult(this, "1", REQUEST_CODE_SEARCH_DRIVER);
			break;
		case R.id.tvChooseBus:
		case R.id.rlBusDetail:
			SearchBusActivity.startThisActivityForResult(this, "1", REQUEST_CODE_SEARCH_CAR);
			break;
		case R.id.btSave:
			// The line id is read from preferences at save time, falling back to an empty string
			// when none is stored.
			togetherLineId = PrefManager.getPrefString("pref_key_together_line_id", "");
			batchEditSchedulingList();
			// Blocks repeated taps until onSuccess or onFailure makes the button clickable again.
			btSave.setClickable(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search returns no data, so the current choice and the save state stay
		// unchanged.
		if (data == null) return;
		if (requestCode == REQUEST_CODE_SEARCH_DRIVER) {
			DriverInfo driverInfo = data.getParcelableExtra("key_driver_info");
			driverId = driverInfo.driverId;
			showDriverInfo(driverInfo, true);
			updateSaveBtn();
		} else if (requestCode == REQUEST_CODE_SEARCH_CAR) {
			BusInfo busInfo = data.getParcelableExtra("key_bus_info");
			carId = busInfo.id;
			
			// Example: an entry with 45 seats and a new bus with 33 shows the hint, while a bus
			// with 45 or more hides it; save is enabled either way.
			if (seatNumber > busInfo.seats) {
				showHintBySeats(true);
			} else {
				showHintBySeats(false);
			}
			
			showBusInfo(busInfo, true);
			updateSaveBtn();
		}
	}

	private void batchEditSchedulingList() {
		// Sends the current driverId and carId, with startDate in both date arguments, under token
		// REQUEST_BATCH_EDIT_SCHEDULING_LIST.
		UrlHttpManager.getInstance().batchEditSchedulingList(this, togetherLineId, startDate, startDate, driverId, carId, REQUEST_BATCH_EDIT_SCHEDULING_LIST);
	}
	
	/**
	 * 判断保存按键是否可以点击<br>
	 * 司机信息和车辆信息至少有一个存在
	 */
	private void updateSaveBtn() {
		// Both flags start true, and onActivityResult calls the show methods only with true, so
		// every pick reaches the enabling branch.
		if (!isWriteDriverInfo && !isWriteBusDetail) {
			btSave.setEnabled(false);
			btSave.setClickable(false);
		} else {
			btSave.setEnabled(true);
			btSave.setClickable(true);
		}
	}
	
	/***
	 * 显示司机信息
	 * @param driverInfo
	 * @param isShow
	 */
	private void showDriverInfo(DriverInfo driverInfo, boolean isShow) {
		if (isShow) {
			// Writes the picked driver's name and phone into the same views initData filled from
			// the entry.
			tvDriverName.setText(driverInfo.driverName);
			tvDriverTel.setText(driverInfo.driverMobile);
			rlDriverDetail.setVisibility(View.VISIBLE);
			isWriteDriverInfo = true;
		} else {
			rlDriverDetail.setVisibility(View.GONE);
			isWriteDriverInfo = false;
		}
	}
	
	/***
	 * 显示车辆信息
	 * @param busInfo
	 * @param isShow
	 */
	private void showBusInfo(BusInfo busInfo, boolean isShow) {
		if (isShow) {
			tvBusNumber.setText(busInfo.plate);
			tvBusSeat.setText(busInfo.seats + "");
			rlBusDetail.setVisibility(View.VISIBLE);
			isWriteBusDetail = true;
		} else {
			rlBusDetail.setVisibility(View.GONE);
			isWriteBusDetail = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (isSuccessModify) {
			// Without a saved edit the caller receives the default result instead of RESULT_OK.
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
	
	private void showHintBySeats(boolean isShow) {
		// Shown when the new bus has fewer seats than the entry's original seat count.
		tvError.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
