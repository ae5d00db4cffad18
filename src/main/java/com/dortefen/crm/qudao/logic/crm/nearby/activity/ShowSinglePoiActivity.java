/*
 * Shows one business location on a map. onCreate starts location updates with this activity as the
 * callback and centres the map on the last known position at zoom 15. It registers a receiver for
 * map SDK error broadcasts, then reads title and coordinates from the intent, drops a marker there
 * and animates the camera to it. Location fixes arrive through onLocation and feed the my-location
 * layer; the location button recentres on the user and the two zoom buttons step the zoom level.
 * onDestroy clears the callback before releasing the receiver and map, and onPause/onResume
 * forward to the MapView as its lifecycle requires.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.unit.map.receiver.MapSDKReceiver;

/**
 * 功能：附近的机会，展示单个商家位置
 */
public class ShowSinglePoiActivity extends BaseActivity implements
		View.OnClickListener, LocationManager.LocationCallback {

	public MapView mapView = null;
	public BaiduMap baiduMap = null;
	private UiSettings uiSettings = null;
	public LatLng centerLatLng = null;

	public InfoWindow infoWindow = null;
	private ImageButton backButton = null;

	private TextView titleText = null;

	private ImageButton locationButton = null;
	private ImageButton zoomButton = null;
	private ImageButton narrowButton = null;

	/**
	 * 注册 SDK 广播监听者
	 */
	public MapSDKReceiver receiver = null;

	private void initViews() {

		mapView = (MapView) findViewById(R.id.show_single_poi_map);

		backButton = (ImageButton) findViewById(R.id.show_single_poi_back_btn);

		titleText = (TextView) findViewById(R.id.show_single_poi_title_tv);

		locationButton = (ImageButton) findViewById(R.id.show_single_poi_location_btn);

		zoomButton = (ImageButton) findViewById(R.id.show_single_poi_zoom_btn);

		narrowButton = (ImageButton) findViewById(R.id.show_single_poi_narrow_btn);
	}

	private void bindListeners() {

		backButton.setOnClickListener(this);

		locationButton.setOnClickListener(this);

		narrowButton.setOnClickListener(this);

		zoomButton.setOnClickListener(this);
	}

	private void initMap() {

		// The SDK's own zoom and scale controls are hidden; the layout's zoom and narrow buttons
		// take the place of the zoom controls.
		mapView.showZoomControls(false);

		mapView.showScaleControl(false);

		baiduMap = mapView.getMap();

		uiSettings = baiduMap.getUiSettings();

		// Compass, rotation and overlooking (tilt) gestures are turned off, so the map stays flat
		// and north-up.
		uiSettings.setCompassEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setOverlookingGesturesEnabled(false);

		// The first centre is LocationManager's last location; readIntentData then animates away
		// to the business position.
		MapStatusUpdate update = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder()
						.target(getCurrentLatLng()).zoom(15f).build());
		baiduMap.setMapStatus(update);

		// Enables the my-location layer that onLocation fills with MyLocationData.
		baiduMap.setMyLocationEnabled(true);

	}

	private void readIntentData() {

		Intent intent = getIntent();

		String title = intent.getStringExtra("title");
		String latitude = intent.getStringExtra("latitude");
		String longitude = intent.getStringExtra("longitude");

		LatLng latLng;

		// Both strings must be non-empty to be parsed, otherwise a fixed fallback coordinate is
		// used; Double.parseDouble throws NumberFormatException on a non-numeric string.
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
			latLng = new LatLng(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
		} else {
			latLng = new LatLng(39.91667, 116.41667);
		}

		titleText.setText(title);

		// zIndex 5 draws this marker above overlays with a lower index.
		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.wuba_mis_dingwei_lan);
		MarkerOptions markerOption = new MarkerOptions().position(latLng)
				.icon(icon).zIndex(5);
		baiduMap.addOverlay(markerOption);

		// Runs after the marker is added, so the camera pans from the user-centred start view to
		// the marker over 500 ms.
		moveMapTo(latLng);

	}

	/**
	 * 注册 广播监听类
	 * 
	 */
	private void registerMapReceiver() {
		// Listens for the actions "permission check error" and "network error", handled by
		// MapSDKReceiver; this registration is paired with unregisterReceiver in releaseMap.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		receiver = new MapSDKReceiver();
		registerReceiver(receiver, iFilter);
	}

	private LatLng getCurrentLatLng() {
		return LocationManager.getInstance().getLastLocation();
	}

	/**
	 * Undoes onCreate's setup: unregisters the receiver, turns off the location layer and destroys
	 * the MapView. mapView is nulled so a late onLocation returns early instead of touching the
	 * destroyed map.
	 */
	private void releaseMap() {

		unregisterReceiver(receiver);

		baiduMap.setMyLocationEnabled(false);

		mapView.onDestroy();
		mapView = null;
	}

	@Override
	public void onLocation(BDLocation bdLocation) {

		// Null fixes are ignored, and a null mapView means releaseMap has already run; the
		// direction is a fixed 100, not a heading taken from the fix.
		if (bdLocation != null) {
			if (mapView == null) {
				return;
			}

			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(bdLocation.getRadius()).direction(100)
					.latitude(bdLocation.getLatitude())
					.longitude(bdLocation.getLongitude()).build();
			// 设置定位数据
			baiduMap.setMyLocationData(locData);

		}
	}

	public void moveMapTo(LatLng latLng) {
		// Does nothing before initMap has set baiduMap or when given a null position.
		if (baiduMap == null || latLng == null) {
			return;
		}

		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);

		baiduMap.animateMapStatus(update, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_single_poi_back_btn:
			this.finish();
			break;

		case R.id.show_single_poi_location_btn:
			// Puts the location layer in NORMAL mode with direction shown and no custom marker,
			// then centres on the last known position.
			baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null));
			moveMapTo(LocationManager.getInstance().getLastLocation());
			break;

		case R.id.show_single_poi_zoom_btn:
			// zoomIn and zoomOut step the current zoom level, animated over the same 500 ms as
			// moveMapTo.
			MapStatusUpdate update = MapStatusUpdateFactory.zoomIn();
			baiduMap.animateMapStatus(update, 500);
			break;

		case R.id.show_single_poi_narrow_btn:
			MapStatusUpdate update2 = MapStatusUpdateFactory.zoomOut();
			baiduMap.animateMapStatus(update2, 500);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MisApplication.getInstance().addActivity(this);
		LocationManager.getInstance().start();
		// Paired with setCallback(null) in onDestroy so the singleton stops calling this activity
		// once it is gone.
		LocationManager.getInstance().setCallback(this);
		setContentView(R.layout.wuba_act_crm_nearby_opp_show_single_poi_layout);
		initViews();
		bindListeners();
		initMap();
		registerMapReceiver();
		// Must follow initViews, because it sets titleText, and initMap, because it adds the
		// marker to baiduMap.
		readIntentData();
	}

	@Override
	protected void onDestroy() {
		// The callback is cleared first so no fix is delivered while the map is being torn down.
		LocationManager.getInstance().setCallback(null);
		releaseMap();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}
}
