/*
 * Shows the details of one order, identified by an id passed in the launching Intent. It fetches
 * the order from the server and fills status, trip, contact and remark views, plus a list of
 * scheduling rows and a driving-route map. refreshUI is the hub: after a successful request it
 * fans out to the status, map, remark, trip and offer-status setters. setMapByData stores a start
 * and end point in onOffSiteList and starts an asynchronous route search. onDriveRouteSearched
 * then redraws the route and markers on the UI thread and asks the handler to zoom to the points.
 * For status 1 a countdown runs until the offer deadline; it is cancelled on every reload and in
 * onDestroy.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.GrabOrderInfo;
import com.galnero.tickets.entity.OfferCarAndDriverInfo;
import com.galnero.tickets.entity.OnAndOffSiteInfo;
import com.galnero.tickets.event.TimeOverEvent;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.CharteredOrderDetailParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.view.DrivingRouteOverlay;
import com.galnero.tickets.ui.view.SchedulingInfoView;
import com.galnero.tickets.utils.DoubleUtil;
import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.utils.ToastUtil;
import com.galnero.tickets.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class GrabOrderDetailActivity extends SecondaryActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMapTouchListener, RouteSearch.OnRouteSearchListener, View.OnClickListener {

    public static final int REQUEST_CODE_OFFER_GRAB = 1;
    /**
     * Only this code leads to a reload in onActivityResult, and only when the returned Intent is
     * non-null.
     */
    public static final int REQUEST_CODE_UPDATE_SCHEDULING = 2;

    /**
     * Read from the "order_id" extra; if null or empty, initData closes the screen. The same id is
     * sent with the detail request and passed to OfferGrabActivity and OfferCarActivity.
     */
    private String orderId;
    /**
     * mapWidth and mapHeight stay 0 until the Runnable posted by getMapHeightAndWidth runs after
     * layout; checkMapWidthAndHeightIsNull reports that state.
     */
    private int mapWidth;
    private int mapHeight;

    private TextView tvDistance;
    private TextView tvPassengerRemark;
    private Button btnOffer;
    private TextView tvOrderStatus, tvSurplusTime;     //订单状态
    private TextView tvStart, tvStop;                 //出发地,目的地
    private TextView tvOnTime, tvDateStatus, tvOffTime;
    private TextView tvNumber;                        //包车人数
    private LinearLayout llRefundRemark;
    private TextView tvRefundInfo, tvRefundReason;
    private AMap mMap;
    private MapView mapView;
    private Projection mapProjection;
    // 地图画路线使用
    private RouteSearch searcher;
    /**
     * The route currently on the map; it is removed before a new one is drawn, so repeated
     * searches do not stack route lines.
     */
    private DrivingRouteOverlay drivingRouteOverlay;

    /**
     * Start point at index 0, end point at the last index. setMapByData sets it before the route
     * search starts, and zoomToSpan, getInfoContents and the route callback read it.
     */
    private ArrayList<OnAndOffSiteInfo> onOffSiteList;

    private LinearLayout llDriverContainer;
    private View llContactLayout;
    private TextView tvContactName;
    private TextView tvContactMobile;
    private TextView tvOfferStatus;
    private View llBtnLayout;

    /**
     * At most one timer is kept; createCountDownTimer and onDestroy cancel it through
     * cancelCountDownTimer.
     */
    private CountDownTimer countDownTimer;
    private int curStatus;
    /**
     * Kept from the last refreshUI so the offer button sends the latest count when it is clicked,
     * not the count from when the listener was created.
     */
    private String passengerCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_order_detail);
        setTitleView("订单详情", null);
        // initIntentData must run before initData, which checks orderId; initView must run before
        // getMapHeightAndWidth, which uses mapView.
        initIntentData();
        initView();
        getMapHeightAndWidth();
        initData();
    }

    /**
     * Also the retry handler, so a retry after an error repeats the whole load, loading layout
     * included.
     */
    private void initData() {
        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.showShort("数据出错,请重新选择...");
            finish();
        } else {
            // The loading layout stays until refreshUI or showErrorLayout replaces it.
            showLoadingLayout();
            requestGetCharteredOrderDetail();
        }
    }

    /**
     * The mMap null check sets up the map and its listeners only once, while the text views are
     * looked up on every call. mapView.onCreate receives null instead of savedInstanceState.
     */
    private void initView() {
        if (mMap == null) {
            mapView = (MapView) findViewById(R.id.mapView);
            mapView.onCreate(null);
            mMap = mapView.getMap();
            mapProjection = mMap.getProjection();
            // 关闭缩放按钮
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.setOnMarkerClickListener(this);
            mMap.setInfoWindowAdapter(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setOnMapLoadedListener(this);
            mMap.setOnMapTouchListener(this);
        }
        // Route results for this searcher come back to onDriveRouteSearched of this activity.
        searcher = new RouteSearch(this);
        searcher.setRouteSearchListener(this);

        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvPassengerRemark = (TextView) findViewById(R.id.tvPassengerRemark);
        btnOffer = (Button) findViewById(R.id.btnOffer);
        tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
        tvSurplusTime = (TextView) findViewById(R.id.tvSurplusTime);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvStop = (TextView) findViewById(R.id.tvStop);
        tvOnTime = (TextView) findViewById(R.id.tvOnTime);
        tvDateStatus = (TextView) findViewById(R.id.tvDateStatus);
        tvOffTime = (TextView) findViewById(R.id.tvOffTime);
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        llRefundRemark = (LinearLayout) findViewById(R.id.llRefundRemark);
        tvRefundInfo = (TextView) findViewById(R.id.tvRefundInfo);
        tvRefundReason = (TextView) findViewById(R.id.tvRefundReason);

        llBtnLayout = findViewById(R.id.llBtnLayout);
        llDriverContainer = (LinearLayout) findViewById(R.id.llDriverContainer);
        llContactLayout = findViewById(R.id.llContactLayout);
        tvContactName = (TextView) findViewById(R.id.tvContactName);
        tvContactMobile = (TextView) findViewById(R.id.tvContactMobile);
        tvOfferStatus = (TextView) findViewById(R.id.tvOfferStatus);

        // Only the contact mobile view sends clicks to this activity's onClick; the offer button
        // gets its own listener in setContentByStatus.
        tvContactMobile.setOnClickListener(this);
    }

    /**
     * Posting to the view defers the read until after layout, when measured sizes exist; reading
     * them directly during onCreate would give 0.
     */
    private void getMapHeightAndWidth() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapWidth = mapView.getWidth();
                mapHeight = mapView.getHeight();
            }
        });
    }

    /**
     * With no Intent, orderId stays null, and initData treats that as a data error.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("order_id");
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {}

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {}

    @Override
    protected void onRetryClick() {
        initData();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of this screen in
     * the task.
     */
    public static void startActivity(Activity activity, String orderId) {
        Intent intent = new Intent(activity, GrabOrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Both a failed call and a result whose isSuccess is false show the error layout, whose retry
     * goes back through initData. After a scheduling update this is called directly, without the
     * loading layout.
     */
    private void requestGetCharteredOrderDetail() {
        UrlHttpManager.getInstance().getCharteredOrderDetail(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                if (resultData.isSuccess()) {
                    // The cast assumes this request always inflates to a
                    // CharteredOrderDetailParser.
                    CharteredOrderDetailParser parser = (CharteredOrderDetailParser) resultData.inflater();
                    refreshUI(parser.orderInfo);
                } else {
                    showErrorLayout();
                }
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
                showErrorLayout();
            }
        }, orderId);
    }

    /**
     * A null order shows the no-data layout. passengerCount is stored first so the offer listener
     * created in setContentByStatus sends the current value.
     */
    private void refreshUI(GrabOrderInfo info) {
        if (info != null) {
            passengerCount = info.passengerCount;
            tvStart.setText(info.startPlaceDetail);
            tvStop.setText(info.endPlaceDetail);
            tvOrderStatus.setText(info.statusName);
            tvNumber.setText("人数：" + info.passengerCount);
            setContentByStatus(info);
            //map
            setMapByData(info);
            setUserInfo(info);
            setTripByType(info);
            setOfferStatus(info);
            showContentLayout();
        } else {
            showNoDataLayout();
        }
    }

    /**
     * The offer-status line is hidden whenever offerStatus is null or empty.
     */
    private void setOfferStatus(GrabOrderInfo info) {
        if (!TextUtils.isEmpty(info.offerStatus)) {
            tvOfferStatus.setVisibility(View.VISIBLE);
            tvOfferStatus.setText(info.offerStatus);
        } else {
            tvOfferStatus.setVisibility(View.GONE);
        }
    }

    private void showBtnLayout(boolean isShow) {
        if (isShow) {
            llBtnLayout.setVisibility(View.VISIBLE);
        } else {
            llBtnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Status 1 starts the countdown and shows the offer button. Statuses 2 and 3 hide the contact
     * block, 4 and 5 show it if a mobile exists, and 6 to 8 also disable the status view. Any
     * other status leaves these views as the previous load set them. The scheduling rows are
     * rebuilt on every call.
     */
    private void setContentByStatus(final GrabOrderInfo info) {
        switch (info.status) {
            case 1:
                tvOrderStatus.setEnabled(true);
                // createCountDownTimer cancels any running timer first, so a reload never leaves
                // two timers updating tvSurplusTime.
                createCountDownTimer(info);
                showBtnLayout(true);
                btnOffer.setText("报价抢单");
                btnOffer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OfferGrabActivity.startActivityForResult(GrabOrderDetailActivity.this, orderId, passengerCount);
                    }
                });
                break;
            case 2:
            case 3:
                tvOrderStatus.setEnabled(true);
                tvSurplusTime.setText(info.statusDesc);
                showBtnLayout(false);
                showContactLayout(false, info);
                break;
            case 4:
            case 5:
                tvOrderStatus.setEnabled(true);
                tvSurplusTime.setText(info.statusDesc);
                showBtnLayout(false);
                showContactLayout(true, info);
                break;
            case 6:
            case 7:
            case 8:
                tvOrderStatus.setEnabled(false);
                tvSurplusTime.setText(info.statusDesc);
                showBtnLayout(false);
                showContactLayout(false, info);
                break;
        }
        // 处理调度信息
        llDriverContainer.removeAllViews();
        if (info.schedulingList != null && info.schedulingList.size() > 0) {
            for (int i = 0; i < info.schedulingList.size(); i++) {
                OfferCarAndDriverInfo offerInfo = info.schedulingList.get(i);

                SchedulingInfoView infoView = new SchedulingInfoView(this);
                // Only the first scheduling entry (i == 0) is given the captain icon.
                infoView.setCaptainIcon(i == 0);
                infoView.setOfferCarAndDriverInfo(offerInfo);
                infoView.setUpdateClickListener(new SchedulingInfoView.UpdateClickListener() {
                    @Override
                    public void onUpdateClick(OfferCarAndDriverInfo offerCarAndDriverInfo) {
                        // The row passes its own OfferCarAndDriverInfo back, so the launched
                        // screen edits the entry that was tapped.
                        OfferCarActivity.startActivityForResult(GrabOrderDetailActivity.this, offerCarAndDriverInfo, orderId);
                    }
                });
                llDriverContainer.addView(infoView);
            }
        }
    }

    /**
     * The contact block appears only when isShow is true and a mobile number exists. The name is
     * followed by a full-width colon.
     */
    private void showContactLayout(boolean isShow, GrabOrderInfo info) {
        if (isShow && !TextUtils.isEmpty(info.contactMobile)) {
            llContactLayout.setVisibility(View.VISIBLE);
            tvContactName.setText(info.contactName + "：");
            tvContactMobile.setText(info.contactMobile);
        } else {
            llContactLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The remaining time decides the branch. For example, endOfferTime 1000 s against a server
     * time of 995000 ms leaves 5000 ms, so the timer ticks about five times, once per second. Zero
     * or less clears the text and starts no timer.
     */
    private void createCountDownTimer(final GrabOrderInfo info) {
        long surplusTime = getSurplusTime(info.endOfferTime);
        // A reload replaces the running timer, which would otherwise go on after onDestroy.
        cancelCountDownTimer();
        if (surplusTime > 0) {
            countDownTimer = new CountDownTimer(surplusTime, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvSurplusTime.setText("抢单剩余时间 " + formatTimeByMillis(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    tvSurplusTime.setText(info.statusDesc);
                    tvOrderStatus.setText(info.statusName);
                    EventBus.getDefault().post(new TimeOverEvent());
                }
            }.start();
        } else {
            tvSurplusTime.setText("");
        }
    }

    /**
     * Seconds are truncated and minutes are never folded into hours. For example, 125500 ms gives
     * minute 2 and second 5, shown as "02:05"; 3600000 ms gives "60:00".
     */
    private String formatTimeByMillis(long millis) {
        Integer msPerSecond = 1 * 1000;
        Integer msPerMinute = 60 * msPerSecond;

        long minute = millis / msPerMinute;
        long second = (millis - (minute * msPerMinute)) / msPerSecond;
        StringBuffer sb = new StringBuffer();
        if (minute > 0) {
            if (minute < 10) {
                sb.append("0" + minute + ":");
            } else {
                sb.append(minute + ":");
            }
        } else {
            sb.append("00:");
        }

        if (second > 0) {
            if (second < 10) {
                sb.append("0" + second);
            } else {
                sb.append(second);
            }
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    //返回剩余时间  毫秒
    private long getSurplusTime(long endTime) {
        return endTime * 1000 - TimeUtil.getServerTime();
    }

    /**
     * A null or empty remark shows the placeholder text instead.
     */
    private void setUserInfo(GrabOrderInfo info) {
        if (!TextUtils.isEmpty(info.userComments)) {
            tvPassengerRemark.setText("【乘客备注】 " + info.userComments);
        } else {
            tvPassengerRemark.setText("【乘客备注】 无");
        }
    }

    /**
     * The departure line is always set. Trip type 1 hides the return line; types 2 and 3 show it
     * with endTime. An unformattable date shows fallback text, and any other trip type leaves
     * tvDateStatus and tvOffTime unchanged.
     */
    private void setTripByType(GrabOrderInfo info) {
        String formatDateStr = getFormatDate(info.startTime);
        tvOnTime.setText(TextUtils.isEmpty(formatDateStr) ? "出发：异常时间" : "出发：" + formatDateStr);
        switch (info.tripType) {
            case 1:
                tvDateStatus.setText("单程");
                tvOffTime.setVisibility(View.GONE);
                break;
            case 2:
                tvDateStatus.setText("往返");
                tvOffTime.setVisibility(View.VISIBLE);
                String endDateStr = getFormatDate(info.endTime);
                tvOffTime.setText(TextUtils.isEmpty(endDateStr) ? "返程：异常时间" : "返程：" + endDateStr);
                break;
            case 3:
                tvDateStatus.setText("包天");
                tvOffTime.setVisibility(View.VISIBLE);
                endDateStr = getFormatDate(info.endTime);
                tvOffTime.setText(TextUtils.isEmpty(endDateStr) ? "返程：异常时间" : "返程：" + endDateStr);
                break;
        }
    }

    /**
     * Parses with the server format and reformats as month, day, hour and minute. A null, empty or
     * unparsable input returns "".
     */
    private String getFormatDate(String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            Date date = TimeUtil.converToDate(dateStr, TimeUtil.SERVER_DATE_TIME_FORMAT);
            if (date != null) {
                return TimeUtil.dateFormatToString(date, "MM月dd日 HH:mm");
            }
        }
        return "";
    }

    /**
     * The list is stored before the search starts, so the callback and info windows read the same
     * points.
     */
    private void setMapByData(GrabOrderInfo grabOrderInfo) {
        ArrayList<OnAndOffSiteInfo> pathList = getPathList(grabOrderInfo);
        this.onOffSiteList = pathList;
        loadPathData(pathList);
    }

    /**
     * Each coordinate string longer than 9 characters is cut to 9 and written back into the order,
     * e.g. "39.9087421" becomes "39.908742". A null string leaves that coordinate at the
     * OnAndOffSiteInfo default. The list always has two entries: type 0 for the start and type 1
     * for the end.
     */
    private ArrayList<OnAndOffSiteInfo> getPathList(GrabOrderInfo grabOrderInfo) {
        OnAndOffSiteInfo onSiteInfo = new OnAndOffSiteInfo();
        if (grabOrderInfo.startLat != null) {
            if (grabOrderInfo.startLat.length() > 9) {
                grabOrderInfo.startLat = grabOrderInfo.startLat.substring(0, 9);
            }
            onSiteInfo.lat = DoubleUtil.parseDouble(grabOrderInfo.startLat);
        }
        if (grabOrderInfo.startLng != null) {
            if (grabOrderInfo.startLng.length() > 9) {
                grabOrderInfo.startLng = grabOrderInfo.startLng.substring(0, 9);
            }
            onSiteInfo.lng = DoubleUtil.parseDouble(grabOrderInfo.startLng);
        }
        onSiteInfo.name = grabOrderInfo.startPlaceDetail;
        onSiteInfo.type = 0;

        OnAndOffSiteInfo offSiteInfo = new OnAndOffSiteInfo();
        if (grabOrderInfo.endLat != null) {
            if (grabOrderInfo.endLat.length() > 9) {
                grabOrderInfo.endLat = grabOrderInfo.endLat.substring(0, 9);
            }
            offSiteInfo.lat = DoubleUtil.parseDouble(grabOrderInfo.endLat);
        }
        if (grabOrderInfo.endLng != null) {
            if (grabOrderInfo.endLng.length() > 9) {
                grabOrderInfo.endLng = grabOrderInfo.endLng.substring(0, 9);
            }
            offSiteInfo.lng = DoubleUtil.parseDouble(grabOrderInfo.endLng);
        }
        offSiteInfo.name = grabOrderInfo.endPlaceDetail;
        offSiteInfo.type = 1;

        ArrayList<OnAndOffSiteInfo> dataList = new ArrayList<>();
        dataList.add(onSiteInfo);
        dataList.add(offSiteInfo);
        return dataList;
    }

    /**
     * The first entry is the origin, the last is the destination, and any entries between are via
     * points. With exactly two entries throughPointList stays null; with fewer than two no search
     * is made. The result arrives asynchronously in onDriveRouteSearched.
     */
    private void loadPathData(ArrayList<OnAndOffSiteInfo> passSiteList) {
        if (passSiteList.size() >= 2) {
            OnAndOffSiteInfo onSite = passSiteList.get(0);
            OnAndOffSiteInfo offSite = passSiteList.get(passSiteList.size() - 1);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(onSite.lat, onSite.lng), new LatLonPoint(offSite.lat, offSite.lng));
            ArrayList<LatLonPoint> throughPointList = null;
            if (passSiteList.size() > 2) {
                throughPointList = new ArrayList<>();
                for (int i = 1; i < passSiteList.size() - 1; i++) {
                    OnAndOffSiteInfo info = passSiteList.get(i);
                    throughPointList.add(new LatLonPoint(info.lat, info.lng));
                }
            }
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, throughPointList, null, "");
            searcher.calculateDriveRouteAsyn(query);
        }
    }

    /**
     * Keeps the start and end markers so the next route draw can remove them.
     */
    private CopyOnWriteArrayList<Marker> markerList = new CopyOnWriteArrayList<>();

    /**
     * The site object is attached to the marker so getInfoContents can map the marker back to its
     * OnAndOffSiteInfo.
     */
    private void addMarker(OnAndOffSiteInfo info, float x, float y, int resId) {
        Marker marker = mMap.addMarker(new MarkerOptions()
                .anchor(x, y)
                .position(new LatLng(info.lat, info.lng))
                .icon(BitmapDescriptorFactory.fromResource(resId)));
        marker.setObject(info);
        marker.setTitle("");
        markerList.add(marker);
    }

    // 放大到所有点
    private void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        boolean hasData = false;
        if (onOffSiteList != null && onOffSiteList.size() > 0) {
            for (int i = 0; i < onOffSiteList.size(); i++) {
                OnAndOffSiteInfo info = onOffSiteList.get(i);
                builder.include(new LatLng(info.lat, info.lng));
                hasData = true;
            }
        }
        if (hasData) {
            try {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.dipToPx(this, 60.0f)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true while either measured dimension is still 0, i.e. before the posted Runnable has
     * run or when the view has no size.
     */
    private boolean checkMapWidthAndHeightIsNull() {
        if (mapWidth == 0 || mapHeight == 0) {
            return true;
        }
        return false;
    }

    /**
     * Nulling the field makes later calls no-ops and lets createCountDownTimer start fresh.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the map is destroyed so no further onTick updates the views once the
        // activity is torn down.
        cancelCountDownTimer();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    marker.hideInfoWindow();
                }
            }, 200);
        }
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Markers from addMarker carry their site object. Any other marker is matched by distance:
     * within 10 m of the start it counts as the start (position 0), otherwise as the last point.
     * For example, a marker 4 m from the start shows the start's name and timeStr.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_map_marker_info, null);
        OnAndOffSiteInfo targetInfo;
        int position;
        if (marker.getObject() instanceof OnAndOffSiteInfo) {
            targetInfo = (OnAndOffSiteInfo) marker.getObject();
            // Markers from addMarker hold the same objects stored in onOffSiteList, so indexOf
            // finds their index.
            position = onOffSiteList.indexOf(targetInfo);
        } else {
            OnAndOffSiteInfo firstInfo = onOffSiteList.get(0);
            float dis = AMapUtils.calculateLineDistance(new LatLng(firstInfo.lat, firstInfo.lng),
                    new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
            if (dis < 10) {
                targetInfo = firstInfo;
                position = 0;
            } else {
                position = onOffSiteList.size() - 1;
                targetInfo = onOffSiteList.get(position);
            }
        }
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView descTextView = (TextView) view.findViewById(R.id.descTextView);
        View tvNavi = view.findViewById(R.id.tvNavi);
        View tvPanoramic = view.findViewById(R.id.tvPanoramic);

        titleTextView.setText(targetInfo.name);

        // 设置标题和描述
        if (position == 0) {
            // Only the start point shows timeStr; other points show the estimated siteTimeStr, or
            // hide the line when it is empty.
            descTextView.setText(targetInfo.timeStr);
        } else if (!TextUtils.isEmpty(targetInfo.siteTimeStr)) {
            descTextView.setVisibility(View.VISIBLE);
            descTextView.setText("预计 " + targetInfo.siteTimeStr);
        } else {
            descTextView.setVisibility(View.GONE);
        }
        tvNavi.setVisibility(View.VISIBLE);
        // 导航
        final OnAndOffSiteInfo info = targetInfo;
        tvNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.gotoOtherNavi(GrabOrderDetailActivity.this, info.name, info.lat, info.lng);
            }
        });
        tvPanoramic.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public void onMapLoaded() {
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(48.283193, 134.736328))
                .include(new LatLng(18.20848, 109.577637))
                .include(new LatLng(39.774769, 74.091797))
                .build();
        mMap.moveCamera(CameraUpdateFactory
                .newLatLngBounds(bounds, 10));
    }

    private static final int HANDLER_SET_DATA_FINISH = 1;
    private static final int HANDLER_DISMISS_PROGRESS = 2;
    private static final int HANDLER_REGET_PATH = 3;
    /**
     * Created on the main thread, so zoomToSpan runs on the UI thread; only
     * HANDLER_SET_DATA_FINISH has a case in the switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SET_DATA_FINISH:
                    zoomToSpan();
                    break;
            }
        }
    };


    @Override
    public void onTouch(MotionEvent motionEvent) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
    }

    @Override
    public void onDriveRouteSearched(final DriveRouteResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // The map's markers and overlay are changed on the main thread only.
                    final Runnable drawRoute = new Runnable() {
                        @Override
                        public void run() {
                            final DrivePath drivePath = result.getPaths().get(0);
                            // 清空地图层
                            if (markerList != null) {
                                // Each old marker is removed from the map and destroyed, then the
                                // list is cleared so it holds only the markers added below.
                                for (Marker marker : markerList) {
                                    marker.remove();
                                    marker.destroy();
                                }
                                markerList.clear();
                            }
                            if (drivingRouteOverlay != null) {
                                drivingRouteOverlay.removeFromMap();
                            }
                            drivingRouteOverlay = new DrivingRouteOverlay(GrabOrderDetailActivity.this, mMap, drivePath, result.getStartPos(), result.getTargetPos());
                            drivingRouteOverlay.setNodeIconVisibility(false);
                            drivingRouteOverlay.addToMap();

                            if (onOffSiteList.size() >= 2) {
                                OnAndOffSiteInfo startInfo = onOffSiteList.get(0);
                                OnAndOffSiteInfo endInfo = onOffSiteList.get(onOffSiteList.size() - 1);
                                addMarker(startInfo, 0.5f, 1f, R.drawable.icon_map_on_site);
                                addMarker(endInfo, 0.5f, 1f, R.drawable.icon_map_off_site);
                                // The zoom to all points is queued 800 ms after the markers are
                                // added.
                                handler.sendEmptyMessageDelayed(HANDLER_SET_DATA_FINISH, 800);
                            }
                            handler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
                        }
                    };
                    runOnUiThread(drawRoute);
                }
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
    }

    /**
     * A null result Intent is ignored. Only REQUEST_CODE_UPDATE_SCHEDULING reloads the order,
     * which refreshUI then redraws in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch(requestCode) {
                case REQUEST_CODE_UPDATE_SCHEDULING:
                    requestGetCharteredOrderDetail();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvContactMobile:
                String mobile = tvContactMobile.getText().toString();
                if (!TextUtils.isEmpty(mobile)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                    startActivity(intent);
                }
                break;
        }
    }
}
