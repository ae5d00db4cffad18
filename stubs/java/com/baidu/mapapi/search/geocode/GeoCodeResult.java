// Stand-in for the Baidu Map SDK (not served): the point found for an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private final LatLng location;

    GeoCodeResult(ERRORNO error, LatLng location) {
        this.error = error;
        this.location = location;
    }

    /** Null when the address was not found. */
    public LatLng getLocation() {
        return location;
    }
}
