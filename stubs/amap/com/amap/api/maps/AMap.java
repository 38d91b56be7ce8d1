// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain stand-in for the map renderer, not the SDK.
package com.amap.api.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of a MapView. It keeps the markers and lines added to it (markers later in the list lie
 * on top), the listeners it is given and a camera (centre and zoom, Web Mercator with 256-pixel
 * tiles). Camera moves take effect at once and report to the camera listener; a tap on a marker
 * goes to the marker listener, and when that does not take it the marker shows its info window.
 * The info window is the adapter's view, placed in the MapView above the marker. Markers and
 * lines may be added and removed from any thread.
 */
public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private static final double TILE_SIZE = 256;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;
    private static final double MAX_LATITUDE = 85.05;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();

    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMapTouchListener onMapTouchListener;
    private boolean trafficEnabled;

    private volatile LatLng target = new LatLng(39.90923, 116.397428);
    private volatile float zoom = 10;
    private Marker infoWindowMarker;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            protected void onInfoWindowChanged() {
                updateInfoWindow(this);
            }

            @Override
            protected void onToTop() {
                markers.remove(this);
                markers.add(this);
            }

            @Override
            protected void onRemoved() {
                markers.remove(this);
                updateInfoWindow(this);
            }
        };
        markers.add(marker);
        return marker;
    }

    /** The markers that show (hidden and removed ones left out), bottom first. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> shown = new java.util.ArrayList<Marker>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /** The lines on the map (the stand-in's own look at what was drawn). */
    public List<Polyline> getPolylines() {
        return new java.util.ArrayList<Polyline>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options) {
            @Override
            protected void onRemoved() {
                polylines.remove(this);
            }
        };
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng newTarget = target;
        float newZoom = zoom;
        switch (update.type) {
            case CameraUpdate.NEW_LAT_LNG_ZOOM:
                newTarget = update.latLng;
                newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
                break;
            case CameraUpdate.SCROLL_BY: {
                double scale = pixelsPerDegree(zoom);
                newTarget = new LatLng(latitude(mercatorY(target.latitude) - update.yPixel / scale),
                        target.longitude + update.xPixel / scale);
                break;
            }
            case CameraUpdate.NEW_LAT_LNG_BOUNDS: {
                LatLngBounds bounds = update.bounds;
                double north = mercatorY(bounds.northeast.latitude);
                double south = mercatorY(bounds.southwest.latitude);
                double east = bounds.northeast.longitude;
                double west = bounds.southwest.longitude;
                newTarget = new LatLng(latitude((north + south) / 2), (east + west) / 2);
                // Before the view has a size only the centre moves.
                int width = mapView.getWidth() - 2 * update.padding;
                int height = mapView.getHeight() - 2 * update.padding;
                if (width > 0 && height > 0) {
                    double fit = MAX_ZOOM;
                    if (east > west) {
                        fit = Math.min(fit, log2(width * 360 / (TILE_SIZE * (east - west))));
                    }
                    if (north > south) {
                        fit = Math.min(fit, log2(height * 360 / (TILE_SIZE * (north - south))));
                    }
                    newZoom = (float) Math.max(MIN_ZOOM, fit);
                }
                break;
            }
            default:
                break;
        }
        target = newTarget;
        zoom = newZoom;
        mapView.onCameraMoved();
        if (onCameraChangeListener != null) {
            CameraPosition position = new CameraPosition(newTarget, newZoom);
            onCameraChangeListener.onCameraChange(position);
            onCameraChangeListener.onCameraChangeFinish(position);
        }
    }

    /** The stand-in does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    Point toScreenLocation(LatLng latLng) {
        LatLng center = target;
        double scale = pixelsPerDegree(zoom);
        double x = mapView.getWidth() / 2.0 + (latLng.longitude - center.longitude) * scale;
        double y = mapView.getHeight() / 2.0 - (mercatorY(latLng.latitude) - mercatorY(center.latitude)) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    void onMapLoaded() {
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    void onTouch(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
    }

    /** A tap at the view's pixel: the topmost visible marker within 24dp of it is clicked. */
    void onTap(float x, float y) {
        float radius = 24 * mapView.getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (Marker marker : markers) {
            if (marker.isVisible() && marker.getPosition() != null) {
                Point point = toScreenLocation(marker.getPosition());
                if (Math.hypot(point.x - x, point.y - y) <= radius) {
                    hit = marker;
                }
            }
        }
        if (hit != null && (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit))) {
            hit.showInfoWindow();
        }
    }

    /** One info window at a time; the views are changed on the main thread. */
    private void updateInfoWindow(final Marker marker) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateInfoWindow(marker);
                }
            });
            return;
        }
        if (marker.isInfoWindowShown()) {
            Marker previous = infoWindowMarker;
            infoWindowMarker = marker;
            if (previous != null && previous != marker) {
                previous.hideInfoWindow();
            }
            mapView.showInfoWindow(createInfoWindow(marker), marker);
        } else if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            mapView.showInfoWindow(null, null);
        }
    }

    /** The adapter's window, else its contents in a plain white frame, else none. */
    private View createInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window != null) {
            return window;
        }
        View contents = infoWindowAdapter.getInfoContents(marker);
        if (contents == null) {
            return null;
        }
        FrameLayout frame = new FrameLayout(mapView.getContext());
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(contents);
        return frame;
    }

    private static double pixelsPerDegree(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom) / 360;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + lat / 2)));
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(mercatorY))) - Math.PI / 2);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
