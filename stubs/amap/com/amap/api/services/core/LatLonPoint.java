// Stand-in for the AMap search SDK (com.amap.api.services): a plain stand-in for the routing server, not the SDK.
package com.amap.api.services.core;

/** A position in degrees, as the search SDK takes and gives it. */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
