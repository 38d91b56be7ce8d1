/*
 * Draws a driving route from an AMap DrivePath onto an AMap map as textured polylines plus one
 * hidden marker per step. addToMap walks the steps in order, joining the start point to the first
 * step, bridging gaps between consecutive steps, joining the last step to the end point, and
 * drawing each step's own polyline. Each line is stored in the inherited allPolyLines and each
 * marker in stationMarkers, and removeFromMap takes the lines and this class's pass-by markers off
 * again. zoomToSpan moves the camera to a box around the start, the end and any through points,
 * built by getLatLngBounds.
 */
package com.galnero.tickets.ui.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.RouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.galnero.tickets.R;
import com.galnero.tickets.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线叠加layer。
 */
public class DrivingRouteOverlay extends RouteOverlay {
	/**
	 * Every marker in this list is removed from the map in removeFromMap.
	 */
	protected List<Marker> mPassByMarkers = new ArrayList<Marker>();
	private DrivePath drivePath;
	private Context context;

	/**
	 * Only read by getLatLngBounds, so through points widen the camera box but are not drawn.
	 */
	private List<LatLonPoint> mThroughPointList;

	/**
	 * Step markers are created with this visibility, so with false they exist on the map but stay
	 * hidden.
	 */
	private boolean mNodeIconVisible = false;

	/** 
	* 通过此构造函数创建驾车路线图层。
	* @param context 当前activity。
	* @param amap 地图对象。
	* @param drivePath 驾车路线规划的一条驾车路线。
	* @param start 驾车路线规划的起点。
	* @param end 驾车路线规划的终点。
	*/
	public DrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath,
			LatLonPoint start, LatLonPoint end) {
		super(context);
		this.context = context;
		this.mAMap = amap;
		this.drivePath = drivePath;
		// Start and end are converted to map coordinates once here; convertToLatLng has no null
		// check, so both points must be non-null.
		startPoint = convertToLatLng(start);
		endPoint = convertToLatLng(end);
	}

	/**
	 * 
	 * @param context 当前activity。
	 * @param amap 地图对象。
	 * @param drivePath 驾车路线规划的一条驾车路线。
	 * @param start 驾车路线规划的起点。
	 * @param end 驾车路线规划的终点。
	 * @param throughPointList 驾车路线规划的途经点。
	 */
	public DrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath,
			LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPointList) {
		super(context);
		this.context = context;
		this.mAMap = amap;
		this.drivePath = drivePath;
		startPoint = convertToLatLng(start);
		endPoint = convertToLatLng(end);
		// Kept only for the camera bounds; the route itself still comes from drivePath.
		this.mThroughPointList = throughPointList;
	}

	/**
	* 自定义驾车线路的颜色。
	*/
	public int getCustomDriverColor() {
		return Color.parseColor("#00aef6");
	}
	public BitmapDescriptor getCustomBitmapDescriptor() {
		// Every polyline drawn by addToMap uses this texture.
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_route_driver_default);
	}

	/**
	* 在地图上添加驾车路线图层。
	*/
	public synchronized void addToMap() {
		// Example with three steps: step 0 adds the start connector and a gap line to step 1, step
		// 1 adds a gap line to step 2, step 2 adds the end connector, and each step also gets its
		// marker and its own line; every step's polyline must have at least one point.
		List<DriveStep> driveSteps = drivePath.getSteps();
		for (int i = 0; i < driveSteps.size(); i++) {
			DriveStep driveStep = driveSteps.get(i);
			LatLng latLng = convertToLatLng(driveStep.getPolyline().get(0));
			if(i < driveSteps.size()-1){
				if(i == 0) {
					Polyline oneLine = mAMap.addPolyline((new PolylineOptions())
							.add(startPoint, latLng).setCustomTexture(getCustomBitmapDescriptor()).width(getBuslineWidth()));
					allPolyLines.add(oneLine);
				}

				// Last point of this step and first point of the next; a bridging line is drawn
				// only when they differ, so touching steps get no extra segment.
				LatLng latLngEnd = convertToLatLng(driveStep.getPolyline().get(driveStep.getPolyline().size() -1));
				LatLng latLngStart = convertToLatLng(driveSteps.get(i + 1).getPolyline().get(0));

				if (!latLngEnd.equals(latLngStart)) {
					Polyline breakLine = mAMap.addPolyline((new PolylineOptions())
							.add(latLngEnd, latLngStart)
							.setCustomTexture(getCustomBitmapDescriptor())
							.width(getBuslineWidth()));
					allPolyLines.add(breakLine);
				}
			}else{
				LatLng latLng1 = convertToLatLng(driveStep.getPolyline().get(driveStep.getPolyline().size() -1));
				Polyline endLine = mAMap.addPolyline((new PolylineOptions())
				.add(latLng1, endPoint).setCustomTexture(getCustomBitmapDescriptor()).width(getBuslineWidth()));
				allPolyLines.add(endLine);
			}
			// Each step's marker sits at its first point, with the action and road in the title
			// and the instruction in the snippet.
			Marker driveMarker = mAMap.addMarker(new MarkerOptions()
					.position(latLng)
					.title("方向:" + driveStep.getAction() + "\n" + "道路:" + driveStep.getRoad())
					.snippet(driveStep.getInstruction()).anchor(0.5f, 0.5f)
					.visible(mNodeIconVisible)
					.icon(getDriveBitmapDescriptor()));
			stationMarkers.add(driveMarker);

			// The empty list adds no points, so the line consists of the step's own points in
			// order.
			Polyline driveLine = mAMap.addPolyline(new PolylineOptions()
					.addAll(new ArrayList<LatLng>())
							.addAll(convertArrList(driveStep.getPolyline())).setCustomTexture(getCustomBitmapDescriptor())
					.width(getBuslineWidth()));
			allPolyLines.add(driveLine);

		}
	}

	/**
	 * 在地图上添加一条线段。
	 */
	@Override
	public void addPolyLine(PolylineOptions polylineOptions) {
		// A null options object or a null result adds nothing to allPolyLines.
		if (polylineOptions != null) {
			Polyline polyline = mAMap.addPolyline(polylineOptions);
			if (polyline != null) {
				allPolyLines.add(polyline);
			}
		}
	}

	/**
	 * 去掉DrivePathOverlay上的线段和标记。
	 */
	@Override
	public synchronized void removeFromMap() {
		super.removeFromMap();
		// Pass-by markers and every recorded polyline are removed after the superclass call.
		if (mPassByMarkers != null) {
			for (Marker marker : mPassByMarkers) {
				marker.remove();
			}
		}
		//去掉所有路线
		if(allPolyLines != null){
			for(Polyline polyline:allPolyLines){
				polyline.remove();
			}
		}
	}

	/**
	 * 移动镜头到当前的视角。
	 */
	@Override
	public void zoomToSpan() {
		// Does nothing without a start point or a map.
		if (startPoint != null) {
			if (mAMap == null)
				return;
			// Any Throwable from building the bounds or moving the camera is printed and
			// swallowed, and the camera stays where it was.
			try {
				LatLngBounds bounds = getLatLngBounds();
				// The box is padded by 50 dp on screen.
				mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Utils.dipToPx(context,50)));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	protected float getBuslineWidth() {
		// Route width of 20 dp, converted to pixels for this context.
		return Utils.dipToPx(context,20);
	}

	@Override
	protected LatLngBounds getLatLngBounds() {
		// The box covers start, end and through points only; the points along the steps are not
		// added.
		LatLngBounds.Builder b = LatLngBounds.builder();
		b.include(new LatLng(startPoint.latitude, startPoint.longitude));
		b.include(new LatLng(endPoint.latitude, endPoint.longitude));
		if (mThroughPointList != null && mThroughPointList.size() > 0) {
			for (int i = 0; i < mThroughPointList.size(); i++) {
				b.include(new LatLng(mThroughPointList.get(i).getLatitude(),
						mThroughPointList.get(i).getLongitude()));
			}
		}
		return b.build();
	}



	private List<LatLng> convertArrList(List<LatLonPoint> shapes) {
		List<LatLng> lineShapes = new ArrayList<LatLng>();
		// A null shape list yields an empty list rather than an exception.
		if (shapes ==null) {
			return lineShapes;
		}
		for (LatLonPoint point : shapes) {
			lineShapes.add(convertToLatLng(point));
		}
		return lineShapes;
	}

	private LatLng convertToLatLng(LatLonPoint latLonPoint){
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
}
