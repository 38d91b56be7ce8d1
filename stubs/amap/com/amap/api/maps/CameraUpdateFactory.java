// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain stand-in for the map renderer, not the SDK.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    /** Centres the camera on the position at the zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraUpdate.NEW_LAT_LNG_ZOOM, latLng, zoom, 0, 0, null, 0);
    }

    /** Moves the camera by pixels on the screen (positive x right, positive y down). */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(CameraUpdate.SCROLL_BY, null, 0, xPixel, yPixel, null, 0);
    }

    /** Centres the camera on the bounds, zoomed so that they fit inside the padding (in pixels). */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraUpdate.NEW_LAT_LNG_BOUNDS, null, 0, 0, 0, bounds, padding);
    }
}
