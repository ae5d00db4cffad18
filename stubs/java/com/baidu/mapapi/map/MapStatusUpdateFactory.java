// Stand-in for the Baidu Map SDK (not served): makes map status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status, null, null, 0);
    }

    public static MapStatusUpdate newLatLng(LatLng center) {
        return new MapStatusUpdate(null, center, null, 0);
    }

    /**
     * The zoom is estimated from the bounds' size, not fitted to the view as in the SDK.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(null, null, bounds, 0);
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(null, null, null, 1);
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(null, null, null, -1);
    }
}
