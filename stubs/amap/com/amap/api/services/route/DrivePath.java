// Stand-in for the AMap search SDK (com.amap.api.services): a plain stand-in for the routing server, not the SDK.
package com.amap.api.services.route;

import java.util.List;

/** One driving route found: its steps in order. */
public class DrivePath {

    private final List<DriveStep> steps;

    DrivePath(List<DriveStep> steps) {
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
