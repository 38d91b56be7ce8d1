// Stand-in for the AMap 3D map SDK (com.amap.api.maps): a plain stand-in for the map renderer, not the SDK.
package com.amap.api.maps.model;

/**
 * A marker on the map: it keeps its options, its object and whether its info window shows. Only
 * the map makes markers; it learns of a removal, an info window shown or hidden and a move to the
 * top through the protected hooks. A removed marker is no longer visible.
 */
public class Marker {

    private volatile LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private String title;
    private final String snippet;
    private volatile boolean visible;
    private float rotateAngle;
    private Object object;
    private volatile boolean infoWindowShown;
    private boolean removed;

    protected Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
        visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        if (!removed) {
            infoWindowShown = true;
            onInfoWindowChanged();
        }
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            onInfoWindowChanged();
        }
    }

    public void setToTop() {
        if (!removed) {
            onToTop();
        }
    }

    public void remove() {
        if (!removed) {
            removed = true;
            visible = false;
            infoWindowShown = false;
            onRemoved();
        }
    }

    public void destroy() {
        remove();
    }

    protected void onInfoWindowChanged() {
    }

    protected void onToTop() {
    }

    protected void onRemoved() {
    }
}
