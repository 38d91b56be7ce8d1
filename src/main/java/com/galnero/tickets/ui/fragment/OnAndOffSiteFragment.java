/*
 * Draws a bus trip on an AMap map: a driving route through the trip's stops, a marker per stop
 * with boarding and alighting icons, a bus marker that slides between reported positions, the
 * user's own location, and a walking route to a nearby boarding stop. The host passes stops to
 * setPathData, which starts an asynchronous drive search; onDriveRouteSearched rebuilds the
 * overlay and markers and, 800 ms later, posts HANDLER_SET_DATA_FINISH, which places the camera
 * according to viewCameraType. A failed search posts HANDLER_REGET_PATH, which reruns setPathData
 * with the stored lists after 2 s. The public camera methods only change the mode until that first
 * finish message has set isSetDataFish; after it they refit at once, and each touch lift
 * reschedules the refit 30 s later. Location callbacks move the user marker and, while navigation
 * is enabled, recompute the walking route when the position changes.
 */
package com.galnero.tickets.ui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.galnero.tickets.utils.LogUtil;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.LineTripInfo;
import com.galnero.tickets.entity.OnAndOffSiteInfo;
import com.galnero.tickets.methods.MyLocation;
import com.galnero.tickets.methods.MyLocationManager;
import com.galnero.tickets.network.UrlHttpListener;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.base.BaseFragment;
import com.galnero.tickets.ui.dialog.SiteImageDialog;
import com.galnero.tickets.ui.view.DrivingRouteOverlay;
import com.galnero.tickets.utils.TimeUtil;
import com.galnero.tickets.utils.ToastUtil;
import com.galnero.tickets.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上下站点视图
 */
public class OnAndOffSiteFragment extends BaseFragment implements View.OnClickListener, AMap.InfoWindowAdapter,RouteSearch.OnRouteSearchListener,AMap.OnCameraChangeListener,AMap.OnMarkerClickListener,UrlHttpListener<String>,AMap.OnMapLoadedListener,AMap.OnMapTouchListener,MyLocationManager.MyLocationListener {
	/**
	 * Handler message codes: SET_DATA_FINISH fits the camera to the current mode, DISMISS_PROGRESS
	 * hides the loading layout and REGET_PATH reruns the drive search.
	 */
	private static final int HANDLER_SET_DATA_FINISH = 0x01;
	private static final int HANDLER_DISMISS_PROGRESS = 0x02;
	private static final int HANDLER_REGET_PATH = 0x03;
    /**
     * Passed to MyLocationManager.startLocation both from setUpdateLocation and from onResume.
     */
    private static final int MY_LOCATION_UPDATE_TIME = 1000;
    /**
     * Milliseconds the animation thread in smoothMoveMarker sleeps between steps.
     */
    private static final int TIME_INTERVAL = 50;
	/**
	 * Base step length in degrees for the bus slide, and also the amount a step grows by when the
	 * slide would take longer than a second.
	 */
	private static final double DISTANCE = 0.0001;
	
	/**
	 * Camera modes read by the handler when HANDLER_SET_DATA_FINISH arrives.
	 */
	public static final int ROUTE_SHOW_RESULT_TYPE_FULL = 1;//展示完全的路线图
	public static final int ROUTE_SHOW_RESULT_TYPE_ON_SITE = 2;//展示指定站点
	public static final int ROUTE_SHOW_RESULT_TYPE_BUS_ON_SITE = 3;//展示巴士站点到上车点
	private View rootView;
	
	private AMap mMap;
	private MapView mapView;
	private Projection mapProjection;
	
	private int mapWidth;
	private int mapHeight;
	/**
	 * Used twice: findView adds it to the button bar's top margin, so it must be set before the
	 * view is created, and onCameraChangeFinish scrolls the map up by it after a move to a stop.
	 */
	private int moveToYOffset = 0;//移动到站点的Y轴偏移量
	private View loadingLayout;//地图加载布局
	private LinearLayout llButton;//控制按钮布局
	private ImageView ivGotoOnSite;
	private ImageView ivGotoOffSite;
	private ImageView ivFullRoute;
	private boolean operationBtnShow = false;//按钮是否展示
	
	/**
	 * passSiteList holds the stops the driving route passes through: first is the route start,
	 * last is the route end and the rest are waypoints. onOffSiteList holds the stops that get
	 * markers, in the same order as markerList.
	 */
	private ArrayList<OnAndOffSiteInfo> passSiteList;
	private ArrayList<OnAndOffSiteInfo> onOffSiteList;
	/**
	 * Its object is the LineTripInfo last drawn, which updateBusMarker compares against to skip
	 * unchanged reports.
	 */
	private Marker busMarker;//巴士位置Marker
	private Marker locationMarker;//我的位置Marker
	
	private RouteSearch routeSearch;
	private DrivingRouteOverlay drivingRouteOverlay;
	private WalkRouteOverlay  walkRouteOverlay;
	private LatLonPoint startNaviLatLng;
	private LatLonPoint endNaviLatLng;
	
	private RotateAnimation rotateAnimation;
	private boolean isDriverRouting = false;
	private int viewCameraType = ROUTE_SHOW_RESULT_TYPE_FULL;//默认展示完全图
	/**
	 * Ids of the stops currently drawn with the boarding and alighting icons;
	 * setMyOnAndOffSiteInfo compares against these before overwriting them.
	 */
	private long onSiteId;
	private long offSiteId;
	/**
	 * Stop that the ON_SITE camera mode centres on when the finish message is handled.
	 */
	private OnAndOffSiteInfo needShowSiteInfo;
	
	private boolean isUpdateBusLocation = false;//是否开启巴士定位信息更新
	private String tag;//外界传入的标识
	
	/**
	 * Stop markers in onOffSiteList order (start first, end last); setMyOnAndOffSiteInfo relies on
	 * index 0 and the last index when it restores start and end icons.
	 */
	private CopyOnWriteArrayList<Marker> markerList = new CopyOnWriteArrayList<Marker>();
	/**
	 * Boarding-stop marker that last triggered a walking route request; tapping it again does not
	 * request a new one.
	 */
	private Marker lastNaviMarer;
	private boolean isTouching = false;
	private long lastTouchUpTime = 0;
	/**
	 * Latest fix from onLocationChanged, null until the first one arrives.
	 */
	private MyLocation myLocation = null;
	/**
	 * Gate for calculateStartNavi; while false no walking route is ever requested.
	 */
	private boolean naviEnable = false;
	@Override
	protected View initView(LayoutInflater inflater) {
		// initAnim has to run before findView, because findView starts rotateAnimation on the
		// progress bar.
		rootView = inflater.inflate(R.layout.fragment_on_and_off_site, null);
		initAnim();
		findView();
		return rootView;
	}
	
	private void findView() {
		// The map and its listeners are set up only once, even if the view is inflated again;
		// onCreate gets no saved state.
		if(mMap == null){
			mapView = (MapView) rootView.findViewById(R.id.map);
			mapView.onCreate(null);
			mMap = mapView.getMap();
			mapProjection = mMap.getProjection();
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setAllGesturesEnabled(true);
			mMap.setOnMarkerClickListener(this);
			mMap.setInfoWindowAdapter(this);
			mMap.setOnCameraChangeListener(this);
			mMap.setOnMapLoadedListener(this);
			mMap.setOnMapTouchListener(this);
		}
		
		// Posted so the size is read after layout; until then mapWidth and mapHeight stay 0, which
		// onMarkerClick checks for.
		mapView.post(new Runnable() {
			@Override
			public void run() {
				mapWidth = mapView.getWidth();
				mapHeight = mapView.getHeight();
			}
		});
		loadingLayout = rootView.findViewById(R.id.loadingLayout);
		ProgressBar pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		llButton = (LinearLayout) rootView.findViewById(R.id.llButton);
		ivGotoOnSite = (ImageView) rootView.findViewById(R.id.ivGotoOnSite);
		ivGotoOffSite = (ImageView) rootView.findViewById(R.id.ivGotoOffSite);
		ivFullRoute = (ImageView) rootView.findViewById(R.id.ivFullRoute);
		
		routeSearch = new RouteSearch(getActivity());
		// The same RouteSearch serves both the drive search from loadPathData and the walk search
		// from startNavi, and both results come back to this fragment.
		routeSearch.setRouteSearchListener(this);
	
		pbLoading.startAnimation(rotateAnimation);
		setTrafficState(false);
		llButton.setVisibility(operationBtnShow ? View.VISIBLE : View.GONE);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llButton.getLayoutParams();
		// The offset is added to the margin from the layout, so setYOffset after the view exists
		// does not move the buttons.
		lp.topMargin += moveToYOffset;
		llButton.setLayoutParams(lp);
		ivGotoOnSite.setOnClickListener(this);
		ivGotoOffSite.setOnClickListener(this);
		ivFullRoute.setOnClickListener(this);
		// Stays visible until a successful drive route sends HANDLER_DISMISS_PROGRESS.
		showLoadingLayout();
	}
	
	private void initAnim() {
		// Endless one-second linear spin around the view's centre.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
	}
	
	@Override
	protected void initData() {
	}

	public void showLoadingLayout(){
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置导航相关
	 * @param naviEnable
	 * @param siteLat
	 * @param siteLng
	 */
	public void setNaviEnable(boolean naviEnable, double siteLat, double siteLng){
		// Clearing both endpoints first means disabling leaves no destination, and
		// onLocationChanged then stops recomputing because endNaviLatLng is null.
		startNaviLatLng = null;
		endNaviLatLng = null;

		this.naviEnable = naviEnable;
		if(naviEnable){
			// The site is kept even before a location is known, so the first fix starts the route.
			endNaviLatLng = new LatLonPoint(siteLat, siteLng);
			// Does nothing yet if there is no last known position; the destination kept above lets
			// the next location fix start the route.
			calculateStartNavi(MyLocationManager.getInstance().getLastKnowLatLng(), new LatLng(siteLat, siteLng));
		}
	}

	/**
	 * 开始步行导航
	 */
	private void startNavi(){
		// Runs only when calculateStartNavi has set both points; the result arrives in
		// onWalkRouteSearched.
		if(startNaviLatLng != null && endNaviLatLng != null){
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startNaviLatLng, endNaviLatLng);
			RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
			routeSearch.calculateWalkRouteAsyn(walkRouteQuery);
		}
	}

	public MyLocation getMyLocation(){
		return myLocation;
	}

	/**
	 * Enabling starts location updates at once and disabling stops them. onResume and onPause
	 * restart and stop them while the flag is on.
	 */
	public void setUpdateLocation(boolean open){
		isUpdateBusLocation = open;
		if(isUpdateBusLocation){
			MyLocationManager.getInstance().startLocation(this, MY_LOCATION_UPDATE_TIME);
		}else{
			MyLocationManager.getInstance().stopLocation(this);
		}
	}
	
	/**
	 * Only affects the camera scroll after the view exists; the button margin reads it once in
	 * findView.
	 */
	public void setYOffset(int yOffSet){
		moveToYOffset = yOffSet;
	}
	
	public void setOperationBtnLayout(boolean isShow){
		this.operationBtnShow = isShow;
		// Before the view is created only the flag is stored, and findView applies it.
		if(llButton != null){			
			llButton.setVisibility(operationBtnShow ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Stores both lists and starts a new drive search; HANDLER_REGET_PATH calls it again with the
	 * stored lists to retry.
	 */
	public void setPathData(ArrayList<OnAndOffSiteInfo> onOffSiteList, ArrayList<OnAndOffSiteInfo> passSiteList){
		this.onOffSiteList = onOffSiteList;
		this.passSiteList = passSiteList;
		loadPathData(passSiteList);
	}
	
	private void loadPathData(ArrayList<OnAndOffSiteInfo> passSiteList) {
		// With fewer than two route stops no search starts, so the loading layout stays visible.
		// The list must not be null.
		if(passSiteList.size() >= 2){
			OnAndOffSiteInfo onSite = passSiteList.get(0);
			OnAndOffSiteInfo offSite = passSiteList.get(passSiteList.size()-1);
			// The first and last route stops become the boarding and alighting stops, which also
			// recolours any markers already on the map.
			setMyOnAndOffSiteInfo(onSite.id, offSite.id);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(onSite.lat, onSite.lng), new LatLonPoint(offSite.lat, offSite.lng));
			ArrayList<LatLonPoint> throughPointList = null;
			// For five route stops, indices 1 to 3 become waypoints; with exactly two stops the
			// waypoint list stays null.
			if(passSiteList.size() > 2){//含有途经的站点
				throughPointList = new ArrayList<LatLonPoint>();
				for (int i = 1; i < passSiteList.size()-1; i++) {
					OnAndOffSiteInfo info = passSiteList.get(i);
					throughPointList.add(new LatLonPoint(info.lat, info.lng));
				}
			}
			isDriverRouting = true;
			// Mode 0 with no avoid polygons and an empty avoid road; the result arrives in
			// onDriveRouteSearched.
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, throughPointList, null, "");
			routeSearch.calculateDriveRouteAsyn(query);
		}
	}
	
	/**
	 * 设置标识为我的上下车站点
	 * @param onSiteId
	 * @param offSiteId
	 */
	public void setMyOnAndOffSiteInfo(long onSiteId, long offSiteId){
		// Each marker whose id matches a new id gets the boarding or alighting icon. A marker that
		// held the previous boarding or alighting role loses it and gets its normal icon back:
		// start or end by list position, otherwise a pass icon by type. Example: previous boarding
		// id 7 at index 2 with type 0, new id 9: stop 9 gets icon_map_on_site and stop 7 gets
		// icon_map_pass_on_site.
		if(markerList != null && markerList.size() > 0){
			for (int i = 0;i < markerList.size();i++) {
				Marker marker = markerList.get(i);
				if(marker.getObject() != null && marker.getObject() instanceof OnAndOffSiteInfo){
					OnAndOffSiteInfo siteInfo = (OnAndOffSiteInfo) marker.getObject();
					if(siteInfo.id == onSiteId){//上车点
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_on_site));
					}else if(siteInfo.id == offSiteId){//下车点
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_off_site));
					}else if(this.onSiteId != onSiteId && siteInfo.id == this.onSiteId){//当前规划站点不是上车点，要恢复正常状态
						if(i == 0){
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start_site));
						}else{
							if(siteInfo.type == 0){//上车点
								marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pass_on_site));
							}else{
								marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pass_off_site));
							}
						}
					}else if(this.offSiteId != offSiteId && siteInfo.id == this.offSiteId){//当前规划站点不是下车点，要恢复正常状态
						if(i == markerList.size() - 1){
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_site));
						}else{
							if(siteInfo.type == 0){//上车点
								marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pass_on_site));
							}else{
								marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pass_off_site));
							}
						}
					}
				}
			}
		}
		
		// Updated only after the loop, because the loop needs the previous ids to know which
		// markers to restore.
		this.onSiteId = onSiteId;
		this.offSiteId = offSiteId;
	}
	
	/**
	 * 设置是否允许所有手势
	 * @param enabled
	 */
	public void setGesturesEnabled(boolean enabled){
		// Needs mMap, so only valid after the view has been created.
		mMap.getUiSettings().setAllGesturesEnabled(enabled);
	}
	
	/**
	 * 跳转完全路线图
	 */
	public void showFullRouteView(){
		viewCameraType = ROUTE_SHOW_RESULT_TYPE_FULL;
		// Before the first finish message the mode is only stored and takes effect when the
		// message sent after the drive route arrives.
		if(isSetDataFish){
			handler.sendEmptyMessage(HANDLER_SET_DATA_FINISH);
		}
	}
	
	public int getViewCameraType(){
		return viewCameraType;
	}
	
	/**
	 * 跳到指定站点
	 */
	public void moveCameraToSite(OnAndOffSiteInfo info){
		viewCameraType = ROUTE_SHOW_RESULT_TYPE_ON_SITE;
		needShowSiteInfo = info;
		if(isSetDataFish){
			handler.sendEmptyMessage(HANDLER_SET_DATA_FINISH);
		}
	}
	public void moveCamereToBusAndOnSite(){
		viewCameraType = ROUTE_SHOW_RESULT_TYPE_BUS_ON_SITE;
		if(isSetDataFish){
			handler.sendEmptyMessage(HANDLER_SET_DATA_FINISH);
		}
	}
	public ArrayList<OnAndOffSiteInfo> getSiteList(){
		return onOffSiteList;
	}
	public ArrayList<OnAndOffSiteInfo> getPassSiteList(){
		return passSiteList;
	}
	
	public void setMyTag(String tag){
		this.tag = tag;
	}
	
	public String getMyTag(){
		return tag;
	}
	
	/**
	 * 设置交通状态
	 * @param open
	 */
	private void setTrafficState(boolean open){
		mMap.setTrafficEnabled(open);
	}
	
	/**
	 * 判断传入的站点数据是否有差异
	 * @param onAndOffList：上下站多边形站点信息
	 * @param pathList：路径站点信息
	 * @return
	 */
	public boolean isDifferencePath(ArrayList<OnAndOffSiteInfo> onAndOffList,ArrayList<OnAndOffSiteInfo> pathList){
		// Stop lists are compared in order by id and exact latitude and longitude; two nulls count
		// as equal, one null or a different size as different. The route stop lists are compared
		// only when the marker stop lists match. Example: the same ids but one latitude changed in
		// the third stop returns true.
		boolean isDifference = false;
		if(getSiteList() != null && onAndOffList != null){
			int size = getSiteList().size();
			if(size == onAndOffList.size()){
				for (int i = 0; i < size; i++) {
					OnAndOffSiteInfo info = getSiteList().get(i);
					OnAndOffSiteInfo newInfo = onAndOffList.get(i);
					if(info.id != newInfo.id){
						isDifference = true;
						break;
					}
					if(info.lat != newInfo.lat || info.lng != newInfo.lng){
						isDifference = true;
						break;
					}
				}
			}else{
				isDifference = true;
			}
		}else if(getSiteList() == null && onAndOffList == null){
			isDifference = false;
		}else{
			isDifference = true;
		}
		
		if(!isDifference){//如果上面判断没有差异，那再来比较路线图的数据
			if(pathList != null && getPassSiteList() != null){
				int size = getPassSiteList().size();
				if(size == pathList.size()){
					for (int i = 0; i < size; i++) {
						OnAndOffSiteInfo info = getPassSiteList().get(i);
						OnAndOffSiteInfo newInfo = pathList.get(i);
						if(info.id != newInfo.id){
							isDifference = true;
							break;
						}
						if(info.lat != newInfo.lat || info.lng != newInfo.lng){
							isDifference = true;
							break;
						}
					}
				}else{
					isDifference = true;
				}
			}else if(pathList == null && getPassSiteList() == null){
				isDifference = false;
			}else{
				isDifference = true;
			}
		}
		
		
		return isDifference;
	}

	/**
	 * 更新我的位置Marker
	 * @param latlng
	 */
	private void updateLocationMarker(LatLng latlng, float bearing){
		// Created once, anchored at its bottom centre, then only rotated by the fix's bearing and
		// moved.
		if(locationMarker == null){
			locationMarker = mMap.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_user)).anchor(0.5f, 1));
			locationMarker.setRotateAngle(bearing);
		}else{
			locationMarker.setRotateAngle(bearing);
			locationMarker.setPosition(latlng);
		}
	}
	
	/**
	 * 更新公交位置
	 * @param info
	 */
	public void updateBusMarker(LineTripInfo info){
		// Removes the bus marker when there is no report, carStatus is 3 or 4, or either
		// coordinate is at most 1; the coordinate check treats such values as no position.
		if(info == null || info.carStatus == 3 || info.carStatus == 4 || info.lat <= 1 || info.lng <= 1){
			if(busMarker != null){
				busMarker.remove();
				busMarker = null;
			}
			return;
		}

		if(busMarker != null && busMarker.getObject() != null && busMarker.isVisible()){
			LineTripInfo lastTripInfo = (LineTripInfo) busMarker.getObject();
			// An unchanged lastUpdateTime means the same report, so nothing is redrawn. A report
			// without a time is always drawn.
			if(info.lastUpdateTime != null && info.lastUpdateTime.equals(lastTripInfo.lastUpdateTime)){//数据更新时间没变化，不往下走
				return;
			}
		}

		// Each report replaces the marker, because the icon is a snapshot of a view showing the
		// report's time.
		Marker lastMarker = null;
		if(busMarker != null){
			lastMarker = busMarker;
		}

		LatLng newLL = new LatLng(info.lat, info.lng);
		View busMarkerView = getBusMarkerView(info.lastUpdateTime);
		// The new marker starts at the old marker's position, so the slide begins where the bus
		// was last shown.
		busMarker = mMap.addMarker(new MarkerOptions()
				.position(lastMarker == null ? newLL : lastMarker.getPosition())
				.icon(BitmapDescriptorFactory.fromView(busMarkerView))
				.anchor(0.5f, 1)
		);

		busMarker.setToTop();
		// Stored for the time comparison above; getInfoContents returns no info window for
		// busMarker.
		busMarker.setObject(info);
		if(lastMarker != null){
			LatLng lastLL = lastMarker.getPosition();
			lastMarker.remove();
			// The old position is read before the old marker is removed; the new marker then
			// slides to the reported position.
			smoothMoveMarker(busMarker, lastLL, newLL);
		}
	}

	private void addMarker(OnAndOffSiteInfo info, float x, float y, int resId){
		// Anchor y 1 puts the icon's bottom on the stop and 0.5 centres it; onDriveRouteSearched
		// uses 1 only for the boarding and alighting icons.
		Marker mk = mMap.addMarker(new MarkerOptions().anchor(x, y).position(new LatLng(info.lat, info.lng)).icon(BitmapDescriptorFactory.fromResource(resId)));
		mk.setObject(info);
		mk.setTitle("");
		markerList.add(mk);
	}
	
	/**
	 * Moves without animation to zoom level 17; a null position is ignored.
	 */
	private void moveToPosition(LatLng ll){
		if(ll != null){
			changeCamera(CameraUpdateFactory.newLatLngZoom(ll, 17));	
		}
	}
	
	/**
	 * Animates the marker along the straight line from startPoint to endPoint on a background
	 * thread, one step every TIME_INTERVAL ms. If the start latitude or longitude is NaN or at
	 * most 1, or the latitude does not change (the steps are counted in latitude), it jumps
	 * straight to endPoint.
	 */
	private void smoothMoveMarker(final Marker mMoveMarker, final LatLng startPoint, final LatLng endPoint){
		// Equal start and end points leave the marker untouched.
		if(startPoint.latitude != endPoint.latitude || startPoint.longitude != endPoint.longitude){
			if(startPoint.latitude <= 1 || startPoint.longitude <= 1 || Double.isNaN(startPoint.latitude) || Double.isNaN(startPoint.longitude)
					|| startPoint.latitude == endPoint.latitude){//无法移动
				mMoveMarker.setPosition(endPoint);
				return;
			}
			new Thread() {
				public void run() {
					boolean isReverse = startPoint.latitude > endPoint.latitude;
					double slope = getSlope(startPoint,endPoint);
					double intercept = getInterception(slope,startPoint);
					double xMoveDistance;
					xMoveDistance = getXMoveDistance(slope);
					// Grows the step by DISTANCE until the step count times TIME_INTERVAL is at
					// most 1000 ms, so a slide lasts about a second. Example: a latitude change of
					// 0.003 and a vertical line give steps of 0.0001, so 30 steps and 1500 ms;
					// growing to 0.0002 gives 15 steps and 750 ms.
					double xDis = startPoint.latitude - endPoint.latitude;
					while (true) {
						if (Math.abs(xDis / xMoveDistance) * TIME_INTERVAL > 1000) 
							xMoveDistance += DISTANCE;
						else
							break;
					}
					// Makes j move toward the end latitude: when moving north the step is negated,
					// so j - step increases.
					if(!isReverse){
						xMoveDistance *= -1;
					}
					// Runs while j has not passed the end latitude: southward while j > end,
					// northward while j ≤ end.
					for (double j = startPoint.latitude; !(j > endPoint.latitude ^ isReverse); j = j - xMoveDistance) {
						final LatLng latLng;
						// Longitude comes from lat = slope * lng + intercept; a vertical line
						// (equal longitudes, slope MAX_VALUE) keeps the start longitude. A zero
						// slope needs equal latitudes, which return earlier.
						if (slope != 0 && slope != Double.MAX_VALUE)
							latLng = new LatLng(j, (j - intercept) / slope);
						else
							latLng = new LatLng(j, startPoint.longitude);
						// Stops when the marker is no longer visible or setPosition throws, so a
						// marker replaced by a newer report stops sliding.
						if(mMoveMarker != null && mMoveMarker.isVisible()){
							try{
								// Points with NaN or a coordinate below 1 are skipped, but the
								// loop still sleeps and continues.
								if(!Double.isNaN(latLng.latitude) && !Double.isNaN(latLng.longitude) && latLng.latitude >= 1 && latLng.longitude >= 1)
									mMoveMarker.setPosition(latLng);
							}catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}else{
							break;
						}
						try {
							Thread.sleep(TIME_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		}
	}

	/**
	 * 获取直线斜率
	 * @param fromPoint
	 * @param toPoint
	 * @return
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint) {
		// Slope is the change in latitude over the change in longitude; MAX_VALUE marks a vertical
		// line when the longitudes are equal.
		if (toPoint.longitude == fromPoint.longitude)
			return Double.MAX_VALUE;
		double slope = (fromPoint.latitude - toPoint.latitude)
				/ (fromPoint.longitude - toPoint.longitude);
		return slope;
	}

	/**
	 * 获取直线截距
	 * @param slope 斜率
	 * @param point 点
	 * @return
	 */
	private double getInterception(double slope, LatLng point) {
		// Intercept b of lat = slope * lng + b through the given point.
		double interception = point.latitude - point.longitude * slope;
		return interception;
	}

	/**
	 * 计算每次移动的纬度距离
	 * @param slope 斜率
	 * @return
	 */
	private double getXMoveDistance(double slope) {
		// Latitude part of a step of length DISTANCE along the line: DISTANCE·|slope|/√(1+slope²).
		// Example: slope 1 gives 0.0001/√2 ≈ 0.0000707 degrees; a vertical line gets the full
		// DISTANCE.
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}

	private void changeCamera(CameraUpdate update){
		// Moves without animation; moveToPosition goes through it.
		mMap.moveCamera(update);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivGotoOnSite://跳转上车点
			// The button selection changes only if a marker with the boarding id is found.
			if(markerList != null && markerList.size() > 0){
				for (Marker m : markerList) {
					if(m.getObject() != null && m.getObject() instanceof OnAndOffSiteInfo){
						OnAndOffSiteInfo siteInfo = (OnAndOffSiteInfo) m.getObject();
						if(siteInfo.id == onSiteId){
							showSite(siteInfo);
							ivGotoOnSite.setSelected(true);
							ivGotoOffSite.setSelected(false);
							ivFullRoute.setSelected(false);
							break;
						}
					}
				}
			}
			break;
		case R.id.ivGotoOffSite://跳转下车点
			// Here the boarding button is cleared before the search, so it is cleared even when no
			// alighting marker is found.
			ivGotoOnSite.setSelected(false);
			if(markerList != null && markerList.size() > 0){
				for (Marker m : markerList) {
					if(m.getObject() != null && m.getObject() instanceof OnAndOffSiteInfo){
						OnAndOffSiteInfo siteInfo = (OnAndOffSiteInfo) m.getObject();
						if(siteInfo.id == offSiteId){
							showSite(siteInfo);
							ivGotoOnSite.setSelected(false);
							ivGotoOffSite.setSelected(true);
							ivFullRoute.setSelected(false);
							break;
						}
					}
				}
			}
			break;
		case R.id.ivFullRoute:
			// Fits the camera right away instead of waiting for the handler, and zoomToSpan sets
			// isMoveToSite, so the Y offset scroll follows.
			zoomToSpan();
			ivGotoOnSite.setSelected(false);
			ivGotoOffSite.setSelected(false);
			ivFullRoute.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		LogUtil.show("aaa-onResume-");
		// Location updates resume only if setUpdateLocation(true) was called; onPause stops them
		// under the same flag.
		if(isUpdateBusLocation){
			LogUtil.show("aaa-onResume-isUpdateBusLocation");
			MyLocationManager.getInstance().startLocation(this, MY_LOCATION_UPDATE_TIME);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		if(isUpdateBusLocation){
			MyLocationManager.getInstance().stopLocation(this);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view needs its own lifecycle calls: onResume, onPause, onSaveInstanceState and
		// onDestroy are all forwarded.
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		System.gc();
	}

	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			// Messages that arrive after the fragment is detached are dropped.
			if(getActivity() != null){
				switch (msg.what) {
				case HANDLER_SET_DATA_FINISH:
					// The first handled finish message sets the flag, which lets the public camera
					// methods and onTouch post this message themselves.
					isSetDataFish = true;
					if(viewCameraType == ROUTE_SHOW_RESULT_TYPE_FULL){
						zoomToSpan();
					}else if(viewCameraType == ROUTE_SHOW_RESULT_TYPE_ON_SITE){
						showSite(needShowSiteInfo);
					}else if(viewCameraType == ROUTE_SHOW_RESULT_TYPE_BUS_ON_SITE){
						// This mode re-posts itself every 2 s, so the camera keeps refitting
						// targetList until another mode is chosen or a touch reschedules the
						// message.
						zoomToTaget(targetList);
						handler.sendEmptyMessageDelayed(HANDLER_SET_DATA_FINISH, 2*1000);
					}
					break;
					
				case HANDLER_DISMISS_PROGRESS:
					loadingLayout.setVisibility(View.GONE);
					break;
				case HANDLER_REGET_PATH:
					// Retries with the lists kept from the last setPathData call.
					setPathData(onOffSiteList, passSiteList);
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 判断Marker是否在指定位置
	 * @param m
	 * @param lat
	 * @param lng
	 * @return
	 */
	private boolean equalsMarkerPosition(Marker m, double lat, double lng){
		// Exact coordinate equality; a null marker gives false.
		if(m != null){
			LatLng mLL = m.getPosition();
			if(mLL.latitude == lat && mLL.longitude == lng){
				return true;
			}
		}
		return false;
	}
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}

	@Override
	public void onDriveRouteSearched(final DriveRouteResult result, int rCode) {
		if(getActivity() == null || getActivity().isFinishing())
			return;
		// The markers are rebuilt on the main thread, one search at a time. The old markers and
		// overlay are removed before the new ones are added, so icons are never duplicated.
		if (rCode == 0 && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
			getActivity().runOnUiThread(new Runnable(){
				public void run() {
					// Only the first path is drawn.
					DrivePath drivePath = result.getPaths().get(0);
					if(markerList != null){
						for (Marker marker : markerList) {
							marker.remove();
							marker.destroy();
						}
						markerList.clear();
					}
					
					if(drivingRouteOverlay != null){
						drivingRouteOverlay.removeFromMap();
					}
					drivingRouteOverlay = new DrivingRouteOverlay(getActivity(), mMap, drivePath, result.getStartPos(),result.getTargetPos());
					drivingRouteOverlay.setNodeIconVisibility(false);
					drivingRouteOverlay.addToMap();
					// Markers are added in onOffSiteList order: start, middle stops, end. The
					// start and end use the boarding and alighting icons when they match onSiteId
					// and offSiteId. With fewer than two stops no markers are drawn and no finish
					// message is sent, but the loading layout is still hidden.
					if(onOffSiteList.size() >= 2){
						OnAndOffSiteInfo startInfo = onOffSiteList.get(0);
						OnAndOffSiteInfo endInfo = onOffSiteList.get(onOffSiteList.size()-1);
						addMarker(startInfo, 0.5f, onSiteId == startInfo.id ? 1 : 0.5f, onSiteId == startInfo.id ? R.drawable.icon_map_on_site : R.drawable.icon_map_start_site);
						for (int i = 1; i < onOffSiteList.size()-1; i++) {
							OnAndOffSiteInfo info = onOffSiteList.get(i);
							if(onSiteId == info.id){
								addMarker(info, 0.5f, 1, R.drawable.icon_map_on_site);
							}else if(offSiteId == info.id){
								addMarker(info, 0.5f, 1, R.drawable.icon_map_off_site);
							}else{
								if(info.type == 0){
									addMarker(info, 0.5f, 0.5f, R.drawable.icon_map_pass_on_site);
								}else{
									addMarker(info, 0.5f, 0.5f, R.drawable.icon_map_pass_off_site);
								}
							}
						}
						addMarker(endInfo, 0.5f,offSiteId == endInfo.id ? 1 : 0.5f, offSiteId == endInfo.id ? R.drawable.icon_map_off_site : R.drawable.icon_map_end_site);
						// The camera is fitted 800 ms later through the handler, which also sets
						// isSetDataFish.
						handler.sendEmptyMessageDelayed(HANDLER_SET_DATA_FINISH, 800);
					}
					handler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
				};
			});
		}else{
			// Each failed or empty result schedules another search 2 s later with the stored
			// lists.
			handler.sendEmptyMessageDelayed(HANDLER_REGET_PATH, 2000);
		}
		
		isDriverRouting = false;
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
		// Only a result code of 0 with at least one path replaces the walk overlay; 27 and 32 show
		// network and key errors, and other codes show nothing.
		if (rCode == 0) {
			if (walkRouteResult != null && walkRouteResult.getPaths() != null && walkRouteResult.getPaths().size() > 0) {
				WalkPath walkPath = walkRouteResult.getPaths().get(0);

				if(walkRouteOverlay != null){
					walkRouteOverlay.removeFromMap();
				}
				walkRouteOverlay = new WalkRouteOverlay(getContext(), mMap, walkPath, walkRouteResult.getStartPos(),walkRouteResult.getTargetPos());
				walkRouteOverlay.setNodeIconVisibility(false);
				walkRouteOverlay.addToMap();

			}else{
				ToastUtil.showShort(R.string.no_result);
			}
		}else if (rCode == 27) {
			ToastUtil.showShort(R.string.error_network);
		}else if (rCode == 32) {
			ToastUtil.showShort(R.string.error_key);
		}
	}
	
	/**
	 * False until the first HANDLER_SET_DATA_FINISH is handled; while false, camera requests only
	 * store their mode.
	 */
	boolean isSetDataFish = false;

	/**
	 * 根据自定义的marker图标设置markerView
	 * 
	 * @param lastUpdateTime
	 * @return
	 */
	private View getBusMarkerView(Date lastUpdateTime) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_map_bus_marker_info, null);
		TextView descTextView = (TextView) view.findViewById(R.id.descTextView);
		// With no time, the layout's own text stays in the label.
		if(lastUpdateTime != null){
			descTextView.setText(TimeUtil.dateFormatToString(lastUpdateTime, "HH:mm:ss"));
		}
		return view;
	}
	
	@Override
	public boolean onMarkerClick(final Marker marker) {
		if(marker.getObject() instanceof OnAndOffSiteInfo){
			OnAndOffSiteInfo targetInfo = (OnAndOffSiteInfo) marker.getObject();
			// Tapping a boarding stop (type 0) asks for a walking route from the last known
			// position. lastNaviMarer is recorded even when calculateStartNavi requests nothing,
			// so tapping the same marker again does not retry.
			if(targetInfo.type == 0) {//点击上车点
				if (lastNaviMarer == null || !lastNaviMarer.equals(marker)) {
					LatLng lastKnowLatLng = MyLocationManager.getInstance().getLastKnowLatLng();
					calculateStartNavi(lastKnowLatLng, marker.getPosition());
					lastNaviMarer = marker;
				}
			}
		}
		// Taps toggle the info window: showing also pans the map so the marker moves away from the
		// edges, and hiding is delayed 200 ms.
		if(!marker.isInfoWindowShown()){
			marker.showInfoWindow();
			boolean widthAndHeightIsNull = checkMapWidthAndHeightIsNull();
			// Before layout the size is 0, so it is read again after layout and the pan is skipped
			// if it is still 0.
			if(widthAndHeightIsNull){
				mapView.post(new Runnable() {
					public void run() {
						mapWidth = mapView.getWidth();
						mapHeight = mapView.getHeight();
						if(!checkMapWidthAndHeightIsNull())
							markerPositionCorrection(marker);
					}
				});
			}else{
				markerPositionCorrection(marker);
			}
		}else{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					marker.hideInfoWindow();
				}
			}, 200);
		}
		// True consumes the click, so the SDK does not run its default marker handling.
		return true;
	}

	/**
	 * 进行Marker显示位置纠正
	 * @param marker
	 */
	private void markerPositionCorrection(Marker marker) {
		Point point = calculateMarkerScreenLocation(marker);
		calcualteMarkerOffsetAndMove(point);
	}

	private boolean checkMapWidthAndHeightIsNull(){
		return mapWidth == 0 || mapHeight == 0;
	}

	/**
	 * 计算Marker位置的偏移量并移动地图
	 * @param point
	 */
	private void calcualteMarkerOffsetAndMove(Point point) {
		// The map is split into tenths: a marker in the left or right fifth scrolls 2.2 tenths of
		// the width that way, and one in the top 30% scrolls 2.2 tenths of the height up. Example:
		// width 1080 gives base 108, and x < 216 scrolls by -237.6 px. There is no scroll for the
		// bottom.
		float moveX = 0;
		float moveY = 0;
		float movementFactor = 2.2f;
		int baseWidth = mapWidth/10;
		if(point.x < baseWidth*2){
			moveX = -baseWidth*movementFactor;
		}else if(point.x > baseWidth*8){
			moveX = baseWidth*movementFactor;
		}

		int baseHeight = mapHeight/10;
		if(point.y < baseHeight*3){
			moveY = -baseHeight*movementFactor;
		}
		mMap.animateCamera(CameraUpdateFactory.scrollBy(moveX, moveY));
	}

	/**
	 * 计算Marker所在位置在屏幕中的坐标
	 * @param marker
	 */
	private Point calculateMarkerScreenLocation(Marker marker) {
		// Uses the projection fetched once in findView to turn the marker's position into screen
		// pixels.
		Point point = mapProjection.toScreenLocation(marker.getPosition());
		return point;
	}

	private void calculateStartNavi(LatLng startLatLng, LatLng endLatLng){
		// Stores both points, then requests a walking route only if they are at most distanceMeter
		// apart in a straight line; farther away it removes any walking route drawn before.
		// Example: 800 m requests a route, 2 km clears it.
		if(naviEnable && startLatLng != null && endLatLng != null){
			startNaviLatLng = new LatLonPoint(startLatLng.latitude, startLatLng.longitude);
			endNaviLatLng = new LatLonPoint(endLatLng.latitude, endLatLng.longitude);
			if(AMapUtils.calculateLineDistance(startLatLng, endLatLng) <= distanceMeter){
				startNavi();
			}else{
				if(walkRouteOverlay != null){
					walkRouteOverlay.removeFromMap();
				}
			}
		}
	}

	/**
	 * Straight-line limit in metres for requesting a walking route.
	 */
	private final float distanceMeter = 1500;
	@Override
	public View getInfoWindow(Marker mk) {
		// Null makes the SDK use its default frame around the view from getInfoContents.
		return null;
	}

	@Override
	public View getInfoContents(Marker mk) {
		View view = null;
		// The bus marker and a detached fragment get no info window.
		if(getActivity() == null || mk.equals(busMarker)){
			return view;
		}
		view = LayoutInflater.from(getActivity()).inflate(R.layout.view_map_marker_info, null);
		OnAndOffSiteInfo targetInfo = null;
		int position;
		// Stop markers find their list position with indexOf. Any other marker, such as a route
		// overlay's own start or end marker, counts as the first stop if it lies within 10 m of it
		// and as the last stop otherwise.
		if(mk.getObject() instanceof OnAndOffSiteInfo){
			targetInfo = (OnAndOffSiteInfo) mk.getObject();
			position = onOffSiteList.indexOf(targetInfo);
		}else{
			OnAndOffSiteInfo firstInfo = onOffSiteList.get(0);
			if(AMapUtils.calculateLineDistance(new LatLng(firstInfo.lat, firstInfo.lng), new LatLng(mk.getPosition().latitude, mk.getPosition().longitude)) < 10){
				targetInfo = firstInfo;
				position = 0;
			}else {
				position = onOffSiteList.size()-1;
				targetInfo = onOffSiteList.get(position);
			}
		}

		TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		TextView descTextView = (TextView) view.findViewById(R.id.descTextView);
		View tvNavi = view.findViewById(R.id.tvNavi);
		View tvPanoramic = view.findViewById(R.id.tvPanoramic);
		titleTextView.setText(targetInfo.name);
		// The first stop shows timeStr; any other stop shows "预计" plus siteTimeStr, or hides the
		// line when that is empty.
		if(position == 0){
			descTextView.setText(targetInfo.timeStr);
		}else{
			if(!TextUtils.isEmpty(targetInfo.siteTimeStr)){
				descTextView.setVisibility(View.VISIBLE);
				descTextView.setText("预计 "+targetInfo.siteTimeStr);
			}else{
				descTextView.setVisibility(View.GONE);
			}
		}

		tvNavi.setVisibility(View.VISIBLE);
		// The image button appears if either imageUrl or imageDetail is non-empty.
		if(TextUtils.isEmpty(targetInfo.imageUrl) && TextUtils.isEmpty(targetInfo.imageDetail)){
			tvPanoramic.setVisibility(View.GONE);
		}else{
			tvPanoramic.setVisibility(View.VISIBLE);
		}

		final OnAndOffSiteInfo info = targetInfo;
		tvNavi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.gotoOtherNavi(getActivity(), info.name, info.lat, info.lng);
			}
		});
		tvPanoramic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SiteImageDialog dialog = new SiteImageDialog(getActivity(), info);
				dialog.show();
			}
		});
		return view;
	}

	/**
	 * 缩放地图以显示所有站点
	 */
	private void zoomToSpan() {
		// Covers both stop lists with 60 dp padding. With no stops the camera does not move and
		// isMoveToSite is not set.
		LatLngBounds.Builder b = LatLngBounds.builder();
		boolean hasData = false;
		if (onOffSiteList != null && onOffSiteList.size() > 0) {
			for (int i = 0; i < onOffSiteList.size(); i++) {
				OnAndOffSiteInfo info = onOffSiteList.get(i);
				b.include(new LatLng(info.lat, info.lng));
				hasData = true;
			}
		}
		if (passSiteList != null && passSiteList.size() > 0) {
			for (int i = 0; i < passSiteList.size(); i++) {
				OnAndOffSiteInfo info = passSiteList.get(i);
				b.include(new LatLng(info.lat, info.lng));
				hasData = true;
			}
		}
		if (hasData && getActivity() != null) {
			try {
				isMoveToSite = true;
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), Utils.dipToPx(getActivity(), 60)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Read each time the BUS_ON_SITE mode refits, so a new list set here takes effect at the next
	 * 2 s refit.
	 */
	List<LatLng> targetList;
	/**
	 * 设置巴士位置展示区域
	 */
	public void setTargetLatLngList(List<LatLng> targetList){
		this.targetList = targetList;
	}

	/**
	 * 展示需要展示的区域
	 */
	private void zoomToTaget(List<LatLng> targetList) {
		// An empty or null list falls back to fitting all stops. This path does not set
		// isMoveToSite, so no Y offset scroll follows.
		if(targetList == null || targetList.size() == 0){
			zoomToSpan();
			return;
		}

		LatLngBounds.Builder b = LatLngBounds.builder();
		for (int i = 0; i < targetList.size(); i++) {
			b.include(targetList.get(i));
		}
		if (getActivity() != null) {
			try {
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), Utils.dipToPx(getActivity(), 60)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void showSite(long siteId){
		// Looks up the id only among the marker stops (onOffSiteList); if nothing matches it only
		// logs.
		ArrayList<OnAndOffSiteInfo> siteList = getSiteList();
		OnAndOffSiteInfo siteInfo = null;
		if(siteList != null){
			for (OnAndOffSiteInfo info : siteList) {
				if(siteId == info.id){
					siteInfo = info;
					break;
				}
			}
		}
		
		if(siteInfo != null){
			showSite(siteInfo);
			return;
		}

		LogUtil.show("showSite-找不到站点对象");
	}


	/**
	 * Set before a move to a stop or a full span; onCameraChangeFinish uses it once to apply the Y
	 * offset.
	 */
	private boolean isMoveToSite = false;
	/**
	 * 显示站点位置
	 */
	public void showSite(OnAndOffSiteInfo info) {
		if (info != null) {
			// The flag must be set before the camera move, because that move triggers
			// onCameraChangeFinish, which reads it.
			isMoveToSite = true;
			moveToPosition(new LatLng(info.lat, info.lng));
			// Opens the info window of the first marker with the same id; a null info does nothing
			// at all.
			for (Marker mk : markerList) {
				if(mk.getObject() != null && (mk.getObject() instanceof OnAndOffSiteInfo) && ((OnAndOffSiteInfo)mk.getObject()).id == info.id){
					mk.showInfoWindow();
					break;
				}
			}
		}
	}

	public void focusGotoOnSiteBtn(){
		// Sets the same button selection as the click handler without moving the camera.
		ivGotoOnSite.setSelected(true);
		ivGotoOffSite.setSelected(false);
		ivFullRoute.setSelected(false);
	}

	public void focusGotoOffSiteBtn(){
		ivGotoOnSite.setSelected(false);
		ivGotoOffSite.setSelected(true);
		ivFullRoute.setSelected(false);
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		if(getActivity() == null){
			return;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

	}

	@Override
	public void onCameraChange(CameraPosition cp) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition c) {
		if(moveToYOffset > 0){//需要向下偏移
            if(isMoveToSite){//需要移动到站点信息
                // Cleared before scrolling, because the scroll itself ends in another
                // onCameraChangeFinish, which would otherwise scroll again.
                isMoveToSite = false;
                mMap.moveCamera(CameraUpdateFactory.scrollBy(0, -moveToYOffset));
            }
        }
	}
	@Override
	public void onMapLoaded() {
		// Fits three fixed coordinates with 10 px padding once the map has loaded.
		LatLngBounds bounds = new LatLngBounds.Builder()
				.include(new LatLng(48.283193,134.736328))
				.include(new LatLng(18.20848,109.577637))
				.include(new LatLng(39.774769,74.091797))
				.build();
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}
	@Override
	public void onTouch(MotionEvent motionEvent) {
		switch (motionEvent.getAction()){
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_UP:
				isTouching = false;
				lastTouchUpTime = System.currentTimeMillis();
				// Once data has been shown, each lift cancels any pending camera refit and
				// schedules one 30 s later, so the view returns to the current mode after the user
				// stops moving the map.
				if(isSetDataFish){
					handler.removeMessages(HANDLER_SET_DATA_FINISH);
					handler.sendEmptyMessageDelayed(HANDLER_SET_DATA_FINISH, 30*1000);
				}
				break;
			default:
				isTouching = true;
				break;
		}
	}

	@Override
	public void onLocationChanged(MyLocation location) {
		if(location != null){
			LogUtil.show("onLocationChanged-"+location.getLatitude()+","+location.getLongitude());
			myLocation = location;
			updateLocationMarker(new LatLng(location.getLatitude(),location.getLongitude()), location.getBearing());
			// A walking route is recomputed only when navigation is on, a destination exists and
			// the fix differs from the last one used, so identical fixes do not repeat the search.
			if(naviEnable && endNaviLatLng != null && (lastMyLatLng == null || (lastMyLatLng.latitude != location.getLatitude() || lastMyLatLng.longitude != location.getLongitude()))){
				lastMyLatLng = new LatLng(location.getLatitude(),location.getLongitude());
				calculateStartNavi(lastMyLatLng, new LatLng(endNaviLatLng.getLatitude(), endNaviLatLng.getLongitude()));
			}
		}
	}

	/**
	 * Last position used for a walking route calculation, null until the first one.
	 */
	private LatLng lastMyLatLng;

}
