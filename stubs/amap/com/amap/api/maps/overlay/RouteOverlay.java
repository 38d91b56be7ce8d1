// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain stand-in for the map renderer, not the SDK.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a route drawn on a map: the subclass sets the map and the start and end points and
 * adds its lines and node markers to allPolyLines and stationMarkers, which removeFromMap takes
 * off the map again.
 */
public class RouteOverlay {

    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected List<Polyline> allPolyLines = new ArrayList<Polyline>();
    protected List<Marker> stationMarkers = new ArrayList<Marker>();

    /** Whether the node markers that a subclass adds are shown. */
    boolean nodeIconVisible = true;

    public RouteOverlay(Context context) {
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    public void removeFromMap() {
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        stationMarkers.clear();
        for (Polyline polyline : allPolyLines) {
            polyline.remove();
        }
        allPolyLines.clear();
    }

    /** Moves the camera so that the route's bounds fit, with 50 pixels to spare. */
    public void zoomToSpan() {
        if (startPoint != null && mAMap != null) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 50));
        }
    }

    protected LatLngBounds getLatLngBounds() {
        return LatLngBounds.builder().include(startPoint).include(endPoint).build();
    }

    protected void addPolyLine(PolylineOptions options) {
        if (options != null) {
            allPolyLines.add(mAMap.addPolyline(options));
        }
    }

    /** The icon of a driving node: the platform's directions icon, as the stand-in has no art. */
    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_directions);
    }
}
