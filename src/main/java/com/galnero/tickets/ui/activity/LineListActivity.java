/*
 * Lists the bus lines of one company between a start city and an end city and lets the user filter
 * them by area. onCreate registers this screen on the EventBus, binds the header views and calls
 * initData. initData builds a fresh LineListView and asks the server for the areas, and the area
 * reply triggers the first line request. The area popup picks which area the list asks for, a
 * login-status event rebuilds everything, and a date returned under REQUEST_DATE resets the list's
 * date. Unregistering from the EventBus in onDestroy pairs with the registration in onCreate.
 */
package com.galnero.tickets.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusEnterpiseLineInfo;
import com.galnero.tickets.entity.LineInfo;
import com.galnero.tickets.entity.LineOnSiteInfo;
import com.galnero.tickets.event.LoginStatusChangeEvent;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.LineOnSiteParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.popuwindow.LineListAreaListPopWindow;
import com.galnero.tickets.ui.view.LineListView;
import com.galnero.tickets.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LineListActivity extends SecondaryActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private LineListView lineListView;
    private FrameLayout flContent;

    /**
     * Read from the "busEnterpriseLineInfo" extra; its start and end city codes limit the area
     * request.
     */
    private BusEnterpiseLineInfo busEnterpiseLineInfo;//公司线路列表
    /**
     * The areas from the latest successful reply, with a synthetic "all areas" entry at index 0.
     */
    private List<LineOnSiteInfo> lineOnSiteInfoList;

    private TextView tvTitle;
    private TextView tvOn;
    private View tvBack;

    private LineListAreaListPopWindow lineListAreaListPopWindow;

    /**
     * Request code for the date result handled in onActivityResult.
     */
    public static final int REQUEST_DATE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_list);
        goneTitleLayout();
        // Registration lets onEvent receive login changes.
        EventBus.getDefault().register(this);
        findView();
        initData();
    }

    private void initData() {
        tvTitle.setText("线路列表");
        tvOn.setText("全部区域");
        // Each call replaces the list view with a new one, so page, area and date state start
        // over, e.g. after a login change.
        busEnterpiseLineInfo = (BusEnterpiseLineInfo) getIntent().getSerializableExtra("busEnterpriseLineInfo");

        lineListView = new LineListView(this);
        lineListView.setLimitDate(false);
        lineListView.setCurrentBusEnterpriseLineInfo(busEnterpiseLineInfo);

        // Old content is removed first so repeated initData calls never stack list views.
        flContent.removeAllViews();
        flContent.addView(lineListView);
        //获取区域
        getLineOnSite();
        lineListView.setItemListener(this);
        // Retry shows the loading state and asks for the areas again, not the lines, because the
        // line request only starts after areas arrive.
        lineListView.setRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineListView.setLoadingView();
                getLineOnSite();
            }
        });
    }

    private void findView() {
        flContent = (FrameLayout) findViewById(R.id.flContent);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvOn = (TextView) findViewById(R.id.tvOn);
        tvBack = findViewById(R.id.tvBack);

        tvOn.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    /**
     * The request sends the list view's current date in server format and token 1; the reply comes
     * back in onSuccess or onFailure.
     */
    public void getLineOnSite() {
        UrlHttpManager.getInstance().getLineOnSiteArea(this,
                busEnterpiseLineInfo.getStartCityCode(), busEnterpiseLineInfo.getEndCityCode(),
                TimeUtil.dateFormatToString(lineListView.getTempDate(), TimeUtil.SERVER_DATE_FORMAT), 1);
    }

    @Override
    protected void onRetryClick() {

    }

    public static void startThisActivity(Context context, BusEnterpiseLineInfo busEnterpiseLineInfo) {
        Intent intent = new Intent(context, LineListActivity.class);
        intent.putExtra("busEnterpriseLineInfo", busEnterpiseLineInfo);
        context.startActivity(intent);
    }

    /**
     * The token is not checked; the only request sent from this class is the area request.
     */
    @Override
    public void onSuccess(ResultData data, int taskId, int token) {
        if (data.isSuccess()) {
            LineOnSiteParser p = (LineOnSiteParser) data.inflater();
            lineOnSiteInfoList = p.lineOnSiteInfoList;
            if (lineOnSiteInfoList == null) {
                lineOnSiteInfoList = new ArrayList<LineOnSiteInfo>();
            }
            // An entry with an empty id stands for "all areas"; inserting it at 0 makes it the
            // default pick and the first popup row.
            LineOnSiteInfo info = new LineOnSiteInfo();
            info.name = "全部区域";
            info.id = "";
            lineOnSiteInfoList.add(0, info);
            // The first line request always uses index 0, the "all areas" entry, so the list
            // begins unfiltered.
            lineListView.setLoadingView();
            lineListView.setAreaId(lineOnSiteInfoList.get(0).id);
            lineListView.requestLineList();
            // The popup is built only once, from the list of the first successful reply; later
            // replies keep the same popup.
            if (lineListAreaListPopWindow == null) {
                lineListAreaListPopWindow = new LineListAreaListPopWindow(this, lineOnSiteInfoList);
                lineListAreaListPopWindow.setItemListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The handler reads the field, so it indexes whatever list the latest
                        // reply stored.
                        LineOnSiteInfo lineOnSiteInfo = lineOnSiteInfoList.get(position);
                        // Picking the area already shown just closes the popup; a new area resets
                        // to page 1 and reloads.
                        if (!lineListView.getCurrentAreaId().equals(lineOnSiteInfo.id)) {
                            lineListView.setAreaId(lineOnSiteInfo.id);
                            setOnOFF(lineOnSiteInfo);
                            lineListView.setLoadingView();
                            lineListView.setPageIndex(1);
                            lineListView.requestLineList();
                        }
                        lineListAreaListPopWindow.dismiss();
                    }
                });
            }
        } else {
            lineListView.setErrorView();
        }
    }

    private void setOnOFF(LineOnSiteInfo lineOnSiteInfo) {
        tvOn.setText(lineOnSiteInfo.name);
    }

    @Override
    public void onFailure(int responseCode, String message, int taskId, int token) {
        lineListView.setErrorView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps are ignored while the adapter has no lines.
        List<LineInfo> lineList = lineListView.getAdapterLineList();
        if (lineList != null && lineList.size() > 0) {
            LineInfo lineInfo = lineList.get(position - 1);
            TicketNoteInsertActivity.startThisActivity(this, lineInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen; the area label opens the popup only after the first
        // area reply has built it.
        switch (v.getId()){
            case R.id.tvBack:
                finish();
                break;
        }
        if(v == tvOn && lineListAreaListPopWindow != null){
            // The popup drops below the label, lifted by 10 pixels.
            lineListAreaListPopWindow.showAsDropDown(tvOn,0,-10);
        }
    }


    /**
     * Only a change that leaves a user signed in rebuilds the list; a sign-out event does nothing
     * here.
     */
    public void onEvent(LoginStatusChangeEvent event) {
        if (GApp.instance().getUserInfo() != null) {
            initData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, or with an empty "dateStr", leaves the current date unchanged.
        if(requestCode == REQUEST_DATE && data != null){
            String dateStr = data.getStringExtra("dateStr");
            if(!TextUtils.isEmpty(dateStr)){
                // The date string is parsed with the same server format used when requesting
                // areas.
                Date selectedDate = TimeUtil.converToDate(dateStr,TimeUtil.SERVER_DATE_FORMAT);
                lineListView.initDate(selectedDate);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
