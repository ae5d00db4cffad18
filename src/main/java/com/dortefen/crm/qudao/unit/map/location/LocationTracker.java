/*
 * A singleton facade whose one method forwards to LocationManager's singleton, so callers read the
 * last fix without depending on LocationManager.
 */
package com.dortefen.crm.qudao.unit.map.location;

import com.baidu.mapapi.model.LatLng;

/**
 * 位置跟踪：对外提供最后一次定位的位置。
 * 定位本身由 LocationManager 完成，这里只转交它的结果（没有定位结果时为 0，0）。
 */
public class LocationTracker {

    private static final LocationTracker instance = new LocationTracker();//单例

    private LocationTracker() {
    }

    public static LocationTracker getInstance() {
        return instance;
    }

    /**
     * 获取最后一次定位的位置
     */
    public LatLng getLastLocation() {
        return LocationManager.getInstance().getLastLocation();
    }
}
