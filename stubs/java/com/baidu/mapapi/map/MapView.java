// Stand-in for the Baidu Map SDK (not served): the map widget. A plain FrameLayout that owns a
// BaiduMap; it draws no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private boolean zoomControlsShown = true;
    private boolean scaleControlShown = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        if (options != null) {
            zoomControlsShown = options.zoomControlsEnabled;
            scaleControlShown = options.scaleControlEnabled;
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    public boolean isScaleControlShown() {
        return scaleControlShown;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Releases what the map holds. */
    public void onDestroy() {
        map.clear();
    }
}
