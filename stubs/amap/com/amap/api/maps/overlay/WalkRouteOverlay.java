// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain stand-in for the map renderer, not the SDK.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/** A walking route: one line from the start through the path's steps to the end, a node per step. */
public class WalkRouteOverlay extends RouteOverlay {

    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        super(context);
        this.mAMap = amap;
        this.walkPath = walkPath;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
    }

    public void addToMap() {
        PolylineOptions options = new PolylineOptions().add(startPoint).width(10f);
        for (WalkStep step : walkPath.getSteps()) {
            if (!step.getPolyline().isEmpty()) {
                stationMarkers.add(mAMap.addMarker(new MarkerOptions()
                        .position(toLatLng(step.getPolyline().get(0)))
                        .anchor(0.5f, 0.5f)
                        .visible(nodeIconVisible)
                        .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_directions))));
            }
            for (LatLonPoint point : step.getPolyline()) {
                options.add(toLatLng(point));
            }
        }
        options.add(endPoint);
        addPolyLine(options);
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
