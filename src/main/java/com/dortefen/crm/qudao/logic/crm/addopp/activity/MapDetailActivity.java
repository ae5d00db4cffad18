/*
 * Shows one point of interest picked on an earlier map search screen: its name, distance, address,
 * city, phone and industry, with a marker on an embedded Baidu map. When the user taps the catch
 * button, the point is sent back to the caller as an OpportunityBean. onCreate builds the views
 * and the map, then reads the selected point and the search-time location from static fields of
 * MapSearchState. onResume restarts location updates, redraws the marker and starts a detail
 * search whose callback fills in the industry text. onPause stops location updates. The fields
 * mapView, baiduMap, firstLocate, iconMode and currentLocation are inherited from BaseMapActivity.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseMapActivity;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.crm.addopp.model.MapSearchState;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;

public class MapDetailActivity extends BaseMapActivity implements View.OnClickListener,OnGetPoiSearchResultListener {



    TextView nameText;
    ImageView locationImage;
    TextView distanceText;
    TextView phoneText;
    TextView industryText;
    TextView cityText;
    TextView addressText;
    Button catchButton;
    /**
     * The point being shown. When it is null the text views keep their layout defaults, no marker
     * is drawn and catching returns an empty bean.
     */
    PoiInfo poiInfo;
    LinearLayout distanceLayout;
    LinearLayout phoneLayout;
    LinearLayout industryLayout;
    LinearLayout cityLayout;
    LinearLayout addressLayout;
    PoiSearch poiSearch;
    /**
     * User position taken from MapSearchState. It is used only for the distance figure, so later
     * location fixes do not change that figure.
     */
    LatLng currentLatLng;

    /**
     * The intent argument is never read. The data comes from MapSearchState's static fields, so
     * those must be set before this screen opens. Resetting firstLocate lets the next location fix
     * apply the location configuration again.
     */
    private void loadSelectedPoi(Intent intent) {
        firstLocate = true;
        poiInfo = MapSearchState.selectedPoi;
        currentLatLng = MapSearchState.currentLocation;
        if(poiInfo != null) {
            nameText.setText(poiInfo.name);
            if (currentLatLng != null) {
                locationImage.setVisibility(View.VISIBLE);
                distanceLayout.setVisibility(View.VISIBLE);
                // DistanceUtil returns metres. Dividing by 1000 and casting truncates to whole
                // kilometres, so 2,750 m shows "2" and anything under 1,000 m shows "0".
                int distance = (int) (DistanceUtil.getDistance(currentLatLng, poiInfo.location)/1000);
                distanceText.setText(""+distance);
            } else {
                locationImage.setVisibility(View.GONE);
                distanceLayout.setVisibility(View.GONE);
            }
            addressText.setText(poiInfo.address);
            cityText.setText(poiInfo.city);
            phoneText.setText(poiInfo.phoneNum);
        }
    }

    /**
     * Order matters here. The SDK is initialised before the MapView is built, and
     * setCRMContentView must run before any findViewById call. The map is created in code with
     * scale and zoom controls off and fills its frame layout.
     */
    private void initViews() {
        MisApplication.getInstance().addActivity(this);
        SDKInitializer.initialize(getApplication());
        mTitleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightLayoutVisiable(false);
        mTitleBar.setTitleText(getResources().getString(R.string.so_main_map_detail));
        setCRMContentView(R.layout.wuba_act_so_map_detail);
        //start map
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.scaleControlEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        mapView = new MapView(this,mapOptions);
        FrameLayout baiduMapLayout = (FrameLayout) findViewById(R.id.wuba_so_mapdetail_baidumap_layout);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        baiduMapLayout.addView(mapView,layoutParams);

        nameText = (TextView) findViewById(R.id.wuba_so_map_detail_name);
        locationImage = (ImageView) findViewById(R.id.wuba_so_map_detail_location_img);
        distanceLayout = (LinearLayout) findViewById(R.id.wuba_so_map_detail_distance_layoout);
        distanceText = (TextView) findViewById(R.id.wuba_so_map_detail_distance);
        phoneLayout = (LinearLayout) findViewById(R.id.wuba_so_map_detail_phone_layout);
        phoneText = (TextView) findViewById(R.id.wuba_so_map_detail_phone_content);
        industryLayout = (LinearLayout) findViewById(R.id.wuba_so_map_detail_industry_layout);
        industryText = (TextView) findViewById(R.id.wuba_so_map_detail_industry_content);
        cityLayout = (LinearLayout) findViewById(R.id.wuba_so_map_detail_city_layout);
        cityText = (TextView) findViewById(R.id.wuba_so_map_detail_city_content);
        addressLayout = (LinearLayout) findViewById(R.id.wuba_so_map_detail_address_layout);
        addressText = (TextView) findViewById(R.id.wuba_so_map_detail_address_content);
        catchButton = (Button) findViewById(R.id.wuba_so_map_detail_catch);
        catchButton.setOnClickListener(this);
        // Detail results for this search arrive in onGetPoiDetailResult. The instance is released
        // in onDestroy.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    @Override
    public void onLocation(BDLocation bdLocation) {
        // Each fix updates the location dot with a fixed direction of 100. Only the first fix
        // after loading applies the location configuration and records currentLocation, and only
        // when iconMode is not 3.
        if (bdLocation == null || mapView == null) {
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(100).latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
        if (firstLocate && iconMode != 3) {
            firstLocate = false;
            MyLocationConfiguration mCurrentConfig = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null);
            baiduMap.setMyLocationConfigeration(mCurrentConfig);
            currentLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        }
    }

    @Override
    public void moveTo(LatLng latLng) {
        if (baiduMap == null || latLng == null) {
            return;
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(mapStatusUpdate, 500);
    }

    @Override
    public void onClick(View v) {
        // Only the catch button is handled. The city name is stored as the bean's city id, and the
        // double coordinates are narrowed to float. The bean goes back under the "data" extra with
        // RESULT_OK.
        switch (v.getId()) {
            case R.id.wuba_so_map_detail_catch:
                OpportunityBean bean = new OpportunityBean();
                if(poiInfo!=null){
                    bean.setCityId(poiInfo.city);
                    bean.setAddr(poiInfo.address);
                    bean.setPhoneNo(poiInfo.phoneNum);
                    bean.setCompanyName(poiInfo.name);
                    // Coordinates are set only when the point has a location, so otherwise the
                    // bean carries whatever defaults OpportunityBean has.
                    if(poiInfo.location!=null){
                        bean.setLatitude((float)poiInfo.location.latitude);
                        bean.setLongitude((float)poiInfo.location.longitude);
                    }
                }
                Intent intent= new Intent();
                intent.putExtra("data",bean);
                this.setResult(RESULT_OK,intent);
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadSelectedPoi(getIntent());
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        // A non-null result that is not marked RESULT_NOT_FOUND shows its tag as the industry. A
        // null or not-found result clears the text.
        if (poiDetailResult != null &&
                poiDetailResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            industryText.setText(poiDetailResult.getTag());
        } else {
            industryText.setText("");
        }
    }

    @Override
    protected void onPause() {
        // Location updates stop while the screen is hidden and restart in onResume.
        super.onPause();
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
        // Clearing the map first means each resume draws exactly one marker instead of stacking a
        // new one on every return. The location configuration is then set again, with the same
        // NORMAL mode that onLocation uses.
        baiduMap.clear();
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        if (baiduMap != null  && poiInfo != null && poiInfo.location != null) {
            //add marker
            BitmapDescriptor bdA = BitmapDescriptorFactory
                    .fromResource(R.drawable.wuba_mis_dingwei_lan);

            MarkerOptions ooA = new MarkerOptions().position(poiInfo.location).icon(bdA)
                    .zIndex(5).draggable(true);
            baiduMap.addOverlay(ooA);
            //set zoom
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(poiInfo.location);
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            baiduMap.animateMapStatus(mapStatusUpdate);
            moveTo(poiInfo.location);
            // 发起poi详情搜索
            poiSearch.searchPoiDetail((new PoiDetailSearchOption())
                    .poiUid(poiInfo.uid));
        }

    }

    @Override
    protected void onDestroy() {
        // The search object is released before the base class tears down the activity.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        super.onDestroy();
    }


}
