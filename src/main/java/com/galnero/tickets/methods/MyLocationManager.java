package com.galnero.tickets.methods;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.galnero.common.data.PrefManager;
import com.galnero.tickets.GApp;
import com.galnero.tickets.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position from Android's LocationManager: updates run while at least one listener
 * is registered, on the main thread; the last position stays known afterwards.
 */
public class MyLocationManager {

    public interface MyLocationListener {
        void onLocationChanged(MyLocation location);
    }

    private static MyLocationManager instance;

    private final List<MyLocationListener> listeners = new ArrayList<MyLocationListener>();
    private LocationManager locationManager;
    private MyLocation lastLocation;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = new MyLocation(location);
            for (MyLocationListener listener : new ArrayList<MyLocationListener>(listeners)) {
                listener.onLocationChanged(lastLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private MyLocationManager() {
    }

    public static synchronized MyLocationManager getInstance() {
        if (instance == null) {
            instance = new MyLocationManager();
        }
        return instance;
    }

    /**
     * Adds the listener and, if updates are not running yet, asks every enabled provider for an
     * update each intervalMs. Without the location permission no update comes.
     */
    public void startLocation(MyLocationListener listener, long intervalMs) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (locationManager != null) {
            return;
        }
        locationManager = (LocationManager) GApp.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, intervalMs, 0, platformListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the listener; updates stop when none is left.
     */
    public void stopLocation(MyLocationListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && locationManager != null) {
            locationManager.removeUpdates(platformListener);
            locationManager = null;
        }
    }

    /**
     * The last reported position; null before the first update.
     */
    public LatLng getLastKnowLatLng() {
        if (lastLocation == null) {
            return null;
        }
        return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /**
     * The city code stored under Global.PREF_KEY_CURRENT_CITY_CODE; "" when none is stored.
     * (Android's location gives no city code.)
     */
    public String getCurrentCityCode() {
        return PrefManager.getPrefString(Global.PREF_KEY_CURRENT_CITY_CODE, "");
    }
}
