// Stand-in for the Baidu Map search server (not served): the POI data the search, geocoding and
// location stand-ins answer from. It is read once from the class path resource /baidu/pois.json
// (an array of {uid, name, address, city, district, phone, lat, lng, tag}). Not an SDK class.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiStore {
    private static List<JSONObject> records;

    private PoiStore() {
    }

    /** Every record, in file order. */
    public static synchronized List<JSONObject> all() {
        if (records == null) {
            records = load();
        }
        return records;
    }

    private static List<JSONObject> load() {
        InputStream in = PoiStore.class.getResourceAsStream("/baidu/pois.json");
        if (in == null) {
            throw new IllegalStateException("POI data /baidu/pois.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return Collections.unmodifiableList(JSON.parseArray(out.toString("UTF-8"), JSONObject.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /baidu/pois.json", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static LatLng location(JSONObject r) {
        return new LatLng(r.getDoubleValue("lat"), r.getDoubleValue("lng"));
    }

    public static PoiInfo toPoiInfo(JSONObject r) {
        PoiInfo info = new PoiInfo();
        info.uid = r.getString("uid");
        info.name = r.getString("name");
        info.address = r.getString("address");
        info.city = r.getString("city");
        info.phoneNum = r.getString("phone");
        info.location = location(r);
        return info;
    }

    /** "北京" and "北京市" name the same city; an empty city matches every record. */
    public static boolean inCity(JSONObject r, String city) {
        if (city == null || city.trim().length() == 0) {
            return true;
        }
        String want = trimCity(city.trim());
        String have = trimCity(r.getString("city"));
        return have.equals(want) || have.contains(want) || want.contains(have);
    }

    private static String trimCity(String city) {
        if (city == null) {
            return "";
        }
        return city.endsWith("市") && city.length() > 1 ? city.substring(0, city.length() - 1) : city;
    }

    /** Records of the city whose name or address contains the keyword (case-insensitive). */
    public static List<JSONObject> search(String city, String keyword) {
        String key = keyword.trim().toLowerCase();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject r : all()) {
            if (inCity(r, city) && (contains(r.getString("name"), key) || contains(r.getString("address"), key))) {
                found.add(r);
            }
        }
        return found;
    }

    private static boolean contains(String text, String key) {
        return text != null && key.length() > 0 && text.toLowerCase().contains(key);
    }

    public static JSONObject byUid(String uid) {
        for (JSONObject r : all()) {
            if (r.getString("uid").equals(uid)) {
                return r;
            }
        }
        return null;
    }

    /** Records within radius metres of the point, nearest first. */
    public static List<JSONObject> nearby(final LatLng point, double radius) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject r : all()) {
            if (DistanceUtil.getDistance(point, location(r)) <= radius) {
                found.add(r);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(DistanceUtil.getDistance(point, location(a)),
                        DistanceUtil.getDistance(point, location(b)));
            }
        });
        return found;
    }

    /** The nearest record, or null when none is within radius metres. */
    public static JSONObject nearest(LatLng point, double radius) {
        List<JSONObject> found = nearby(point, radius);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Runs the answer on the main looper, as the SDK calls back asynchronously on the UI thread. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
