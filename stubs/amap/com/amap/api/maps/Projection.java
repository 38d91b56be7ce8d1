// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain stand-in for the map renderer, not the SDK.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/** Converts between positions and the map view's pixels for the current camera. */
public class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        return map.toScreenLocation(latLng);
    }
}
