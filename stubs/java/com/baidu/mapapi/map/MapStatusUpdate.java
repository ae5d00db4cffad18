// Stand-in for the Baidu Map SDK (not served): a change of map status, applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public final class MapStatusUpdate {
    static final float MIN_ZOOM = 3f, MAX_ZOOM = 21f;

    private final MapStatus status;   // newMapStatus
    private final LatLng center;      // newLatLng
    private final LatLngBounds bounds; // newLatLngBounds
    private final float zoomBy;       // zoomIn / zoomOut

    MapStatusUpdate(MapStatus status, LatLng center, LatLngBounds bounds, float zoomBy) {
        this.status = status;
        this.center = center;
        this.bounds = bounds;
        this.zoomBy = zoomBy;
    }

    /** The status this update leads to from the current one. */
    MapStatus apply(MapStatus current) {
        if (status != null) {
            return new MapStatus(status.target != null ? status.target : current.target, clamp(status.zoom));
        }
        if (center != null) {
            return new MapStatus(center, current.zoom);
        }
        if (bounds != null) {
            return new MapStatus(bounds.getCenter(), zoomFor(bounds));
        }
        return new MapStatus(current.target, clamp(current.zoom + zoomBy));
    }

    /** Zoom level at which the bounds' diagonal fits about 1000 px (zoom 18 is about 1 m/px). */
    private static float zoomFor(LatLngBounds b) {
        double metres = DistanceUtil.getDistance(b.northeast, b.southwest);
        if (metres < 1) {
            return MAX_ZOOM - 2;
        }
        return clamp((float) (18 - Math.log(metres / 1000) / Math.log(2)));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
