/*
 * Shows a list of opportunities as numbered map markers and tracks one selected marker. Callers
 * pass the data and mode to setOpps, then call showOverlays, which clears the map and builds the
 * markers. Each marker's position in markers matches its index in the data list, and that index is
 * stored under "id". A marker click or selectOpp swaps the chosen marker for a blue numbered copy
 * and gives the previous one back its normal icon; a click also tells the listener which item was
 * picked. Icons are loaded in the constructor and freed by release.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.map;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetails;

import java.util.ArrayList;
import java.util.List;

public class OppMapController implements BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener {
	/**
	 * Parallel to the data list: markers.get(i) shows item i, an order that replaceMarker keeps
	 * when it swaps a marker.
	 */
	public ArrayList<Marker> markers;

	// 0: list markers, 1: library markers
	private int mode = 0;

	/**
	 * Index of the highlighted item, or -1 for none; kept in step with selectedMarker.
	 */
	private int selectedIndex = -1;
	private Marker selectedMarker = null;

	private ArrayList<BitmapDescriptor> plainIcons; // numbered plain icons
	private ArrayList<BitmapDescriptor> lanIcons; // numbered blue (lan) icons for the selected marker
	private ArrayList<BitmapDescriptor> listIcons; // numbered list icons

	private BitmapDescriptor fallbackIcon; // index >= 10
	private BitmapDescriptor highlightIcon; // selected marker, index >= 10
	private BaiduMap baiduMap;

	public interface OppOverlayListener {

		void onOppSelected(int index, OppDetails opp);

		void onLibraryMarkerClick(int index, OppDetails opp);
	}

	private List<OppDetails> oppList;
	private OppOverlayListener listener;

	/**
	 * Highlights the item at index without notifying the listener. The new marker is replaced
	 * first, then the previous selection gets its normal icon back by the same rules showOverlays
	 * used. An index past the end of markers does nothing.
	 */
	public void selectOpp(int index) {
		if (markers != null && markers.size() > index) {
			Marker marker = markers.get(index);
			replaceMarker(marker, index);

			BitmapDescriptor bdA;
			if (selectedMarker != null) {
				switch (mode) {
					case 0:
						bdA = selectedIndex < 10 ? listIcons.get(selectedIndex) : fallbackIcon;
						break;
					case 1:
						String libType = oppList.get(selectedIndex).getLibraryTypeName();

						// Library mode: the first two type names use plain numbered icons and the
						// third uses list icons. Any other type, or an index of 10 or more, uses
						// the fallback. These rules match addLibraryMarkers, so the restored
						// marker looks as it did before selection.
						bdA = "\u79c1\u6709\u5e93".equals(libType) ? (selectedIndex < 10 ? plainIcons.get(selectedIndex) : fallbackIcon) : "\u4e34\u65f6\u5e93".equals(libType) ? (selectedIndex < 10 ? plainIcons.get(selectedIndex) : fallbackIcon) : "\u516c\u6d77".equals(libType) ? (selectedIndex < 10 ? listIcons.get(selectedIndex) : fallbackIcon) : fallbackIcon;

						break;
					default:
						bdA = null;
						break;
				}
				selectedMarker.setIcon(bdA);
			}
			selectedMarker = markers.get(index);
			selectedIndex = index;
		}
	}

	/**
	 * @param type
	 *            0 for list markers, 1 for library markers
	 * @param obj
	 *            List<OppDetails>
	 */
	public void setOpps(int type, Object obj) {
		// This does not redraw anything, so showOverlays must follow. The element type of obj is
		// not checked here.
		mode = type;
		oppList = (List<OppDetails>) obj;
	}

	/**
	 * Registers for marker clicks on the map and loads all icons before any marker can be drawn.
	 */
	public OppMapController(final Context context, final BaiduMap baiduMap) {
		this.baiduMap = baiduMap;

		markers = new ArrayList<Marker>();
		this.baiduMap.setOnMarkerClickListener(this);

		initIcons();
	}

	public void setOppOverlayListener(OppOverlayListener listener) {
		this.listener = listener;
	}

	/**
	 * Puts the normal icon back on the selected marker, by the same mode rules as selectOpp, then
	 * forgets the selection.
	 */
	public void clearSelection() {
		if (selectedMarker != null) {
			BitmapDescriptor bdA;
			switch (mode) {
				case 0:
					bdA = selectedIndex < 10 ? listIcons.get(selectedIndex) : fallbackIcon;
					break;
				case 1:
					String libType = oppList.get(selectedIndex).getLibraryTypeName();

					bdA = "\u79c1\u6709\u5e93".equals(libType) ? (selectedIndex < 10 ? plainIcons.get(selectedIndex) : fallbackIcon) : "\u4e34\u65f6\u5e93".equals(libType) ? (selectedIndex < 10 ? plainIcons.get(selectedIndex) : fallbackIcon) : "\u516c\u6d77".equals(libType) ? (selectedIndex < 10 ? listIcons.get(selectedIndex) : fallbackIcon) : fallbackIcon;

					break;
				default:
					bdA = null;
					break;
			}
			selectedMarker.setIcon(bdA);
		}
		selectedMarker = null;
		selectedIndex = -1;
	}

	/**
	 * Recycles every loaded icon and empties the lists, walking from the end so that each
	 * remove(i) takes the last entry.
	 */
	public void release() {
		if (highlightIcon != null) {
			highlightIcon.recycle();
			highlightIcon = null;
		}
		if (fallbackIcon != null) {
			fallbackIcon.recycle();
			fallbackIcon = null;
		}

		for (int i = lanIcons.size() - 1; i >= 0; i--) {
			BitmapDescriptor icon = lanIcons.get(i);
			icon.recycle();
			lanIcons.remove(i);
		}

		for (int i = listIcons.size() - 1; i >= 0; i--) {
			BitmapDescriptor icon = listIcons.get(i);
			icon.recycle();
			listIcons.remove(i);
		}

		for (int i = plainIcons.size() - 1; i >= 0; i--) {
			BitmapDescriptor icon = plainIcons.get(i);
			icon.recycle();
			plainIcons.remove(i);
		}
	}

	@Override
	public void onMapClick(final LatLng latlng) {
		selectedMarker = null;
		selectedIndex = -1;
	}

	@Override
	public boolean onMapPoiClick(final MapPoi poi) {
		return false;
	}

	/**
	 * Removes the marker from the map and adds a new one for the same item with the blue icon
	 * (highlightIcon from index 10 on) and the same "id". Inserting at index and then removing
	 * index + 1 keeps the list order. For index 2, the new marker lands at 2, pushes the old one
	 * to 3, and that old entry is dropped.
	 */
	private void replaceMarker(Marker marker, int index) {
		BitmapDescriptor icon = index < 10 ? lanIcons.get(index) : highlightIcon;

		MarkerOptions options = null;
		marker.remove();

		options = new MarkerOptions().position(oppList.get(index).getLatLng()).icon(icon).zIndex(5);
		Marker mark = (Marker) baiduMap.addOverlay(options);
		Bundle bundles = new Bundle();
		bundles.putSerializable("id", index);
		mark.setExtraInfo(bundles);
		markers.add(index, mark);
		markers.remove(index + 1);
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// The index was stored by addListMarkers, addLibraryMarkers or replaceMarker.
		int index = marker.getExtraInfo().getInt("id");

		// Clicking the already selected marker changes nothing but still consumes the click.
		if (this.selectedIndex == index) {
			return true;
		}

		BitmapDescriptor bdA;
		if (selectedMarker != null) {

			// restore the previously selected marker's icon
			switch (mode) {
				case 0:
					bdA = selectedIndex < 10 ? listIcons.get(selectedIndex) : fallbackIcon;
					break;
				case 1:
					String libType = oppList.get(selectedIndex).getLibraryTypeName();
					bdA = "\u79c1\u6709\u5e93".equals(libType) ? (selectedIndex < 10 ? plainIcons.get(selectedIndex) : fallbackIcon) : "\u4e34\u65f6\u5e93".equals(libType) ? (selectedIndex < 10 ? plainIcons.get(selectedIndex) : fallbackIcon) : "\u516c\u6d77".equals(libType) ? (selectedIndex < 10 ? listIcons.get(selectedIndex) : fallbackIcon) : fallbackIcon;
					break;
				default:
					bdA = null;
					break;
			}
			selectedMarker.setIcon(bdA);
		}
		replaceMarker(marker, index);
		if (listener != null) {
			// The mode picks the callback: list mode reports a selection, and library mode reports
			// a library marker click.
			switch (mode) {
				case 0:
					listener.onOppSelected(index, oppList.get(index));
					break;
				case 1:
					listener.onLibraryMarkerClick(index, oppList.get(index));
					break;
				default:
					break;
			}
		}

		// Read back from markers because replaceMarker put a new Marker at this index; the clicked
		// one has been removed from the map.
		selectedMarker = markers.get(index);
		selectedIndex = index;

		return true;
	}

	private void initIcons() {
		listIcons = new ArrayList<BitmapDescriptor>();
		lanIcons = new ArrayList<BitmapDescriptor>();
		plainIcons = new ArrayList<BitmapDescriptor>();

		highlightIcon = BitmapDescriptorFactory.fromResource(R.drawable.wuba_mis_dingwei12_01);
		fallbackIcon = BitmapDescriptorFactory.fromResource(R.drawable.wuba_mis_dingwei12_02);

		// Twenty resources are listed per style, but only the first ten (cnt) become icons, so
		// numbered icons exist only for indexes 0 to 9.
		int[] TBres = { R.drawable.wuba_fujin_liebiao_dingwei0, R.drawable.wuba_fujin_liebiao_dingwei1, R.drawable.wuba_fujin_liebiao_dingwei2, R.drawable.wuba_fujin_liebiao_dingwei3, R.drawable.wuba_fujin_liebiao_dingwei4, R.drawable.wuba_fujin_liebiao_dingwei5, R.drawable.wuba_fujin_liebiao_dingwei6, R.drawable.wuba_fujin_liebiao_dingwei7, R.drawable.wuba_fujin_liebiao_dingwei8, R.drawable.wuba_fujin_liebiao_dingwei9, R.drawable.wuba_fujin_liebiao_dingwei10, R.drawable.wuba_fujin_liebiao_dingwei11, R.drawable.wuba_fujin_liebiao_dingwei12, R.drawable.wuba_fujin_liebiao_dingwei13, R.drawable.wuba_fujin_liebiao_dingwei14, R.drawable.wuba_fujin_liebiao_dingwei15, R.drawable.wuba_fujin_liebiao_dingwei16, R.drawable.wuba_fujin_liebiao_dingwei17, R.drawable.wuba_fujin_liebiao_dingwei18, R.drawable.wuba_fujin_liebiao_dingwei19 };
		int[] blue = { R.drawable.wuba_mis_dingwei_lan0, R.drawable.wuba_mis_dingwei_lan1, R.drawable.wuba_mis_dingwei_lan2, R.drawable.wuba_mis_dingwei_lan3, R.drawable.wuba_mis_dingwei_lan4, R.drawable.wuba_mis_dingwei_lan5, R.drawable.wuba_mis_dingwei_lan6, R.drawable.wuba_mis_dingwei_lan7, R.drawable.wuba_mis_dingwei_lan8, R.drawable.wuba_mis_dingwei_lan9, R.drawable.wuba_mis_dingwei_lan10, R.drawable.wuba_mis_dingwei_lan11, R.drawable.wuba_mis_dingwei_lan12, R.drawable.wuba_mis_dingwei_lan13, R.drawable.wuba_mis_dingwei_lan14, R.drawable.wuba_mis_dingwei_lan15, R.drawable.wuba_mis_dingwei_lan16, R.drawable.wuba_mis_dingwei_lan17, R.drawable.wuba_mis_dingwei_lan18, R.drawable.wuba_mis_dingwei_lan19 };
		int[] whit = { R.drawable.wuba_mis_dingwei0, R.drawable.wuba_mis_dingwei1, R.drawable.wuba_mis_dingwei2, R.drawable.wuba_mis_dingwei3, R.drawable.wuba_mis_dingwei4, R.drawable.wuba_mis_dingwei5, R.drawable.wuba_mis_dingwei6, R.drawable.wuba_mis_dingwei7, R.drawable.wuba_mis_dingwei8, R.drawable.wuba_mis_dingwei9, R.drawable.wuba_mis_dingwei10, R.drawable.wuba_mis_dingwei11, R.drawable.wuba_mis_dingwei12, R.drawable.wuba_mis_dingwei13, R.drawable.wuba_mis_dingwei14, R.drawable.wuba_mis_dingwei15, R.drawable.wuba_mis_dingwei16, R.drawable.wuba_mis_dingwei17, R.drawable.wuba_mis_dingwei18, R.drawable.wuba_mis_dingwei19 };

		int cnt = 10;
		BitmapDescriptor listIcon;
		BitmapDescriptor lanIcon;
		BitmapDescriptor plainIcon;
		for (int i = 0; i < cnt; i++) {
			listIcon = BitmapDescriptorFactory.fromResource(TBres[i]);
			lanIcon = BitmapDescriptorFactory.fromResource(blue[i]);
			plainIcon = BitmapDescriptorFactory.fromResource(whit[i]);

			listIcons.add(listIcon);
			lanIcons.add(lanIcon);
			plainIcons.add(plainIcon);
		}

	}

	/**
	 * List mode clears the map and draws at most the first ten items, each with its numbered list
	 * icon, so markers can be shorter than the data list. Null or empty data returns early and
	 * leaves the old markers in place.
	 */
	private void addListMarkers() {
		if (oppList == null || oppList.size() <= 0) {
			return;
		}
		markers.clear();
		baiduMap.clear();

		int size = oppList.size();
		for (int i = 0; i < size && i < 10; i++) {
			BitmapDescriptor icon = listIcons.get(i);
			MarkerOptions options = new MarkerOptions().position(oppList.get(i).getLatLng()).icon(icon).zIndex(5);
			Marker mark = (Marker) baiduMap.addOverlay(options);
			Bundle bundles = new Bundle();
			bundles.putSerializable("id", i);
			mark.setExtraInfo(bundles);
			markers.add(mark);
		}
	}

	/**
	 * Library mode draws every item, with the icon chosen by library type name and index as in
	 * selectOpp; null or empty data also leaves the old markers.
	 */
	private void addLibraryMarkers() {
		if (oppList == null || oppList.size() <= 0) {
			return;
		}
		markers.clear();
		baiduMap.clear();

		int size = oppList.size();
		for (int i = 0; i < size; i++) {
			BitmapDescriptor icon;
			String libraryTypeName = oppList.get(i).getLibraryTypeName();

			if ("\u79c1\u6709\u5e93".equals(libraryTypeName)) {
				icon = i < 10 ? plainIcons.get(i) : fallbackIcon;
			} else if ("\u4e34\u65f6\u5e93".equals(libraryTypeName)) {
				icon = i < 10 ? plainIcons.get(i) : fallbackIcon;
			} else if ("\u516c\u6d77".equals(libraryTypeName)) {
				icon = i < 10 ? listIcons.get(i) : fallbackIcon;
			} else {
				icon = fallbackIcon;
			}

			MarkerOptions options = new MarkerOptions().position(oppList.get(i).getLatLng()).icon(icon).zIndex(5);
			Marker mark = (Marker) baiduMap.addOverlay(options);
			Bundle bundles = new Bundle();
			bundles.putSerializable("id", i);
			mark.setExtraInfo(bundles);
			markers.add(mark);
		}
	}

	/**
	 * Redraws according to the mode last passed to setOpps; any other mode value draws nothing.
	 */
	public void showOverlays() {

		switch (mode) {
			case 0:
				addListMarkers();
				break;
			case 1:
				addLibraryMarkers();
				break;
			default:
				break;
		}
	}

}
