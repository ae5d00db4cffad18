/*
 * Shares one Baidu GeoCoder across the app and passes its asynchronous results to a callback
 * supplied by the caller. The eager singleton's constructor registers the manager as the coder's
 * listener once. reverseGeoCode stores the callback and sends the request, and the two listener
 * methods forward whatever arrives.
 */
package com.dortefen.crm.qudao.unit.map.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 地址反编码
 */
public class GeoCodeManager implements OnGetGeoCoderResultListener {

    /**
     * 反地址编码回调接口
     */
    public interface GeoCodeCallback {
        void onGeoCodeResult(GeoCodeResult result);

        void onReverseGeoCodeResult(ReverseGeoCodeResult result);
    }

    /**
     * There is a single slot, so a later reverseGeoCode call replaces it and any reply still
     * pending from an earlier request goes to the newest callback.
     */
    private GeoCodeCallback callback = null;

    private GeoCoder geoCoder = null;

    private static final GeoCodeManager instance = new GeoCodeManager();//单例

    private GeoCodeManager() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    public static GeoCodeManager getInstance() {
        return instance;
    }

    /**
     * 根据坐标反向编码取地址，结果通过回调返回
     */
    public void reverseGeoCode(LatLng geoPt, GeoCodeCallback callback) {
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(geoPt);
        // The callback is stored before the request is sent so that it is in place when the reply
        // arrives.
        this.callback = callback;
        geoCoder.reverseGeoCode(option);
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (callback != null) {
            callback.onGeoCodeResult(geoCodeResult);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (callback != null) {
            callback.onReverseGeoCodeResult(reverseGeoCodeResult);
        }
    }


}
