/*
 * Runs a ticket checker for one line and start date, both taken from the launching intent. Each
 * code the CheckTicketView submits goes to CheckTicketHelper, which checks it against local data
 * and calls back with success, failure or "empty". An empty result can start one online fetch of
 * the line's tickets and passengers, which is saved locally before the same code is checked again.
 * Three fields tie that fallback together: isCheckTicketOnLine, lastOnLineUpdateTime and
 * ticketIdentifier. Every outcome plays a sound and shows a notice dialog, and closing the dialog
 * clears the input.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galnero.tickets.R;
import com.galnero.tickets.data.db.PassengerDB;
import com.galnero.tickets.data.db.TicketInfoDB;
import com.galnero.tickets.entity.PassengerInfo;
import com.galnero.tickets.entity.TicketWithCodeInfo;
import com.galnero.tickets.methods.CheckTicketHelper;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.PassengerListParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.dialog.OptionDialog;
import com.galnero.tickets.ui.view.CheckTicketView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 验票器
 * 
 */
public class CheckTicketActivity extends SecondaryActivity implements View.OnClickListener {
	/**
	 * Token passed with the line-member request; onSuccess and onFailure use it to pick out that
	 * request's response.
	 */
	private static final int REQUEST_GET_TICKET_LIST = 1;
	
	private CheckTicketView checkTicketView;
	
	private Dialog mDialog;
	
	//声音播放
    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    // 声音的缓存HashMap
    private HashMap<Integer, Integer> soundMap;
    
    private CheckTicketHelper checkTicketHelper;
    
    private long lineId;
    private String startDate;
    
    /**
     * Set only after a fetch that returned buyers. It starts at 0, so the first empty result can
     * always fetch.
     */
    private long lastOnLineUpdateTime = 0L;
    /**
     * Minimum gap in milliseconds between two online fetches.
     */
    private long UPDATE_TIME_MIN_SPACE = 5000;
    /**
     * True from the moment getOnLineTicket starts a fetch until its response is handled.
     */
    private boolean isCheckTicketOnLine = false;
    // The code last checked; the online fallback checks it again after its fetch.
    private String ticketIdentifier;
    
    private Handler mHandler = new Handler();
    
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_ticket);
		showContentLayout();
        Intent intent = getIntent();
        if (intent != null) {
        	// A missing extra reads as -1. Any lineId of 0 or less ends the screen before the
        	// sounds and views are set up.
        	lineId = intent.getLongExtra("lineId", -1);
        	startDate = intent.getStringExtra("startDate");
			if (lineId <= 0){
				finish();
				return;
			}
		}
		checkTicketHelper = CheckTicketHelper.getInstance();
		initSoundPool();
		initView();
		initData();
	}
    
    private void initView() {
    	setTitleView("验票器", null);
        checkTicketView = (CheckTicketView) findViewById(R.id.checkTicketView);
        checkTicketView.setOnCheckTicketClickListener(new CheckTicketView.OnCheckTicketClickListener() {
			@Override
			public void onClick(String text, boolean isSelectMax) {
				// Input reaches checkTicket only when the view passes isSelectMax as true; other
				// input is ignored.
				if (isSelectMax) {
					checkTicket(text);
				}
			}
		});
    }
    
    private void initData() {
    }
    
    private void checkTicket(String ticketIdentifier) {
    	this.ticketIdentifier = ticketIdentifier;
    	checkTicketHelper.checkTicketWithTicketIdentifier(ticketIdentifier, lineId, startDate, new CheckTicketHelper.OnCheckIdentifierListener() {
    		@Override
    		public void checkIdentifierSuccess(String desc, long lineId, String startDate) {
    			playSound(5, 1);
    			showNoticeDialog(R.drawable.icon_notice_dialog_right, "验票成功！", desc, "下一位", DialogClickEvent.TYPE_CLOSE);
    			checkTicketHelper.uploadCheckTicket(lineId, startDate);
    		}
    		@Override
    		public void checkIdentifierFailer(String desc, long lineId, String startDate) {
    			playSound(6, 1);
    			showNoticeDialog(R.drawable.icon_notice_dialog_wrong, "验票失败！", desc, "确定", DialogClickEvent.TYPE_CLOSE);
    		}
    		@Override
    		public void checkIdentifierEmpty(String desc, long lineId, String startDate) {
    			// Fetches only if no fetch is running and 5000 ms have passed since the last one
    			// that returned buyers. For example, with the last update at 10000 and now 13000,
    			// the gap of 3000 is too short, so the failure dialog is shown; at 15000 a fetch
    			// starts.
    			if (!isCheckTicketOnLine && System.currentTimeMillis() - lastOnLineUpdateTime >= UPDATE_TIME_MIN_SPACE) {
    				getOnLineTicket();
    			}else {
    				playSound(6, 1);
    				showNoticeDialog(R.drawable.icon_notice_dialog_wrong, "验票失败！", "没有该验票码", "确定", DialogClickEvent.TYPE_CLOSE);
				}
    		}
    	});
    }
    
    private void getOnLineTicket() {
    	showProgressDialog("联网检票中...请稍候");
    	// The flag is set before the request. An empty result that arrives while the fetch is
    	// running then shows the failure dialog instead of starting a second request.
    	isCheckTicketOnLine = true;
    	requestTicketData();
    }
	
	// 更新dialog
	private void showNoticeDialog(int imgResId, String title, String content, String btnStr, int type) {
		// The previous dialog is dismissed first, so mDialog always holds the one on screen.
		// Dismissing it also runs its listener, which clears the input.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = OptionDialog.showNoticeDialog(this, imgResId, title, content, btnStr, new DialogClickEvent(type));
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				checkTicketView.clearText();
			}
		});
	}
	
	/**
	 * Button handler for the notice dialog. TYPE_CLOSE clears the input. TYPE_REFRESH_TICKET
	 * starts another online fetch with a progress dialog. The default type of -1 only dismisses.
	 */
	private class DialogClickEvent implements View.OnClickListener {
		private static final int TYPE_CLOSE = 0;
		private static final int TYPE_REFRESH_TICKET = 1;
		private int type = -1;
		
		public DialogClickEvent(int type) {
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			if (mDialog != null) {
				mDialog.dismiss();
				switch (type) {
				case TYPE_CLOSE:
					checkTicketView.clearText();
					break;
				case TYPE_REFRESH_TICKET:
					getOnLineTicket();
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	private void requestTicketData() {
		// lineId is sent as a string, and the token routes the response back here.
		UrlHttpManager.getInstance().getLineMember(this, lineId + "", startDate, REQUEST_GET_TICKET_LIST);
	}
	
	@Override
	public void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch (token) {
		case REQUEST_GET_TICKET_LIST:
			dismissDialog();
			if (resultData.isSuccess()) {
				PassengerListParser p = (PassengerListParser) resultData.inflater();
				// With no buyers nothing is saved and lastOnLineUpdateTime stays as it was.
				if (p.buyNumber > 0) {
					TicketInfoDB.saveSameLineTicketList(p.ticketList);
					// Each locally checked ticket marks every downloaded passenger with the same
					// userMobile as checked before the passengers are saved. For example, with
					// checked ticket mobile X and passengers [X, Y], only X gets isCheck = 1.
					ArrayList<TicketWithCodeInfo> isCheckTicketList = TicketInfoDB.getIsCheckTicketListByLineId(lineId, startDate);
					if (isCheckTicketList != null && isCheckTicketList.size() > 0) {
						for (int i = 0; i < isCheckTicketList.size(); i++) {
							TicketWithCodeInfo ticketWithCodeInfo = isCheckTicketList.get(i);
							for (int j = 0; j < p.passengerList.size(); j++) {
								PassengerInfo passengerInfo = p.passengerList.get(j);
								if (ticketWithCodeInfo.userMobile.equals(passengerInfo.userMobile)) {
									p.passengerList.get(j).isCheck = 1;
								}
							}
						}
					}
					PassengerDB.saveSameLineTicketList(p.passengerList);
					lastOnLineUpdateTime = System.currentTimeMillis();
				}
			}else {
				// Codes 8001 and 8002 close the checker. Any other error code shows a dialog whose
				// 刷新 button fetches again.
				if (resultData.code == 8001 || resultData.code == 8002) {
					checkTicketView.clearText();
					finish();
				}else {
					showNoticeDialog(R.drawable.icon_notice_dialog_warn, "错误码:" + resultData.code, "" + resultData.getMsg(), "刷新", DialogClickEvent.TYPE_REFRESH_TICKET);
				}
			}
			// After a successful fetch, the code that started it is checked again against the
			// local data. An error code keeps its own outcome: the closing screen or the 刷新 dialog.
			if (isCheckTicketOnLine && resultData.isSuccess()) {
				// The flag is cleared only after this call. If the helper answers within the call,
				// an empty result goes to the "没有该验票码" branch rather than starting another fetch.
				checkTicket(ticketIdentifier);
			}
			isCheckTicketOnLine = false;
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		switch (token) {
		case REQUEST_GET_TICKET_LIST:
			dismissDialog();
			// The network-error dialog appears only for a fetch started by getOnLineTicket.
			if (isCheckTicketOnLine) {
				showNoticeDialog(R.drawable.icon_notice_dialog_warn, "网络错误！", "", "刷新", DialogClickEvent.TYPE_REFRESH_TICKET);
				isCheckTicketOnLine = false;
			}
			break;

		default:
			break;
		}
	}
	
	private void initSoundPool() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // With a limit of one stream, at most one clip plays at a time.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundMap = new HashMap<Integer, Integer>();
        try {
        	AssetFileDescriptor success = getResources().openRawResourceFd(R.raw.check_ticket_success);
        	AssetFileDescriptor failed = getResources().openRawResourceFd(R.raw.check_ticket_failed);
        	// Keys 5 and 6 are the sound ids that playSound receives. Each value is the sample id
        	// returned by load.
        	soundMap.put(5, mSoundPool.load(success, 1));
            soundMap.put(6, mSoundPool.load(failed, 1));
            success.close();
            failed.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	protected void onDestroy() {
		mSoundPool.release();
		super.onDestroy();
	}

	public void playSound(int sound, int loop) {  
        // 播放音频，第二个参数为左声道音量;第三个参数为右声道音量;第四个参数为优先级;第五个参数为循环次数，0不循环，-1循环;第六个参数为速率，速率最高为2倍，最低0.5  
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The music stream is raised to its maximum on every play, with flags 0, so no volume UI
        // is shown.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        // loop is SoundPool's loop count, so 1 plays the clip twice.
        mSoundPool.play(soundMap.get(sound), maxVolume, maxVolume, 1, loop, 1);
    }
	
	public static void startThisActivity(Activity activity, long lineId, String startDate) {
		// A negative request code starts the activity without a result being returned.
		startThisActivityForResult(activity, lineId, startDate, -1);
	}
	
	public static void startThisActivityForResult(Activity activity, long lineId, String startDate, int requestCode) {
		Intent intent = new Intent(activity, CheckTicketActivity.class);
		intent.putExtra("lineId", lineId);
		intent.putExtra("startDate", startDate);
		activity.startActivityForResult(intent, requestCode);
	}
	
}
