/*
 * Hosts a Baidu map and tracks the device location on it. onCreate starts the shared
 * LocationManager and registers a broadcast receiver for two SDK error actions. onResume resumes
 * the MapView and, only on the first pass while baiduMap is still null, configures the map and
 * attaches the marker, map and location listeners. onDestroy clears the location callback,
 * unregisters the receiver and destroys the map. mapView is never created here, so a subclass must
 * assign it before onResume runs. Fixes arrive in onLocation, which moves the location dot and, on
 * the first fix unless mode is 3, stores position, address and city and pans there.
 */
package com.dortefen.crm.qudao.logic.base.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.unit.map.receiver.MapSDKReceiver;

public class BaseMapFragment extends Fragment implements BaiduMap.OnMapClickListener,
        BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMarkerDragListener,
        LocationManager.LocationCallback, MapSDKReceiver.ErrorListener {
    public MapSDKReceiver receiver = null;
    public MapView mapView = null;
    public BaiduMap baiduMap = null;
    private UiSettings uiSettings = null;
    public InfoWindow infoWindow = null;

    /**
     * Stays true until the first fix is accepted in onLocation and then stays false, so the
     * auto-pan happens at most once per fragment.
     */
    public boolean firstLocate = true;
    public String address;
    public String city;


    /**
     * Null until the first accepted fix; animateTo ignores null, so panning here before a fix does
     * nothing.
     */
    public LatLng   targetLatLng  = null;


    /**
     * When set to 3, onLocation still moves the location dot but skips the first-fix branch, so
     * firstLocate stays true and targetLatLng, address and city are not filled in.
     */
    public int mode = 0;

    private void registerReceivers() {
        IntentFilter iFilter = new IntentFilter();
        // The receiver is delivered only broadcasts carrying one of these two action strings.
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        receiver = new MapSDKReceiver();
        getActivity().registerReceiver(receiver, iFilter);
    }

    private void releaseResources() {
        // The callback is cleared first so no new fix is delivered once the map is torn down;
        // mapView is then set to null, which makes a late onLocation return early.
        LocationManager.getInstance().setCallback(null);
        getActivity().unregisterReceiver(receiver);
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
    }

    /**
     * Needs a non-null mapView; it centres the map on the manager's last known location at zoom 15
     * before any new fix arrives.
     */
    protected void initMap() {
        mapView.showZoomControls(false); // 隐藏缩放按钮
        // 普通地图
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();
        uiSettings.setCompassEnabled(false); // 隐藏指南针
        uiSettings.setRotateGesturesEnabled(false); // 旋转手势
        uiSettings.setOverlookingGesturesEnabled(false); // 俯视手势

        LatLng ll = LocationManager.getInstance().getLastLocation(); // 最后定位位置

        MapStatus ms = new MapStatus.Builder().target(ll).zoom(15).build();
        MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(ms);
        baiduMap.setMapStatus(status);
        // Turns on the location layer that setMyLocationData in onLocation draws into.
        baiduMap.setMyLocationEnabled(true);


    }

    @Override
    public void onLocation(BDLocation location) {
        if (location == null || mapView == null) {
            return;
        }
        // Accuracy comes from the fix radius, but the direction is fixed at 100 whatever the real
        // heading is.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
        Log.e("", "AAAAAAAAAAAA   location.getLatitude():"+location.getLatitude()
                +";location.getLongitude():"+location.getLongitude());

                // 仅首次定位且模式不为3时移动到定位点
                if (firstLocate && mode!=3) {
                firstLocate = false;
                // NORMAL mode with direction enabled and a null custom icon, so the SDK's default
                // location marker is used.
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL, true,
                        null));

                // 获取用户定位信息
                targetLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                address = location.getAddrStr();
                city = location.getCity();

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(targetLatLng);
                    // A 500 ms pan to the first fix; animateTo uses the same duration.
                    baiduMap.animateMapStatus(u, 500);
            }
    }

    public void animateTo(LatLng latlng) {
        if (baiduMap != null && latlng != null) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latlng);
            baiduMap.animateMapStatus(mapStatusUpdate, 500);
        }
    }


    @Override
    public void onError(int code) {
        // Code 1 shows the network error toast and -1 the map key error toast; any other code is
        // ignored.
        switch (code) {
        case 1:
            Toast.makeText(getActivity(), R.string.network_errors,
                    Toast.LENGTH_LONG).show();
            break;

        case -1:
            Toast.makeText(getActivity(), R.string.baidumap_key_error,
                    Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }

    /**
     * 设置监听
     */
    protected void setListeners() {


        // This fragment is its own listener for every map event; most of those callbacks are empty
        // here for subclasses to fill in.
        baiduMap.setOnMarkerClickListener(this);

        baiduMap.setOnMarkerDragListener(this);

        baiduMap.setOnMapClickListener(this); // 地图点击事件

        baiduMap.setOnMapStatusChangeListener(this); // 地图状态改变事件
        // The location callback is attached only after initMap has set baiduMap, so onLocation
        // never reaches setMyLocationData with a null map.
        LocationManager.getInstance().setCallback(this);
        Log.e("", "AAAAAAAAAAAA   设置定位回调监听");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManager.getInstance().start();
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onMapClick(LatLng arg0) {
        // infoWindow is never assigned in this class, so the popup is hidden only when a subclass
        // has set it.
        if (infoWindow != null) {
            baiduMap.hideInfoWindow();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi arg0) {
        if (infoWindow != null) {
            baiduMap.hideInfoWindow();
        }
        return false;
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
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onPause() {
        // 暂停时同时暂停地图控件
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // 恢复时同时恢复地图控件
        mapView.onResume();
        Log.e("", "AAAAAAAAAAAA   mBaiduMap="+baiduMap);
        // baiduMap is null only before the first initMap, so map setup and listener registration
        // run once across repeated pause and resume cycles.
        if (baiduMap == null) {
            initMap();
            setListeners();
        }
        super.onResume();
    }
}
