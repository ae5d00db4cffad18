/*
 * Lets the user search points of interest in a city with the Baidu map SDK, shown in a map
 * fragment or a list fragment, and returns one as an OpportunityBean. Setup runs initSearch, then
 * the content view, then both fragments, then the transaction that adds them. initSearch starts
 * location updates, creates the PoiSearch and builds one MapSearchState that both fragments share.
 * The fragments call back through MapSearchListener: onSearch starts a paged city search, and
 * onGetPoiResult filters the results into the shared state and redraws. The activity ends with
 * RESULT_OK, the bean under "data" and reqCode 1, either directly from a selection or when the
 * detail screen returns.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.crm.addopp.fragment.ListFragment;
import com.dortefen.crm.qudao.logic.crm.addopp.fragment.MapFragment;
import com.dortefen.crm.qudao.logic.crm.addopp.listener.MapSearchListener;
import com.dortefen.crm.qudao.logic.crm.addopp.model.MapSearchState;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.unit.map.receiver.MapSDKReceiver;
import com.dortefen.crm.qudao.view.dialog.LoadingDialog;

import java.util.ArrayList;

public class MainMapActivity extends BaseActivity implements OnGetPoiSearchResultListener,
		MapSearchListener, LocationManager.LocationCallback{

	// 关闭加载对话框的消息
	private static final int MESSAGE_DISMISS_DIALOG = 17;

	/**
	 * Created in initSearch and released in onDestroy.
	 */
	private PoiSearch poiSearch;
	LoadingDialog loadingDialog;
	private MapSearchState searchState;
	private View mapContainer;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private ListFragment listFragment;
	private MapFragment mapFragment;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Closes the loading dialog when the delayed timeout message from showLoadingDialog
            // arrives.
            switch (msg.what) {
                case MESSAGE_DISMISS_DIALOG:
                	dismissLoadingDialog();
                    break;
            }
        }
    };

	
	/**
	 * Both fragments share one container, and the map is hidden, so the list shows first, matching
	 * the default viewMode of 1.
	 */
	private void setupFragments(Intent intent) {
		transaction = fragmentManager.beginTransaction();
		transaction.add(this.mapContainer.getId(), listFragment);
		transaction.add(this.mapContainer.getId(), mapFragment);
		transaction.hide(mapFragment);
		transaction.commit();
	}
	
		
	/**
	 * Must run before initFragments, because it creates the searchState that both fragments
	 * receive.
	 */
	private void initSearch() {

		// 注册接收地图SDK后台发送过来的消息
		registerMapReceiver();

		// 开启百度定位功能
		LocationManager.getInstance().start();
		LocationManager.getInstance().setCallback(this);

		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		
		searchState = new MapSearchState();
		// currentLocation is a static field, so the value written here is visible to every
		// MapSearchState.
		searchState.currentLocation = LocationManager.getInstance().getLastLocation();
		String dataCity = PrefsUtil.getString("com.dortefen.crm.opp.localname");
		if (!TextUtils.isEmpty(dataCity)) {
			searchState.cityName = dataCity;
		}
		// A new state starts with a null cityName, so an empty preference leads here and the
		// default city string is used.
		if (searchState.cityName == null) {
			searchState.cityName = this.getResources().getString(R.string.so_map_default_city);
		}

	}
	
	private void initContentView() {
        this.setContentView(R.layout.wuba_act_so_fragment_base);
        this.mapContainer = findViewById(R.id.wuba_so_base_map_container);
    }
	
	private void initFragments() {
		fragmentManager = this.getSupportFragmentManager();
		listFragment = new ListFragment();
		listFragment.setListener(this);
		listFragment.setSearchState(searchState);
		mapFragment = new MapFragment();
		mapFragment.setListener(this);
		mapFragment.setSearchState(searchState);
	}
	

	/**
	 * description: 注册一个receiver接收百度地图发过来的广播
	 */
	private void registerMapReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Each call registers a new MapSDKReceiver for these two action strings.
		intentFilter.addAction("permission check error");
		intentFilter.addAction("network error");
		
		MapSDKReceiver mReceiver = new MapSDKReceiver();
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * Any exception, such as having no focused view, is caught and printed, so hiding the keyboard
	 * never breaks the caller.
	 */
	private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMethodManager.isActive())
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	
	protected void showMapView() {
		// Records the visible view so dispatchKeyEvent knows which fragment receives an Enter
		// press.
		searchState.viewMode = 0;
		transaction = fragmentManager.beginTransaction();
		transaction.hide(listFragment);
		transaction.show(mapFragment);
		transaction.commit();
	}
	
	protected void showListView() {
		searchState.viewMode = 1;
		transaction = fragmentManager.beginTransaction();
		transaction.hide(mapFragment);
		transaction.show(listFragment);
		transaction.commit();
	}
	
	@Override
	public void onViewSwitched(int newMode) {
	    // Only 0 (map) and 1 (list) switch views; any other value is ignored.
	    switch (newMode) {
	        case 0: // MapView
	            showMapView();
	            break;
	        case 1: // ListView
	        	showListView();
	            break;
	    }
	}
	
	@Override
	public void onLocation(BDLocation location) {
	    // A null fix is ignored; otherwise the static location fields are updated before both
	    // fragments refresh.
	    if (location != null) {
	        searchState.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
	        searchState.currentAddress = location.getAddrStr();
	        searchState.currentCity = location.getCity();

	        mapFragment.refreshAdapter();
	        listFragment.refreshAdapter();
	    }
	}

	@Override
	public void onSearch(String keyword, int pageNum, boolean busyRefresh) {
		// An empty keyword neither searches nor shows the dialog.
		if(!TextUtils.isEmpty(keyword)) {

            // 调用百度API的方法实现搜索
            hideKeyboard();
            if (busyRefresh) {
            	showLoadingDialog(getResources().getString(R.string.loading_message));
            }

            // keyword and pageNum are stored so that onGetPoiResult can tell a first page from a
            // later one.
            searchState.keyword = keyword;
            searchState.pageNum = pageNum;
            poiSearch.searchInCity((new PoiCitySearchOption()).keyword(keyword)
                    .city(searchState.cityName).pageNum(pageNum));
        }
	}

	@Override
	public void openPoiDetail(int poiIndex) {
		// Expects a valid index into a non-null poiList. Request code 1 is the one
		// onActivityResult checks.
		searchState.selectedPoi = searchState.poiList.get(poiIndex);
        Intent intent = new Intent(MainMapActivity.this, MapDetailActivity.class);
        startActivityForResult(intent, 1);
		
	}

	@Override
	public void onBackRequested() {
		dismissLoadingDialog();
		if (fragmentManager.getBackStackEntryCount() == 0) {
			finish();
		} else {
			fragmentManager.popBackStack();
		}
        this.hideKeyboard();
	}

	@Override
	public void onPoiSelected(int poiIndex) {
		OpportunityBean bean = new OpportunityBean();
		// An out-of-range index or a null list does nothing and the activity stays open. A null
		// entry still returns an empty bean.
		if(this.searchState.poiList != null && this.searchState.poiList.size() > poiIndex) {
			PoiInfo poiInfo = this.searchState.poiList.get(poiIndex);
			if (poiInfo != null) {
				bean.setCityId(poiInfo.city);
				bean.setAddr(poiInfo.address);
				bean.setPhoneNo(poiInfo.phoneNum);
				bean.setCompanyName(poiInfo.name);
				if (poiInfo.location != null) {
					// Coordinates are narrowed from double to float here, which loses precision.
					bean.setLatitude((float) poiInfo.location.latitude);
					bean.setLongitude((float) poiInfo.location.longitude);
				}
			}

			Intent intent = new Intent();
			intent.putExtra("data", bean);
			intent.putExtra("reqCode", 1);
			setResult(RESULT_OK, intent);
			finish();
		}
	
	}

	@Override
	public void dismissLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter events are consumed here and routed to the visible fragment's submitSearch; all
		// other keys go through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            switch (searchState.viewMode) {
                case 0: // MapView
                    mapFragment.submitSearch();
                    break;
                case 1: // ListView
                    listFragment.submitSearch();
                    break;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
	}
	
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the detail screen is passed on; a cancelled one leaves
        // this screen open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Intent intent = new Intent();
            intent.putExtra("data", data.getSerializableExtra("data"));
            intent.putExtra("reqCode", 1);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
	
	@Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
        	fragmentManager.popBackStack();
        }
        this.hideKeyboard();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initSearch();
        this.initContentView();
        this.initFragments();
        this.setupFragments(this.getIntent());
    }
	
	@Override
    protected void onDestroy() {
        // The callback is cleared before stopping, so later fixes cannot reach this destroyed
        // activity.
        LocationManager.getInstance().setCallback(null);
        LocationManager.getInstance().stop();
        poiSearch.destroy();
        super.onDestroy();
    }
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult detailResult) {
		if (detailResult != null) {
            if (detailResult.error == com.baidu.mapapi.search.core.SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            }
        }

	}
	
	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		// The dialog is closed first, whatever the outcome.
		dismissLoadingDialog();
        if (poiResult == null ||
                poiResult.error == com.baidu.mapapi.search.core.SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            // A miss after page 1 means "no more data"; a miss on page 1 or below means "no
            // results".
            if (searchState.pageNum > 1) {
                Toast.makeText(MainMapActivity.this, "无更多的数据", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(MainMapActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
            }
            // Only poiResult is cleared here; poiList keeps its previous contents.
            searchState.poiResult = null;
        }
        if (poiResult != null && poiResult.error == com.baidu.mapapi.search.core.SearchResult.ERRORNO.NO_ERROR) {
            searchState.poiResult = poiResult;
            searchState.poiList = (ArrayList<PoiInfo>) poiResult.getAllPoi();
        }
        // An ambiguous keyword is stored exactly like a normal hit.
        if (poiResult != null && poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) { // 有歧义，需要选择具体的城市列表或区县列表
            searchState.poiResult = poiResult;
            searchState.poiList = (ArrayList<PoiInfo>) poiResult.getAllPoi();
        }

        // Walks backwards so each removal shifts only entries already visited. Entries that are
        // null or have no location are dropped, then the list is cut to 10: for example, 12
        // results with one lacking a location become 11, then 10.
        if (searchState.poiList != null) {
            // 去掉没有坐标的 POI，只显示10条
            for (int i = searchState.poiList.size()-1; i > -1 ; i--) {
                PoiInfo info = searchState.poiList.get(i);
                if (info == null || info.location == null) {
                    searchState.poiList.remove(i);
                }
            }
            if (searchState.poiList.size() > 10) {
                // subList is only a view, so it is copied into its own ArrayList.
                searchState.poiList = new ArrayList<PoiInfo>(searchState.poiList.subList(0, 10));
            }
        }
        // Both fragments refresh after every result, including failures.
        mapFragment.redrawResults();
        listFragment.finishRefresh();
	}

	
	@Override
    protected void onNewIntent(Intent intent) {
        // Reruns the full setup with the new intent, creating a new search state, PoiSearch and
        // pair of fragments.
        this.initSearch();
        this.initContentView();
        this.initFragments();
        this.setupFragments(intent);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
	}

	@Override
	public void showLoadingDialog(String message) {
		// The dialog is built once, so a later call with a different message still shows the first
		// message.
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog.Builder(this).setMessage(message).create();
		}
		loadingDialog.show();
		// Clearing any pending timeout restarts the 8000 ms auto-dismiss from this show.
		handler.removeMessages(MESSAGE_DISMISS_DIALOG);
		handler.sendEmptyMessageDelayed(MESSAGE_DISMISS_DIALOG, 8000);

	}

}
