/*
 * Form for adding a driver from name, ID and mobile fields. Three text watchers each set a flag,
 * and the confirm button is enabled only while all three fields contain text. On click, the name
 * must pass a Chinese-character check before the trimmed values go through UrlHttpManager; if it
 * fails, a toast asks for the real name instead. When the server returns driver info, the code
 * fills in a lowercase pinyin form of the name, saves the driver to the local driver table and
 * hands it back to the caller as the activity result before closing.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.galnero.tickets.R;
import com.galnero.tickets.data.db.DriverDB;
import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.AddDriverParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.view.EditTextWithDel;
import com.galnero.tickets.utils.PinyinUtil;
import com.galnero.tickets.utils.StringUtil;
import com.galnero.tickets.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDriverActivity extends SecondaryActivity implements View.OnClickListener {
    public static final String INTENT_NAME_ADD_DRIVER = "intent_name_add_driver";
    private static final int TOKEN_ADD_DRIVER = 1;
    /**
     * One flag per field, updated by its watcher; showConfirmBtn needs all three to be true.
     */
    private boolean isWriteName = false;
    private boolean isWriteID = false;
    private boolean isWriteMobile = false;
    private EditTextWithDel etDriverName;
	private EditTextWithDel etDriverID;
	private EditTextWithDel etDriverMobile;
	private Button btnDriverConfirm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_driver);
		setTitleView("添加司机", null);
		initView();
		addTextChangedListener();
	}

	@Override
	protected void onRetryClick() {
		
	}
	
	private void initView() {
		etDriverName = (EditTextWithDel)findViewById(R.id.etDriverName);
		etDriverID = (EditTextWithDel)findViewById(R.id.etDriverId);
		etDriverMobile = (EditTextWithDel)findViewById(R.id.etDriverMobile);
		btnDriverConfirm = (Button)findViewById(R.id.btnDriverConfirm);
		btnDriverConfirm.setOnClickListener(this);
		// Disabled at start because all fields are empty.
		btnDriverConfirm.setEnabled(false);
	}
	
	private void addTextChangedListener() {
		etDriverName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Length is checked on the raw text, so a field holding only spaces counts as
				// filled.
				if(s.length() > 0) {
					isWriteName = true;
				}else {
					isWriteName = false;
				}
				showConfirmBtn();
			}
		});
		
		etDriverID.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					isWriteID = true;
				}else {
					isWriteID = false;
				}
				showConfirmBtn();
			}
		});
		
		etDriverMobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					isWriteMobile = true;
				}else {
					isWriteMobile = false;
				}
				showConfirmBtn();
			}
		});
	}

	private void showConfirmBtn() {
		// Clearing any one field disables the button again, even after it was enabled.
		if(isWriteName && isWriteID && isWriteMobile) {
			btnDriverConfirm.setEnabled(true);
		}else {
			btnDriverConfirm.setEnabled(false);
		}
	}
	
	@Override
	public void onSuccess(ResultData data, int flag, int token) {
		if(data.isSuccess()) {
			// Nothing happens unless the result is successful and carries driverInfo; a failed or
			// empty reply leaves the form open without a message.
			AddDriverParser p = (AddDriverParser)data.inflater();
			if(p.driverInfo != null) {
				// Saved locally before the result intent is built, so the local table already has
				// the new driver when the screen closes.
				saveDriverInfoToDB(p.driverInfo);
				Intent resultIntent = new Intent();
				resultIntent.putExtra(INTENT_NAME_ADD_DRIVER, p.driverInfo);
				setResult(RESULT_OK, resultIntent);
				ToastUtil.showShort("司机添加成功!");
				finish();
			}
		}
	}

	@Override
	public void onFailure(int code, String msg, int flag, int token) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnDriverConfirm:
				String driverName = etDriverName.getText().toString().trim();
				// Only the name is validated; the ID and mobile are sent as typed, after trimming.
				if(StringUtil.isChinese(driverName)) {
					String driverId = etDriverID.getText().toString().trim();
					String driverMobile = etDriverMobile.getText().toString().trim();
					UrlHttpManager.getInstance().addEmergencyDriver(this, driverName, driverId, driverMobile, TOKEN_ADD_DRIVER);
				}else {
					ToastUtil.showLong("请输入司机的真实姓名");
				}
				
				break;
		}
	}
	
	private void saveDriverInfoToDB(DriverInfo driverInfo) {
		// Fills driverPinyin in place on the same object that is later put into the result intent.
		driverInfo.driverPinyin = PinyinUtil.hanziToPinyin(driverInfo.driverName).toLowerCase();
		// Wrapped in a one-item list because saveDriverList takes a list.
		List<DriverInfo> dataList = new ArrayList<DriverInfo>();
		dataList.add(driverInfo);
		DriverDB.saveDriverList(dataList);
	}
	
	/**
	 * Launch with a request code so the new driver comes back under INTENT_NAME_ADD_DRIVER with
	 * RESULT_OK.
	 */
	public static void startThisActivityForResult(Activity ac, int requestCode) {
		Intent intent = new Intent(ac, AddDriverActivity.class);
		ac.startActivityForResult(intent, requestCode);
	}
	
}
