/*
 * Runs periodic location updates through a Baidu LocationClient and caches the street address of a
 * fix. init must run once before getInstance returns a non-null instance. After start, a fix
 * reaches onReceiveLocation about every two seconds; it is passed to the registered callback, and
 * while no address has been obtained since the last start, GeoCodeManager is asked for a reverse
 * geocode. A successful reply stores the address and city and stops further lookups until start is
 * called again.
 */
package com.dortefen.crm.qudao.unit.map.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 地理位置管理
 */
public class LocationManager implements BDLocationListener, GeoCodeManager.GeoCodeCallback {

    private static LocationManager instance = null; //单例

    private LocationClient locationClient = null;//定位核心

    private LocationCallback callback = null;

    /**
     * True while an address is still wanted; the first successful reverse geocode clears it and
     * start sets it again.
     */
    private boolean needAddress = true;
    private String address;
    private String city;

    /**
     * 位置回调接口
     */
    public interface LocationCallback {
        void onLocation(BDLocation location);
    }

    private LocationManager() {

    }

    private LocationManager(Context context) {
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(this);
        initLocationOption();
    }

    public static LocationManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Creation is lazy and double-checked, so later calls do nothing and the Context from the
        // first call is the one the client keeps.
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager(context);
                }
            }
        }
    }

    //初始化com.baidu.location.LocationClientOption类
    private void initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
        );//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setOpenGps(true); //使用gps
        option.setIsNeedAddress(true);//需要地址信息
        // A non-zero scan span makes the client deliver results repeatedly instead of once, which
        // is what drives the repeated onReceiveLocation calls.
        option.setScanSpan(2000);//定位请求的间隔为2000ms
        option.setLocationNotify(false);//GPS有效时不按照1S/1次频率输出GPS结果
        locationClient.setLocOption(option);
    }


    /**
     * Forward geocoding results are not used, because only reverse lookups are requested here.
     */
    @Override
    public void onGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed or detail-less result leaves needAddress true, so the next fix retries the
        // lookup.
        if (null != reverseGeoCodeResult && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR
                && null != reverseGeoCodeResult.getAddressDetail()) {
            needAddress = false;
            address = reverseGeoCodeResult.getAddress();
            city = reverseGeoCodeResult.getAddressDetail().city;
        }
    }

    /************************************ 对外提供接口 *******************************/

    /**
     * 设置位置回调
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取最后一次定位的位置
     */
    public LatLng getLastLocation() {

        LatLng lastLatLon;
        //没有定位结果时返回默认值0，0
        BDLocation bdLocation = locationClient.getLastKnownLocation();
        if (bdLocation != null) {
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            lastLatLon = new LatLng(latitude, longitude);
        } else {
            // Without any known fix the caller gets (0, 0) rather than null, so callers must treat
            // that value as no position.
            lastLatLon = new LatLng(0, 0);
        }
        return lastLatLon;
    }

    /**
     * 取最后位置的街道地址信息
     * 注意，该方法一定要在获取位置回调后调用后才有值
     */
    public String getAddress() {
        return address;
    }

    /**
     * 开启位置定位
     */
    public void start() {
        if (locationClient != null) {
            needAddress = true;
            locationClient.start();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * 是否在定位中
     */
    public boolean isStarted() {
        return locationClient != null ? locationClient.isStarted() : false;
    }

    /**
     * 定位服务的回调函数
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (callback != null) {
            callback.onLocation(bdLocation);
        }

        // Every fix during the lookup window sends a new request, so with a two-second span
        // several can be pending before the first reply clears needAddress.
        if (needAddress && bdLocation != null) {
            //定位成功后再进行反向编码
            LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            GeoCodeManager.getInstance().reverseGeoCode(latLng, this);
        }
    }

}
