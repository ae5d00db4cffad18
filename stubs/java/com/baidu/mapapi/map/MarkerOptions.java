// Stand-in for the Baidu Map SDK (not served): builder for a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;

    /**
     * Null is kept here and refused only at addOverlay, while the SDK throws for null at once.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /** The SDK refuses a marker without position or icon. */
    @Override
    Overlay createOverlay() {
        if (position == null) {
            throw new IllegalArgumentException("when you add marker, you must set the position");
        }
        if (icon == null) {
            throw new IllegalArgumentException("when you add marker, you must set the icon");
        }
        return new Marker(position, icon, zIndex, draggable);
    }
}
