/*
 * Holds the search state shared by the map activity and its two fragments. The last four fields
 * are static, so location, address, city and selected POI are shared by every instance.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.model;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;

public class MapSearchState
{
	public int viewMode = 1;  //0代表MapView视图。 1代表ListView视图
  /**
   * Stays -1 until the first search sets it.
   */
  public int pageNum = -1; // 当前页号
  public String keyword = ""; // 搜索关键字
  public String cityName;
  public ArrayList<PoiInfo> poiList; // 当前展示的 POI
  public PoiResult poiResult = null;
  public static LatLng currentLocation; // 当前地址经纬坐标
  public static String currentAddress; // 当前地址
  public static String currentCity; // 当前城市
  public static PoiInfo selectedPoi; // 当前选中的 POI
}
