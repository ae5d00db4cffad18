/*
 * Shows one page of opportunity search results on a Baidu map, with each result as a marker paired
 * with a card in a swipeable pager. onViewCreated binds the views, then reads the intent extras
 * and cuts a page of at most ten results, which both OppMapController (markers) and a wrap-around
 * ViewPager (cards) index into. It then sets up the map, listeners and SDK error receiver. Marker
 * taps, pager swipes and taps on the map's own POIs all update the shared selectedDetails, which
 * the bottom buttons read to open a detail screen, an industry search or an external map app. CRM
 * detail requests go through OppDetailRequest2, whose onSuccess and onFail callbacks land back
 * here.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.IndustryListActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppBaiduDetailsActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.activity.OppCRMDetailAcrivity;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.MapPoiDetailPagerAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.KeyWordObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LocationObject;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppDetailRequest2;
import com.dortefen.crm.qudao.logic.crm.nearby.map.OppMapController;
import com.dortefen.crm.qudao.logic.crm.nearby.view.MapPoiDetailView;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.unit.map.location.GeoCodeManager;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.unit.map.receiver.MapSDKReceiver;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图和商家一一对应显示碎片
 */
public class ShowPoiMapFragment extends Fragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener,
        OppMapController.OppOverlayListener, NearByCallback, LocationManager.LocationCallback,
        MapSDKReceiver.ErrorListener {
    // 定位地图
    public MapView mapView = null;
    public BaiduMap baiduMap = null;
    // 地图UI设置
    private UiSettings uiSettings = null;
    // 地图中心点
    public LatLng center = null;
    // 信息窗口
    public InfoWindow infoWindow = null;
    // 地图事件广播接收器
    public MapSDKReceiver mapSdkReceiver = null;
    // 定位、放大、缩小按钮
    private ImageButton locationButton = null;
    private ImageButton zoomButton = null;
    private ImageButton narrowButton = null;
    // poi详细信息视图集合
    private ArrayList<MapPoiDetailView> detailViews = null;
    // poi详情适配器
    private MapPoiDetailPagerAdapter detailAdapter = null;
    /**
     * Set in onPageSelected and consumed once in onPageScrollStateChanged when the pager goes
     * idle, so the marker selection, camera move and wrap-around jump happen only after a swipe
     * settles.
     */
    private boolean pendingPageChange = false;
    // 当前选中item
    private int currentPage = 1;
    // 显示商机
    private OppMapController poiOverlay = null;
    // poi数据
    public List<PoiInfo> poiInfos = null;
    // 当前选中保存opp
    private OppDetails selectedDetails = null;
    // 详情加载器
    private OppDetailRequest2 oppDetailLoader = null;
    // 多页显示时，当前页
    private int pageIndex = 1;
    // 展示类型
    private String showType = null;
    // 搜索结果
    private List<OppDetails> searchResults = null;
    /**
     * The current page's results; the overlay, the pager cards, onPageScrollStateChanged and
     * fitBounds all index into this same list.
     */
    private List<OppDetails> pageDetails;
    // 关键字数据保存
    private KeyWordObject keyWordData = null;
    // 底部简略商机
    private LinearLayout bottomPoiLayout = null;
    // 商机名
    private TextView poiNameView = null;
    // 商机详情
    private Button detailButton = null;
    // 商机搜索
    private LinearLayout searchButton = null;
    /**
     * Opens an external map app at selectedDetails.
     */
    private LinearLayout routeButton = null;
    // 当前位置图标
    private Marker marker = null;
    /**
     * Icon for the single marker that showMarker places on a tapped map POI; recycled in
     * onDestroy.
     */
    private BitmapDescriptor locationIcon = null;
    /**
     * Holds the result cards; it is shown while a pager-backed result is selected and hidden when
     * the bottom summary is used instead.
     */
    private ViewPager poiPager = null;

    /**
     * Runs before any view exists, so it only prepares objects that need no view; the loader
     * reports back through this fragment's NearByCallback methods.
     */
    public ShowPoiMapFragment() {
        locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.wuba_mis_dingwei12_01);
        pageDetails = new ArrayList<OppDetails>();
        searchResults = new ArrayList<OppDetails>();
        oppDetailLoader = new OppDetailRequest2(this);
    }
    
    /**
     * 加载意图的数据 
     */
    private void loadIntentData()
    {
        // 接收intent数据
        Intent intent = getActivity().getIntent();
        showType = intent.getStringExtra("action_show_opp_type");
        // Defaults to page 1 when the extra is absent.
        pageIndex  = intent.getIntExtra("action_show_page_size", 1);
        keyWordData = intent.getParcelableExtra("action_data_key_word");
        // Replaces the empty list made in the constructor with the caller's results.
        searchResults = intent.getParcelableArrayListExtra("action_to_search_result_data");
        
        // 转换显示数据
        int size = searchResults.size();
        // Pages hold ten results; with ten or fewer the whole list is the page.
        if (size <= 10) {
            pageDetails = searchResults;
        } else {
            // Example: 23 results give 23 / 10.0 = 2.3, rounded up to 3 pages.
            int totalPage = (int) (Math.ceil(size / (10 * 1.0f)));
            int start = 0;
            int end = size;
            // If the requested page is past the last one, start and end keep 0 and size, and every
            // result is copied.
            if (pageIndex <= totalPage) {
                // Example: page 3 of 23 results gives start 20 and end min(30, 23) = 23, so the
                // loop copies the three results at 20 to 22.
                start = (pageIndex - 1) * 10;
                // 最后一页可能不足10条
                end = Math.min(pageIndex * 10, size);
            }
            for (int i = 0; i < end - start; i++) {
                pageDetails.add(searchResults.get(start + i));
            }
        }
        
        // 添加商机到地图
        baiduMap = mapView.getMap();
        poiOverlay = new OppMapController(getActivity(), baiduMap);
        // The overlay and the pager both hold the current page's slice.
        if (showType.equals("action_show_map_opp")) {
            // The first argument picks the marker kind: 0 for map-search opportunities, 1 for CRM
            // ones.
            poiOverlay.setOpps(0, pageDetails);
        } else if (showType.equals("action_show_crm_opp")) {
            poiOverlay.setOpps(1, pageDetails);
        }
        poiOverlay.setOppOverlayListener(this);
        poiOverlay.showOverlays();
        // Starts with the first result selected, matching currentPage's initial value of 1.
        poiOverlay.selectOpp(0);
        // fitBounds runs half a second later through messageHandler, after initMap has already
        // centred the map on the last location, so the framed results win.
        messageHandler.sendEmptyMessageDelayed(0, 500);
        
        initDetailPager();
    }
    
    /**
     * 绑定视图
     * @param convertView
     */
    private void bindViews(View convertView)
    {
        mapView = (MapView)convertView.findViewById(R.id.show_poi_map);
        locationButton = (ImageButton)convertView.findViewById(R.id.show_poi_map_location_btn);
        zoomButton = (ImageButton)convertView.findViewById(R.id.show_poi_map_zoom_btn);
        narrowButton = (ImageButton)convertView.findViewById(R.id.show_poi_map_narrow_btn);
        bottomPoiLayout = (LinearLayout)convertView.findViewById(R.id.show_poi_map_bottom_poi_layout);
        poiNameView = (TextView)convertView.findViewById(R.id.show_poi_map_poi_name_tv);
        detailButton = (Button)convertView.findViewById(R.id.show_poi_map_detail_btn);
        searchButton = (LinearLayout)convertView.findViewById(R.id.show_poi_map_search_btn);
        routeButton = (LinearLayout)convertView.findViewById(R.id.show_poi_map_route_btn);
        poiPager = (ViewPager)convertView.findViewById(R.id.show_poi_map_viewpager);
    }
    
    /**
     * 显示Poi简易信息
     * @param details
     */
    private void showPoiSummary(OppDetails details)
    {
    	// A result with no address gets no detail button.
    	if(TextUtils.isEmpty(details.getOppAddr()))
    	{
    		detailButton.setVisibility(View.GONE);
    	}
    	else
    	{
    		poiNameView.setGravity(Gravity.CENTER_VERTICAL);
    		detailButton.setVisibility(View.VISIBLE);
    	}
    	poiNameView.setText(details.getOppName());
    }
    
    /**
     * 请求商机详情
     * @param oppId
     */
    private void requestDetail(final String oppId, String ownerId)
    {
        // The dialog is closed in onSuccess or onFail, and the loaded detail is read back from
        // oppDetailLoader in onSuccess.
        getBaseActivity().showLoadingDialog(R.string.loading_message, false, null);
        oppDetailLoader.requestOppDetail(oppId);

    }
    /**
     * 适应地图范围
     * 
     * @param list
     */
    private void fitBounds(List<OppDetails> list)
    {
        // An empty list includes no points; the only caller, messageHandler, checks for a
        // non-empty list first.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (list.size() == 1) {
            builder.include(list.get(0).getLatLng());
        } else if (list.size() > 1) {
            double latMax = 0;
            double lngMax = 0;
            double latMin = 0;
            double lngMin = 0;
            for (int i = 0; i < list.size(); i++) {
                LatLng point = list.get(i).getLatLng();
                double lat = point.latitude;
                double lng = point.longitude;
                // Zero doubles as "not yet set", so the first point seeds both corners.
                if (latMax == 0 || lngMax == 0) {
                    latMax = lat;
                    lngMax = lng;
                }
                if (latMin == 0 || lngMin == 0) {
                    latMin = lat;
                    lngMin = lng;
                }
                // Example: points (31.2,121.4), (31.3,121.5), (31.1,121.3); the first seeds both
                // corners, the second raises the max to (31.3,121.5), the third lowers the min to
                // (31.1,121.3).
                if (lat > latMax) {
                    latMax = lat;
                } else if (lat < latMin) {
                    latMin = lat;
                }
                if (lng > lngMax) {
                    lngMax = lng;
                } else if (lng < lngMin) {
                    lngMin = lng;
                }
            }
            LatLng min = new LatLng(latMin, lngMin);
            LatLng max = new LatLng(latMax, lngMax);
            // The two opposite corners are enough for the builder to span every point.
            builder.include(max).include(min);
        }
        LatLngBounds latLngBounds = builder.build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(latLngBounds);
        baiduMap.animateMapStatus(mapStatusUpdate);
    }
    
    /**
     * 绑定事件监听器
     */
    private void bindListeners()
    {
        locationButton.setOnClickListener(this);
        narrowButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        routeButton.setOnClickListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // LocationManager keeps a single callback; this fragment takes it here and clears it in
        // onDestroy.
        LocationManager.getInstance().setCallback(this);
    }
    
    /**
     * 添加详情视图
     * @param index
     */
    private void addDetailView(int index)
    {
    	// The card shows the object returned by OppDetails.copy, with a 1-based number prefixed to
    	// its name below.
    	OppDetails details = OppDetails.copy(pageDetails.get(index));

    	if(TextUtils.isEmpty(details.oppName)&&TextUtils.isEmpty(details.getName())){
    		// Example: a third result with neither name becomes "3.无商机名称".
    		details.setName((index + 1) + ".无商机名称");
    	}
    	else{
    		// Prefers oppName and falls back to getName.
    		details.setName((index + 1) + "." + (TextUtils.isEmpty(details.oppName) ? details.getName() : details.oppName));
    	}
    	MapPoiDetailView detailView = new MapPoiDetailView(getActivity(), details);
    	
    	detailView.setOnPoiClickListener(new MapPoiDetailView.OnPoiClickListener() {
			
			@Override
			public void onSearchClick(OppDetails details) {
				// Stored so geocodeAndOpenIndustry's callback can read the coordinates and name
				// after the asynchronous lookup.
				selectedDetails = details; 
				if (TextUtils.isEmpty(details.getOppAddr())) {
                    //没有地址信息的需要逆地理编码搜索行业
                    double lat = Double.parseDouble(details.getLatitude());
                    double lon = Double.parseDouble(details.getLongitude());
                    LatLng latLng = new LatLng(lat, lon);
                    geocodeAndOpenIndustry(latLng);
                }else{
                    LocationObject location = new LocationObject();
                    location.setAddress(details.getOppAddr());
                    location.setLatitude(details.getLatitude());
                    location.setLongitude(details.getLongitude());
                    String name = details.getOppName();
                    if (name != null) {
                        // Strips a number prefix: "3.Foo" becomes "Foo"; with no dot, indexOf
                        // gives -1 and the whole name is kept.
                        name = name.substring(name.indexOf(".")+1, name.length());
                    }
                    location.setCompanyName(name);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(),IndustryListActivity.class);
                    intent.putExtra("action_data_location", location);
                    intent.putExtra("action_to_industry", "action_from_main_map");
                    startActivity(intent);
                }
			}
			
			@Override
			public void onRouteClick(OppDetails details) {
				openMapApp(details.getLatitude(), details.getLongitude());
			}
			
			@Override
			public void onDetailClick(OppDetails details) {
				// Map-search results open the Baidu detail screen with the search keyword; CRM
				// results first fetch their detail through requestDetail.
				if(showType.equals("action_show_map_opp"))
				{
					Intent intent = new Intent(getActivity(), 
					        OppBaiduDetailsActivity.class);
					intent.putExtra("data", details.toOppDetailBean());
					intent.putExtra("hitword", keyWordData.getKeyWord());
					intent.putExtra("id", details.getUid());
					startActivity(intent);
				}
				else if(showType.equals("action_show_crm_opp"))
				{
					requestDetail(details.getUid(), details.getOwnerId());
				}
			}
		});
    	detailViews.add(detailView);
    }
    
    private void geocodeAndOpenIndustry(LatLng point)
    {
        // The dialog is dismissed first thing in the geocode callback.
        getBaseActivity().showLoadingDialog(R.string.loading_message, false, null);
        GeoCodeManager.getInstance().reverseGeoCode(point, new GeoCodeManager.GeoCodeCallback() {
            
            @Override
            public void onReverseGeoCodeResult(ReverseGeoCodeResult result) {
                getBaseActivity().dismissLoadingDialog();
                String geoAddress = null;
                // A null result or an empty address both fall back to "未知位置".
                if (result == null) {
                    geoAddress = "未知位置";
                } else {
                    geoAddress = TextUtils.isEmpty(result.getAddress()) ? "未知位置" : result.getAddress();
                }
                LocationObject location = new LocationObject();
                location.setAddress(geoAddress);
                // Coordinates come from selectedDetails, not from point, so selectedDetails must
                // be set before this method is called.
                location.setLatitude(selectedDetails.getLatitude());
                location.setLongitude(selectedDetails.getLongitude());
                String name = selectedDetails.getOppName();
                if (name != null) {
                    name = name.substring(name.indexOf(".")+1, name.length());
                }
                location.setCompanyName(name);

                Intent intent = new Intent();
                intent.setClass(getActivity(),IndustryListActivity.class);
                intent.putExtra("action_data_location", location);
                intent.putExtra("action_to_industry", "action_from_main_map");
                startActivity(intent);
            }
            
            // Only reverse geocoding is requested, so this callback does nothing.
            @Override
            public void onGeoCodeResult(GeoCodeResult result) {
            }
        });
        
    }
    
    private void openMapApp(String lat, String lng)
    {
        try {
            // Builds a geo URI such as "geo:31.2,121.4", which ACTION_VIEW hands to an installed
            // map app.
            Uri uri = Uri.parse(new StringBuffer().append("geo:").append(lat).append(",")
                    .append(lng).toString());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } catch (Exception e) {
            // Only a missing map app shows a dialog; other exceptions end silently.
            if (e instanceof ActivityNotFoundException) {
                SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).
                setTitle("温馨提示").setMessage("请安装地图应用！").setPositiveButtonText("确定").show();
            }
        }
    }
    
    /**
     * 初始化poi详细信息页面
     */
    private void initDetailPager()
    {
        detailViews = new ArrayList<MapPoiDetailView>();
        int size = pageDetails.size();
        // A single result gets one card with no wrap-around copies.
        if (size == 1) {
            addDetailView(0);
        } else {
            addDetailView(size - 1);
            for (int i = 0; i < size; i++) {
                addDetailView(i);
            }
            addDetailView(0);
        }
        detailAdapter = new MapPoiDetailPagerAdapter(detailViews);
        poiPager.setAdapter(detailAdapter);
        poiPager.setOnPageChangeListener(this);
        // Jumps without animation to position 1, the first real card.
        poiPager.setCurrentItem(currentPage, false);
    }
    
    /**
     * 显示当前位置图标
     */
    private void showMarker(LatLng p)
    {
        // Only one POI marker exists at a time; the old one is removed before a new one is added.
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        // zIndex 5 places this marker above overlays with a lower z-index.
        MarkerOptions markerOptions = new MarkerOptions().position(p).icon(locationIcon).zIndex(5);
        marker = (Marker) baiduMap.addOverlay(markerOptions);
    }
    
    /**
     * 初始化定位地图
     */
    private void initMap()
    {
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        // Starts centred on the last known location at zoom 15; the delayed fitBounds from
        // loadIntentData later reframes the map on the results.
        LatLng latLng = LocationManager.getInstance().getLastLocation();
        MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(15).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
        // Enables the my-location layer that onLocation feeds.
        baiduMap.setMyLocationEnabled(true);
    }
    
    /**
     * 注册地图事件广播
     */
    private void registerMapReceiver()
    {
        IntentFilter filter = new IntentFilter();
        // The receiver is built for these two action strings; it is unregistered in releaseMap.
        filter.addAction("permission check error");
        filter.addAction("network error");
        mapSdkReceiver = new MapSDKReceiver();
        getActivity().registerReceiver(mapSdkReceiver, filter);
    }
    
    /**
     * 释放地图资源
     */
    private void releaseMap()
    {
        getActivity().unregisterReceiver(mapSdkReceiver);
        baiduMap.setMyLocationEnabled(false);
        // mapView is nulled after destroy, which onLocation checks before touching the map.
        mapView.onDestroy();
        mapView = null;
    }
    
    private BaseActivity getBaseActivity()
    {
        // The host activity must be a BaseActivity, since loading dialogs and error handling go
        // through it.
        return (BaseActivity)getActivity();
    }
    
    @Override
    public void onLibraryMarkerClick(int index, OppDetails details) {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        selectedDetails = details;
        // Indices 0 to 9 have pager cards; a higher index shows the bottom summary instead.
        if (index > 9) {
            if (poiPager.getVisibility() == View.VISIBLE) {
                poiPager.setVisibility(View.GONE);
            }
            if (bottomPoiLayout.getVisibility() == View.GONE) {
                bottomPoiLayout.setVisibility(View.VISIBLE);
            }
            showPoiSummary(details);
        } else {
            if (poiPager.getVisibility() == View.GONE) {
                poiPager.setVisibility(View.VISIBLE);
            }
            if (bottomPoiLayout.getVisibility() == View.VISIBLE) {
                bottomPoiLayout.setVisibility(View.GONE);
            }
            // The leading copy card shifts positions by one, so index 4 maps to position 5.
            poiPager.setCurrentItem(index + 1, false);
        }
        moveToLocation(details.getLatLng());
    }
    
    @Override
    public void onError(int errorCode) {
    }
    
    @Override
    public void onOppSelected(int page, OppDetails details) {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        selectedDetails = details;
        bottomPoiLayout.setVisibility(View.GONE);
        poiPager.setVisibility(View.VISIBLE);
        // Same +1 shift as in onLibraryMarkerClick; unlike that method, this always shows the
        // pager.
        poiPager.setCurrentItem(page + 1, false);
        double lng = Double.parseDouble(details.getLongitude());
        double lat = Double.parseDouble(details.getLatitude());
        moveToLocation(new LatLng(lat, lng));
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_poi_map_location_btn:
                // Switches the my-location layer to normal mode before re-centring on the last
                // fix.
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                        true, null));
                moveToLocation(LocationManager.getInstance().getLastLocation());
                break;
            case R.id.show_poi_map_zoom_btn:
                MapStatusUpdate zoom = MapStatusUpdateFactory.zoomIn();
                // Zoom in and zoom out both animate over 500 ms.
                baiduMap.animateMapStatus(zoom, 500);
                break;
            case R.id.show_poi_map_narrow_btn:
                MapStatusUpdate zoomOut = MapStatusUpdateFactory.zoomOut();
                baiduMap.animateMapStatus(zoomOut, 500);
                break;
            case R.id.show_poi_map_detail_btn:
            	// Same split as a card's detail click: CRM results are fetched, map results open
            	// the Baidu detail screen.
            	if(showType.equals("action_show_crm_opp"))
            	{
            		requestDetail(selectedDetails.getUid(), selectedDetails.getOwnerId());
            	}
            	else if (showType.equals("action_show_map_opp"))
            	{
					Intent intent = new Intent(getActivity(), OppBaiduDetailsActivity.class);
					intent.putExtra("data", selectedDetails.toOppDetailBean());
					intent.putExtra("hitword", keyWordData.getKeyWord());
					intent.putExtra("id", selectedDetails.getUid());
					startActivity(intent);
            	}
                break;
            case R.id.show_poi_map_search_btn:
            	if (TextUtils.isEmpty(selectedDetails.getOppAddr())) {
                    //没有地址信息的需要逆地理编码搜索行业
                    double lat = Double.parseDouble(selectedDetails.getLatitude());
                    double lon = Double.parseDouble(selectedDetails.getLongitude());
                    LatLng latLng = new LatLng(lat, lon);
                    geocodeAndOpenIndustry(latLng);
                }else{
                    LocationObject location = new LocationObject();
                    location.setAddress(selectedDetails.getOppAddr());
                    location.setLatitude(selectedDetails.getLatitude());
                    location.setLongitude(selectedDetails.getLongitude());
                    // Here the name is passed unchanged, without stripping a number prefix.
                    location.setCompanyName(selectedDetails.getOppName());

                    Intent intent = new Intent();
                    intent.setClass(getActivity(),IndustryListActivity.class);
                    intent.putExtra("action_data_location", location);
                    intent.putExtra("action_to_industry", "action_from_main_map");
                    startActivity(intent);
                }
                break;
            case R.id.show_poi_map_route_btn:
                // For a tapped map POI, selectedDetails holds only the name and coordinates, which
                // is all this needs.
                openMapApp(selectedDetails.getLatitude(), selectedDetails.getLongitude());
                break;

        }
    }
    
    @Override
    public void onLocation(BDLocation location) {
        // mapView is null after releaseMap, so late fixes are ignored.
        if (location != null && mapView != null) {
            // The heading is fixed at 100, not taken from the fix.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
        }
    }
    
    @Override
    public void onMapClick(LatLng point) {
    }
    
    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        // Clears the result selection so no result marker looks selected while a map POI is shown.
        if (pageDetails != null && pageDetails.size() > 0) {
            poiOverlay.clearSelection();
        }
        selectedDetails = null;
        // The new entry has only a name and coordinates, so the search button goes through reverse
        // geocoding, and the detail button is hidden.
        selectedDetails = new OppDetails();
        selectedDetails.setOppName(poi.getName());
        // Coordinates are stored as strings, like the other results, and parsed back with
        // Double.parseDouble.
        selectedDetails.setLatitude("" + poi.getPosition().latitude);
        selectedDetails.setLongitude("" + poi.getPosition().longitude);
        showMarker(poi.getPosition());
        bottomPoiLayout.setVisibility(View.VISIBLE);
        poiPager.setVisibility(View.GONE);
        poiNameView.setText(poi.getName());
        poiNameView.setGravity(Gravity.CENTER);
        detailButton.setVisibility(View.GONE);
        // Returning true reports the POI click as handled.
        return true;
    }
    
    @Override
    public void onDestroy() {
        // Map resources, the location callback, the icon and the overlay are released before the
        // superclass is destroyed.
        releaseMap();
        LocationManager.getInstance().setCallback(null);
        if (locationIcon != null) {
            locationIcon.recycle();
            locationIcon = null;
        }
        poiOverlay.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wuba_crm_nearby_opp_fragment_show_poi_map, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: bindViews supplies mapView for loadIntentData, and bindListeners
        // needs the bound buttons and baiduMap.
        bindViews(view);
        loadIntentData();
        initMap();
        bindListeners();
        registerMapReceiver();
    }
    
    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onFail(NearByInterfaceType interfaceType, NearByErrorCode errorCode, VolleyError error, String url, Object tag) {
        getBaseActivity().dismissLoadingDialog();
        // A no-data error is silent, a timeout shows a toast, and any other error goes to the
        // activity's exception callback.
        if (errorCode != NearByErrorCode.ERROR_NO_DATA) {
            if(errorCode == NearByErrorCode.ERROR_TIME_OUT)
            {
                Toast.makeText(getActivity(), "链接超时！", Toast.LENGTH_LONG).show();
            }else{
                getBaseActivity().callback.onException(error);
            }
        }
    }

    @Override
    public void onSuccess(NearByInterfaceType interfaceType, Object data) {
        getBaseActivity().dismissLoadingDialog();
        try {
            // Only the opportunity-detail response acts; the parsed detail is read from the
            // loader, not from data.
            if (interfaceType.equals(NearByInterfaceType.ACTION_GET_OPPRTUNITY_DETAIL_INFO)) {
                Intent intent = new Intent(getActivity(), OppCRMDetailAcrivity.class);
                intent.putExtra("action_data_key_word", keyWordData);
                intent.putExtra("action_opp_base_info", oppDetailLoader.getOppDetail());
                intent.putExtra("action_to_detail_lib_type", oppDetailLoader
                        .getOppDetail().getLibraryTypeId());
                intent.putExtra("action_to_detail_address_able", true);
                getActivity().startActivity(intent);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // On reaching a copy card, setCurrentItem jumps silently to its real twin. Example
            // with three results: swiping from 3 to 4 sets currentPage 1, so on idle result 0 is
            // selected and the pager jumps to 1.
            if (pendingPageChange) {
                pendingPageChange = false;
                poiOverlay.selectOpp(currentPage - 1);
                poiPager.setCurrentItem(currentPage, false);
                OppDetails details = pageDetails.get(currentPage - 1);
                double lng = Double.parseDouble(details.getLongitude());
                double lat = Double.parseDouble(details.getLatitude());
                moveToLocation(new LatLng(lat, lng));
                selectedDetails = details;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        pendingPageChange = true;
        // Position n + 1 maps to the first result and 0 maps to the last; every other position
        // maps to itself.
        if (position > pageDetails.size()) {
            currentPage = 1;
        } else if (position < 1) {
            currentPage = pageDetails.size();
        } else {
            currentPage = position;
        }
    }
    
    public void moveToLocation(LatLng latLng)
    {
        if (baiduMap != null && latLng != null) {
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(msu, 500);
        }
    }
    
    /**
     * Created during field initialisation, so it runs on the thread that built the fragment; the
     * message content is ignored and it only frames the current page.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pageDetails != null && pageDetails.size() > 0) {
                fitBounds(pageDetails);
            }
        }
    };
    
    @Override
    public void onPause() {
        // MapView needs the fragment's pause and resume forwarded, and the Umeng page start and
        // end are paired across these two methods.
        mapView.onPause();
        super.onPause();
        MobclickAgent.onPageEnd("ShowPoiMapFragment");
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        MobclickAgent.onPageStart("ShowPoiMapFragment");
    }
}
