// Stand-in for the Baidu Location SDK (not served): how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    boolean openGps;
    boolean isNeedAddress;
    int scanSpan;
    boolean locationNotify;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /**
     * Ignored: this stub's LocationClient reports one fix, while the SDK repeats at this interval.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }
}
