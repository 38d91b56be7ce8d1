package com.galnero.tickets.methods;

import android.location.Location;

/**
 * A position reported by MyLocationManager (a copy of the platform's Location).
 */
public class MyLocation extends Location {

    public MyLocation(Location location) {
        super(location);
    }
}
