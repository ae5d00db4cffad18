/*
 * Shows search results as numbered map markers and as a swipeable card strip, keeping the two on
 * the same result through currentIndex. A search started here writes the state, sets searchPending
 * and calls the PoiSearchListener. On resume, redrawResults calls showResults, which clears the
 * map, fits the camera to all results, adds one marker per result and rebuilds the pager. The
 * pager holds an extra copy of the last card at the start and of the first card at the end.
 * onPageSelected and onPageScrollStateChanged snap from those copies to the real card so swiping
 * wraps around. Tapping a marker and finishing a swipe both end in selectPoi, which swaps marker
 * icons and moves the map.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.model.LatLngBounds.Builder;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.navisdk.util.common.LogUtil;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.fragment.BaseMapFragment;
import com.dortefen.crm.qudao.logic.crm.addopp.adapter.BaiduPoiResultAdapter;
import com.dortefen.crm.qudao.logic.crm.addopp.listener.PoiEventListener;
import com.dortefen.crm.qudao.logic.crm.addopp.listener.PoiSearchListener;
import com.dortefen.crm.qudao.logic.crm.addopp.model.MapSearchState;
import com.dortefen.crm.qudao.logic.crm.addopp.view.PoiResultView;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseMapFragment implements OnPageChangeListener, OnClickListener, PoiEventListener {
	private ViewPager pager;
	private FrameLayout mapContainer;
	private BaiduPoiResultAdapter pagerAdapter;
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ImageButton listButton;
	private TextView backText;
	private LinearLayout backLayout;
	private EditText keywordInput;
	private Button searchButton;
	private PoiSearchListener listener;

	private FrameLayout containLayout;
	/**
	 * showResults, the pager methods and selectPoi read this without a null check, so it must be
	 * set before they run.
	 */
	private MapSearchState searchState;
	/**
	 * Set when a search starts here. On the next resume, redrawResults clears it and sets
	 * currentIndex back to 0.
	 */
	private boolean searchPending = false;

	private void findViews(View v) {
		pager = (ViewPager) v.findViewById(R.id.wuba_so_map_viewpager);
		listButton = (ImageButton) v.findViewById(R.id.wuba_so_map_list);
		backText = (TextView) v.findViewById(R.id.wuba_so_map_back);
		backLayout = (LinearLayout) v.findViewById(R.id.wuba_so_map_back_layout);
		keywordInput = (EditText) v.findViewById(R.id.wuba_so_map_keyword);
		searchButton = (Button) v.findViewById(R.id.wuba_so_map_search);
		containLayout = (FrameLayout) v.findViewById(R.id.wuba_so_map_contain_layout);
		mapContainer = (FrameLayout) v.findViewById(R.id.wuba_so_map_baidumap_layout);

		pagerAdapter = new BaiduPoiResultAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		listButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);

		// The back text and search button are dimmed to 80% opacity while the keyword box is not
		// focused.
		keywordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					backText.setAlpha(1);
					searchButton.setAlpha(1);
				} else {
					backText.setAlpha(0.8f);
					searchButton.setAlpha(0.8f);
				}
			}
		});
	}

	private void setupMap() {
		// Turns on the my-location layer in normal mode. The map centres on the shared current
		// location only if both the state and that location are already set when the view is
		// built.
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.NORMAL, true, null));
		if (searchState != null && MapSearchState.currentLocation != null) {
			animateTo(MapSearchState.currentLocation);
		}
	}

	/**
	 * Eleven icons per set, so marker indexes run from 0 to 10; a larger index makes the array
	 * lookup throw.
	 */
	int[] normalIcons = new int[] { R.drawable.wuba_mis_dingwei0, R.drawable.wuba_mis_dingwei1,
			R.drawable.wuba_mis_dingwei2, R.drawable.wuba_mis_dingwei3, R.drawable.wuba_mis_dingwei4,
			R.drawable.wuba_mis_dingwei5, R.drawable.wuba_mis_dingwei6, R.drawable.wuba_mis_dingwei7,
			R.drawable.wuba_mis_dingwei8, R.drawable.wuba_mis_dingwei9, R.drawable.wuba_mis_dingwei10, };

	int[] selectedIcons = new int[] { R.drawable.wuba_mis_dingwei_lan0, R.drawable.wuba_mis_dingwei_lan1,
			R.drawable.wuba_mis_dingwei_lan2, R.drawable.wuba_mis_dingwei_lan3, R.drawable.wuba_mis_dingwei_lan4,
			R.drawable.wuba_mis_dingwei_lan5, R.drawable.wuba_mis_dingwei_lan6, R.drawable.wuba_mis_dingwei_lan7,
			R.drawable.wuba_mis_dingwei_lan8, R.drawable.wuba_mis_dingwei_lan9, R.drawable.wuba_mis_dingwei_lan10, };

	/**
	 * Type 0 picks the selected icon set; 1 and any other value pick the normal set, and index
	 * chooses the numbered icon.
	 */
	public BitmapDescriptor getMarkerIcon(int type, int index) {
		BitmapDescriptor descriptor;
		switch (type) {
		case 1:
			descriptor = BitmapDescriptorFactory.fromResource(normalIcons[index]);
			break;
		case 0:
			descriptor = BitmapDescriptorFactory.fromResource(selectedIcons[index]);
			break;

		default:
			descriptor = BitmapDescriptorFactory.fromResource(normalIcons[index]);
			break;
		}
		return descriptor;
	}

	/**
	 * Filled in the same order as searchState.poiList, so a result index is also a marker index;
	 * addMarkers also stores the null that createMarker returns for a result without a location.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();

	/**
	 * Returns null for a result with no location. The marker at currentIndex gets the selected
	 * icon from the start. Its index is stored in the marker's extra Bundle under "index" so
	 * onMarkerClick can map a tap back to the result.
	 */
	public Marker createMarker(int index, PoiInfo info) {
		if (info == null || info.location == null) {
			return null;
		}
		BitmapDescriptor descriptor;
		if (index == currentIndex) {
			descriptor = getMarkerIcon(0, index);
		} else {
			descriptor = getMarkerIcon(1, index);
		}
		OverlayOptions options = new MarkerOptions().position(info.location).icon(descriptor).zIndex(5).draggable(true);
		Marker marker = (Marker) baiduMap.addOverlay(options);
		Bundle extraInfo = new Bundle();
		extraInfo.putInt("index", index);
		marker.setExtraInfo(extraInfo);
		return marker;
	}

	/**
	 * Card focus and selection events from PoiResultView are forwarded unchanged.
	 */
	@Override
	public void onPoiFocused(int index) {
		if (listener != null) {
			listener.onItemFocused(index);
		}

	}

	@Override
	public void onPoiSelected(int index) {
		if (listener != null) {
			listener.onItemSelected(index);
		}
	}

	public void setSearchState(MapSearchState searchState) {
		this.searchState = searchState;
	}

	public void setListener(PoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears only the list of marker objects; the overlays themselves are removed by
	 * baiduMap.clear in showResults. Afterwards the map moves to the first entry of
	 * searchState.poiList, which is the list passed in when showResults calls this.
	 */
	public void addMarkers(List<PoiInfo> pois) {
		if (pois != null) {
			markers.clear();

			for (int i = 0; i < pois.size(); i++) {
				Marker marker = createMarker(i, pois.get(i));
				markers.add(marker);
			}
			int top = 0;
			if (pois.size() > 0) {
				animateTo(searchState.poiList.get(top).location);
			}
		}
	}

	/**
	 * Runs on resume. After a new search it resets currentIndex first, so the redraw uses the
	 * first result.
	 */
	public void redrawResults() {
		if (resumed) {
			if (searchPending) {
				searchPending = false;
				currentIndex = 0;
			}
			showResults();
		}
	}

	/**
	 * Index of the highlighted result, shared by markers and pager; it survives redraws unless a
	 * search was started here.
	 */
	private int currentIndex = 0;

	/**
	 * Does nothing when index already equals currentIndex. Otherwise the old marker gets its
	 * normal icon back, and only an index from 0 to markers.size() - 1 is highlighted, stored and
	 * centred. For example, with 4 markers, going from 2 to 5 resets marker 2 but leaves
	 * currentIndex at 2.
	 */
	public void selectPoi(int index) {
		int total = markers.size();
		if (currentIndex != index) {
			if (currentIndex > -1 && currentIndex < total) {
				Marker marker = markers.get(currentIndex);
				marker.setIcon(getMarkerIcon(1, currentIndex));
			}
			if (index > -1 && index < total) {
				Marker marker = markers.get(index);
				marker.setIcon(getMarkerIcon(0, index));
				currentIndex = index;

				animateTo(searchState.poiList.get(index).location);
			}
		}
	}

	public void refreshAdapter() {
		if (resumed) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Cards are built from searchState.poiList, and each card reports its events back to this
	 * fragment.
	 */
	public void addPoiView(int index) {
		PoiInfo info = searchState.poiList.get(index);
		PoiResultView view = new PoiResultView(getActivity());
		view.setData(info, MapSearchState.currentLocation, 0, index, this);
		pageViews.add(view);
	}

	/**
	 * Like the search button, but ignored while paused; searchPending makes the next resume start
	 * from the first result.
	 */
	public void submitSearch() {
		if (resumed) {
			String word = keywordInput.getText().toString();
			if (!TextUtils.isEmpty(word)) {
				if (listener != null) {
					LogUtil.e("bbbbbbb", "search word:" + word);
					searchState.pageNum = 0;
					searchState.keyword = word;
					listener.search(word, searchState.pageNum, true);
					searchPending = true;
				}
			}
		}
	}

	@SuppressLint("Recycle")
	public void showResults() {
		// Removes all overlays before redrawing so markers from an earlier search do not stay.
		baiduMap.clear();
		containLayout.setVisibility(View.GONE);
		keywordInput.setText(searchState.keyword);
		if (!TextUtils.isEmpty(searchState.keyword)) {
			keywordInput.setSelection(searchState.keyword.length());
		}
		listButton.setVisibility(View.VISIBLE);
		if (searchState.poiList != null) {
			// zoomToResults clears the map again, so it has to run before addMarkers or the new
			// markers would be removed.
			zoomToResults();
			addMarkers(searchState.poiList);
			updatePager();

			// selectPoi does nothing here because the index equals currentIndex; the highlight
			// already came from createMarker. Page currentIndex + 1 is used because page 0 holds
			// the copy of the last result.
			selectPoi(currentIndex);
			pager.setCurrentItem(currentIndex + 1, true);
		} else {
			updatePager();
		}
	}

	public void updatePager() {
		pageViews.clear();
		if (searchState.poiList != null && searchState.poiList != null && searchState.poiList.size() > 0) {
			int length = searchState.poiList.size();
			pager.setVisibility(View.VISIBLE);
			// A single result gets one page with no copies.
			if (length == 1) {
				addPoiView(0);
			} else {
				// Copies of the last and first pages at both ends let the pager wrap around.
				addPoiView(length - 1);
				// With 3 results the pages hold results 2, 0, 1, 2, 0, so page k, for k from 1 to
				// length, shows result k - 1.
				for (int i = 0; i < length; i++) {
					addPoiView(i);
				}
				addPoiView(0);
			}
			pagerAdapter.setViews(pageViews);
			pager.setAdapter(pagerAdapter);
			pagerAdapter.notifyDataSetChanged();
		} else {
			pager.setVisibility(View.GONE);
		}
	}

	/**
	 * Fits the camera to a box around every result location; it also clears the map first.
	 */
	public void zoomToResults() {
		if (searchState.poiList != null && searchState.poiList.size() > 0) {
			baiduMap.clear();
			Builder builder = new LatLngBounds.Builder();
			for (PoiInfo info : searchState.poiList) {
				builder.include(info.location);
			}
			MapStatusUpdate status = MapStatusUpdateFactory.newLatLngBounds(builder.build());
			baiduMap.animateMapStatus(status);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wuba_so_map_back_layout:
			if (listener != null) {
				listener.onBack();
			}
			break;
		// Same steps as submitSearch without the resumed check; here the keyword is stored in the
		// state after search is called.
		case R.id.wuba_so_map_search:
			String keyword = keywordInput.getText().toString();
			if (!TextUtils.isEmpty(keyword)) {
				if (listener != null) {
					LogUtil.e("bbbbbbb", "search word:" + keyword);
					searchState.pageNum = 0;
					listener.search(keyword, searchState.pageNum, true);
					searchState.keyword = keyword;
					searchPending = true;
				}
			}
			break;
		// Asks for index 1; ListFragment's map button asks for 0.
		case R.id.wuba_so_map_list:
			if (listener != null) {
				listener.switchTo(1);
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wuba_act_so_map, container, false);
		findViews(v);

		// The MapView is made in code with scale and zoom controls off, and it must exist before
		// initMap, setListeners and setupMap run.
		BaiduMapOptions options = new BaiduMapOptions();
		options.scaleControlEnabled(false);
		options.zoomControlsEnabled(false);
		mapView = new MapView(getActivity(), options);
		initMap();
		setListeners();
		setupMap();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mapContainer.addView(mapView, layoutParams);
		return v;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Reads back the index stored by createMarker, jumps the pager without animation to that
		// result's real page, index + 1, and highlights it.
		Bundle info = marker.getExtraInfo();
		int index = info.getInt("index");
		pager.setCurrentItem(index + 1, false);
		selectPoi(index);
		return false;
	}

	/**
	 * Set by onPageSelected so that the next scroll-state change snaps only once.
	 */
	boolean pageChanging = false;

	@Override
	public void onPageScrollStateChanged(int state) {
		// After a swipe, moves without animation from a copy page to the real page chosen in
		// onPageSelected and highlights its result; skipped when there are no markers.
		if (pageChanging && markers.size() != 0) {
			pageChanging = false;
			pager.setCurrentItem(currentPage, false);
			selectPoi(currentPage - 1);
		}
	}

	/**
	 * Real pager position of the current card, from 1 to the result count.
	 */
	private int currentPage = 1;

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Maps the new position to a real page. With 3 results, position 4 (the copy of the first)
	 * gives 1, position 0 (the copy of the last) gives 3, and position 2 stays 2.
	 */
	@Override
	public void onPageSelected(int position) {
		this.pageChanging = true;
		if (position > searchState.poiList.size()) {
			currentPage = 1;
		} else if (position < 1) {
			currentPage = searchState.poiList.size();
		} else {
			currentPage = position;
		}
	}

	/**
	 * Gates redrawResults, refreshAdapter and submitSearch to the time between onResume and
	 * onPause.
	 */
	private boolean resumed = false;

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Redraws from the state, picking up any results that arrived while paused.
		redrawResults();
	}
}
