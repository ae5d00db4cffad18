// Stand-in for the Baidu Map SDK (not served): a pop-up shown over the map. The app only declares
// fields of this type and hides it through BaiduMap.hideInfoWindow().
package com.baidu.mapapi.map;

public class InfoWindow {
}
