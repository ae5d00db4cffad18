/*
 * Shows search-result opportunities on a map with a swipeable detail pager, keeping the map, the
 * pager and the map controller in step. onViewCreated binds views, prepares the map, registers the
 * SDK error receiver, loads results from the activity intent and then attaches listeners. Picking
 * an entry in either the pager or the controller moves the other and recenters the map. The chosen
 * entry is kept in selectedOpp, which the route and detail buttons act on. onDestroy unregisters
 * the receiver, detaches the location callback and releases the map, icon and controller.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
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
import com.baidu.mapapi.search.core.PoiInfo;
import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.map.OppMapController;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.CustomerMapDetailPagerAdapter;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByCallback;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByErrorCode;
import com.dortefen.crm.qudao.logic.crm.nearby.in.NearByInterfaceType;
import com.dortefen.crm.qudao.logic.crm.nearby.in.request.OppBasicRequest;
import com.dortefen.crm.qudao.logic.crm.nearby.view.CustomerMapDetailView;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.unit.map.receiver.MapSDKReceiver;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomerMapFragment extends Fragment implements
        BaiduMap.OnMapClickListener,
        BaiduMap.OnMapStatusChangeListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        OppMapController.OppOverlayListener,
        NearByCallback,
        LocationManager.LocationCallback,
        MapSDKReceiver.ErrorListener {

    public MapView mapView = null;
    public BaiduMap baiduMap = null;
    private UiSettings uiSettings = null;
    public LatLng latLng = null;

    private ImageButton locationButton;
    private ImageButton zoomButton;
    private ImageButton narrowButton;
    private LinearLayout bottomPoiLayout;
    private TextView poiNameText;
    private Button detailButton;
    private LinearLayout routeButton;
    private ViewPager detailPager;

    private CustomerMapDetailPagerAdapter pagerAdapter;
    private ArrayList<CustomerMapDetailView> detailViews;

    public InfoWindow infoWindow = null;
    public MapSDKReceiver sdkReceiver = null;

    /**
     * Set by onPageSelected and consumed when scrolling settles, so the map only follows a swipe
     * once the pager is idle.
     */
    private boolean pageChanged = false;
    /**
     * Page index in the padded pager, where 1 is the first real entry because page 0 holds a
     * wrap-around copy.
     */
    private int currentPage = 1;

    private OppMapController controller = null;

    public List<PoiInfo> poiInfos = null;
    private OppDetails selectedOpp = null;

    /**
     * Built in the constructor with this fragment as its NearByCallback.
     */
    private OppBasicRequest requester = null;
    private int pageIndex = 1;

    private String oppType = null;

    private BitmapDescriptor markerIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.wuba_mis_dingwei12_01);
    private List<OppDetails> searchResults = new ArrayList<OppDetails>();
    private List<OppDetails> displayOpps = new ArrayList<OppDetails>();
    private Marker marker = null;

    public CustomerMapFragment() {
        super();
        this.requester = new OppBasicRequest(this);
    }

    /**
     * Order matters: loadSearchResults uses the map view that bindViews found, and the final
     * get(0) requires at least one search result.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initMap();
        registerMapReceiver();
        loadSearchResults();
        setListeners();
        moveTo(displayOpps.get(0).getLatLng());
    }

    /**
     * The intent must carry the result list and the type string, since size() and equals() are
     * called on them directly. With more than ten results only one page of ten is shown. For
     * example, 25 results give ceil(2.5) = 3 pages, and pageIndex 1 selects entries 0 to 9. When
     * ten or fewer, displayOpps is the same list object as searchResults.
     */
    private void loadSearchResults() {
        Intent intent = getActivity().getIntent();
        searchResults = intent
                .getParcelableArrayListExtra("action_to_search_result_data");
        oppType = intent.getStringExtra("action_show_opp_type");
        int len = searchResults.size();
        if (len <= 10) {
            displayOpps = searchResults;
        } else {
            // more than one page: show only the current page of ten
            int start = 0;
            int end = len;
            int page = (int) Math.ceil(len / 10.0F);
            if(pageIndex <=page){
                start = (pageIndex-1)*10;
                end = pageIndex*10;
            }
            for (int i = 0; i < end-start; i++) {
                displayOpps.add(searchResults.get(start+i));
            }
        }
        baiduMap = mapView.getMap();
        controller = new OppMapController(getActivity(), baiduMap);
        // Only map-type results are handed to the controller, and it receives the full list, not
        // just the ten displayed.
        if(oppType.equals("action_show_map_opp")){
        	controller.setOpps(0, searchResults);
        }
        controller.setOppOverlayListener(this);
        controller.showOverlays();
        controller.selectOpp(0);
        setupPager();
    }

    private void bindViews(View view) {
        mapView = (MapView) view.findViewById(R.id.show_poi_map);
        locationButton = (ImageButton) view.findViewById(R.id.show_poi_map_location_btn);
        zoomButton = (ImageButton) view.findViewById(R.id.show_poi_map_zoom_btn);
        narrowButton = (ImageButton) view.findViewById(R.id.show_poi_map_narrow_btn);
        bottomPoiLayout = (LinearLayout) view.findViewById(R.id.show_poi_map_bottom_poi_layout);
        poiNameText = (TextView) view.findViewById(R.id.show_poi_map_poi_name_tv);
        detailButton = (Button) view.findViewById(R.id.show_poi_map_detail_btn);
        routeButton = (LinearLayout) view.findViewById(R.id.show_poi_map_route_btn);
        detailPager = (ViewPager) view.findViewById(R.id.show_poi_map_viewpager);
    }

    /**
     * Without an address the detail button is hidden, since there is nothing further to open.
     */
    private void showPoiInfo(OppDetails opp) {
        poiNameText.setText(opp.getOppName());
        if (TextUtils.isEmpty(opp.getOppAddr())) {
            detailButton.setVisibility(View.GONE);
        } else {
            poiNameText.setGravity(Gravity.CENTER_VERTICAL);
            detailButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading dialog assumes the host activity is a BaseActivity.
     */
    private void requestDetail(String oppId, String ownerId) {
        ((BaseActivity) getActivity()).showLoadingDialog(
                R.string.loading_message, false, null);
        requester.requestOppBasic(oppId, ownerId);
    }

    /**
     * With several entries the pager is laid out as [last, 0 .. len-1, first]. For three entries
     * that gives five pages, 2,0,1,2,0, and page p shows entry p-1.
     */
    private void setupPager() {
        detailViews = new ArrayList<CustomerMapDetailView>();
        final int len = displayOpps.size();
        if (len == 1) {
            addDetailView(0);
        } else {
            // extra pages at both ends let the pager wrap around
            addDetailView(len - 1);
            for (int i = 0; i < len; i++) {
                addDetailView(i);
            }
            addDetailView(0);
        }
        pagerAdapter = new CustomerMapDetailPagerAdapter(detailViews);
        detailPager.setAdapter(pagerAdapter);
        detailPager.setOnPageChangeListener(this);
        detailPager.setCurrentItem(currentPage, false);
    }

    /**
     * In multi-entry lists the name gets a 1-based prefix, so index 0 named X shows "1.X", and a
     * null name shows "1.无商机名称".
     */
    private void addDetailView(int i) {
        final OppDetails opp = OppDetails.copy(displayOpps.get(i));
        String name = null;
        if (displayOpps.size() == 1) {
            name = opp.getOppName();
        } else {
            name = opp.getOppName() == null ? i + 1 + ".无商机名称" : i + 1 + "."
                    + opp.getOppName();
        }
        opp.setOppName(name);
        CustomerMapDetailView view = new CustomerMapDetailView(getActivity(), opp);
        view.setOnPoiClickListener(new CustomerMapDetailView.OnPoiClickListener() {

            @Override
            public void onRouteClick(OppDetails source) {
                openRoute(source.getLatitude(), source.getLongitude());
            }
        });
        detailViews.add(view);
    }

    /**
     * Removes the previous custom marker first, so at most one stays on the map.
     */
    private void showMarker(LatLng poi) {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        MarkerOptions overlay = new MarkerOptions().position(poi)
                .icon(markerIcon).zIndex(5);
        marker = (Marker) baiduMap.addOverlay(overlay);
    }

    /**
     * Hands a "geo:lat,lng" URI to any installed map app. If none can handle it, a dialog asks the
     * user to install one; any other exception is dropped.
     */
    private void openRoute(String lat, String lng) {
        try {
            String target = new StringBuffer().append("geo:").append(lat).append(",")
                    .append(lng).toString();
            Uri uri = Uri.parse(target);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                SimpleDialogFragment
                        .createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                        .setTitle("温馨提示").setMessage("请安装地图应用！")
                        .setPositiveButtonText("确定").show();
            }
        }
    }

    /**
     * Disables compass, rotation and tilt, starts at the last known location at zoom 8, and turns
     * on the my-location layer so onLocation data is drawn.
     */
    private void initMap() {
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        LatLng target = LocationManager.getInstance().getLastLocation();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().target(target)
                        .zoom(8.0f).build());
        baiduMap.setMapStatus(mapStatusUpdate);
        baiduMap.setMyLocationEnabled(true);
    }

    private void setListeners() {
        locationButton.setOnClickListener(this);
        narrowButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        routeButton.setOnClickListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
        LocationManager.getInstance().setCallback(this);
    }

    /**
     * The receiver listens for the map SDK's "permission check error" and "network error"
     * broadcasts and must be unregistered in releaseMap.
     */
    private void registerMapReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("permission check error");
        filter.addAction("network error");
        sdkReceiver = new MapSDKReceiver();
        getActivity().registerReceiver(sdkReceiver, filter);

    }

    /**
     * Clearing the location callback first stops onLocation from touching the map after it is
     * destroyed. mapView is nulled so that later location updates are skipped.
     */
    private void releaseMap() {
        LocationManager.getInstance().setCallback(null);
        getActivity().unregisterReceiver(sdkReceiver);
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
    }

    /**
     * Direction is fixed at 100 and the accuracy circle uses the fix radius.
     */
    @Override
    public void onLocation(BDLocation location) {
        if (location != null) {
            if (mapView != null) {
                MyLocationData locationData = new MyLocationData.Builder()
                        .accuracy(location.getRadius()).direction(100.0F)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locationData);

            }
        }
    }

    /**
     * Indices above 9 have no pager page, because displayOpps holds at most ten entries. Those
     * fall back to the bottom name bar; other indices show pager page index+1, skipping the
     * leading wrap page.
     */
    @Override
    public void onOppSelected(int index, OppDetails opp) {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        this.selectedOpp = opp;
        if (index > 9) {
            if (detailPager.getVisibility() == View.VISIBLE) {
                detailPager.setVisibility(View.GONE);
            }
            if (bottomPoiLayout.getVisibility() == View.GONE) {
                bottomPoiLayout.setVisibility(View.VISIBLE);
            }
            showPoiInfo(opp);
        } else {
            if (detailPager.getVisibility() == View.GONE) {
                detailPager.setVisibility(View.VISIBLE);
            }
            if (bottomPoiLayout.getVisibility() == View.VISIBLE) {
                bottomPoiLayout.setVisibility(View.GONE);
            }
            detailPager.setCurrentItem(index + 1, false);
        }
        moveTo(opp.getLatLng());
    }

    @Override
    public void onLibraryMarkerClick(int index, OppDetails opp) {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        this.selectedOpp = opp;
        bottomPoiLayout.setVisibility(View.GONE);
        detailPager.setVisibility(View.VISIBLE);
        detailPager.setCurrentItem(index + 1, false);
        double lng = Double.parseDouble(opp.getLongitude());
        double lat = Double.parseDouble(opp.getLatitude());
        moveTo(new LatLng(lat, lng));
    }

    /**
     * Ignores calls before the map exists or with no position, and pans over 500 ms.
     */
    public void moveTo(LatLng latLng) {
        if (baiduMap != null && latLng != null) {
            MapStatusUpdate target = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(target, 500);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_poi_map_route_btn:
                openRoute(selectedOpp.getLatitude(), selectedOpp.getLongitude());
                break;
            case R.id.show_poi_map_detail_btn:
                // Details are fetched only for CRM-type results, using the selected entry's uid
                // and owner id.
                if (oppType.equals("action_show_crm_opp")) {
                    requestDetail(selectedOpp.getUid(),
                            selectedOpp.getOwnerId());
                }
                break;
            case R.id.show_poi_map_location_btn:
                // Switches the my-location layer to normal mode before panning to the last known
                // fix.
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL, true, null));
                moveTo(LocationManager.getInstance().getLastLocation());
                break;
            case R.id.show_poi_map_zoom_btn: {
                MapStatusUpdate update = MapStatusUpdateFactory.zoomIn();
                baiduMap.animateMapStatus(update, 500);
            }
            break;
            case R.id.show_poi_map_narrow_btn: {
                MapStatusUpdate update = MapStatusUpdateFactory.zoomOut();
                baiduMap.animateMapStatus(update, 500);
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onMapClick(LatLng point) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        if(displayOpps!=null && displayOpps.size()>0){
            controller.clearSelection();
        }
        selectedOpp = null;
        selectedOpp = new OppDetails();
        selectedOpp.setOppName(poi.getName());
        selectedOpp.setLatitude(poi.getPosition().latitude + "");
        selectedOpp.setLongitude(poi.getPosition().longitude + "");
        showMarker(poi.getPosition());
        bottomPoiLayout.setVisibility(View.VISIBLE);
        detailPager.setVisibility(View.GONE);
        poiNameText.setText(poi.getName());
        poiNameText.setGravity(Gravity.CENTER);
        detailButton.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onMapStatusChange(MapStatus status) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {

    }

    /**
     * After a swipe settles, the pager jumps without animation from a wrap copy to the matching
     * real page. It then syncs the controller, the map centre and selectedOpp to entry
     * currentPage-1.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pageChanged) {
            pageChanged = false;
            controller.selectOpp(currentPage - 1);
            detailPager.setCurrentItem(currentPage, false);
            final OppDetails opp = displayOpps.get(currentPage - 1);
            double lng = Double.parseDouble(opp.getLongitude());
            double lat = Double.parseDouble(opp.getLatitude());
            moveTo(new LatLng(lat, lng));
            selectedOpp = opp;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Maps wrap pages onto real ones. With three entries, position 4 (the trailing copy of the
     * first) gives currentPage 1, and position 0 (the leading copy of the last) gives 3.
     */
    @Override
    public void onPageSelected(int position) {
        pageChanged = true;
        if (position > displayOpps.size()) {
            currentPage = 1;
        } else if (position < 1) {
            currentPage = displayOpps.size();
        } else {
            currentPage = position;
        }
    }

    @Override
    public void onDestroy() {
        // releaseMap runs before the controller is released and before the marker icon is
        // recycled.
        releaseMap();
        if (markerIcon != null) {
            markerIcon.recycle();
            markerIcon = null;
        }
        controller.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // MapView must get the fragment's pause and resume calls, and each is also reported to
        // MobclickAgent as a page end or start.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wuba_csc_customer_location_map, container, false);
    }

    @Override
    public void onFail(NearByInterfaceType type, NearByErrorCode errorCode,
                       VolleyError error, String data, Object msg) {
    }

    @Override
    public void onSuccess(NearByInterfaceType type, Object data) {
    }

    @Override
    public void onError(int error) {
    }

}
