// Stand-in for the Baidu Map SDK (not served): gesture and compass switches of a BaiduMap.
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean overlookingGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * Only records the flag, while the SDK also shows or hides the compass.
     */
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public boolean isOverlookingGesturesEnabled() {
        return overlookingGesturesEnabled;
    }
}
