// Stand-in for the Baidu Map SDK (not served): an icon for a marker, kept as its resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** Frees the bitmap in the SDK; a resource id holds nothing to free. */
    public void recycle() {
    }
}
