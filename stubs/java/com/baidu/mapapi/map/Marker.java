// Stand-in for the Baidu Map SDK (not served): a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean draggable;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Accepts null here, unlike the SDK, which throws for a null position.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
