/*
 * Form for entering a vehicle's id and seat count and sending them to the server. Two text
 * watchers each keep a flag for their field, and the confirm button is enabled only while both
 * fields hold text. Pressing it sends the trimmed values through UrlHttpManager with
 * TOKEN_ADD_CAR. When a successful reply carries bus info, the parsed object goes back to the
 * calling activity as a result extra and the screen closes.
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
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.AddBusParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.view.EditTextWithDel;
import com.galnero.tickets.utils.ToastUtil;

public class AddBusActivity extends SecondaryActivity implements View.OnClickListener {
    public static final String INTENT_NAME_ADD_BUS = "intent_name_add_bus";
    private static final int TOKEN_ADD_CAR = 1;
    /**
     * Set by the watchers; together with isWriteSeatNum it decides whether the confirm button is
     * enabled.
     */
    private boolean isWriteID = false;
    private boolean isWriteSeatNum = false;
    private EditTextWithDel etBusID;
	private EditTextWithDel etBusSeatNum;
	private Button btnBusConfirm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_add_bus);
		setTitleView("添加车辆", null);
		initView();
		addTextChangedListener();
	}

	@Override
	protected void onRetryClick() {
		
	}
	
	private void initView() {
		etBusID = (EditTextWithDel)findViewById(R.id.etBusId);
		etBusSeatNum = (EditTextWithDel)findViewById(R.id.etBusSeatNum);
		btnBusConfirm = (Button)findViewById(R.id.btnBusConfirm);
		btnBusConfirm.setOnClickListener(this);
		// Starts disabled because both fields begin empty.
		btnBusConfirm.setEnabled(false);
	}
	
	private void addTextChangedListener() {
		etBusID.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any character, spaces included, counts as filled; trimming happens only in the
				// click handler.
				if(s.length() > 0) {
					isWriteID = true;
				}else {
					isWriteID = false;
				}
				showConfirmBtn();
			}
		});
		
		etBusSeatNum.addTextChangedListener(new TextWatcher() {
			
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
					isWriteSeatNum = true;
				}else {
					isWriteSeatNum = false;
				}
				showConfirmBtn();
			}
		});
	}

	private void showConfirmBtn() {
		if(isWriteID && isWriteSeatNum) {
			btnBusConfirm.setEnabled(true);
		}else {
			btnBusConfirm.setEnabled(false);
		}
	}
	
	@Override
	public void onSuccess(ResultData data, int flag, int token) {
		// The screen closes only when the result is successful and carries non-null busInfo;
		// otherwise the form stays open and no message is shown.
		if(data.isSuccess()) {
			AddBusParser p = (AddBusParser)data.inflater();
			if(p.busInfo != null) {
				Intent resultIntent = new Intent();
				// Uses the public key constant so the caller can read the bus back in its
				// onActivityResult.
				resultIntent.putExtra(INTENT_NAME_ADD_BUS, p.busInfo);
				setResult(RESULT_OK, resultIntent);
				ToastUtil.showShort("车辆添加成功!");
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
			case R.id.btnBusConfirm:
				String busId = etBusID.getText().toString().trim();
				String seats = etBusSeatNum.getText().toString().trim();
				// The activity itself is passed along with TOKEN_ADD_CAR, which matches the
				// onSuccess and onFailure callbacks it implements.
				UrlHttpManager.getInstance().addEmergencyCar(this, busId, seats, TOKEN_ADD_CAR);
				break;
		}
	}
	
	/**
	 * Launch with a request code so the added bus comes back under INTENT_NAME_ADD_BUS with
	 * RESULT_OK.
	 */
	public static void startThisActivityForResult(Activity ac, int requestCode) {
		Intent intent = new Intent(ac, AddBusActivity.class);
		ac.startActivityForResult(intent, requestCode);
	}
}
