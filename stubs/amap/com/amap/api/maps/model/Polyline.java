// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain stand-in for the map renderer, not the SDK.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map. Only the map makes lines; it learns of a removal through the hook. */
public class Polyline {

    private final List<LatLng> points;
    private final BitmapDescriptor customTexture;
    private final float width;
    private boolean removed;

    protected Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.points);
        customTexture = options.customTexture;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemoved();
        }
    }

    protected void onRemoved() {
    }
}
