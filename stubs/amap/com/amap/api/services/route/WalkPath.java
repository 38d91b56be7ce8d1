// Stand-in for the AMap search SDK (com.amap.api.services): a plain stand-in for the routing server, not the SDK.
package com.amap.api.services.route;

import java.util.List;

/** One walking route found: its steps in order. */
public class WalkPath {

    private final List<WalkStep> steps;

    WalkPath(List<WalkStep> steps) {
        this.steps = steps;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
