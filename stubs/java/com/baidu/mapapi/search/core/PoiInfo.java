// Stand-in for the Baidu Map SDK (not served): one point of interest in a search answer.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public String city;
    public String phoneNum;
    public LatLng location;
}
