// Stand-in for the AMap search SDK (com.amap.api.services): a plain stand-in for the routing server, not the SDK.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/** One step of a driving path: its line. The stand-in names no action, road or instruction. */
public class DriveStep {

    private final List<LatLonPoint> polyline;

    DriveStep(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public String getAction() {
        return "";
    }

    public String getRoad() {
        return "";
    }

    public String getInstruction() {
        return "";
    }
}
