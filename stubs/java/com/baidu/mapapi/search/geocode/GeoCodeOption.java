// Stand-in for the Baidu Map SDK (not served): an address to turn into a point.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
    String address;
    String city;

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }
}
