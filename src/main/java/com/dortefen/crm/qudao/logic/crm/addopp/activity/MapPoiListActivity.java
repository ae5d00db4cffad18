/*
 * Lets the user pick a place on a Baidu map and returns its name and, when known, its coordinates
 * as the activity result. onCreate runs initState, initViews and applyIntent in that order. A
 * caller-supplied name or point is geocoded or reverse-geocoded, and the POIs found fill the
 * detail list. Typing in either keyword field starts a suggestion search, and the Enter key starts
 * a detail search. Every POI search reports to the single poiResultListener, and its searchType
 * decides whether a result fills detailPois or sugPois. The flags geocodingByName,
 * pendingNameSearch, locationHandled and keywordEmpty coordinate these asynchronous callbacks.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseMapActivity;
import com.dortefen.crm.qudao.logic.crm.addopp.adapter.BaiduPoiListAdapter;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.view.dialog.LoadingDialog;

import java.util.ArrayList;

/**
 * 自定义的地图poi的选择器.
 */
public class MapPoiListActivity extends BaseMapActivity implements View.OnClickListener, OnGetGeoCoderResultListener, LocationManager.LocationCallback {

    /**
     * City used when the intent carries none; initState takes it from preferences or, failing
     * that, from a string resource.
     */
    String defaultCity;

    /**
     * City that every POI search and name geocode is limited to; chosen once in applyIntent.
     */
    String currentCity;

    /**
     * Normal title bar; applyIntent shows exactly one of this and transBackLayout.
     */
    private LinearLayout titleLayout;

    private LinearLayout transBackLayout;

    /**
     * Sits in the separately inflated detail layout, not in the main content view, and shows
     * detailPois.
     */
    ListView detailListView;

    ListView sugListView;

    private ImageButton backButton;

    BaiduPoiListAdapter detailAdapter;

    BaiduPoiListAdapter sugAdapter;

    private EditText keywordEdit;

    private ImageButton transBackButton;

    private EditText transKeywordEdit;

    private ImageButton localButton;

    private FrameLayout containLayout;

    private FrameLayout mapLayout;

    private FrameLayout sugLayout;

    PoiSearch poiSearch;

    GeoCoder geoCoder;

    /**
     * Changed only in place with clear and addAll, because detailAdapter was handed this exact
     * list in initViews and would keep showing an old list if the field were reassigned.
     */
    ArrayList<PoiInfo> detailPois = new ArrayList<PoiInfo>();

    /**
     * Unlike detailPois, this field is replaced by each suggestion result's own list, so every
     * replacement is followed by sugAdapter.setPoiList.
     */
    ArrayList<PoiInfo> sugPois = new ArrayList<PoiInfo>();

    /**
     * Most recent fix from onLocation; locateToCurrent does nothing while this is null.
     */
    private BDLocation lastLocation;

    boolean pendingNameSearch;

    /**
     * Lets onLocation center the map only on the first fix after initState; later fixes only
     * update the location dot.
     */
    boolean locationHandled = false;

    /**
     * Set true by locateToCurrent and reset by initState.
     */
    boolean reverseGeocoding = false;

    boolean geocodingByName = false;

    /**
     * Name passed in by the caller; detail results are scanned for a POI with exactly this name.
     */
    String targetName;

    /**
     * Shared by both keyword fields through the one watcher, so it reflects whichever field
     * changed last; suggestion results are shown only while it is false.
     */
    boolean keywordEmpty = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState();
        // initViews sets the content view and creates geoCoder, so it must run before
        // applyIntent, which uses both. initState runs first so that defaultCity is set
        // when applyIntent picks the city.
        initViews();
        applyIntent(getIntent());
    }
    
     /**
      * Reads the extras type, name, city, latitude, longitude and hint; a missing coordinate reads
      * as -1. With a name and coordinates of 0 and 0, or any negative value, the name is geocoded
      * in currentCity; with 31.2 and 121.4 a marker is placed there and that point is
      * reverse-geocoded instead.
      */
     private void applyIntent(Intent intent){
        final String type = intent.getStringExtra("type");
        targetName = intent.getStringExtra("name");
        final String city = intent.getStringExtra("city");
        final float latitude = intent.getFloatExtra("latitude", -1f);
        final float longitude = intent.getFloatExtra("longitude", -1f);
        final String hint = intent.getStringExtra("hint");
        if (!TextUtils.isEmpty(city)) {
            this.currentCity = city;
        } else {
            this.currentCity = this.defaultCity;
        }
        // A null type, or any value other than "trans", shows the normal title bar.
        if( type==null){
            this.titleLayout.setVisibility(View.VISIBLE);
            this.transBackLayout.setVisibility(View.GONE);            
        }else if(type.equals("trans")){
            this.titleLayout.setVisibility(View.GONE);
            this.transBackLayout.setVisibility(View.VISIBLE);
        }else{
            this.titleLayout.setVisibility(View.VISIBLE);
            this.transBackLayout.setVisibility(View.GONE);   
        }
        if (!TextUtils.isEmpty(hint)) {
            this.keywordEdit.setHint(hint);
            this.transKeywordEdit.setHint(hint);
        }
        if (!TextUtils.isEmpty(targetName)) {
            if (latitude < 0 || longitude < 0 || (latitude == 0 && longitude == 0)) {
                this.geoCoder.geocode(new GeoCodeOption().address(this.targetName).city(this.currentCity));
            } else {
                LatLng target = new LatLng(latitude, longitude);
                showMarker(target);
                this.geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(target));
            }
            // Set before setText below so the KeywordWatcher it triggers starts no suggestion
            // search for the prefilled name. It stays true until onGetGeoCodeResult, a reverse
            // geocode result with POIs, or a detail POI result clears it, and while it is true
            // typing starts no suggestion search.
            geocodingByName = true;
            // Keeps onLocation from moving the map to the device position and replacing the target
            // the caller passed in; only initState clears it.
            this.pendingNameSearch = true;
            // setText fires KeywordWatcher, and setSelection then puts the cursor after the last
            // character.
            this.keywordEdit.setText(targetName);
            this.keywordEdit.setSelection(targetName.length());
        }
    }

    /**
     * Any exception, such as the one thrown when no view has focus, is printed and ignored.
     */
    private void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each fix updates the location dot. The map is centered and reverse-geocoded only once, and
     * not at all while a caller-supplied name is pending. firstLocate, iconMode and
     * currentLocation come from BaseMapActivity.
     */
    @Override
    public void onLocation(BDLocation location) {
        if (location != null && mapView != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (firstLocate && iconMode != 3) {
                firstLocate = false;
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL, true, null));
                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            }
            // Stored before the early return, so the locate button still works when the automatic
            // centering is skipped.
            this.lastLocation = location;
            if (pendingNameSearch || locationHandled) { 
                return;
            }
            locationHandled = true;
            locateToCurrent();
        }
    }

    /**
     * The result arrives later in poiResultListener, whose searchType at that moment decides which
     * list it fills, so callers set the type before calling this.
     */
    public void searchPoi(String keyword) {
        poiSearch.searchInCity((new PoiCitySearchOption()).city(currentCity).keyword(keyword));
    }

    public void showMarker(LatLng location) {
        // Clearing first removes every earlier overlay, so only one marker is ever on the map.
        baiduMap.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.wuba_mis_dingwei_lan);
        MarkerOptions option = new MarkerOptions().position(location).icon(bitmap).zIndex(5).draggable(true);
        baiduMap.addOverlay(option);
    }

    /**
     * A non-empty preference value overrides defaultCity, and the resource string is used only
     * when defaultCity is still null. All flags are reset to their start values.
     */
    public void initState() {
        String localCity = PrefsUtil.getString("com.dortefen.crm.opp.localname");
        if (!TextUtils.isEmpty(localCity)) {
            this.defaultCity = localCity;
        }
        if (defaultCity == null) {
            defaultCity = this.getResources().getString(R.string.so_map_default_city);
        }
        pendingNameSearch = false;
        locationHandled = false;
        keywordEmpty = true;
        reverseGeocoding = false;
        geocodingByName = false;
    }

    public void initViews() {
    	MisApplication.getInstance().applyStatusBarStyle(this);
        // The SDK is initialized before any MapView is created below.
        SDKInitializer.initialize(getApplication());
        setContentView(R.layout.wuba_act_so_map_poi_list);
        this.titleLayout = (LinearLayout) findViewById(R.id.wuba_so_map_title_layout);
        this.transBackLayout = (LinearLayout) findViewById(R.id.wuba_so_map_trans_back_layout);
        
        sugListView = (ListView) findViewById(R.id.wuba_so_map_sug_listView);
        backButton = (ImageButton) findViewById(R.id.wuba_so_map_back_layout);   
        transBackButton = (ImageButton) findViewById(R.id.wuba_so_map_trans_back_btn);        
        keywordEdit = (EditText) findViewById(R.id.wuba_so_map_keyword);
        this.transKeywordEdit = (EditText) findViewById(R.id.wuba_so_map_trans_keyword_edit);
        localButton = (ImageButton) findViewById(R.id.wuba_so_map_baidumap_local);
        containLayout = (FrameLayout) findViewById(R.id.wuba_so_map_contain_layout);
        mapLayout = (FrameLayout) findViewById(R.id.wuba_so_map_baidumap_layout);
        sugLayout = (FrameLayout) findViewById(R.id.layout_wuba_so_map_sug_listView);

        // One watcher serves both fields, so edits in either run the same suggestion logic and
        // share keywordEmpty.
        KeywordWatcher watcher = new KeywordWatcher();
        keywordEdit.addTextChangedListener(watcher);
        transKeywordEdit.addTextChangedListener(watcher);
        BaiduMapOptions options = new BaiduMapOptions();
        options.scaleControlEnabled(false);
        options.zoomControlsEnabled(false);
        // The map view is built in code with scale and zoom controls off; bringChildToFront keeps
        // the locate button drawn above it.
        mapView = new MapView(this, options);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mapLayout.addView(mapView, param);
        mapLayout.bringChildToFront(localButton);
        backButton.setOnClickListener(this);
        transBackButton.setOnClickListener(this);
        View detailView = View.inflate(this, R.layout.wuba_act_so_map_detail_poi, null);
        detailListView = (ListView) detailView.findViewById(R.id.wuba_so_map_detail_poi_listview);
        detailAdapter = new BaiduPoiListAdapter(this);
        detailAdapter.setPoiList(detailPois);
        detailListView.setAdapter(detailAdapter);
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check ignores clicks on rows that are past the end of the current
                // list.
                if (detailPois != null && position < detailPois.size()) {
                    detailAdapter.setSelectedIndex(position);
                    Intent t = new Intent();
                    t.putExtra("name", detailPois.get(position).name);
                    PoiInfo poi = detailPois.get(position);
                    if (poi.location != null) {
                        t.putExtra("latitude", (float) poi.location.latitude);
                        t.putExtra("longitude", (float) poi.location.longitude);
                    }
                    // Coordinates are sent as floats, matching the getFloatExtra
                    // reads in applyIntent. Without a location only the name is returned.
                    setResult(RESULT_OK, t);
                    finish();
                }
            }
        });
        sugAdapter = new BaiduPoiListAdapter(this);
        sugAdapter.setPoiList(sugPois);
        sugListView.setAdapter(sugAdapter);
        sugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the same extras as a detail click: the name always, and float
                // coordinates only when the POI has a location.
                if (sugPois != null && position < sugPois.size()) {
                    detailAdapter.setSelectedIndex(position);
                    Intent t = new Intent();
                    PoiInfo poi = sugPois.get(position);
                    t.putExtra("name", sugPois.get(position).name);
                    if (poi.location != null) {
                        t.putExtra("latitude", (float) poi.location.latitude);
                        t.putExtra("longitude", (float) poi.location.longitude);
                    }
                    setResult(RESULT_OK, t);
                    finish();
                }
            }
        });
        containLayout.setVisibility(View.VISIBLE);
        containLayout.addView(detailView, param);
        localButton.setOnClickListener(this);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiResultListener);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        // initMap and bindListeners from the base class run only when no map exists yet.
        if (baiduMap == null) {
            initMap();
            bindListeners();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wuba_so_map_back_layout) {
            finish();
        } else if (id == R.id.wuba_so_map_baidumap_local) {
            locateToCurrent();
        } else if (id == R.id.wuba_so_map_trans_back_btn) {
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler loadingHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    dismissLoadingDialog();
                    break;
            }
        };
    };

    LoadingDialog loadingDialog;

    @Override
    public void showLoadingDialog(String loadingMessage) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).setMessage(loadingMessage).create();
        }
        loadingDialog.show();
        // the loading dialog is closed automatically after 8 seconds
        this.loadingHandler.removeMessages(17);
        this.loadingHandler.sendEmptyMessageDelayed(17, 8000);
    }

    PoiResultListener poiResultListener = new PoiResultListener();

    /**
     * Centers the map on the last fix, then reverse-geocodes it. onGetReverseGeoCodeResult then
     * fills the detail list or falls back to a detail search by address.
     */
    public void locateToCurrent() {
        if (lastLocation != null) {
            LatLng target = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (target != null) {
                moveTo(target);
                reverseGeocoding = true;
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(target));
            }
        }
    }

    /**
     * Builds a bounding box that includes every detail POI and animates the map to it; for
     * example, three results give a box that covers all three. An empty list leaves the map
     * unchanged.
     */
    public void zoomToPois() {
        if (detailPois!=null && detailPois.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (PoiInfo poi : detailPois) {
                builder.include(poi.location);
            }
            MapStatusUpdate status = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            baiduMap.animateMapStatus(status);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result != null) {
            int poiCount = result.getPoiList() == null ? 0 : result.getPoiList().size();
            if (poiCount > 0) {
                geocodingByName = false;
                detailPois.clear();
                detailPois.addAll(result.getPoiList());
                zoomToPois();
                // The adapter is set again before notifying, which rebinds the list to
                // detailAdapter.
                detailListView.setAdapter(detailAdapter);
                detailAdapter.notifyDataSetChanged();
            } else {
                poiResultListener.setSearchType(PoiResultListener.SEARCH_TYPE_DETAIL);
                this.searchPoi(result.getAddress());
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        geocodingByName = false;
        if (result != null) {
            if (result.getLocation() != null) {
                showMarker(result.getLocation());
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
            } else {
                // With no location in the result, the map falls back to the device position, which
                // does nothing if there is no fix yet.
                this.locateToCurrent();
            }
        }
    }

    class KeywordWatcher implements TextWatcher {
        /**
         * An empty field hides the suggestion list. Otherwise each change starts a suggestion
         * search, except while a name geocode is in progress.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 0) {
                keywordEmpty = true;
                sugListView.setVisibility(View.GONE);
                sugLayout.setVisibility(View.GONE);
            } else {
                keywordEmpty = false;
                if (!geocodingByName) {
                    poiResultListener.setSearchType(PoiResultListener.SEARCH_TYPE_SUG);
                    searchPoi(s.toString());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Single listener for all POI searches. searchType starts at SEARCH_TYPE_DETAIL, and the value
     * last set before a result arrives decides how that result is handled.
     */
    class PoiResultListener implements OnGetPoiSearchResultListener {

        public static final int SEARCH_TYPE_DETAIL = 0;

        public static final int SEARCH_TYPE_SUG = 1;

        public int searchType = 0;

        public void setSearchType(int type) {
            searchType = type;
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            // The loading dialog is closed first, whatever the outcome.
            dismissLoadingDialog();
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(MapPoiListActivity.this, "未找到结果", Toast.LENGTH_SHORT).show();
            }
            if (result == null) {
                return;
            }
            // Any error other than NO_ERROR or AMBIGUOUS_KEYWORD empties and hides the
            // suggestions.
            if (result.error != SearchResult.ERRORNO.NO_ERROR && result.error != SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                sugPois.clear();
                sugAdapter.setPoiList(sugPois);
                sugAdapter.notifyDataSetChanged();
                sugLayout.setVisibility(View.GONE);
                Toast.makeText(MapPoiListActivity.this, "未找到结果", Toast.LENGTH_SHORT).show();
            } else if (searchType == SEARCH_TYPE_DETAIL) {
                if (result.getAllPoi() != null) {
                    detailPois.clear();
                    detailPois.addAll(result.getAllPoi());
                    // While a name lookup is pending, the first POI whose name equals targetName
                    // exactly gets the marker and the map moves there. The flag is cleared even if
                    // nothing matches, and zoomToPois then animates to all results.
                    if (geocodingByName) {
                        for (int i = 0; i < detailPois.size(); i++) {
                            if (targetName != null && targetName.equals(detailPois.get(i).name)) {
                                showMarker(detailPois.get(i).location);
                                moveTo(detailPois.get(i).location);
                                break;
                            }
                        }
                        geocodingByName = false;
                    }
                    zoomToPois();
                    detailListView.setAdapter(detailAdapter);
                    detailAdapter.notifyDataSetChanged();
                    sugLayout.setVisibility(View.VISIBLE);
                }
            } else if (searchType == SEARCH_TYPE_SUG) {
                if (result.getAllPoi() != null) {
                    // The list becomes visible only when the keyword is non-empty and results
                    // exist, so a late result for text the user has since erased stays hidden.
                    if (!keywordEmpty && result.getAllPoi().size() > 0) {
                        sugListView.setVisibility(View.VISIBLE);
                        sugLayout.setVisibility(View.VISIBLE);
                    }
                    sugPois = (ArrayList<PoiInfo>) result.getAllPoi();
                    sugAdapter.setPoiList(sugPois);
                    sugAdapter.notifyDataSetChanged();
                } else {
                    sugLayout.setVisibility(View.GONE);
                    Toast.makeText(MapPoiListActivity.this, "未找到结果", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideSoftKeyboard();
            showLoadingDialog(this.getResources().getString(R.string.loading_message));
            String keyword = keywordEdit.getText().toString();
            String transKeyword = transKeywordEdit.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                poiResultListener.setSearchType(PoiResultListener.SEARCH_TYPE_DETAIL);
                searchPoi(keyword);
            }
            if (!TextUtils.isEmpty(transKeyword)) {
                poiResultListener.setSearchType(PoiResultListener.SEARCH_TYPE_DETAIL);
                searchPoi(transKeyword);
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // The search objects are destroyed before the superclass tears down the activity.
        this.geoCoder.destroy();
        this.poiSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (LocationManager.getInstance().isStarted()) {
            LocationManager.getInstance().stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!LocationManager.getInstance().isStarted()) {
            LocationManager.getInstance().start();
        }
    }
}
