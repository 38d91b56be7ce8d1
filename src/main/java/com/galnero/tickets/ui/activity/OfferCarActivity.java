/*
 * Lets the user assign a car and a driver to an order and submit the choice to the server. The
 * launching intent carries the current car and driver info plus the order id, and that info is
 * shown as text. Save stays disabled until a car or driver is picked on a search screen. Save
 * shows a progress dialog and sends updateScheduling, sending an empty string for the car or
 * driver that was not picked. Success returns RESULT_OK and closes the screen, while failure
 * dismisses the dialog and shows a toast.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusInfo;
import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.entity.OfferCarAndDriverInfo;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.utils.ToastUtil;

public class OfferCarActivity extends SecondaryActivity implements View.OnClickListener {
	private TextView tvChooseCar;
	private TextView tvChooseDriver;
	private Button btnSave;
	/**
	 * Taken from the intent; its id is sent with every save request.
	 */
	private OfferCarAndDriverInfo offerCarAndDriverInfo;
	/**
	 * busInfo and driverInfo stay null until the matching search returns, and
	 * requestUpdateScheduling then sends an empty string in their place.
	 */
	private BusInfo busInfo;
	private DriverInfo driverInfo;
	private String orderId;
	private static final int REQUEST_CODE_SEARCH_CAR = 2;
	private static final int REQUEST_CODE_SEARCH_DRIVER = 1;
	/**
	 * Network token for the update request, matched in onSuccess and onFailure.
	 */
	private static final int REQUEST_TOKEN_UPDATE_SCHEDULING = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_car);
		setTitleView("接单车辆", null);
		initView();
		initData();
	}
	
	private void initView() {
		tvChooseCar = (TextView) findViewById(R.id.tvChooseCar);
		tvChooseDriver = (TextView) findViewById(R.id.tvChooseDriver);
		btnSave = (Button) findViewById(R.id.btnSave);
		
		// Save starts disabled; setBusInfo or setDriverInfo enables it once a search returns a
		// pick.
		btnSave.setEnabled(false);
		
		tvChooseCar.setOnClickListener(this);
		tvChooseDriver.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	private void initData() {
		offerCarAndDriverInfo = getIntent().getParcelableExtra("car_driver_info");
		orderId = getIntent().getStringExtra("order_id");
		
		if (offerCarAndDriverInfo != null) {
			setCarDriverInfo(offerCarAndDriverInfo);
		}
	}
	
	public void setCarDriverInfo(OfferCarAndDriverInfo carDriverInfo) {
		// Builds "brand/seats座/carNo", leaving out an empty brand or a seat count of 0 or less.
		// Example: brand B, 45 seats and plate P give "B/45座/P"; no brand and 0 seats give just
		// "P".
		String carText = "";
		if (!TextUtils.isEmpty(carDriverInfo.brand)) {
			carText = carDriverInfo.brand + "/";
		}
		if (carDriverInfo.seats > 0) {
			carText = carText + carDriverInfo.seats + "座/";
		}
		carText = carText + carDriverInfo.carNo;
		tvChooseCar.setText(carText);
		tvChooseDriver.setText(carDriverInfo.driverName);
	}
	
	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch (token) {
		case REQUEST_TOKEN_UPDATE_SCHEDULING:
			dismissDialog();
			Intent intent = new Intent();
			// The empty intent carries no data; the caller sees only RESULT_OK.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		switch (token) {
		case REQUEST_TOKEN_UPDATE_SCHEDULING:
			// The dialog closes and the screen stays open for another try.
			dismissDialog();
			ToastUtil.showShort("网络错误[" + responseCode + "]");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRetryClick() {
		
	}
	
	public static void startActivityForResult(Activity activity, OfferCarAndDriverInfo offerCarAndDriverInfo, String orderId) {
		Intent intent = new Intent(activity, OfferCarActivity.class);
		intent.putExtra("car_driver_info", offerCarAndDriverInfo);
		intent.putExtra("order_id", orderId);
		// The request code is always GrabOrderDetailActivity.REQUEST_CODE_UPDATE_SCHEDULING, so
		// the launching activity has to check for that code.
		activity.startActivityForResult(intent, GrabOrderDetailActivity.REQUEST_CODE_UPDATE_SCHEDULING);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tvChooseCar:
			// The "3" and false arguments are forwarded unchanged to the search screens.
			SearchBusActivity.startThisActivityForResult(this, "3", false, REQUEST_CODE_SEARCH_CAR);
			break;
		case R.id.tvChooseDriver:
			SearchDriverActivity.startThisActivityForResult(this, "3", false, REQUEST_CODE_SEARCH_DRIVER);
			break;
		case R.id.btnSave:
			// The dialog is dismissed in both onSuccess and onFailure for this request's token.
			showProgressDialog("正在提交...");
			requestUpdateScheduling();
			break;
		default:
			break;
		}
	}

	private void requestUpdateScheduling() {
		// Converts the int driver id to a string; a driver that was never picked is sent as "".
		String driverId = driverInfo == null ? "" : driverInfo.driverId + "";
		String carNo = busInfo == null ? "" : busInfo.plate;
		UrlHttpManager.getInstance().updateScheduling(this, orderId, offerCarAndDriverInfo.id + "", driverId, carNo, REQUEST_TOKEN_UPDATE_SCHEDULING);
	}
	
	private void setBusInfo(BusInfo busInfo) {
		String carText = "";
		if (!TextUtils.isEmpty(busInfo.brand)) {
			carText = busInfo.brand + "/";
		}
		if (busInfo.seats > 0) {
			carText = carText + busInfo.seats + "座/";
		}
		// Uses the same format as setCarDriverInfo but takes the plate from the picked bus, then
		// enables save.
		carText = carText +busInfo.plate;
		tvChooseCar.setText(carText);
		btnSave.setEnabled(true);
	}
	
	private void setDriverInfo(DriverInfo driverInfo) {
		tvChooseDriver.setText(driverInfo.driverName);
		btnSave.setEnabled(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search returns null data and leaves the current picks unchanged.
		if (data != null) {
			switch(requestCode) {
			case REQUEST_CODE_SEARCH_CAR:
				busInfo = data.getParcelableExtra("key_bus_info");
				setBusInfo(busInfo);
				break;
			case REQUEST_CODE_SEARCH_DRIVER:
				driverInfo = data.getParcelableExtra("key_driver_info");
				setDriverInfo(driverInfo);
				break;
			}
		}
	}
}
