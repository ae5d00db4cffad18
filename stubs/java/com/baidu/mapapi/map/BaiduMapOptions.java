// Stand-in for the Baidu Map SDK (not served): options for a MapView built in code.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
    boolean scaleControlEnabled = true;
    boolean zoomControlsEnabled = true;

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        scaleControlEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
