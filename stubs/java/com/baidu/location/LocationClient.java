// Stand-in for the Baidu Location SDK (not served): the device's positioning. start() reports one
// fix to the registered listeners on the main looper, as the SDK calls back asynchronously. The
// position comes from the Java system properties baidu.location.lat / baidu.location.lng (and the
// optional baidu.location.city / baidu.location.addr); by default it is a point in Beijing, the city
// of the shipped POI data, whose address is that of the nearest POI in that data.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiStore;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static final double DEFAULT_LAT = 39.915119;  // Beijing, Dongcheng
    private static final double DEFAULT_LNG = 116.403963;
    private static final float RADIUS = 30f;               // reported accuracy, metres
    private static final double ADDRESS_RADIUS = 50000;    // farther from every POI: no address

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                lastLocation = locate();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(lastLocation);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** The last fix reported, or null before the first one. */
    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private BDLocation locate() {
        double lat = doubleProperty("baidu.location.lat", DEFAULT_LAT);
        double lng = doubleProperty("baidu.location.lng", DEFAULT_LNG);
        String city = null;
        String addr = null;
        if (option.isNeedAddress) {
            city = System.getProperty("baidu.location.city");
            addr = System.getProperty("baidu.location.addr");
            if (city == null || addr == null) {
                JSONObject nearest = PoiStore.nearest(new LatLng(lat, lng), ADDRESS_RADIUS);
                if (nearest != null) {
                    city = city != null ? city : nearest.getString("city");
                    addr = addr != null ? addr : nearest.getString("address");
                }
            }
        }
        return new BDLocation(lat, lng, RADIUS, city, addr);
    }

    private static double doubleProperty(String name, double fallback) {
        String value = System.getProperty(name);
        return value == null || value.trim().length() == 0 ? fallback : Double.parseDouble(value.trim());
    }
}
