/*
 * Keeps a keyword box and a paged result list in step with a MapSearchState whose result list this
 * class reads but never fills, and turns user actions into calls on a PoiSearchListener. A search
 * or a pull gesture only writes the page number (and keyword) into the state and calls
 * listener.search. The list is repainted later, when finishRefresh copies the state back into the
 * views. The resumed flag gates submitSearch, finishRefresh and refreshAdapter so they touch views
 * only between onResume and onPause, and onResume itself runs finishRefresh to catch up.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.addopp.adapter.BaiduPoiResultListAdapter;
import com.dortefen.crm.qudao.logic.crm.addopp.listener.PoiEventListener;
import com.dortefen.crm.qudao.logic.crm.addopp.listener.PoiSearchListener;
import com.dortefen.crm.qudao.logic.crm.addopp.model.MapSearchState;
import com.dortefen.crm.qudao.view.widget.pulltorefresh.PullToRefreshView;
import com.dortefen.crm.qudao.view.widget.pulltorefresh.PullToRefreshView.OnFooterLoadListener;
import com.dortefen.crm.qudao.view.widget.pulltorefresh.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;

/**
 * Shows search results in a pull-to-refresh list. It reads and writes the shared MapSearchState
 * and passes searches, page switches and selections to the PoiSearchListener.
 */
public class ListFragment extends BaseFragment implements OnClickListener, PoiEventListener {


	private MapSearchState searchState;
	private EditText keywordInput;
	private Button searchButton;
	private PullToRefreshView refreshView;
	private ListView listView;
	private BaiduPoiResultListAdapter adapter;
	private ImageButton  mapButton;
	private PoiSearchListener listener;
	private boolean resumed = false;
	/**
	 * Local copy of the results given to the adapter; refreshResults rebuilds it from the state on
	 * every call.
	 */
	private ArrayList<PoiInfo> poiList = new ArrayList<PoiInfo>();
	/**
	 * Copies the keyword and results from the state into the views and puts the cursor after the
	 * keyword. Does nothing until setSearchState has supplied a state; when the state has no list,
	 * poiList stays empty and setData is skipped.
	 */
	public void refreshResults() {
		if (searchState != null) {
			keywordInput.setText(searchState.keyword);
			if (!TextUtils.isEmpty(searchState.keyword)) {
				keywordInput.setSelection(searchState.keyword.length());
			}
			poiList.clear();
			if (searchState.poiList != null) {
				poiList.addAll(searchState.poiList);
				
				adapter.setData(poiList, MapSearchState.currentLocation, this);
			}
			// Setting the adapter again makes the list rebind and start from its top.
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Focus events from the adapter are ignored here; only selections reach the listener.
	 */
	@Override
	public void onPoiFocused(int index) {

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
	 * Starts a new search from page 0. It is ignored while paused or when the box is empty, and it
	 * needs searchState set because it writes pageNum and keyword before calling listener.search.
	 */
	public void submitSearch() {
		if (resumed) {
			String word = keywordInput.getText().toString();
			if (!TextUtils.isEmpty(word)) {
				if (listener != null) {
					searchState.pageNum = 0;
					searchState.keyword = word;
					listener.search(word, searchState.pageNum, true);
				}
			}
		}
	}

	public void findViews(View v) {
		keywordInput = (EditText) v
				.findViewById(R.id.wuba_so_map_list_keyword);
		searchButton = (Button) v.findViewById(R.id.wuba_so_map_list_search);
		refreshView = (PullToRefreshView) v
				.findViewById(R.id.wuba_so_map_list_refresh_view);
		listView = (ListView) v.findViewById(R.id.wuba_so_map_list_listview);
		mapButton = (ImageButton) v.findViewById(R.id.wuba_so_map_list_tomap);

		adapter = new BaiduPoiResultListAdapter(getActivity());
		listView.setAdapter(adapter);

		mapButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		// Pull-down reloads the current keyword from page 0. The toast shows the page 1-based, so
		// it always reads page 1 here.
		refreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (searchState != null) {
					searchState.pageNum = 0;
					listener.search(searchState.keyword, searchState.pageNum, false);
					Toast.makeText(getActivity(), "当前为" + (searchState.pageNum + 1) + "页",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		refreshView.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(PullToRefreshView view) {
				if (searchState != null) {
					// pageNum is 0-based, so the current page is the last one when totalPages <=
					// pageNum + 1. With 3 pages and pageNum 2, 3 <= 3 ends the footer spinner at
					// once; with pageNum 1 it advances to 2 and requests that page.
					if (searchState.poiResult.getTotalPageNum() <= searchState.pageNum + 1) {
						Toast.makeText(getActivity(), "无更多的数据",
								Toast.LENGTH_SHORT).show();
						refreshView.onFooterLoadFinish();
					} else {
						searchState.pageNum++;
						listener.search(searchState.keyword, searchState.pageNum, false);
						Toast.makeText(getActivity(), "当前为" + (searchState.pageNum + 1) + "页",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// The row position is passed on unchanged as the result index.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					listener.onItemSelected(position);
				}
			}
		});
	}
	
	/**
	 * Ends both pull indicators and repaints from the state; onResume also calls it so results
	 * that arrived while paused are shown.
	 */
	public void finishRefresh() {
		if (resumed) {
			refreshView.onHeaderRefreshFinish();
			refreshView.onFooterLoadFinish();
			refreshResults();
		}
	}
	
	public void refreshAdapter() {
		if (resumed) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The map button asks for index 0; MapFragment's list button asks for 1.
		case R.id.wuba_so_map_list_tomap:
			if (listener != null) {
				listener.switchTo(0);
			}
			break;
		// Same steps as submitSearch but without the resumed check.
		case R.id.wuba_so_map_list_search:
			String keyword = keywordInput.getText().toString();
			if (!TextUtils.isEmpty(keyword)) {
				if (listener != null) {
					searchState.pageNum = 0;
					searchState.keyword = keyword;
					listener.search(
							keyword, searchState.pageNum, true);
				}
			}
			break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the shared frame first; titleBar and the container exist only after this call.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		String title = getActivity().getResources().getString(
				R.string.so_map_list_title);
		titleBar.setTitleText(title);
		titleBar.setRightLayoutVisiable(false);
		// Back finishes the activity, then hides the soft keyboard if it is active and a view has
		// focus.
		titleBar.setLeftBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
				InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (mInputMethodManager.isActive() && getActivity().getCurrentFocus() != null) {
					mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		});

		// Inflated without a parent because setContent attaches it with its own full-size params.
		View contentView = inflater.inflate(R.layout.wuba_act_so_map_list, null);
		setContent(contentView);
		findViews(contentView);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("list onPause");
		// From here until onResume, calls coming from the listener leave the views alone.
		resumed = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("list onResume");
		resumed = true;
		// Catches up on any results that arrived while paused.
		finishRefresh();
	}
}
