/*
 * Shows the ticket-checking line list inside a LineListView and lets the user choose which
 * enterprise line filters it. Loading is driven by events: initData posts a
 * CheckTicketRequestBusEnterpriseLineEvent, and the reply arrives as a CheckTicketBustLineEvent.
 * Its list, with an all-lines entry added at the front if absent, is rebroadcast, used to pick the
 * current line and passed to a drop-down popup. Picking a different line in the popup resets the
 * list to page 1 and reloads it; the UrlHttpListener callbacks do nothing.
 */
package com.galnero.tickets.ui.fragment.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.BusEnterpiseLineInfo;
import com.galnero.tickets.entity.LineInfo;
import com.galnero.tickets.event.BusEnterpriseLineEvent;
import com.galnero.tickets.event.CheckTicketBustLineEvent;
import com.galnero.tickets.event.CheckTicketRequestBusEnterpriseLineEvent;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.activity.PassengerListActivity;
import com.galnero.tickets.ui.base.BaseFragment;
import com.galnero.tickets.ui.popuwindow.BusInterpriseLinePopWindow;
import com.galnero.tickets.ui.view.LineListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/***
 * 验票页面
 */
public class CheckTicketFragment extends BaseFragment implements View.OnClickListener,UrlHttpListener<String> {

    private final static String TAG = "CheckTicketFragment";
    private static final int REQUEST_BUS_ENTERPRISE_LINE=0X02;
    private ImageView ivChose;
    private LineListView lineListView;
    private LinearLayout llLineChose;
    private TextView tvOn, tvOff;
    private BusInterpriseLinePopWindow busInterpriseLinePopWindow;
    private FrameLayout flContent;
    private List<BusEnterpiseLineInfo> busEnterpiseLineInfoList;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_check_ticket, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("验票");
        ivChose = (ImageView) view.findViewById(R.id.ivLineChose);
        llLineChose = (LinearLayout) view.findViewById(R.id.llLineChose);
        tvOn = (TextView) view.findViewById(R.id.tvOn);
        tvOff = (TextView) view.findViewById(R.id.tvOff);
        flContent = (FrameLayout) view.findViewById(R.id.flContent);
        lineListView = new LineListView(getActivity());
        lineListView.setLimitDate(true);
        flContent.addView(lineListView);
        // Registered here and unregistered in onDestroy, so events posted before initData still
        // reach this fragment.
        // A view rebuilt while the fragment lives finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    protected void initData() {
        llLineChose.setOnClickListener(this);
        ivChose.setOnClickListener(this);
        // Row positions are one ahead of dataList indices, so position 1 maps to index 0; taps are
        // ignored while the adapter list is empty.
        lineListView.setItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<LineInfo> dataList = lineListView.getAdapterLineList();
                if (null != dataList && dataList.size() > 0) {
                    LineInfo info = dataList.get(position - 1);
                    PassengerListActivity.startThisActivity(getActivity(), info.getTogetherLineId()+"",info.getStartDate());
                }
            }
        });

        lineListView.setRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineListView.setLoadingView();
                // Retry switches the list to its loading view, then re-posts the same request
                // event that initData sends.
                EventBus.getDefault().post(new CheckTicketRequestBusEnterpriseLineEvent());
            }
        });
        // Starts the load; the answer returns through onEvent(CheckTicketBustLineEvent).
        EventBus.getDefault().post(new CheckTicketRequestBusEnterpriseLineEvent());
    }

    /**
     * Shows the chosen line in the header: the all-lines entry shows only its name, and any other
     * line shows its start city in tvOn and its end city in tvOff.
     */
    public void setOnOFF() {
        llLineChose.setVisibility(View.VISIBLE);
        ivChose.setVisibility(View.GONE);
        if(lineListView.getCurrentBusEnterpriseLineInfo().getName().equals("全部线路")){
            tvOff.setVisibility(View.GONE);
            tvOn.setText("全部线路");
        }else {
            tvOff.setVisibility(View.VISIBLE);
            tvOn.setText(lineListView.getCurrentBusEnterpriseLineInfo().getStartCityName());
            tvOff.setText(lineListView.getCurrentBusEnterpriseLineInfo().getEndCityName());
        }
    }

    public void onEvent(CheckTicketBustLineEvent event) {
        busEnterpiseLineInfoList = event.list;
        // A null list becomes an empty one, so the all-lines entry can still be added.
        if(null==busEnterpiseLineInfoList){
            busEnterpiseLineInfoList= new ArrayList<BusEnterpiseLineInfo>();
        }
        //判断从本地获取的线路是否有“全部线路”
        boolean hasAllLines=false;
        // Matches by name, so an all-lines entry already present anywhere in the list is not
        // duplicated; when none exists, one with only a name set is inserted at index 0.
        for (BusEnterpiseLineInfo info:busEnterpiseLineInfoList) {
            if(info.getName().equals("全部线路")){
                hasAllLines=true;
            }
        }
        if(!hasAllLines){//如果没有“全部线路”，则插入全部线路
            BusEnterpiseLineInfo info=new BusEnterpiseLineInfo();
            info.setName("全部线路");
            busEnterpiseLineInfoList.add(0,info);
        }

        // On success, the list is rebroadcast, index 0 becomes the current line and paging starts.
        // On failure, the cached data is used if LineListView reports having some; otherwise the
        // list shows its error view.
        if (event.isSuccess) {
            EventBus.getDefault().post(new BusEnterpriseLineEvent(busEnterpiseLineInfoList));
            lineListView.setCurrentBusEnterpriseLineInfo(busEnterpiseLineInfoList.get(0));
            setOnOFF();
            lineListView.setLoadingView();
            lineListView.requestLineList();
            setPopuwindow(busEnterpiseLineInfoList);
        } else {
            if (lineListView.checkCacheData()) {
                setOnOFF();
                setPopuwindow(busEnterpiseLineInfoList);
            } else {
                lineListView.setErrorView();
            }
        }
    }

    private void setPopuwindow(final List<BusEnterpiseLineInfo> busEnterpiseLineInfoList) {
        // The popup is built only on the first call; later calls keep it bound to the list passed
        // that first time, because the listener captures that list.
        if (null == busInterpriseLinePopWindow) {
            busInterpriseLinePopWindow = new BusInterpriseLinePopWindow(getActivity(), busEnterpiseLineInfoList);
            busInterpriseLinePopWindow.setItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BusEnterpiseLineInfo chosenLineInfo = busEnterpiseLineInfoList.get(position);
                    // Reference comparison: picking the entry that is already current only
                    // dismisses the popup, without reloading.
                    if (lineListView.getCurrentBusEnterpriseLineInfo() != chosenLineInfo) {
                        lineListView.setCurrentBusEnterpriseLineInfo(chosenLineInfo);
                        setOnOFF();
                        lineListView.setLoadingView();
                        lineListView.setPageIndex(1);
                        lineListView.requestLineList();
                    }
                    busInterpriseLinePopWindow.dismiss();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLineChose:
            case R.id.llLineChose:
                if(null!=busInterpriseLinePopWindow){
                    // Nothing opens until a line event has built the popup; it is anchored under
                    // llLineChose and shifted up by 10 pixels.
                    busInterpriseLinePopWindow.showAsDropDown(llLineChose, 0, -10);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }
}
