/*
 * Shows the user's bus lines as a list and offers logout. The fragment does not fetch the lines
 * itself: it posts a TicketNoteRequestBusEnterpriseLineEvent, and the reply comes back as a
 * TicketNoteBustLineEvent. onEvent stores the list and success flag from that reply, then reruns
 * onResume to choose between the content and error layouts. The show methods make one of four
 * layouts visible (loading, content, error or no data) and hide the rest. Logout goes through
 * UrlHttpManager with this fragment as listener; on success it clears local user data, posts
 * LoginOutEvent and opens LoginActivity.
 */
package com.galnero.tickets.ui.fragment.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.galnero.common.data.PrefManager;
import com.galnero.tickets.utils.LogUtil;
import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.data.db.UserInfoDB;
import com.galnero.tickets.entity.BusEnterpiseLineInfo;
import com.galnero.tickets.entity.UserInfo;
import com.galnero.tickets.event.LoginOutEvent;
import com.galnero.tickets.event.LoginStatusChangeEvent;
import com.galnero.tickets.event.TicketNoteBustLineEvent;
import com.galnero.tickets.event.TicketNoteRequestBusEnterpriseLineEvent;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.activity.LineListActivity;
import com.galnero.tickets.ui.activity.LoginActivity;
import com.galnero.tickets.ui.adapter.MyBaseAdapter;
import com.galnero.tickets.ui.base.BaseFragment;
import com.galnero.tickets.ui.dialog.OptionDialog;
import com.galnero.tickets.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 记票本页面
 */
public class TicketNoteFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener<String> {

    private static final String TAG = "TicketNoteFragment";
    //记票本
    private ListView	lvTicketNote;

    private TicketNoteAdapter ticketNoteAdapter;

    /**
     * Latest list from TicketNoteBustLineEvent, replaced by a filtered copy in onResume. It is
     * null until a reply arrives.
     */
    private List<BusEnterpiseLineInfo> busEnterpiseLineInfoList;

    /**
     * Kept as a field so onResume can attach the same listener again after a refresh.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    private View	errorLayout;
    private View	loadingLayout;
    private View	noDataLayout;
    private ImageView	loadingImageView;
    private AnimationDrawable loadingAnim;
    private TextView	errorTextView;
    private TextView	noDataTextView;
    private View	retryBtn;

    private TextView tvLogout;
    /**
     * Sent with the logout request and matched in onSuccess and onFailure; those switches take no
     * action for any other token.
     */
    private final int LOGOUT_TOKEN = 1;

    /**
     * Success flag of the last line-list reply. It is false before any reply, so onResume shows
     * the error layout until one arrives.
     */
    private boolean isSuccess;

    private Handler mHandler = new Handler();

    /**
     * Shows loading and registers; initData posts the request once the adapter exists, so the
     * TicketNoteBustLineEvent reply can reach onEvent even if it arrives at once.
     */
    @Override
    protected View initView(LayoutInflater layoutInflater) {
        View view = View.inflate(getActivity(), R.layout.fragment_ticket_note, null);
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        tvLogout = (TextView) view.findViewById(R.id.tvLogout);
        title.setText("记票本");
        errorLayout = view.findViewById(R.id.errorLayout);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        noDataLayout = view.findViewById(R.id.noDataLayout);
        loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        // The loading image must hold an AnimationDrawable, or this cast fails.
        loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();
        errorTextView = (TextView)view.findViewById(R.id.errorTextView);
        noDataTextView = (TextView)view.findViewById(R.id.noDataTextView);
        retryBtn = view.findViewById(R.id.retryBtn);
        lvTicketNote = (ListView) view.findViewById(R.id.lvTicketNote);
        tvLogout.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
        view.findViewById(R.id.noDataRetryBtn).setOnClickListener(this);
        showLoadingLayout();
        // A view rebuilt while the fragment lives finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    protected void initData() {
        showContentLayout();
        // The list may still be null here; the rows arrive later through refreshList in onResume.
        ticketNoteAdapter = new TicketNoteAdapter(getActivity(), busEnterpiseLineInfoList);
        lvTicketNote.setAdapter(ticketNoteAdapter);
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusEnterpiseLineInfo busEnterpiseLineInfo = (BusEnterpiseLineInfo) ticketNoteAdapter.getItem(position);
                LineListActivity.startThisActivity(getActivity(),busEnterpiseLineInfo);
            }
        };
        lvTicketNote.setOnItemClickListener(onItemClickListener);
        // The line list arrives as TicketNoteBustLineEvent, handled in onEvent; MainActivity may
        // answer at once from its cache, so the request goes out only now that the adapter exists.
        EventBus.getDefault().post(new TicketNoteRequestBusEnterpriseLineEvent());
    }

    /**
     * Serves both as the lifecycle hook and as the render step: onEvent calls it after each reply.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isSuccess) {
            if(busEnterpiseLineInfoList != null) {
                LogUtil.show(TAG,"busEnterpiseLineInfoList not null");
                // Builds a new list that leaves out entries with the fixed label name, so the
                // event's own list is not changed. Example: three entries, one of them with that
                // name, leave two rows.
                List<BusEnterpiseLineInfo> tempList = new ArrayList<BusEnterpiseLineInfo>();
                for(BusEnterpiseLineInfo info : busEnterpiseLineInfoList) {
                    if(!info.getName().equals("全部线路")) {
                        tempList.add(info);
                    }
                }
                busEnterpiseLineInfoList = tempList;
            }
            // A successful reply that is empty, or that held only the filtered entry, shows the
            // error layout with a no-data message rather than the no-data layout.
            if(busEnterpiseLineInfoList == null || busEnterpiseLineInfoList.size() == 0) {
                showErrorLayout();
                errorTextView.setText("暂无数据，请稍后重试");
            } else {
                showContentLayout();
                ticketNoteAdapter.refreshList(busEnterpiseLineInfoList);
                lvTicketNote.setOnItemClickListener(onItemClickListener);
            }
        } else {
            showErrorLayout();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLogout:
                // Logout runs only after the user confirms, and a touch outside the dialog does
                // not close it.
                OptionDialog.showSingleDialog(getActivity(), "提示", "确认退出账号", "确认", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLogout();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCanceledOnTouchOutside(false);
                break;
            case R.id.retryBtn:
            case R.id.noDataRetryBtn:
                // Both retry buttons resend the same request, and the reply again lands in
                // onEvent.
                showLoadingLayout();
                EventBus.getDefault().post(new TicketNoteRequestBusEnterpriseLineEvent());
                break;
        }
    }

    private void requestLogout() {
        showProgressDialog("退出账号中~");
        UrlHttpManager.getInstance().logout(this, LOGOUT_TOKEN);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Runs first for every token so the progress dialog opened by requestLogout does not stay
        // up.
        dismissDialog();
        switch (token) {
            case LOGOUT_TOKEN:
                if (resultData.isSuccess()) {
                    // The user id is read before saveUserInfo(null) clears it, because the push
                    // alias is unbound by that id.
                    UserInfo userInfo = GApp.instance().getUserInfo();
                    if (userInfo != null) {
                        PushManager.getInstance().unBindAlias(
                                getActivity(), userInfo.userId + "", false);
                    }
                    GApp.instance().saveUserInfo(null);
                    UserInfoDB.clearUserInfo();
                    PrefManager.setPrefString("pref_key_driver_version", "");
                    // Local user data is cleared before LoginOutEvent goes out and before the
                    // login screen opens; finish then removes this screen.
                    EventBus.getDefault().post(new LoginOutEvent());
                    ToastUtil.showShort("成功退出账号~");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    // When the server refuses, its message is shown with the result code in
                    // brackets and the user stays signed in.
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code +"]");
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        switch (token) {
            case LOGOUT_TOKEN:
                // On a transport failure only the response code is shown, and the user stays
                // signed in.
                ToastUtil.showShort("网络错误[" + responseCode + "]");
                break;
        }
    }

    /**
     * 切换到内容页面
     */
    public void showContentLayout() {
        lvTicketNote.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    /**
     * 切换到loading页面
     */
    public void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        // start is posted to the view's queue so it runs after the layout is visible and attached;
        // the content and error switches stop it.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingAnim.start();
            }
        });
        errorLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        lvTicketNote.setVisibility(View.GONE);
    }

    /**
     * 切换到错误页面
     */
    public void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        lvTicketNote.setVisibility(View.GONE);
        loadingAnim.stop();
    }

    /**
     * 切换到无数据页面
     */
    public void showNoDataLayout() {
        noDataLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        lvTicketNote.setVisibility(View.GONE);
    }

    public class TicketNoteAdapter extends MyBaseAdapter<BusEnterpiseLineInfo> {
        public TicketNoteAdapter(Context mContext, List<BusEnterpiseLineInfo> dataList) {
            super(mContext, dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.adapter_ticket_note, null);
                viewHolder.tvOn = (TextView) convertView.findViewById(R.id.tvOn);
                viewHolder.topLine = convertView.findViewById(R.id.topLine);
                viewHolder.bottomMaxLine = convertView.findViewById(R.id.bottomMaxLine);
                viewHolder.bottomMinLine = convertView.findViewById(R.id.bottomMinLine);
                viewHolder.viewMarginTop = convertView.findViewById(R.id.viewMarginTop);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The top line and top spacing show only on the first row, the long bottom line only
            // on the last row, and the short bottom line on every other row. Example: with three
            // rows, row 0 gets the top line, spacer and short line, row 1 only the short line, and
            // row 2 the long line.
            viewHolder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            viewHolder.viewMarginTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            viewHolder.bottomMaxLine.setVisibility(position == (dataList.size() - 1) ? View.VISIBLE : View.GONE);
            viewHolder.bottomMinLine.setVisibility(position != (dataList.size() - 1) ? View.VISIBLE : View.GONE);
            // Row text comes from the fragment's current list: the start and end city names joined
            // by a dash padded with tabs.
            BusEnterpiseLineInfo busEnterpiseLineInfo = busEnterpiseLineInfoList.get(position);
            viewHolder.tvOn.setText(busEnterpiseLineInfo.getStartCityName() + "\t-\t" + busEnterpiseLineInfo.getEndCityName());
            return convertView;
        }

        public class ViewHolder {
            public TextView tvOn;
            View topLine,bottomMaxLine,bottomMinLine,viewMarginTop;
        }
    }

    /**
     * Only stores the reply and reuses onResume to redraw, so a reply may arrive at any time after
     * registration.
     */
    public void onEvent(TicketNoteBustLineEvent event) {
        busEnterpiseLineInfoList = event.list;
        isSuccess = event.isSuccess;
        onResume();
    }

    /**
     * After a login change, if a user is present, initData rebuilds the adapter and requests the
     * lines again; a change to signed-out does nothing here.
     */
    public void onEvent(LoginStatusChangeEvent event) {
        if(GApp.instance().getUserInfo() != null) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initView so the bus keeps no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
