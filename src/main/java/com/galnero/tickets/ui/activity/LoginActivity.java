/*
 * Signs a user in with a mobile number and password. Tapping login checks that neither field is
 * empty, shows a progress dialog and sends the request with token 1; both callbacks close the
 * dialog. On a successful reply it saves the user, the token, the nonce, the mobile number and the
 * selected tab, posts a LoginStatusChangeEvent so open screens can reload, then opens the main
 * screen and closes itself. Touching either input field scrolls the form to its bottom after a
 * short delay, and a saved mobile number is filled in on start.
 */
package com.galnero.tickets.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.galnero.common.data.PrefManager;
import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.TabInfo;
import com.galnero.tickets.entity.UserInfo;
import com.galnero.tickets.event.LoginStatusChangeEvent;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.LoginParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.BaseActivity;
import com.galnero.tickets.ui.view.EditTextWithDel;
import com.galnero.tickets.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener, UrlHttpListener<String> {

    private EditTextWithDel etMobileNumber;
    private EditTextWithDel etPassword;
    private Button btLogin;
    private ScrollView mScrollView;

    private static final int TOKEN_LOGIN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        etMobileNumber = (EditTextWithDel) findViewById(R.id.etMobileNumber);
        etPassword = (EditTextWithDel) findViewById(R.id.etPassword);
        btLogin = (Button) findViewById(R.id.btLogin);
        // Asks the scroll view's parents not to take touch events from it.
        mScrollView.requestDisallowInterceptTouchEvent(true);
        etMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is first passed to the field's own onTouch; returning false leaves it
                // unconsumed, so normal focus and cursor handling still happen.
                etMobileNumber.onTouch(v, event);
                // The scroll runs 300 ms later, after the layout has had time to settle, and moves
                // to the bottom of the form.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, mScrollView.getHeight());
                    }
                }, 300);
                return false;
            }
        });
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etPassword.onTouch(v, event);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, mScrollView.getHeight());
                    }
                }, 300);
                return false;
            }
        });
        btLogin.setOnClickListener(this);
    }

    private void initData() {
        // The number saved by the last successful login is prefilled; with nothing saved the field
        // stays empty.
        String prefMobileNumber = PrefManager.getPrefString("pref_key_mobile_number", "");
        if (!TextUtils.isEmpty(prefMobileNumber)) {
            etMobileNumber.setText(prefMobileNumber);
        }
    }

    @Override
    public void onSuccess(ResultData data, int taskId, int token) {
        dismissDialog();
        switch (token) {
            case TOKEN_LOGIN: {
                if (data.isSuccess()) {
                    LoginParser lp = (LoginParser) data.inflater();
                    // The number is read from the field when the reply arrives, not when the
                    // request was sent, and that text is what gets saved.
                    String mobileNumber = etMobileNumber.getText().toString();
                    UserInfo userInfo = new UserInfo();
                    userInfo.mobile = mobileNumber;
                    userInfo.userId = lp.uid;
                    // User info and tokens are stored before the event is posted, so listeners
                    // such as the line list find a signed-in user.
                    GApp.instance().saveUserInfo(userInfo);
                    PrefManager.setPrefString("pref_key_token", lp.token);
                    PrefManager.setPrefString("pref_key_mobile_number", mobileNumber);
                    PrefManager.setPrefString("pref_key_nonce", lp.nonce);
                    // Each tab with selected equal to 1 overwrites the stored name, so the last
                    // such tab wins; with none, the earlier stored value stays.
                    if (lp.tabList != null && lp.tabList.size() > 0) {
                        for (TabInfo tabInfo : lp.tabList) {
                            if (tabInfo.selected == 1) {
                                PrefManager.setPrefString("pref_key_selected_tab", tabInfo.name);
                            }
                        }
                    }
                    EventBus.getDefault().post(new LoginStatusChangeEvent());
                    startActivity(new Intent(this, MainActivity.class));
                    // Closing after starting the main screen removes login from the back stack.
                    finish();
                }else{
                    // A rejected login shows the server message with its code in brackets, e.g. a
                    // code of 2 ends the text with "[2]".
                    ToastUtil.showShort(data.getMsg() + "[" + data.code + "]");
                }
            }
            break;
        }
    }

    @Override
    public void onFailure(int responseCode, String message, int taskId, int token) {
        dismissDialog();
        switch (token) {
            case TOKEN_LOGIN: {
                // A network failure shows the response code in brackets.
                ToastUtil.showShort("请检查网络[" + responseCode + "]");
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLogin:
                String mobileNumber = etMobileNumber.getText().toString();
                // Only emptiness is checked; the number's format and the password's length are
                // left to the server.
                if (TextUtils.isEmpty(mobileNumber)) {
                    ToastUtil.showShort("请输入手机号码!");
                    return;
                }
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort("请输入登录密码!");
                    return;
                }
                showProgressDialog("登录中,请稍后");
                UrlHttpManager.getInstance().login(this, mobileNumber, password, TOKEN_LOGIN);
                break;
        }
    }

    /**
     * Created when the activity is constructed, before onCreate, so the touch listeners can post
     * to it; it posts to the thread that created it.
     */
    private Handler mHandler = new Handler();
}
