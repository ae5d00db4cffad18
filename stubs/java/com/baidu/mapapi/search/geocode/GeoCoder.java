// Stand-in for the Baidu Map geocoding server (not served): geocoding and reverse geocoding over the
// shipped POI data (PoiStore). Answers reach the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    /** A point farther than this from every known POI has no address. */
    private static final double ADDRESS_RADIUS = 50000;
    /** Reverse geocoding lists the POIs within this distance, at most MAX_POIS of them. */
    private static final double POI_RADIUS = 1000;
    private static final int MAX_POIS = 10;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Finds the POI of the city whose name, else address, equals the text, else contains it. */
    public boolean geocode(GeoCodeOption option) {
        if (option == null || option.address == null) {
            throw new IllegalArgumentException("option or address can not be null");
        }
        if (destroyed) {
            return false;
        }
        String text = option.address.trim();
        JSONObject match = null;
        for (JSONObject r : PoiStore.search(option.city, text)) {
            if (text.equals(r.getString("name")) || text.equals(r.getString("address"))) {
                match = r;
                break;
            }
            if (match == null) {
                match = r;
            }
        }
        final GeoCodeResult result = match == null
                ? new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null)
                : new GeoCodeResult(ERRORNO.NO_ERROR, PoiStore.location(match));
        PoiStore.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** The address of the nearest POI, and the POIs around the point. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            throw new IllegalArgumentException("option or location can not be null");
        }
        if (destroyed) {
            return false;
        }
        LatLng point = option.location;
        JSONObject nearest = PoiStore.nearest(point, ADDRESS_RADIUS);
        final ReverseGeoCodeResult result;
        if (nearest == null) {
            result = new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null, null, point, null);
        } else {
            List<PoiInfo> pois = new ArrayList<PoiInfo>();
            for (JSONObject r : PoiStore.nearby(point, POI_RADIUS)) {
                if (pois.size() == MAX_POIS) {
                    break;
                }
                pois.add(PoiStore.toPoiInfo(r));
            }
            result = new ReverseGeoCodeResult(ERRORNO.NO_ERROR, nearest.getString("address"),
                    nearest.getString("city"), point, pois);
        }
        PoiStore.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
