/*
 * Shows opportunity points on a map as numbered markers, with a swipeable strip of detail cards
 * below that stays in step with the selected marker. readIntentExtras picks the mode from
 * "map_type": modes 0–2 take a list, build the marker icons and the pager, and mode 3 takes one
 * point to centre on. The selection is a 1-based currentIndex shared by pager pages, by markers
 * and poiList (at index - 1) and by icon columns. Swiping, tapping a marker and search results all
 * restore the old marker's icon, highlight the new one and recentre the map. Tapping a card looks
 * up the owner's names or loads the opportunity details, then opens the detail screen.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.LibTypeDic;
import com.dortefen.crm.qudao.logic.base.activity.BaseMapActivity;
import com.dortefen.crm.qudao.logic.base.bean.BaseInfo;
import com.dortefen.crm.qudao.logic.base.bean.PoiDetailInfo;
import com.dortefen.crm.qudao.logic.crm.oppdetail.adapter.CustomPagerAdapter;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.view.widget.PoiDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商机地图页：在百度地图上标注商机，并可通过底部的 ViewPager 切换商机。
 */
public class MapPlugActivity extends BaseMapActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, BaiduMap.OnMarkerDragListener, Response.ErrorListener {

	private ImageButton locationButton;
	private Button backButton;
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;

	private ViewPager poiViewPager;
	// 当前商机 下标，主要是图片下面的商机指南，会有相应的跳转切换， 同时会在地图上，相应的改变marker 标记。
	private int currentIndex = 1;
	/**
	 * Holds the previously highlighted index, so its normal icon can be put back once a swipe
	 * settles.
	 */
	private int lastIndex = 1;
	private CustomPagerAdapter pagerAdapter;
	private ArrayList<PoiDetailView> poiViews;
	private double defaultDistance = 0;
	private Point screenPoint = null;
	private LatLng mapCenter = null;// 地图中心点
	private LatLng targetPoint = null;// 目标点
	// 地图移动状态属性
	private boolean refreshEnabled = true;// 移动地图后，可否回调
	/**
	 * Set by onPageSelected and consumed when scrolling goes idle, so the markers and the map
	 * update once per finished swipe, not during the drag.
	 */
	private boolean pageChanging = false;

	// 启动属性
	private int initialPage = 0;

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 商机的详情
			PoiDetailInfo poi = poiList.get(currentIndex - 1);
			// LibTypeDic.fromValue must return a numeric string, otherwise parseInt throws here.
			int libType = Integer.parseInt(LibTypeDic.fromValue(poi
					.getLibraryType()));
			if (libType == 5
					|| libType == 6
					|| libType == 7) {
				String listOwnerId = poi.getOwnerId();
				String mOwnerId = PrefsUtil
						.getString("com.dortefen.crm.ownerid");

				System.out
						.println("listOwnerId:" + listOwnerId + "    mOwnerId:"
								+ mOwnerId);

				// For types 5, 6 and 7, an opportunity with a non-empty owner id that differs from
				// the signed-in one, ignoring case, first looks up that owner's names. Every other
				// case opens the details directly.
				if (!mOwnerId.equalsIgnoreCase(listOwnerId)) {
					if (!TextUtils.isEmpty(listOwnerId)) {
						loadOwnerNames(listOwnerId);
					} else {
						loadOppInfo(poi.getOpportunityId());
					}
				} else {
					loadOppInfo(poi.getOpportunityId());
				}
			} else {
				loadOppInfo(poi.getOpportunityId());
			}
		}
	};

	/**
	 * 接收搜索结果的监听
	 */
	private Response.Listener<String> searchListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String responseStr) {

			try {
				JSONObject response = JSON.parseObject(responseStr);
				// Only the "data" array is passed on. A reply that fails to parse is dropped and
				// leaves the map as it is.
				JSONArray array = response.getJSONArray("data");
				handleSearchResult(array);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 商机详情的监听
	 */
	private Response.Listener<String> oppDetailListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String responseStr) {

			dismissLoadingDialog();
			try {
				JSONObject response = JSON.parseObject(responseStr);
				JSONObject data = response.getJSONObject("data");
				// The "data" object is serialised again and bound to BaseInfo. It is then sent to
				// the detail screen with its numeric library type, address editing off and request
				// code 11.
				BaseInfo baseInfo = JSON.parseObject(data.toString(), BaseInfo.class);

				if (baseInfo != null) {
					dismissLoadingDialog();
					int libType = Integer
							.valueOf(LibTypeDic.fromValue(baseInfo
									.getLibraryType()));
					Intent intent = new Intent(MapPlugActivity.this,
							OppDetailAcrivity.class);
					intent.putExtra("action_opp_base_info", baseInfo);
					intent.putExtra("action_to_detail_lib_type", libType);
					intent.putExtra("action_to_detail_address_able", false);
					startActivityForResult(intent, 11);
				}
			} catch (Exception e) {
				// A malformed reply, or a library type that does not parse, ends up here with the
				// dialog already dismissed.
				callback.onException(e);
			}
		}
	};

	private Response.Listener<String> ownerNamesListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String responseStr) {
			dismissLoadingDialog();
			try {
				JSONObject response = JSON.parseObject(responseStr);
				JSONObject data = response.getJSONObject("data");
				// A successful lookup shows the bound-owner dialog with realName and oaName. Any
				// parse failure shows the short "already bound" toast instead.
				String oaName = data.getString("oaName");
				String realName = data.getString("realName");
				showOppBoundedDialog(realName, oaName);
			} catch (Exception e) {
				Toast.makeText(MapPlugActivity.this, "此商机已被其他人绑定！",
						Toast.LENGTH_SHORT).show();
				callback.onException(e);
			}
		}
	};

	/**
	 * Shared by both the details and the owner-name requests, so either failure clears the loading
	 * dialog.
	 */
	private Response.ErrorListener detailErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissLoadingDialog();
			callback.onException(error);
		}
	};

	/**
	 * 处理搜索请求后的回调
	 * 
	 * @param array
	 */
	private void handleSearchResult(JSONArray array) {

		// Only selection ids 0–2 rebuild the map from a search result; any other id ignores it.
		switch (mSelectId) {
		case 0:
		case 1:
		case 2:
			// 初始化
			baiduMap.clear();
			if (poiList != null) {
				poiList.clear();
			}
			if (markers != null) {
				markers.clear();
			}
			// The map, the list and the markers are cleared first, so the markers and cards are
			// rebuilt from the new list alone. After that the selection goes back to the first
			// point.
			poiList = JSON.parseArray(array.toString(), PoiDetailInfo.class);

			// 添加标注
			addMarkers(poiList);

			currentIndex = 1;
			lastIndex = 1;
			refreshPager();
			refreshMarker(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载商机详情
	 * 
	 * @param oppId
	 */
	private void loadOppInfo(String oppId) {

		showLoadingDialog(R.string.loading_message, false, null);
		Task.getOppBaseInfo(buildOppParams(oppId), oppDetailListener, detailErrorListener);
	}

	/**
	 * 为商机详情組織入参
	 * 
	 * @param oppId
	 */
	private HashMap<String, String> buildOppParams(String oppId) {

		HashMap<String, String> params = new HashMap<>();

		params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
		params.put("userName",
				PrefsUtil.getString("com.dortefen.crm.username"));
		params.put("token",
				PrefsUtil.getString("com.dortefen.crm.token"));
		// The session values come from preferences, and the opportunity id is the only value that
		// changes per request.
		params.put("opportunityId", oppId);

		return params;
	}

	private void loadOwnerNames(String ownerId) {
		showLoadingDialog(R.string.loading_message, false, null);
		Task.getNamesByOwnerId(buildOwnerParams(ownerId), ownerNamesListener,
				detailErrorListener);
	}

	/**
	 * 为查询负责人姓名組織入参
	 * 
	 * @param ownerId
	 */
	private HashMap<String, String> buildOwnerParams(String ownerId) {

		HashMap<String, String> params = new HashMap<>();
		// Here ownerId is the opportunity owner's id passed in, not the signed-in user's stored
		// id.
		params.put("ownerId", ownerId);
		params.put("token", PrefsUtil
				.getString("com.dortefen.crm.token"));
		params.put("userName", PrefsUtil
				.getString("com.dortefen.crm.username"));

		return params;
	}

	private void findViews() {

		locationButton = (ImageButton) findViewById(R.id.map_plug_location);
		backButton = (Button) findViewById(R.id.map_plug_back);
		poiViewPager = (ViewPager) findViewById(R.id.map_plug_viewpager);
		zoomInButton = (ImageButton) findViewById(R.id.nearby_opp_zoom_btn);
		zoomOutButton = (ImageButton) findViewById(R.id.nearby_opp_narrow_btn);
	}

	/**
	 * 添加自定义页面
	 * 
	 * @param index
	 */
	private void addPoiView(int index) {

		PoiDetailInfo poi = PoiDetailInfo.copy(poiList.get(index));

		String title = "无商机名称";
		if (poi.getOpportunityName() != null) {
			// The card title is the 1-based number plus the name, for example index 2 with name
			// "A" gives "3.A". It is set on the object returned by PoiDetailInfo.copy.
			title = index + 1 + "." + poi.getOpportunityName();
		} else {
			title = index + 1 + ".无商机名称";
		}
		poi.setOpportunityName(title);

		PoiDetailView poiView = new PoiDetailView(this, poi);
		poiView.setOnClickListener(itemClickListener);
		poiViews.add(poiView);
	}

	private void setClickListeners() {

		locationButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		zoomInButton.setOnClickListener(this);
		zoomOutButton.setOnClickListener(this);
	}

	/**
	 * 刷新指定marker 的Icon索引
	 * 
	 * @param index
	 *            poiList 中的索引， 不是markers 中的索引，两者相差１
	 */
	private void refreshMarker(int index) {

		if (markers != null) {
			// index is 1-based. The marker at list position index - 1 is replaced in place by a
			// new one from createMarker, so positions in markers keep matching poiList, and it
			// gets the selected icon from row 2. For example, index 1 uses icons[2][1].
			Marker marker = markers.get(index - 1);
			marker.remove();
			markers.remove(index - 1);
			marker = createMarker(index, poiList.get(index - 1));
			markers.add(index - 1, marker);
			markers.get(index - 1).setIcon(icons[2][index]);
		}
	}

	/**
	 * 刷新markers
	 */
	private void refreshMarkers() {

		if (baiduMap != null) {
			refreshEnabled = false;
			// Modes 0–2 draw every point. Mode 3 draws only selectedPoi and centres the map on it.
			// Either way, the flag is switched off first, so later map moves do not redraw.
			switch (iconMode) {
			case 0:
			case 1:
			case 2:
				addMarkers(poiList);
				break;

			case 3:// 详情中，只有一个marker, 并移到中心点.
				addMarker(0, selectedPoi);
				double lat = Double.parseDouble(selectedPoi.getLatitude());
				double lng = Double.parseDouble(selectedPoi.getLongitude());
				LatLng target = new LatLng(lat, lng);
				moveTo(target);
				break;
			}
		}
	}

	/**
	 * 重置指定的marker的Icon索引
	 * 
	 * @param index
	 */
	private void resetMarkerIcon(int index) {

		// Puts back the unselected icon that getMarkerIcon picks from the marker number and the
		// opportunity stage.
		PoiDetailInfo poi = poiList.get(index - 1);
		markers.get(index - 1).setIcon(
				getMarkerIcon(index, poi.getOpportunityStage()));
	}

	private void readIntentExtras() {

		Intent intent = getIntent();
		// This mode value decides the branches taken in refreshMarkers, onMarkerClick and
		// onErrorResponse.
		iconMode = intent.getIntExtra("map_type", 0);
		markerColor = intent.getStringExtra("color");
		if (intent.hasExtra("page")) {
			initialPage = intent.getIntExtra(
					"page", 1);
		}
		if (intent.hasExtra("selectId")) {
			mSelectId = intent.getIntExtra(
					"selectId", 0);
		}

		switch (iconMode) {
		case 0:
		case 1:
		case 2:

			// In list modes, the stored default menu id replaces any "selectId" extra read just
			// above.
			mSelectId = PrefsUtil.getInt("com.dortefen.crm.nearby.default.menu");
			// 得到解析的列表
			poiList = (List<PoiDetailInfo>) intent.getSerializableExtra("data");

			if (poiList != null && poiList.size() > 0) {
				poiViewPager.setVisibility(View.VISIBLE);
				markers = new ArrayList<>();
				// One more icon slot than points, because markers are numbered from 1. For
				// example, 3 points use columns 0–3. The green table has 11 entries, so this path
				// fits at most 10 points.
				createMarkerIcons(poiList.size() + 1);
				setupPager();
			}
			break;

		case 3:
			selectedPoi = (PoiDetailInfo) intent
					.getSerializableExtra("data");
			markers = new ArrayList<>();
			// The single-point mode needs one icon slot in each row.
			createMarkerIcons(1);
			break;
		}
	}

	/**
	 * 初始化 ViewPage 适配器，
	 * <p>
	 * 多于一个商机时，最前加入最后一个商机的页面，最后加入第一个商机的页面，用于循环滑动
	 * </p>
	 */
	private void setupPager() {

		// With n > 1 points the pages are [last, 1..n, first], which is n + 2 pages. Page k shows
		// point k, and pages 0 and n + 1 are wrap copies. For example, n = 3 gives pages 0–4
		// showing points 3, 1, 2, 3, 1.
		poiViews = new ArrayList<>();
		int poisSize = poiList.size();
		if (poisSize == 1) {
			addPoiView(0);
		} else {
			addPoiView(poisSize - 1);
			for (int i = 0; i < poisSize; i++) {
				addPoiView(i);
			}
			addPoiView(0);
		}

		pagerAdapter = new CustomPagerAdapter(poiViews);
		poiViewPager.setAdapter(pagerAdapter);
		poiViewPager.setOnPageChangeListener(this);
		// currentIndex 1 opens on the first real point rather than on the leading wrap copy.
		poiViewPager.setCurrentItem(currentIndex, false);
	}

	/**
	 * 重新刷新 ViewPage 适配器，
	 * <p>
	 * 多于一个商机时，最前加入最后一个商机的页面，最后加入第一个商机的页面，用于循环滑动
	 * </p>
	 */
	private void refreshPager() {

		if (poiViews != null) {
			poiViews.clear();
		} else {
			poiViews = new ArrayList<>();
		}
		int poisSize = poiList.size();
		if (poisSize == 1) {
			addPoiView(0);
		} else {
			addPoiView(poisSize - 1);
			for (int i = 0; i < poisSize; i++) {
				addPoiView(i);
			}
			addPoiView(0);
		}

		// Old page views are detached before the adapter gets the new list. pagerAdapter must
		// already exist, which means setupPager has run.
		poiViewPager.removeAllViews();
		pagerAdapter.setViews(poiViews);
		pagerAdapter.notifyDataSetChanged();
		poiViewPager.setCurrentItem(currentIndex, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		// The first switch handles location, back and loading-cancel, and the second handles
		// zooming, each zoom step animating over 500 ms.
		switch (v.getId()) {
		case R.id.map_plug_location:
			moveTo(LocationManager.getInstance().getLastLocation());
			break;
		case R.id.map_plug_back:

			finish();
			break;

		case R.id.loading_cancel:
			dismissLoadingDialog();
			break;
		}

		switch (v.getId()) {
		case R.id.nearby_opp_zoom_btn:
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomIn();
			baiduMap.animateMapStatus(mapStatusUpdate, 500);
			break;
		case R.id.nearby_opp_narrow_btn:
			mapStatusUpdate = MapStatusUpdateFactory.zoomOut();
			baiduMap.animateMapStatus(mapStatusUpdate, 500);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MisApplication.getInstance().applyStatusBarStyle(this);
		// The map SDK is initialised before the MapView is created. The MapView becomes the
		// content view, and the layout holding the buttons and the pager is laid over it at full
		// size.
		SDKInitializer.initialize(getApplication());
		BaiduMapOptions opts = new BaiduMapOptions();
		opts.scaleControlEnabled(false);
		opts.zoomControlsEnabled(false);
		mapView = new MapView(this, opts);
		setContentView(mapView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		View activityView = LayoutInflater.from(this).inflate(
				R.layout.wuba_act_crm_map_plug, null);
		addContentView(activityView, params);
		findViews();
		setClickListeners();
		// This comes last because it uses poiViewPager, which findViews has just looked up.
		readIntentExtras();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// In list modes a failed request clears the map and hides the cards, while mode 3 keeps
		// what is already shown.
		callback.onException(error);
		switch (iconMode) {
		case 0:
		case 1:
		case 2:
			baiduMap.clear();
			poiViewPager.setVisibility(View.GONE);
			break;
		case 3:// 详情
			break;
		}
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {

		// The new centre is always recorded, but the markers are redrawn only while refreshEnabled
		// is set.
		mapCenter = status.target;
		if (refreshEnabled) {
			if (markers != null) {
				markers.clear();
				baiduMap.clear();
			}
			refreshMarkers();
			// With more than one point, the first marker is redrawn as the selected one.
			if (poiList != null && poiList.size() > 1) {
				refreshMarker(1);
			}
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		switch (iconMode) {
		case 0:
		case 1:
		case 2:
			// Tapping the marker that is already selected does nothing. Otherwise the tapped
			// marker's list position + 1 becomes currentIndex, which is also its pager page
			// because of the leading wrap page. For example, the third marker is at position 2, so
			// it becomes index 3 and page 3.
			if (markers.get(currentIndex - 1) != marker) {
				resetMarkerIcon(currentIndex); // 重置原有的颜色
				int index = markers.indexOf(marker) + 1;
				currentIndex = index;
				refreshMarker(currentIndex);
				poiViewPager.setCurrentItem(currentIndex, false);
				lastIndex = currentIndex;
				// The point is read from the marker's extra info so the map can centre on its
				// coordinates.
				PoiDetailInfo poi = (PoiDetailInfo) marker.getExtraInfo()
						.getSerializable("poi");
				double lat = Double.parseDouble(poi.getLatitude());
				double lng = Double.parseDouble(poi.getLongitude());
				moveTo(new LatLng(lat, lng));
			}
			break;
		case 3:// 详情
			break;
		}
		return false;
	}

	// 滑动结束后的处理
	@Override
	public void onPageScrollStateChanged(int state) {

		// Once a swipe settles, the previous marker is restored, the current one is highlighted,
		// the pager jumps without animation from a wrap page to the real page for the same point,
		// and the map centres on it. For example, with 3 points, swiping from page 3 to page 4
		// gives index 1 and jumps to page 1.
		if (state == ViewPager.SCROLL_STATE_IDLE) {// 滚动结束后做处理.
			if (pageChanging) {
				pageChanging = false;
				resetMarkerIcon(lastIndex);
				refreshMarker(currentIndex);
				poiViewPager.setCurrentItem(currentIndex, false);
				lastIndex = currentIndex;
				PoiDetailInfo poi;
				poi = poiList.get(currentIndex - 1);
				double lat = Double.parseDouble(poi.getLatitude());
				double lng = Double.parseDouble(poi.getLongitude());
				moveTo(new LatLng(lat, lng));
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		pageChanging = true;
		// Maps a pager position to a 1-based point: the trailing copy (n + 1) becomes 1, the
		// leading copy (0) becomes n, and any other position stays the same.
		if (position > poiList.size()) {
			currentIndex = 1;
		} else if (position < 1) {
			currentIndex = poiList.size();
		} else {
			currentIndex = position;
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Location updates run only while the screen is in the foreground, and onResume starts
		// them again.
		if (LocationManager.getInstance().isStarted()) {
			LocationManager.getInstance().stop();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (!LocationManager.getInstance().isStarted()) {
			LocationManager.getInstance().start();
		}
		// This is the same redraw as in onMapStatusChangeFinish, and it is the one that normally
		// runs first after onCreate.
		if (refreshEnabled) {
			if (markers != null) {
				markers.clear();
				baiduMap.clear();
			}
			refreshMarkers();
			if (poiList != null && poiList.size() > 1) {
				refreshMarker(1);
			}
		}
	}

	/**
	 * Icon tables read by createMarkerIcons at positions 0 to size - 1, where position j is the
	 * icon for marker number j.
	 */
	int[] defaultMarkerIcons = { R.drawable.wuba_mis_dingwei,
			R.drawable.wuba_mis_dingwei0, R.drawable.wuba_mis_dingwei1,
			R.drawable.wuba_mis_dingwei2, R.drawable.wuba_mis_dingwei3,
			R.drawable.wuba_mis_dingwei4, R.drawable.wuba_mis_dingwei5,
			R.drawable.wuba_mis_dingwei6, R.drawable.wuba_mis_dingwei7,
			R.drawable.wuba_mis_dingwei8, R.drawable.wuba_mis_dingwei9,
			R.drawable.wuba_mis_dingwei10 };

	int[] blueMarkerIcons = { R.drawable.wuba_mis_dingwei_lan,
			R.drawable.wuba_mis_dingwei_lan0, R.drawable.wuba_mis_dingwei_lan1,
			R.drawable.wuba_mis_dingwei_lan2, R.drawable.wuba_mis_dingwei_lan3,
			R.drawable.wuba_mis_dingwei_lan4, R.drawable.wuba_mis_dingwei_lan5,
			R.drawable.wuba_mis_dingwei_lan6, R.drawable.wuba_mis_dingwei_lan7,
			R.drawable.wuba_mis_dingwei_lan8, R.drawable.wuba_mis_dingwei_lan9,
			R.drawable.wuba_mis_dingwei_lan10 };

	// 绿色icons
	int[] greenMarkerIcons = { R.drawable.wuba_green_11,
			R.drawable.wuba_green_1, R.drawable.wuba_green_2,
			R.drawable.wuba_green_3, R.drawable.wuba_green_4,
			R.drawable.wuba_green_5, R.drawable.wuba_green_6,
			R.drawable.wuba_green_7, R.drawable.wuba_green_8,
			R.drawable.wuba_green_9, R.drawable.wuba_green_10 };

	/**
	 * 创建marker图标,icons第一列为默认图标，第二列为绿色图标，第三列为选中的图标（蓝色）
	 * 
	 * @param size
	 */
	private void createMarkerIcons(int size) {

		// Row 0 comes from the default table, row 1 from the green one and row 2 from the blue
		// selected one. Each row has size entries taken from the same positions in its table.
		icons = new BitmapDescriptor[3][];
		for (int i = 0; i < 3; i++) {
			icons[i] = new BitmapDescriptor[size];
			for (int j = 0; j < size; j++) {
				int id = 0;
				switch (i) {
				case 0:
					id = defaultMarkerIcons[j];
					break;
				case 1:
					id = greenMarkerIcons[j];
					break;
				case 2:
					id = blueMarkerIcons[j];
					break;
				}
				icons[i][j] = BitmapDescriptorFactory.fromResource(id);
			}
		}
	}
}
