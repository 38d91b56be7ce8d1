/*
 * Assigns a driver and a vehicle to one scheduling entry passed in by the caller. Tapping a choose
 * label or a detail row opens the driver or bus search screen for a result. Each returned item
 * fills its detail texts and sets a flag, and the save button is enabled once both flags are set.
 * A bus with fewer seats than the entry's seatNumber shows an error hint but does not block
 * saving. Saving reads the together-line id from preferences and sends a batch edit for the
 * entry's start date; on success the screen closes and reports RESULT_OK.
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

public class AddSchedulingActivity extends SecondaryActivity implements
		View.OnClickListener
{
	private static final String TAG = AddSchedulingActivity.class
			.getSimpleName();
	private TextView tvChooseDriver, tvDriverName, tvDriverTel;
	private TextView tvChooseBus, tvBusNumber, tvBusSeat;
	private RelativeLayout rlDriver, rlDriverDetail, rlBus;
	private RelativeLayout rlBusDetail;
	private Button btSave;
	private TextView tvError;

	/**
	 * REQUEST_CODE_SEARCH_DRIVER and REQUEST_BATCH_EDIT_SCHEDULING_LIST are both 1. One is an
	 * activity request code and the other a network token, so they are never compared with each
	 * other.
	 */
	private static final int REQUEST_CODE_SEARCH_DRIVER = 1;
	private static final int REQUEST_CODE_SEARCH_CAR = 2;
	/**
	 * Entry taken from the launching intent; its seatNumber and startDate are read when a bus is
	 * picked and when saving.
	 */
	private SchedulingInfo info;
	private static final String INTENT_NAME_SCHEDULING_INFO = "scheduling_info";
	private boolean isWriteDriverInfo;
	private boolean isWriteBusDetail;
	/**
	 * Ids of the last picked driver and bus; save stays disabled until both are picked, so the
	 * default 0 is not sent.
	 */
	private int driverId, carId;
	private static final int REQUEST_BATCH_EDIT_SCHEDULING_LIST = 1;
	/**
	 * Read from preferences at click time rather than at startup.
	 */
	private String togetherLineId;
	/**
	 * Set when the server accepts the edit; onBackPressed turns it into RESULT_OK.
	 */
	private boolean isSuccessModify = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_scheduling);
		setTitleView("添加日常排班", null);
		initView();
		initData();
	}

	private void initView()
	{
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

	private void initData()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			// Null if the intent lacks the extra; startThisActivityForResult always puts it there.
			info = intent
					.getParcelableExtra(INTENT_NAME_SCHEDULING_INFO);
		}
		else
		{
			ToastUtil.showShort("数据出错，请重试...");
			onBackPressed();
		}
		// The detail texts start empty, and save is both disabled and unclickable until a driver
		// and a bus are picked.
		tvDriverName.setText("");
		tvDriverTel.setText("");
		tvBusNumber.setText("");
		tvBusSeat.setText("");
		btSave.setEnabled(false);
		btSave.setClickable(false);
	}

	@Override
	protected void onRetryClick()
	{

	}

	@Override
	public void onSuccess(final ResultData result, int flag, int token)
	{
		switch (token)
		{
		case REQUEST_BATCH_EDIT_SCHEDULING_LIST:
			// Code 0 is a plain success and 100 a success with a server message; both close the
			// screen with RESULT_OK. Any other code shows the message with the code appended, e.g.
			// message "x" with code 5 shows "x[5]", and keeps the screen open.
			if (result.code == 0)
			{
				ToastUtil.showShort("保存成功");
				isSuccessModify = true;
				onBackPressed();
			}
			else if (result.code == 100)
			{
				ToastUtil.showShort(result.getMsg());
				isSuccessModify = true;
				onBackPressed();
			}
			else
			{
				ToastUtil.showShort(result.getMsg() + "[" + result.code + "]");
				isSuccessModify = false;
			}
			// Allows taps again after any reply, since save was made unclickable when the request
			// went out.
			btSave.setClickable(true);
			break;
		}
	}

	@Override
	public void onFailure(int code, String msg, int flag, int token)
	{
		switch (token)
		{
		case REQUEST_BATCH_EDIT_SCHEDULING_LIST:
			ToastUtil.showShort("网络错误[" + code + "]");
			// A network failure keeps the screen open and lets the user retry with the same
			// selection.
			isSuccessModify = false;
			btSave.setClickable(true);
			break;
		}
	}

	public static void startThisActivityForResult(Activity ac,
			SchedulingInfo info, int requestCode)
	{
		Intent intent = new Intent(ac, AddSchedulingActivity.class);
		intent.putExtra(INTENT_NAME_SCHEDULING_INFO, info);
		ac.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tvChooseDriver:
		case R.id.rlDriverDetail:
			SearchDriverActivity.startThisActivityForResult(this, "1",
					REQUEST_CODE_SEARCH_DRIVER);
			break;
		case R.id.tvChooseBus:
		case R.id.rlBusDetail:
			SearchBusActivity.startThisActivityForResult(this, "1",
					REQUEST_CODE_SEARCH_CAR);
			break;
		case R.id.btSave:
			// Falls back to an empty string when the preference has never been stored.
			togetherLineId = PrefManager.getPrefString(
					"pref_key_together_line_id", "");
			batchEditSchedulingList();
			// Made unclickable right after sending, so repeated taps cannot send duplicate edits
			// before a reply arrives.
			btSave.setClickable(false);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// When data is null, as when a search is left without a pick, the current selection is
		// kept.
		if (data != null)
		{
			if (requestCode == REQUEST_CODE_SEARCH_DRIVER)
			{
				DriverInfo driver = data
						.getParcelableExtra("key_driver_info");
				// The search screen returns the driver under key_driver_info.
				driverId = driver.driverId;
				// 显示司机信息
				showDriverInfo(driver, true);
				updateSaveBtn();
				tvChooseDriver.setText("修改");
			}
			else if (requestCode == REQUEST_CODE_SEARCH_CAR)
			{
				BusInfo carInfo = data
						.getParcelableExtra("key_bus_info");
				carId = carInfo.id;
				// E.g. an entry needing 40 seats with a 35-seat bus shows the hint, while a
				// 40-seat bus hides it; the hint does not affect the save button.
				if (info.seatNumber > carInfo.seats)
				{
					showHintBySeats(true);
				}
				else
				{
					showHintBySeats(false);
				}
				showBusInfo(carInfo, true);
				updateSaveBtn();
				tvChooseBus.setText("修改");
			}
		}
	}

	private void batchEditSchedulingList()
	{
		// info.startDate is passed for both date arguments, so the edit covers only that one day.
		UrlHttpManager.getInstance().batchEditSchedulingList(this,
				togetherLineId, info.startDate, info.startDate, driverId,
				carId, REQUEST_BATCH_EDIT_SCHEDULING_LIST);
	}

	private void updateSaveBtn()
	{
		// Both enabled and clickable are set, because the request handlers toggle clickable alone.
		if (isWriteDriverInfo && isWriteBusDetail)
		{
			btSave.setEnabled(true);
			btSave.setClickable(true);
		}
		else
		{
			btSave.setEnabled(false);
			btSave.setClickable(false);
		}
	}

	private void showDriverInfo(DriverInfo driver, boolean isShow)
	{
		if (isShow)
		{
			tvDriverName.setText(driver.driverName);
			tvDriverTel.setText(driver.driverMobile);
			isWriteDriverInfo = true;
		}
		else
		{
			// With isShow false only the flag is cleared; the texts keep their old values.
			isWriteDriverInfo = false;
		}
	}

	private void showBusInfo(BusInfo bus, boolean isShow)
	{
		if (isShow)
		{
			tvBusNumber.setText(bus.plate);
			tvBusSeat.setText(bus.seats + "");
			isWriteBusDetail = true;
		}
		else
		{
			isWriteBusDetail = false;
		}
	}

	@Override
	public void onBackPressed()
	{
		// RESULT_OK is set only after an accepted save; any other exit leaves the default
		// cancelled result.
		if (isSuccessModify)
		{
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	private void showHintBySeats(boolean isShow)
	{
		// GONE rather than INVISIBLE, so the hint takes no space while hidden.
		tvError.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

}
