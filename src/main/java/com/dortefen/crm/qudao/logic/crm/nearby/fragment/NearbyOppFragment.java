/*
 * Shows business opportunities near the user on a Baidu map, with numbered markers and a swipeable
 * strip of detail cards, and opens related screens from them. onViewCreated binds the views,
 * creates the map and overlay controller, sets listeners and registers the SDK error receiver.
 * Either the last known location in initMap or the first fix in onLocation starts a nearby search.
 * onSuccess then fills oppList, rebuilds the card pager, draws overlays and fits the map to the
 * results. Marker taps, page swipes and map taps all read and write the shared selection state:
 * selectedOpp, currentPage and poiMarker.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.IndustryListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.MyOppListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCRMDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.SearchResultActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.MapPoiDetailPagerAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LocationObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.NearOpportunitySearchTask;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppDetailRequest2;
import com.dortefen.crm.qudao.logic.crm.nearby.map.OppMapController;
import com.dortefen.crm.qudao.logic.crm.nearby.map.OppMapController.OppOverlayListener;
import com.dortefen.crm.qudao.logic.crm.nearby.view.MapPoiDetailView;
import com.dortefen.crm.qudao.logic.crm.nearby.view.MapPoiDetailView.OnPoiClickListener;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.unit.map.location.GeoCodeManager;
import com.dortefen.crm.qudao.unit.map.location.GeoCodeManager.GeoCodeCallback;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.unit.map.location.LocationManager.LocationCallback;
import com.dortefen.crm.qudao.unit.map.receiver.MapSDKReceiver;
import com.dortefen.crm.qudao.unit.map.receiver.MapSDKReceiver.ErrorListener;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the listener for clicks, pager paging, map events, overlay marker taps,
 * network request results, location fixes and SDK errors, so every callback reads and writes the
 * same fields.
 */
public class NearbyOppFragment extends Fragment implements OnPageChangeListener, OnClickListener, OnMapClickListener,
		OnMapStatusChangeListener, OppOverlayListener, NearByCallback, LocationCallback, ErrorListener {
	/**
	 * Also used as the page name for analytics start and end events in onResume and onPause.
	 */
	private static final String TAG = "NearbyOppFragment";

	public MapView mapView = null;
	public BaiduMap baiduMap = null;
	private UiSettings uiSettings = null;
	public LatLng locationLatLng = null;
	public InfoWindow infoWindow = null;
	public MapSDKReceiver mapSdkReceiver = null;
	private ImageButton backButton = null;
	private ImageButton listButton = null;
	private TextView searchButton = null;
	private ImageButton locationButton = null;
	private ImageButton zoomButton = null;
	private ImageButton narrowButton = null;
	private LinearLayout bottomTabLayout = null;
	private ViewPager viewPager = null;
	/**
	 * Set by onPageSelected and consumed once the pager settles, so the map follows a swipe only
	 * after the scroll finishes.
	 */
	private boolean pageSwitched = false;
	/**
	 * 1-based index of the real opportunity shown in the pager. Because of the padding views, this
	 * is also that item's pager position.
	 */
	private int currentPage = 1;
	/**
	 * Null until the first successful search; each later successful search replaces it.
	 */
	private List<OppDetails> oppList;
	private OppMapController overlayManager = null;
	private LocationObject myLocationObject;
	private NearOpportunitySearchTask oppSearchRequester = null;
	private OppDetailRequest2 oppDetailRequester = null;
	/**
	 * Holds the id sent in the detail request; onSuccess writes it back onto the parsed detail
	 * before opening the detail screen.
	 */
	private String pendingOppId;

	/**
	 * Only the first location fix recenters the map and triggers a search; later fixes just move
	 * the location dot.
	 */
	private boolean firstLocate = true;

	private MapPoiDetailPagerAdapter poiPagerAdapter;

	private LinearLayout bottomPoiLayout;
	private LinearLayout poiSearchButton;
	private LinearLayout poiRouteButton;
	private TextView poiNameView;
	/**
	 * The item the bottom panels act on. It is set by marker taps, settled swipes, card search
	 * taps and base-map POI taps, and cleared by a plain map tap.
	 */
	private OppDetails selectedOpp = null;

	/**
	 * At most one such marker exists; each path that shows or dismisses a selection removes it
	 * first.
	 */
	private Marker poiMarker = null;
	/**
	 * Created when the field is initialised and recycled in onDestroy.
	 */
	private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.wuba_mis_dingwei12_01);
	private ArrayList<MapPoiDetailView> poiViews = new ArrayList<MapPoiDetailView>();

	private LinearLayout tabSearchButton;
	private LinearLayout tabMyOppButton;
	private LinearLayout tabNaviButton;

	/**
	 * The requesters are created with this fragment as their callback, so they exist before any
	 * view does.
	 */
	public NearbyOppFragment() {
		super();
		oppSearchRequester = new NearOpportunitySearchTask(this);
		oppDetailRequester = new OppDetailRequest2(this);
	}

	/**
	 * Needs mapView already bound. If the last known location has both coordinates non-zero, it
	 * searches right away; otherwise the search waits for the first fix in onLocation.
	 */
	private void initMap() {
		baiduMap = mapView.getMap();
		overlayManager = new OppMapController(getActivity(), baiduMap);
		overlayManager.setOppOverlayListener(this);
		if (getMyLatLng().latitude != 0.0 && getMyLatLng().longitude != 0.0) {
			searchNearby("" + getMyLatLng().latitude, "" + getMyLatLng().longitude);
		}

	}

	private void bindViews(final View containerView) {
		mapView = (MapView) containerView.findViewById(R.id.nearby_opp_map);
		backButton = (ImageButton) containerView.findViewById(R.id.nearby_opp_back_btn);
		listButton = (ImageButton) containerView.findViewById(R.id.nearby_opp_list_btn);
		searchButton = (TextView) containerView.findViewById(R.id.nearby_opp_search_btn);
		locationButton = (ImageButton) containerView.findViewById(R.id.nearby_opp_location_btn);
		zoomButton = (ImageButton) containerView.findViewById(R.id.nearby_opp_zoom_btn);
		narrowButton = (ImageButton) containerView.findViewById(R.id.nearby_opp_narrow_btn);
		bottomTabLayout = (LinearLayout) containerView.findViewById(R.id.nearby_opp_bottom_tab_layout);
		tabSearchButton = (LinearLayout) containerView.findViewById(R.id.nearby_opp_tab_search_btn);
		tabMyOppButton = (LinearLayout) containerView.findViewById(R.id.nearby_opp_tab_my_opp_btn);
		tabNaviButton = (LinearLayout) containerView.findViewById(R.id.nearby_opp_tab_navi_btn);
		viewPager = (ViewPager) containerView.findViewById(R.id.nearby_opp_viewpager);
		bottomPoiLayout = (LinearLayout) containerView.findViewById(R.id.nearby_opp_bottom_poi_layout);
		poiSearchButton = (LinearLayout) containerView.findViewById(R.id.nearby_opp_poi_search_btn);
		poiRouteButton = (LinearLayout) containerView.findViewById(R.id.nearby_opp_poi_route_btn);
		poiNameView = (TextView) containerView.findViewById(R.id.nearby_opp_poi_name_tv);
	}

	/**
	 * Zooms the map to cover every result. One result gives a single-point bound; several give a
	 * box from the extreme coordinates. A value of 0.0 means a corner is not yet set, so the first
	 * point seeds both corners. Example: (31.2,121.4), (31.3,121.5) and (31.1,121.3) give NE
	 * (31.3,121.5) and SW (31.1,121.3).
	 */
	private void fitMapToOpps(List<OppDetails> oppList) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (oppList.size() == 1) {
			builder.include(oppList.get(0).getLatLng());
		} else if (oppList.size() > 1) {
			double neLat = 0.0;
			double neLng = 0.0;
			double swLat = 0.0;
			double swLng = 0.0;
			for (int i = 0; i < oppList.size(); i++) {
				LatLng latLng = oppList.get(i).getLatLng();
				double lat = latLng.latitude;
				double lng = latLng.longitude;
				if (neLat == 0.0 || neLng == 0.0) {
					neLat = lat;
					neLng = lng;
				}
				if (swLat == 0.0 || swLng == 0.0) {
					swLat = lat;
					swLng = lng;
				}
				// Once both corners are seeded by the same first point, each later coordinate can
				// only widen one side, so else-if is enough here.
				if (lat > neLat) {
					neLat = lat;
				} else if (lat < swLat) {
					swLat = lat;
				}
				if (lng > neLng) {
					neLng = lng;
				} else if (lng < swLng) {
					swLng = lng;
				}
			}
			LatLng neLatLng = new LatLng(neLat, neLng);
			LatLng swLatLng = new LatLng(swLat, swLng);
			builder.include(neLatLng).include(swLatLng);
		}
		LatLngBounds bounds = builder.build();
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(bounds);
		baiduMap.animateMapStatus(update);
	}

	/**
	 * Must run after setupMap because it uses baiduMap. The location singleton's callback set here
	 * is cleared again in releaseMap.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		locationButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		narrowButton.setOnClickListener(this);
		tabSearchButton.setOnClickListener(this);
		tabMyOppButton.setOnClickListener(this);
		tabNaviButton.setOnClickListener(this);
		poiSearchButton.setOnClickListener(this);
		poiRouteButton.setOnClickListener(this);
		baiduMap.setOnMapClickListener(this);
		baiduMap.setOnMapStatusChangeListener(this);
		LocationManager.getInstance().setCallback(this);
		// Swallow touches on the POI name so they don't reach the map below
		poiNameView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Works on a copy so the numbering prefix never alters the entry in oppList. Example: position
	 * 2 named "Cafe" becomes "3.Cafe"; an empty name gets the numbered placeholder label instead.
	 */
	private void addPoiView(int position) {
		OppDetails oppDetails = OppDetails.copy(oppList.get(position));
		oppDetails
				.setName(TextUtils.isEmpty(oppDetails.getOppName()) ? (position + 1) + ".无商机名称" : (position + 1) + "."
						+ oppDetails.getOppName());
		MapPoiDetailView view = new MapPoiDetailView(getActivity(), oppDetails);
		view.setOnPoiClickListener(new OnPoiClickListener() {

			@Override
			public void onSearchClick(OppDetails poi) {
				selectedOpp = poi;
				if (TextUtils.isEmpty(poi.getOppAddr())) {
					double latitude = Double.parseDouble(poi.getLatitude());
					double longitude = Double.parseDouble(poi.getLongitude());
					LatLng latLng = new LatLng(latitude, longitude);
					openIndustryAt(latLng);
				} else {
					LocationObject locationObject = new LocationObject();
					locationObject.setAddress(poi.getOppAddr());
					locationObject.setLatitude(poi.getLatitude());
					locationObject.setLongitude(poi.getLongitude());
					String oppName = poi.getOppName();
					// Keeps the text after the first '.', which drops the "n." prefix: "3.Cafe"
					// becomes "Cafe". With no dot, indexOf gives -1 and the whole name is kept.
					locationObject.setCompanyName(oppName.substring(oppName.indexOf(".") + 1, oppName.length()));
					Intent intent = new Intent();
					intent.setClass(getActivity(), IndustryListActivity.class);
					intent.putExtra("action_data_location", locationObject);
					intent.putExtra("action_to_industry", "action_from_main_map");
					startActivity(intent);
				}
			}

			@Override
			public void onRouteClick(OppDetails poi) {
				openMapNavigation(poi.getLatitude(), poi.getLongitude());
			}

			@Override
			public void onDetailClick(OppDetails poi) {
				// Only the id is used for the request; the loading dialog opened there is
				// dismissed in onSuccess or onFail.
				requestOppDetail(poi.uid, poi.getOwnerId());
			}
		});
		poiViews.add(view);
	}

	/**
	 * The callback reads selectedOpp, so callers must set it before calling. The loading dialog
	 * stays up until the geocode answer arrives, and a null result falls back to a fixed
	 * placeholder address.
	 */
	private void openIndustryAt(LatLng latLng) {
		((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
		GeoCodeManager.getInstance().reverseGeoCode(latLng, new GeoCodeCallback() {

			@Override
			public void onReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				((BaseActivity) getActivity()).dismissLoadingDialog();
				String address = (reverseGeoCodeResult == null) ? "未知地址" : reverseGeoCodeResult.getAddress();

				LocationObject locationObject = new LocationObject();
				locationObject.setAddress(address);
				locationObject.setLatitude(selectedOpp.getLatitude());
				locationObject.setLongitude(selectedOpp.getLongitude());
				String oppName = selectedOpp.getOppName();
				locationObject.setCompanyName(oppName.substring(oppName.indexOf(".") + 1, oppName.length()));

				Intent intent = new Intent();
				intent.setClass(getActivity(), IndustryListActivity.class);
				intent.putExtra("action_data_location", locationObject);
				intent.putExtra("action_to_industry", "action_from_main_map");
				startActivity(intent);
			}

			@Override
			public void onGeoCodeResult(GeoCodeResult geoCodeResult) {
			}
		});
	}

	/**
	 * Stores the id first, because the detail callback carries no id of its own and onSuccess
	 * restores it from pendingOppId.
	 */
	private void requestOppDetail(String id, String ownerUid) {
		((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
		pendingOppId = id;
		oppDetailRequester.requestOppDetail(pendingOppId);
	}

	/**
	 * Rebuilds every card from oppList and reuses the adapter if one already exists. For three
	 * items a, b and c, the pager holds [c, a, b, c, a], so real item i sits at position i+1.
	 */
	private void refreshPoiViews() {
		if (poiViews == null) {
			poiViews = new ArrayList<MapPoiDetailView>();
		} else {
			poiViews.clear();
		}
		int size = oppList.size();

		// With more than one item, pad both ends so the pager can loop around
		if (size == 1) {
			addPoiView(0);
		} else {
			addPoiView(size - 1);
			for (int i = 0; i < size; i++) {
				addPoiView(i);
			}
			addPoiView(0);
		}

		if (poiPagerAdapter == null) {
			poiPagerAdapter = new MapPoiDetailPagerAdapter(poiViews);
			viewPager.setAdapter(poiPagerAdapter);
		} else {
			poiPagerAdapter.setViews(poiViews);
			poiPagerAdapter.notifyDataSetChanged();
		}
		// Sets the listener again so paging callbacks stay wired to this fragment after the
		// adapter changes.
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Only a successful reverse geocode updates myLocationObject; failures keep the previous
	 * address. The result is what getLocationObject hands to the search and list screens.
	 */
	private void updateCurrentAddress(LatLng latLng) {
		GeoCodeManager.getInstance().reverseGeoCode(latLng, new GeoCodeCallback() {

			@Override
			public void onReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == ERRORNO.NO_ERROR) {
					if (myLocationObject == null) {
						myLocationObject = new LocationObject();
					}
					myLocationObject.setAddress(reverseGeoCodeResult.getAddress());
					myLocationObject.setLatitude("" + reverseGeoCodeResult.getLocation().latitude);
					myLocationObject.setLongitude("" + reverseGeoCodeResult.getLocation().longitude);
				}
			}

			@Override
			public void onGeoCodeResult(GeoCodeResult geoCodeResult) {
			}
		});
	}

	/**
	 * Builds a geo URI such as "geo:31.2,121.4" and lets any installed map app handle it. Only a
	 * missing handler shows a dialog; other exceptions are caught and ignored.
	 */
	private void openMapNavigation(String lat, String lng) {
		try {
			String data = "geo:" + lat + "," + lng;
			Uri uri = Uri.parse(data);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception ex) {
			if (ex instanceof ActivityNotFoundException) {
				SimpleDialogFragment.create(getActivity(), getActivity().getSupportFragmentManager())
						.setTitle("温馨提示").setMessage("请安装地图应用！").setPositiveButton("确定").show();
			}
		}
	}

	/**
	 * Hides the built-in controls and rotate and tilt gestures, then centres on the last known
	 * location at zoom 15 without animation, before any fix or search arrives.
	 */
	private void setupMap() {
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);

		baiduMap = mapView.getMap();
		uiSettings = baiduMap.getUiSettings();
		uiSettings.setCompassEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setOverlookingGesturesEnabled(false);

		MapStatus status = new MapStatus.Builder().target(getMyLatLng()).zoom(15f).build();
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(status);
		baiduMap.setMapStatus(update);

		baiduMap.setMyLocationEnabled(true);
	}

	/**
	 * Replaces any earlier marker. The z-index keeps this marker drawn above overlays with a lower
	 * z-index.
	 */
	private void showPoiMarker(LatLng latLng) {
		if (poiMarker != null) {
			poiMarker.remove();
			poiMarker = null;
		}
		MarkerOptions options = new MarkerOptions().position(latLng).icon(markerIcon).zIndex(5);
		poiMarker = (Marker) baiduMap.addOverlay(options);
	}

	/**
	 * Paired with unregisterReceiver in releaseMap, which is called from onDestroy.
	 */
	private void registerMapReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("permission check error");
		intentFilter.addAction("network error");
		mapSdkReceiver = new MapSDKReceiver();
		getActivity().registerReceiver(mapSdkReceiver, intentFilter);
	}

	/**
	 * Reads the location singleton's cached value on every call, so callers see its latest value.
	 */
	private LatLng getMyLatLng() {
		return LocationManager.getInstance().getLastLocation();
	}

	/**
	 * Created lazily from the cached location and address, then reused; updateCurrentAddress may
	 * later overwrite its fields.
	 */
	private LocationObject getLocationObject() {
		if (myLocationObject != null) {
			return myLocationObject;
		} else {
			myLocationObject = new LocationObject();
			myLocationObject.setLatitude("" + getMyLatLng().latitude);
			myLocationObject.setLongitude("" + getMyLatLng().longitude);
			myLocationObject.setAddress(LocationManager.getInstance().getAddress());
			return myLocationObject;
		}
	}

	/**
	 * Clears the location callback first so no more fixes arrive. Setting mapView to null also
	 * makes onLocation's guard return if a fix is still delivered.
	 */
	private void releaseMap() {
		LocationManager.getInstance().setCallback(null);
		getActivity().unregisterReceiver(mapSdkReceiver);
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
	}

	@Override
	public void onOppSelected(int which, OppDetails oppDetails) {

	}

	@Override
	public void onLocation(BDLocation location) {
		// Fixes arriving before the map is set up or after releaseMap are dropped.
		if (location == null || mapView == null) {
			return;
		}
		// Every fix moves the location dot, with the accuracy radius from the fix and a fixed
		// direction value.
		MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
				.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
		baiduMap.setMyLocationData(locData);
		if (firstLocate) {
			firstLocate = false;
			baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.NORMAL, true, null));
			locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locationLatLng);
			baiduMap.animateMapStatus(u, 500);

			updateCurrentAddress(locationLatLng);
			searchNearby(("" + locationLatLng.latitude), ("" + locationLatLng.longitude));
		}
	}

	/**
	 * No-op on a null map or target; otherwise animates the pan over 500 ms.
	 */
	public void moveMapTo(LatLng latLng) {
		if (baiduMap == null || latLng == null) {
			return;
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		baiduMap.animateMapStatus(u, 500);
	}

	/**
	 * Dismisses the loading dialog for every failure. A no-data result is silent, a timeout shows
	 * a toast, and anything else goes to the host activity's exception handler.
	 */
	@Override
	public void onFail(NearByInterfaceType method, NearByErrorCode errorCode, VolleyError volleyError, String message,
			Object rawData) {
		((BaseActivity) getActivity()).dismissLoadingDialog();
		if (errorCode == NearByErrorCode.ERROR_NO_DATA) {

		} else if (errorCode == NearByErrorCode.ERROR_TIME_OUT) {
			Toast.makeText(getActivity(), "链接超时！", Toast.LENGTH_LONG).show();
		} else {
			((BaseActivity) getActivity()).callback.onException(volleyError);
		}
	}

	/**
	 * Dispatches on the request type. Any exception, such as malformed JSON, is printed and
	 * swallowed, so the previous list, pager and overlays stay as they were.
	 */
	@Override
	public void onSuccess(NearByInterfaceType method, Object rawData) {
		((BaseActivity) getActivity()).dismissLoadingDialog();
		try {
			if (method.equals(NearByInterfaceType.ACTION_SEARCH_NEAR_OPPORTUNITY)) {
				JSONObject jsonObjectData = JSON.parseObject((String) rawData);
				String res_code = jsonObjectData.getString("res_code");
				// Only res_code "0" is accepted. Its data array replaces oppList, then the cards,
				// overlays and map bounds are rebuilt in that order from the new list.
				if (res_code.equals("0")) {
					String result = jsonObjectData.getJSONArray("data").toJSONString();
					oppList = JSON.parseArray(result, OppDetails.class);
					refreshPoiViews();
					overlayManager.setOpps(1, oppList);
					overlayManager.showOverlays();
					fitMapToOpps(oppList);
				} else {
					Toast.makeText(getActivity(), "数据错误！", Toast.LENGTH_SHORT).show();
				}
			} else if (method.equals(NearByInterfaceType.ACTION_GET_OPPRTUNITY_DETAIL_INFO)) {
				Intent intent = new Intent(getActivity(), OppCRMDetailAcrivity.class);
				// The requester holds the parsed detail; its id is overwritten with the one saved
				// in requestOppDetail before it is passed on.
				oppDetailRequester.getOppDetail().id = pendingOppId;
				intent.putExtra("action_opp_base_info", oppDetailRequester.getOppDetail());
				intent.putExtra("action_to_detail_lib_type", oppDetailRequester.getOppDetail().getLibraryTypeId());
				intent.putExtra("action_to_detail_address_able", true);
				getActivity().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the loading dialog, which onSuccess or onFail dismisses. The search always uses the
	 * same fixed argument strings.
	 */
	public void searchNearby(String lat, String lng) {
		((BaseActivity) getActivity()).showLoadingDialog(R.string.loading_message, false, null);
		oppSearchRequester.search(lat, lng, "5000", "1", "10");
	}

	@Override
	public void onError(int errorCode) {

	}

	/**
	 * Shows only the card pager and jumps straight to the tapped item. position+1 skips the
	 * leading padding view of the looping layout.
	 */
	@Override
	public void onLibraryMarkerClick(int position, OppDetails oppDetails) {
		if (poiMarker != null) {
			poiMarker.remove();
			poiMarker = null;
		}
		selectedOpp = oppDetails;
		bottomTabLayout.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		bottomPoiLayout.setVisibility(View.GONE);
		viewPager.setCurrentItem(position + 1, false);
		moveMapTo(oppDetails.getLatLng());
	}

	/**
	 * The search, list and tab buttons pass the current location object to the screens they open.
	 * The POI buttons read selectedOpp, which onMapPoiClick sets before it shows their panel.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nearby_opp_zoom_btn:
			MapStatusUpdate u = MapStatusUpdateFactory.zoomIn();
			baiduMap.animateMapStatus(u, 500);
			break;
		case R.id.nearby_opp_narrow_btn:
			u = MapStatusUpdateFactory.zoomOut();
			baiduMap.animateMapStatus(u, 500);
			break;
		case R.id.nearby_opp_back_btn:
			getActivity().finish();
			break;
		case R.id.nearby_opp_search_btn:
			Intent intent = new Intent();
			intent.setClass(getActivity(), IndustryListActivity.class);
			intent.putExtra("action_data_location", getLocationObject());
			intent.putExtra("action_to_industry", "action_from_map");
			startActivity(intent);
			break;
		case R.id.nearby_opp_list_btn:
			intent = new Intent();
			intent.putExtra("action_data_location", getLocationObject());
			intent.putExtra("action_to_search_result", "action_from_map");
			intent.putParcelableArrayListExtra("action_to_search_result_data", (ArrayList<OppDetails>) oppList);
			intent.setClass(getActivity(), SearchResultActivity.class);
			startActivity(intent);
			break;
		case R.id.nearby_opp_tab_search_btn:
			intent = new Intent();
			intent.setClass(getActivity(), IndustryListActivity.class);
			intent.putExtra("action_data_location", getLocationObject());
			intent.putExtra("action_to_industry", "action_from_my_nearby");
			startActivity(intent);
			break;
		case R.id.nearby_opp_tab_my_opp_btn:
			intent = new Intent();
			intent.setClass(getActivity(), MyOppListActivity.class);
			startActivity(intent);
			break;
		case R.id.nearby_opp_tab_navi_btn:
			openMapNavigation("" + getMyLatLng().latitude, "" + getMyLatLng().longitude);
			break;
		case R.id.nearby_opp_poi_search_btn:
			double latitude = Double.parseDouble(selectedOpp.getLatitude());
			double longitude = Double.parseDouble(selectedOpp.getLongitude());
			LatLng latLng = new LatLng(latitude, longitude);
			openIndustryAt(latLng);
			break;
		case R.id.nearby_opp_poi_route_btn:
			openMapNavigation(selectedOpp.getLatitude(), selectedOpp.getLongitude());
			break;
		case R.id.nearby_opp_location_btn:
			// Resets the location mode before recentering, so the map returns to the normal
			// location display.
			baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.NORMAL, true, null));
			moveMapTo(getMyLatLng());
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wuba_crm_nearby_opp_fragment, container, false);
	}

	/**
	 * Releases the map and receiver before super.onDestroy. The marker icon is recycled here, so
	 * it must not be used afterwards.
	 */
	@Override
	public void onDestroy() {
		releaseMap();
		if (markerIcon != null) {
			markerIcon.recycle();
			markerIcon = null;
		}
		overlayManager.release();
		super.onDestroy();
	}

	/**
	 * Returns to the default state: overlay selection cleared, temporary marker removed, no
	 * selection, and only the bottom tab bar visible.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if (oppList != null && oppList.size() > 0) {
			overlayManager.clearSelection();
		}
		if (poiMarker != null) {
			poiMarker.remove();
			poiMarker = null;
		}
		selectedOpp = null;
		bottomTabLayout.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);
		bottomPoiLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		if (oppList != null && oppList.size() > 0) {
			overlayManager.clearSelection();
		}
		selectedOpp = null;
		selectedOpp = new OppDetails();
		selectedOpp.setOppName(mapPoi.getName());
		selectedOpp.setLatitude("" + mapPoi.getPosition().latitude);
		selectedOpp.setLongitude("" + mapPoi.getPosition().longitude);
		showPoiMarker(mapPoi.getPosition());
		bottomTabLayout.setVisibility(View.GONE);
		bottomPoiLayout.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);
		poiNameView.setText(mapPoi.getName());
		return true;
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
	public void onPageScrollStateChanged(int status) {
		// When the pager settles after a swipe, it jumps without animation from a padding copy to
		// the real page, then selects that overlay and pans to it. Example with 3 items: swiping
		// to position 0 makes currentPage 3, so the pager jumps to position 3 and oppList index 2
		// is selected.
		if (status == ViewPager.SCROLL_STATE_IDLE && pageSwitched) {
			pageSwitched = false;
			overlayManager.selectOpp(currentPage - 1);
			viewPager.setCurrentItem(currentPage, false);
			selectedOpp = oppList.get(currentPage - 1);
			double lng = Double.parseDouble(selectedOpp.getLongitude());
			double lat = Double.parseDouble(selectedOpp.getLatitude());
			moveMapTo(new LatLng(lat, lng));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps any pager position onto 1..size: position size+1 (the trailing copy of the first
		// item) becomes 1, and position 0 (the leading copy of the last item) becomes size.
		pageSwitched = true;
		if (position > oppList.size()) {
			currentPage = 1;
		} else if (position < 1) {
			currentPage = oppList.size();
		} else {
			currentPage = position;
		}
	}

	@Override
	public void onPause() {
		// The Baidu MapView must get the host's pause and resume calls; analytics page timing is
		// closed here and opened again in onResume.
		mapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Order matters: views must be bound before initMap reads mapView. initMap creates the
		// overlay controller that search results use. bindListeners needs the baiduMap set up by
		// the calls before it.
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		initMap();
		setupMap();
		bindListeners();
		registerMapReceiver();
	}
}
