// Stand-in for the Baidu Map SDK (not served): something drawn on a BaiduMap (returned by addOverlay).
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;
    private Bundle extraInfo;

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public int getZIndex() {
        return zIndex;
    }

    /** Takes this overlay off its map. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
