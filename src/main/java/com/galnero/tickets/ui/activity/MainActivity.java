/*
 * Main screen that switches between four tab fragments (arrangement, check ticket, ticket note,
 * grab ticket) in one container, chosen by tab clicks, by launch or new-intent extras, or else by
 * a stored preference. It fetches today's enterprise bus lines over HTTP, keeps the list, and
 * hands it to the tabs through EventBus events; a driver-list response is written to the local
 * driver table. It also starts the push SDK, turns push-notice intents into an optional dialog and
 * a URL jump, and warns when system notifications are off. onCreate must run initView (labels, tab
 * map, EventBus registration) before handlerIntent, and handlerIntent before initData, so an
 * intent-chosen tab wins over the stored one.
 */
package com.galnero.tickets.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.galnero.common.data.PrefManager;
import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.data.db.DatabaseManager;
import com.galnero.tickets.data.db.DriverDB;
import com.galnero.tickets.entity.BusEnterpiseLineInfo;
import com.galnero.tickets.entity.DriverInfo;
import com.galnero.tickets.event.CheckTicketBustLineEvent;
import com.galnero.tickets.event.CheckTicketRequestBusEnterpriseLineEvent;
import com.galnero.tickets.event.TicketNoteBustLineEvent;
import com.galnero.tickets.event.TicketNoteRequestBusEnterpriseLineEvent;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.AllDriverListParser;
import com.galnero.tickets.network.parser.BusEnterpiseLineParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.services.GetuiPushService;
import com.galnero.tickets.services.PushIntentService;
import com.galnero.tickets.ui.base.BaseActivity;
import com.galnero.tickets.ui.base.BaseFragment;
import com.galnero.tickets.ui.dialog.CustomDialog;
import com.galnero.tickets.ui.fragment.main.ArrangementFragment;
import com.galnero.tickets.ui.fragment.main.CheckTicketFragment;
import com.galnero.tickets.ui.fragment.main.GrabTicketFragment;
import com.galnero.tickets.ui.fragment.main.TicketNoteFragment;
import com.galnero.tickets.utils.PinyinUtil;
import com.galnero.tickets.utils.SchemeUtil;
import com.galnero.tickets.utils.StringUtil;
import com.galnero.tickets.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页Activity
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, UrlHttpListener<String> {

    /** log TAG **/
    private static final String TAG = "MainActivity";

    /**
     * Each value is both the FragmentManager tag of a tab fragment and its key in mTabMap.
     */
    private final static String TAB_CHECK_TICKET   = "tab_check_ticket";
    private final static String TAB_TICKET_NOTE    = "tab_ticket_note";
    private final static String TAB_ARRANGEMENT    = "tab_arrangement";
    private final static String TAB_GRAB_TICKET = "tab_grab_ticket";


    /**
     * Tokens handed to UrlHttpManager and passed back to onSuccess/onFailure, where they decide
     * which tab event a response is posted as.
     */
    private static final int REQUEST_BUS_ENTERPRISE_LINE_BY_CHECK_TICKET = 1;
    private static final int REQUEST_BUS_ENTERPRISE_LINE_BY_TICKET_NOTE = 2;
    /**
     * Value of the INTENT_KEY_TYPE extra that makes handlerIntent read INTENT_KEY_DATA as a JSON
     * push notice.
     */
    public static final int INTENT_KEY_TYPE_NORMAL_NOTICE = 1;
    private static final int REQUEST_GET_ALL_DRVIER = 3;



    /** intent key by type **/
    public final static String INTENT_KEY_TYPE = "type";

    /** intent key by data **/
    public final static String INTENT_KEY_DATA = "intent_key_data";

    /**
     * showFragment walks this array to hide every tab except the one being shown.
     */
    private static final String[] tags = new String[]{TAB_ARRANGEMENT, TAB_CHECK_TICKET, TAB_TICKET_NOTE,TAB_GRAB_TICKET};
    /**
     * Static, so it is shared by every instance; showFragment sets it after each commit.
     */
    private static String currentTag = TAB_CHECK_TICKET;
    /**
     * Static map filled in initView; showFragment creates a tab fragment from its class by
     * reflection.
     */
    private static HashMap<String, Class<? extends BaseFragment>> mTabMap = new HashMap<String, Class<? extends BaseFragment>>();
    private Date tempDate;
    /**
     * One cache for both the check-ticket and ticket-note tabs; once non-null, request events are
     * answered from it with no new HTTP call. It stays set for the activity's lifetime.
     */
    private List<BusEnterpiseLineInfo> busEnterpiseLineInfoList;
    /**
     * Kept so checkNotificationEnable does not open a second warning while one is still showing.
     */
    private Dialog mNotificationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // Needs initView first, because a "tab" extra leads to showFragmentByTag, which uses the
        // labels and mTabMap.
        handlerIntent(getIntent());
        // Runs after handlerIntent; it returns early when the intent already picked a tab.
        initData();

        checkNotificationEnable(); //检查消息推送是否保持开启状态
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initView; without it the bus keeps a reference to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        DatabaseManager.close();
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    private void initView() {
        flCheckTicket = findViewById(R.id.flCheckTicket);
        flTicketNote = findViewById(R.id.flTicketNote);
        flArrangement = findViewById(R.id.flArrangement);
        flGrabTicket = findViewById(R.id.flGrabTicket);


        tvCheckTicket = (TextView)findViewById(R.id.tvCheckTicket);
        tvTicketNote = (TextView)findViewById(R.id.tvTicketNote);
        tvArrangement = (TextView)findViewById(R.id.tvArrangement);
        tvGrabTicket = (TextView)findViewById(R.id.tvGrabTicket);

        mTabMap.put(TAB_CHECK_TICKET, CheckTicketFragment.class);
        mTabMap.put(TAB_TICKET_NOTE, TicketNoteFragment.class);
        mTabMap.put(TAB_ARRANGEMENT, ArrangementFragment.class);
        mTabMap.put(TAB_GRAB_TICKET, GrabTicketFragment.class);

        flCheckTicket.setOnClickListener(this);
        flTicketNote.setOnClickListener(this);
        flArrangement.setOnClickListener(this);
        flGrabTicket.setOnClickListener(this);

        // Lets the onEvent methods below receive the tabs' request events.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 1. 初始化个推
        PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
        // Registered after initialize, on the application context, so the push services are not
        // tied to this activity.
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService.class);

        // 2.绑定Alias
        if(GApp.instance().getUserInfo() != null) {
            // The alias is the logged-in user's id as a string; skipped when there is no user.
            PushManager.getInstance().bindAlias(this, GApp.instance().getUserInfo().userId + "");
        }

        // Stored values map as "schedule" to arrangement, "check_ticket" to check ticket,
        // "record_ticket" to ticket note; any other value, including the default, shows check
        // ticket. No stored value leads to grab ticket here.
        String selectedTab = PrefManager.getPrefString("pref_key_selected_tab", "check_ticket");
        // A tab named by the launch intent has been shown by handlerIntent; it stays.
        if (getIntent().getIntExtra("tab", -1) != -1) {
            return;
        }

        switch (selectedTab) {
            case "schedule":
            	showFragmentByTag(TAB_ARRANGEMENT);
                break;
            case "check_ticket":
            	showFragmentByTag(TAB_CHECK_TICKET);
                break;
            case "record_ticket":

            	showFragmentByTag(TAB_TICKET_NOTE);
                break;
            default:
            	showFragmentByTag(TAB_CHECK_TICKET);
                break;
        }

    }

    public void showFragmentByTag(String tag) {
    	// Highlight the label first, then show the fragment; new fragments get null arguments.
    	replacyBgAndTextColor(tag);
    	
        addFragment(tag, null);
        
    }

    public void showGrabTicketAndCompleteFragment(){
        replacyBgAndTextColor(TAB_GRAB_TICKET);

        // Calls showFragment directly instead of addFragment because the fragment instance is
        // needed to open its complete view.
        GrabTicketFragment grabTicketFragment = (GrabTicketFragment)showFragment(TAB_GRAB_TICKET, null, R.id.flContentLayout, true);
        grabTicketFragment.showCompleteFragment();
    }

    /**
     * 获取当天的企业线路（验票页签）
     */
    public void requestBusEnterpriseLineByCheckTicket() {
        // Asks for lines of today's date in the server format; the result comes back to onSuccess
        // or onFailure with this token.
        UrlHttpManager.getInstance().getBusEnterpiseLine(this,
                TimeUtil.dateFormatToString(Calendar.getInstance().getTime(), TimeUtil.SERVER_DATE_FORMAT), REQUEST_BUS_ENTERPRISE_LINE_BY_CHECK_TICKET);

    }

    public void requestBusEnterpriseLineByTicketNote() {
        // 获取当天的企业线路（记票页签）
        UrlHttpManager.getInstance().getBusEnterpiseLine(this,
                TimeUtil.dateFormatToString(Calendar.getInstance().getTime(), TimeUtil.SERVER_DATE_FORMAT), REQUEST_BUS_ENTERPRISE_LINE_BY_TICKET_NOTE);

    }

    /**
     * 当页签被点击时改变页签背景颜色
     * @param tag 当前要显示的Fragment的Tag
     */
    private void replacyBgAndTextColor(String tag) {
    	// Exactly one label is enabled, the one of the selected tab; a tag that matches none
    	// leaves all four unchanged.
    	if (tag.equals(TAB_CHECK_TICKET)) {
    		tvCheckTicket.setEnabled(true);
    		tvTicketNote.setEnabled(false);
    		tvArrangement.setEnabled(false);
    		tvGrabTicket.setEnabled(false);
		}else if (tag.equals(TAB_TICKET_NOTE)) {
			tvCheckTicket.setEnabled(false);
			tvTicketNote.setEnabled(true);
			tvArrangement.setEnabled(false);
			tvGrabTicket.setEnabled(false);
		}else if (tag.equals(TAB_ARRANGEMENT)) {
			tvCheckTicket.setEnabled(false);
			tvTicketNote.setEnabled(false);
			tvArrangement.setEnabled(true);
			tvGrabTicket.setEnabled(false);
		}else if (tag.equals(TAB_GRAB_TICKET)) {
            tvCheckTicket.setEnabled(false);
            tvTicketNote.setEnabled(false);
            tvArrangement.setEnabled(false);
            tvGrabTicket.setEnabled(true);
        }

    }

	public void addFragment(String tag, Bundle data) {
        // Always in the main content layout, with the other tabs hidden.
        showFragment(tag, data, R.id.flContentLayout, true);
    }

    private FragmentTransaction fragmentTransaction;
    /**
     * The fragment last shown; compared by tag to skip work when the same tab is chosen again.
     */
    private Fragment fragment;
    private Fragment showFragment(String tag, Bundle data, int viewContainer, boolean hideBehind) {
        // Choosing the tab already on screen, such as tapping check ticket twice, returns at once
        // with no transaction.
        if (fragment != null && tag.equals(fragment.getTag())) {
            return fragment;
        } else {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            // Reuses a fragment the manager already holds under this tag, for example after the
            // activity is recreated, so no duplicate is added.
            fragment = mFragmentManager.findFragmentByTag(tag);
            fragmentTransaction = mFragmentManager.beginTransaction();
            if (hideBehind) {
                for (String tabTag : tags) {
                    if (!tabTag.equals(tag)) {
                        Fragment oldfragment = mFragmentManager.findFragmentByTag(tabTag);
                        if (oldfragment != null) {
                            fragmentTransaction.hide(oldfragment);
                        }
                    }
                }
            }

            if (fragment == null) {
                Class<? extends Fragment> fragmentClass = mTabMap.get(tag);
                try {
                    // Needs a public no-arg constructor; a tag missing from mTabMap makes this
                    // throw, the exception is caught, and nothing is added.
                    fragment = fragmentClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (fragment != null) {
                    fragment.setArguments(data);
                    // Added under its tag so later findFragmentByTag calls and the hide loop can
                    // find it.
                    fragmentTransaction.add(viewContainer, fragment, tag);
                }

            } else {
                fragmentTransaction.show(fragment);
            }

            // Allows committing after state was saved, as can happen from onNewIntent; the change
            // may then be lost if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
            currentTag = tag;
            return fragment;

        }
    }
    
    /**
     * Time of the last back press that showed the toast; 0 makes the first press always show it.
     */
    private long exitTime = 0;
    @Override
    public void onBackPressed() {
    	// Two presses within 2000 ms exit. Example: press at 10000 ms stores 10000; press at 11500
    	// ms gives 1500, so finish; press at 12500 ms instead gives 2500, so the toast shows again
    	// and the time resets.
    	if(System.currentTimeMillis() - exitTime > 2000){
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime=System.currentTimeMillis();
    	}else{
    		finish();
    	}
    	
    }

    private View flArrangement;
    private View flCheckTicket;
    private View flGrabTicket;
    private View flTicketNote;
    private TextView tvCheckTicket;
    private TextView tvTicketNote;
    private TextView tvArrangement;
    private TextView tvGrabTicket;

    @Override
    public void onClick(View v) {
        // Only the four tab containers register this listener in initView.
        switch (v.getId()) {
        case R.id.flArrangement:
        	showFragmentByTag(TAB_ARRANGEMENT);
            break;
        case R.id.flGrabTicket:
            showFragmentByTag(TAB_GRAB_TICKET);
            break;
        case R.id.flCheckTicket:
            showFragmentByTag(TAB_CHECK_TICKET);
            break;
        case R.id.flTicketNote:
            showFragmentByTag(TAB_TICKET_NOTE);
            break;
        default:
            break;
        }
    }




    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Stays false unless the server result reports success, so the tab can tell fresh data
        // from stale data.
        boolean isSuccess = false;

        switch (token) {
            case REQUEST_BUS_ENTERPRISE_LINE_BY_CHECK_TICKET:
                if (resultData.isSuccess()) {
                    BusEnterpiseLineParser parser = (BusEnterpiseLineParser) resultData.inflater();
                    // Overwrites the cache shared with the ticket-note tab as well.
                    busEnterpiseLineInfoList = parser.busEnterpiseLineInfoList;
                    isSuccess = true;
                }

                // Posted even when the result failed, carrying the previous cached list (null if
                // none) and false.
                EventBus.getDefault().post(new CheckTicketBustLineEvent(busEnterpiseLineInfoList, isSuccess));
                break;
            case REQUEST_BUS_ENTERPRISE_LINE_BY_TICKET_NOTE:
                if (resultData.isSuccess()) {
                    BusEnterpiseLineParser parser = (BusEnterpiseLineParser) resultData.inflater();
                    busEnterpiseLineInfoList = parser.busEnterpiseLineInfoList;
                    isSuccess = true;
                }

                // Same as the check-ticket case but posted as the ticket-note tab's event.
                EventBus.getDefault().post(new TicketNoteBustLineEvent(busEnterpiseLineInfoList, isSuccess));
                break;

            case REQUEST_GET_ALL_DRVIER: {
                // Inflated before the code is checked.
                AllDriverListParser allDriverListParser = (AllDriverListParser)resultData.inflater();
                // Code 0 stores the list; code 100 and any other code leave the table and version
                // as they were.
                if (resultData.code == 0) {
                    List<DriverInfo> driverInfoList = allDriverListParser.driverInfoList;
                    for (DriverInfo driverInfo : driverInfoList) {
                        // Lower-case pinyin of each driver name is stored with the driver,
                        // computed before saving.
                        driverInfo.driverPinyin = PinyinUtil.hanziToPinyin(driverInfo.driverName).toLowerCase();
                    }
                    // Cleared before saving so the table holds exactly the received list and
                    // nothing older.
                    DriverDB.clearTable();
                    DriverDB.saveDriverList(driverInfoList);
                    // The stored version goes with the list just saved.
                    PrefManager.setPrefString("pref_key_driver_version", allDriverListParser.driverVersion);

                } else if (resultData.code == 100) {
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Only the two line requests get a failure event; other tokens are ignored.
        switch (token) {
            case REQUEST_BUS_ENTERPRISE_LINE_BY_CHECK_TICKET:
                EventBus.getDefault().post(new CheckTicketBustLineEvent(busEnterpiseLineInfoList, false));

                break;
            case REQUEST_BUS_ENTERPRISE_LINE_BY_TICKET_NOTE:
                EventBus.getDefault().post(new TicketNoteBustLineEvent(busEnterpiseLineInfoList, false));
                break;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // Replaces the launch intent so getIntent returns the newest one, which handlerIntent then
        // reads.
        setIntent(intent);
    	handlerIntent(getIntent());
    }
    
    /**
     * EventBus calls this when the check-ticket tab posts its request; a cached list is sent
     * straight back as a success, otherwise a fresh request is made.
     */
    public void onEvent(CheckTicketRequestBusEnterpriseLineEvent event) {
        if (busEnterpiseLineInfoList != null) {
            EventBus.getDefault().post(new CheckTicketBustLineEvent(busEnterpiseLineInfoList, true));
        } else {
            requestBusEnterpriseLineByCheckTicket();
        }
    }

    /**
     * Same as above for the ticket-note tab; both read the same cache.
     */
    public void onEvent(TicketNoteRequestBusEnterpriseLineEvent event) {
        if (busEnterpiseLineInfoList != null) {
            EventBus.getDefault().post(new TicketNoteBustLineEvent(busEnterpiseLineInfoList, true));
        } else {
            requestBusEnterpriseLineByTicketNote();
        }
    }

    /**
     * 通过意图处理不同Activity跳转过来的逻辑
     * @param intent
     */
    private void handlerIntent(Intent intent) {
    	if (intent != null) {
    		// 常规的Push通知 通知消息定位
    		int type = intent.getIntExtra(INTENT_KEY_TYPE, -1);
    		switch (type) {
				case INTENT_KEY_TYPE_NORMAL_NOTICE:
					String data = intent.getStringExtra(INTENT_KEY_DATA);
					handlerNormalNotice(data);
					break;

				default:
					break;
			}

    		// 处理Alert页面跳转的逻辑: 0 排班, 1 抢票, 2 验票, 3 记票
    		int tab = intent.getIntExtra("tab", -1);
    		// Runs even after a push notice was handled, so one intent can do both.
    		if (tab != -1) {
    			// Codes other than 0 to 3 keep this default, so an unknown code such as 5 shows
    			// the arrangement tab.
    			String tag = MainActivity.TAB_ARRANGEMENT;
    			switch (tab) {
                    case 0:
                        tag = MainActivity.TAB_ARRANGEMENT;
                        break;
    				case 2:
    					tag = MainActivity.TAB_CHECK_TICKET;
    					break;
    				case 3:
    					tag = MainActivity.TAB_TICKET_NOTE;
    					break;
                    case 1:
                        tag = MainActivity.TAB_GRAB_TICKET;
                        int tabChildType = intent.getIntExtra("childTab", -1);
                        // With childTab 1 the grab-ticket tab opens on its complete view; the
                        // return skips showFragmentByTag, since that tab is already shown.
                        if (tabChildType == 1) {
                            showGrabTicketAndCompleteFragment();
                            return;
                        }
                        break;

    				default:
    					break;
				}
    			
    			showFragmentByTag(tag);
    		}
    		
    	}
    	
    }
    
    /**
     * 
     * 处理常规的Push通知(type = 1)
     * @param data 消息对象
     */
    private void handlerNormalNotice(String data) {
    	// Empty data is ignored; malformed JSON is caught and only printed.
    	if (!StringUtil.isEmptyString(data)) {
			try {
				final JSONObject json = new JSONObject(data);
		        JSONObject customJson = json.optJSONObject("custom");
		        // Without a custom object there is nothing to show, as in jumpToActivity.
		        if (customJson == null)
		            return;
		        String title = customJson.optString("title");
		        String content = customJson.optString("msg");
		        String button1Name = customJson.optString("button1_name");
		        String button2Name = customJson.optString("button2_name");
		        
		        
		        // show_alert of 1 asks first in a dialog; any other value or a missing key jumps
		        // at once.
		        boolean isShowAlert = customJson.optInt("show_alert", 0) == 1 ? true : false;
		        if (isShowAlert) {
		        	CustomDialog.showDialog(this, title, content, button2Name, button1Name, new DialogInterface.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				// The listener that jumps opens the target first, then closes the
		    				// dialog; the other listener only closes it.
		    				jumpToActivity(json);
		    				dialog.dismiss();
		    			}
		    		}, new DialogInterface.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    		});
				}else {
					jumpToActivity(json);
				}
		        
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	
    }
    
    /**
     * 跳转到具体Activity页面
     * @param json
     */
	private void jumpToActivity(JSONObject json) {
		// msg_type is read from the top level, not from "custom", and is 0 when absent; only 13
		// triggers a jump.
		int msgType = json.optInt("msg_type");
		JSONObject customJson = json.optJSONObject("custom");
        if (customJson == null)
            return;

		switch (msgType) {
		case 13:
			// 按消息中的链接跳转
			String appUrl = customJson.optString("app_url");
	        // A missing app_url gives an empty string, which is still parsed and handed to
	        // SchemeUtil.
	        Uri uri = Uri.parse(appUrl);
	        if (uri != null) {
	        	SchemeUtil.startActivityByUrl(this, uri);
	        }
			break;

		default:
			break;
		}
	}

	/**
	 * 检查当前Push通知是否开启
	 */
	private void checkNotificationEnable(){
        // The check only runs on KitKat (API 19) and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()
					&& (mNotificationDialog == null || !mNotificationDialog.isShowing())) {
                mNotificationDialog = CustomDialog.showDialog(this, "提示", "您已经关闭了消息推送。关闭推送后将会错过乘客下单的通知，请前往设置去开启", "去开启", "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //打开本应用的系统详情设置页
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                // Opens this app's system details page via its package URI, where
                                // the user can turn notifications back on.
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                                startActivity(intent);

                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

}
