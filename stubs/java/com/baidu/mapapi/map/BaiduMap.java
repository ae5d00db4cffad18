// Stand-in for the Baidu Map SDK (not served): the map controller owned by a MapView. Nothing is
// drawn; it keeps what the app puts on it (overlays, status, my-location data, listeners) so the app
// runs and tests can inspect it. Status changes are reported to the status listener on the main
// looper, as the SDK does once the map has moved. Taps can be simulated through perform*Click.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();
    // Default centre of the SDK: Beijing, Tiananmen.
    private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    BaiduMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        mapStatus = update.apply(mapStatus);
        final MapStatus status = mapStatus;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = mapStatusChangeListener;
                if (l != null) {
                    l.onMapStatusChangeStart(status);
                    l.onMapStatusChange(status);
                    l.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    /** There is no animation to show: the status is set at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return locationConfiguration;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** What is on the map now, in the order it was added (not an SDK method). */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    /** No info window is ever shown by the app, so there is nothing to take down. */
    public void hideInfoWindow() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** Simulates a tap on a marker of this map (not an SDK method). */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && overlays.contains(marker) && markerClickListener.onMarkerClick(marker);
    }

    /** Simulates a tap on an empty spot of the map (not an SDK method). */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** Simulates a tap on a POI of the base map (not an SDK method). */
    public boolean performMapPoiClick(MapPoi poi) {
        return mapClickListener != null && mapClickListener.onMapPoiClick(poi);
    }
}
