// Stand-in for the Baidu Map SDK (not served): a detail search for one POI by uid.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    String uid;

    public PoiDetailSearchOption poiUid(String uid) {
        this.uid = uid;
        return this;
    }
}
