/*
 * Hosts a Baidu map for subclasses. onCreate starts the shared LocationManager and registers an
 * SDK-error receiver, the first onResume builds the map through initMap and bindListeners, and
 * onDestroy tears everything down in releaseResources. Location fixes reach onLocation only
 * between onResume and onPause, because those two set and clear the LocationManager callback. POIs
 * become map markers through addMarker or createMarker, and getMarkerIcon picks each icon from the
 * icons grid according to iconMode and markerColor. A subclass must assign mapView before the
 * first onResume and fill icons before adding markers.
 */
package com.dortefen.crm.qudao.logic.base.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.PoiDetailInfo;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.unit.map.receiver.MapSDKReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有百度地图功能的Activity，方便子类拓展。
 *
 */
public class BaseMapActivity extends BaseActivity implements
        BaiduMap.OnMarkerClickListener, LocationManager.LocationCallback,
        MapSDKReceiver.ErrorListener, BaiduMap.OnMarkerDragListener,
        BaiduMap.OnMapClickListener,BaiduMap.OnMapStatusChangeListener {
    // 筛选时判断图钉颜色
    public static final String COLOR_RED = "red";
    /**
     * COLOR_BLUE and COLOR_RED are compared against markerColor only when iconMode is
     * FILTER_MARKER.
     */
    public static final String COLOR_BLUE = "blue";
    /**
     * NORMAL_MARKER and ORDERED_MARKER serve both as iconMode values and as row indexes into
     * icons; row 2 is reached only for the blue filter colour.
     */
    public static final int NORMAL_MARKER = 0;// 普通图钉
    public static final int ORDERED_MARKER = 1;// 成交图钉
    /**
     * As a mode, NO_NONORDERED_MARKER draws every marker from row ORDERED_MARKER, not from row 2.
     */
    public static final int NO_NONORDERED_MARKER = 2;
    // 筛选
    public static final int FILTER_MARKER = 3;
    // 地图上的点
    public List<PoiDetailInfo> poiList = null;
    // 地图中间选中的点
    public PoiDetailInfo selectedPoi = null;
    /**
     * Grid indexed [row][position]. releaseResources recycles rows 0 to 2 using the length of row
     * 0 for every row, so all three rows must exist and be at least that long.
     */
    public BitmapDescriptor[][] icons = null;
    /**
     * When this list is null, addMarker still draws markers but keeps no record of them.
     */
    public ArrayList<Marker> markers = null;
    public String markerColor = null;
    public int iconMode = NORMAL_MARKER;
    /**
     * Stays true until the first fix that arrives outside filter mode, so only that fix recentres
     * the map.
     */
    public boolean firstLocate = true;

    public MapView mapView = null;
    public BaiduMap baiduMap = null;
    private UiSettings uiSettings = null;
    public LatLng currentLocation = null;
    public InfoWindow infoWindow = null;
    public MapSDKReceiver sdkReceiver = null;

    /**
     * Called once from onCreate; the receiver is kept in sdkReceiver so releaseResources can
     * unregister the same instance.
     */
    private void registerReceivers() {
        final IntentFilter aIntentFilter = new IntentFilter();
        aIntentFilter.addAction("permission check error");
        aIntentFilter.addAction("network error");
        sdkReceiver = new MapSDKReceiver();
        this.registerReceiver(sdkReceiver, aIntentFilter);
    }

    /**
     * 注销receiver，释放所有资源。
     */
    private void releaseResources() {
        // Must stay paired with registerReceivers, because Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        this.unregisterReceiver(sdkReceiver);
        // Requires baiduMap, which initMap sets only on the first onResume.
        baiduMap.setMyLocationEnabled(false);
        if (icons != null) {
            int i;
            int j;
            int rows = 3;
            int cols = icons[0].length;
            for (i = 0; i < rows; i++) {
                for (j = 0; j < cols; j++) {
                    icons[i][j].recycle();
                }
            }
            icons = null;
        }

        // mapView is nulled after being destroyed, so onLocation, which checks mapView, ignores
        // any fix that arrives later.
        mapView.onDestroy();
        mapView = null;
    }

    /*
     * 获取自定义的图钉
     */
    public BitmapDescriptor getMarkerIcon(int position, String opportunityStage) {
        BitmapDescriptor bitmapDescriptor = null;
        // Example: in NORMAL_MARKER mode, stage "1003" at position 2 gives icons[1][2], while any
        // other stage, or a null one, gives icons[0][2].
        switch (this.iconMode) {
            case NORMAL_MARKER:
                // 阶段以"100"开头的用成交图钉，其余用普通图钉
                if (opportunityStage != null && opportunityStage.startsWith("100")) {
                    bitmapDescriptor = icons[ORDERED_MARKER][position];
                } else {
                    bitmapDescriptor = icons[NORMAL_MARKER][position];
                }
                break;
            case ORDERED_MARKER:
                bitmapDescriptor = icons[NORMAL_MARKER][position];
                break;
            case NO_NONORDERED_MARKER:
                bitmapDescriptor = icons[ORDERED_MARKER][position];
                break;
            // markerColor must be non-null in this mode; a colour other than blue or red leaves
            // the result null.
            case FILTER_MARKER:
                //筛选时会传入color：blue或red。
                if (this.markerColor.equals(COLOR_BLUE)) {
                    bitmapDescriptor = icons[2][position];
                } else if (this.markerColor.equals(COLOR_RED)) {
                    bitmapDescriptor = icons[NORMAL_MARKER][position];
                }
                break;
            default:
                break;
        }
        return bitmapDescriptor;
    }

    /**
     * 初始化地图缩放按钮、移动到指定位置并启动定位功能。
     */
    protected void initMap() {
        // The camera starts at LocationManager's last known location at zoom 15, before any live
        // fix. Compass, rotation and overlook gestures are turned off so the map stays flat and
        // unrotated.
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        LatLng latlng = LocationManager.getInstance().getLastLocation();
        MapStatus mMapStatus = new MapStatus.Builder().target(latlng).zoom(15)
                .build();
        // 定义MapStatusUpdate
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
        // The location layer is enabled here and disabled in releaseResources; onLocation's
        // setMyLocationData calls fall between the two.
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * 在地图上添加一个点
     *
     * @param position 图钉图标的序号
     * @param info     点的具体信息
     */
    public void addMarker(int position, PoiDetailInfo info) {
        if (info == null) {
            return;
        }
        // Latitude and longitude arrive as strings. A null value throws NullPointerException and
        // non-numeric text throws NumberFormatException, both before anything is added to the map.
        double latitude = Double.parseDouble(info.getLatitude());
        double longitude = Double.parseDouble(info.getLongitude());
        BitmapDescriptor bdA = getMarkerIcon(position, info.getOpportunityStage());
        LatLng ll = new LatLng(latitude, longitude);
        MarkerOptions option = new MarkerOptions().position(ll).icon(bdA)
                .zIndex(5).draggable(true);
        // The POI is stored in the marker's extra Bundle under "poi", so listeners can read it
        // back from the Marker.
        Marker marker = (Marker) baiduMap.addOverlay(option);
        // 将信息传递到覆盖物中
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("poi", info);
        marker.setExtraInfo(mBundle);
        if (this.markers != null) {
            this.markers.add(marker);
        }
    }

    /*
     * 定位到当前位置
     */
    @Override
    public void onLocation(BDLocation location) {
        // The mapView check drops fixes that arrive after releaseResources.
        if (location != null && mapView != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            // Filter mode skips the recentre but leaves firstLocate true, so the first fix after
            // leaving filter mode still moves the camera.
            if (this.firstLocate && this.iconMode!=BaseMapActivity.FILTER_MARKER) {
                this.firstLocate = false;
                MyLocationConfiguration mMLocationConfiguration = new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL, true,
                        null);
                baiduMap.setMyLocationConfigeration(mMLocationConfiguration);
                currentLocation = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // 移动到当前位置
                MapStatusUpdate msu = MapStatusUpdateFactory
                        .newLatLng(currentLocation);
                baiduMap.animateMapStatus(msu, 500);
            }
        }
    }

    /*
     * 定位到指定位置
     */
    public void moveTo(LatLng point) {
        // Does nothing until initMap has created baiduMap, or when point is null; otherwise the
        // camera animates over 500 ms.
        if (baiduMap != null && point != null) {
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(point);
            baiduMap.animateMapStatus(msu, 500);
        }
    }

    /**
     * 在地图上加上poi集合中的点
     */
    public void addMarkers(List<PoiDetailInfo> poiList) {
        if (poiList != null) {
            for (int i = 0; i < poiList.size(); i++) {
                // Positions start at 1, so icon column 0 is never used here. Three POIs use
                // columns 1, 2 and 3, so icons needs at least size()+1 columns.
                addMarker(i + 1, poiList.get(i));
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        // Only -1 (map key) and 1 (network) show a toast; every other code is ignored.
        switch (errorCode) {
            case -1:
                Toast.makeText(this, R.string.baidumap_key_error,
                        Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, R.string.network_errors,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /*
     * 创建一个图钉，不加入markers列表
     */
    public Marker createMarker(int position, PoiDetailInfo info) {
        // Same steps as addMarker, but the marker is returned and never added to markers, so the
        // caller has to keep or remove it.
        Marker marker = null;
        if (info == null) {
            return null;
        }
        double latitude = Double.parseDouble(info.getLatitude());
        double longitude = Double.parseDouble(info.getLongitude());
        BitmapDescriptor bdA = getMarkerIcon(position, info.getOpportunityStage());
        LatLng ll = new LatLng(latitude, longitude);
        MarkerOptions option = new MarkerOptions().position(ll).icon(bdA)
                .zIndex(5).draggable(true);
        marker = (Marker) baiduMap.addOverlay(option);
        // 将信息传递到覆盖物中
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("poi", info);
        marker.setExtraInfo(mBundle);
        return marker;
    }

    protected void bindListeners() {
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMarkerDragListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // onResume sets this callback again on every resume.
        LocationManager.getInstance().setCallback((LocationManager.LocationCallback) this);
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The shared LocationManager starts before the map exists; fixes reach onLocation only
        // after onResume sets the callback.
        LocationManager.getInstance().start();
        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onMapPoiClick(MapPoi arg0) {
        // The info window is hidden only when infoWindow has been assigned.
        if (this.infoWindow != null) {
            baiduMap.hideInfoWindow();
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng arg0) {
        if (this.infoWindow != null) {
            baiduMap.hideInfoWindow();
        }
    }

    @Override
    public void onMapStatusChange(MapStatus arg0) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus arg0) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {


    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMarkerDrag(Marker arg0) {
    }

    @Override
    public void onMarkerDragEnd(Marker arg0) {
    }

    @Override
    public void onMarkerDragStart(Marker arg0) {
    }

    @Override
    protected void onPause() {
        // Clearing the callback stops onLocation while the activity is in the background.
        LocationManager.getInstance().setCallback(null);
        this.mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.mapView.onResume();
        // baiduMap stays non-null after the first resume, so map setup and listener binding run
        // once per activity instance.
        if (baiduMap == null) {
            initMap();
            bindListeners();
        }
        LocationManager.getInstance().setCallback((LocationManager.LocationCallback) this);
        super.onResume();
    }
}
