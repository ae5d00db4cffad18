// Stand-in for the Baidu Location SDK (not served): one location fix.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;
    private final String addrStr;

    BDLocation(double latitude, double longitude, float radius, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Null unless the option asked for the address. */
    public String getCity() {
        return city;
    }

    /** Null unless the option asked for the address. */
    public String getAddrStr() {
        return addrStr;
    }
}
