// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain stand-in for the map renderer, not the SDK.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** A camera move for AMap.moveCamera / animateCamera, made by CameraUpdateFactory. */
public class CameraUpdate {

    static final int NEW_LAT_LNG_ZOOM = 1;
    static final int SCROLL_BY = 2;
    static final int NEW_LAT_LNG_BOUNDS = 3;

    final int type;
    final LatLng latLng;
    final float zoom;
    final float xPixel;
    final float yPixel;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(int type, LatLng latLng, float zoom, float xPixel, float yPixel, LatLngBounds bounds, int padding) {
        this.type = type;
        this.latLng = latLng;
        this.zoom = zoom;
        this.xPixel = xPixel;
        this.yPixel = yPixel;
        this.bounds = bounds;
        this.padding = padding;
    }
}
