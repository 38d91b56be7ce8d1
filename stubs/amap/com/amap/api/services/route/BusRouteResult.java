// Stand-in for the AMap search SDK (com.amap.api.services): a plain stand-in for the routing server, not the SDK.
package com.amap.api.services.route;

/** A bus route answer; the stand-in plans no bus routes. */
public class BusRouteResult {
}
