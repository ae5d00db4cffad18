/*
 * Hosts a filter ListView together with a letter SideBar and a letter overlay TextView, all
 * inflated from one layout. setAdapter picks a plain SimpleFilterAdapter or a letter-grouped
 * FilterAdapter according to labelStatus, so setLabelStatus must be called first. In grouped mode
 * the side bar is shown, and touching a letter scrolls to the first row of that letter group.
 * setFilterList later swaps new data into whichever adapter the current mode created.
 */
package com.dortefen.crm.qudao.view.popwindow.filterwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.pinyin.SideBar;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;

import java.util.List;

public class FilterListView extends RelativeLayout implements  SideBar.OnTouchingLetterChangedListener {

	private List<FilterModel> filterList = null;
	private SimpleFilterAdapter simpleAdapter = null;
	private FilterAdapter filterAdapter = null;
	private Context context;
	private ListView listView = null;
	/**
	 * Read by both setAdapter and setFilterList; setFilterList only updates the adapter this value
	 * selects, and does nothing if that adapter was never created.
	 */
	private int labelStatus = 0;
	private SideBar sideBar;
	private TextView titleView;

	public FilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public FilterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	public FilterListView(Context context, List<FilterModel> filterList) {
		super(context);
		this.context = context;
		this.filterList = filterList;
		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with this view as root and attached at once, so the three child views are
		// looked up inside this layout.
		View view = mInflater.inflate(R.layout.wuba_nearby_opp_filter_view,
				this, true);

		listView = (ListView) view
				.findViewById(R.id.nearby_opp_search_poi_filter_listview);

		titleView = (TextView) view
				.findViewById(R.id.nearby_opp_search_poi_dialog);

		sideBar = (SideBar) view.findViewById(R.id.nearby_opp_search_poi_sidrbar);
	}

	/**
	 * Returns the pixel height of all rows: each row counts its item height plus one pixel, and
	 * one pixel is taken off the total, e.g. 3 rows of 40px give 3 × 41 − 1 = 122. A null or empty
	 * list gives 0.
	 */
	public int getCountHeight() {
		int h = 0;
		if (filterList != null && !filterList.isEmpty()) {
			h = filterList.size() * (getResources().getDimensionPixelSize(R.dimen.expand_tab_item_height) + 1) - 1;
		}
		return h;
	}

	/**
	 * Redraws only the inner list; the layout's own invalidate is not run.
	 */
	@Override
	public void invalidate() {
		if (listView != null) {
			listView.invalidate();
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		//该字母首次出现的位置
		int position = filterAdapter.getPositionForSection(s.charAt(0));
		if(position != -1){
			listView.setSelection(position);
		}
	}

	public void setAdapter() {
		// 0: plain list, 1: list grouped by initial letter with a side bar
		switch (labelStatus) {
			case 0:
				simpleAdapter = new SimpleFilterAdapter(context, filterList);
				listView.setAdapter(simpleAdapter);
				break;
			case 1:
				filterAdapter = new FilterAdapter(context, filterList);
				// The side bar shows the touched letter in titleView.
				sideBar.setTextView(titleView);
				sideBar.setVisibility(View.VISIBLE);
				listView.setAdapter(filterAdapter);
				sideBar.setOnTouchingLetterChangedListener(this);
				filterAdapter.setShowLetter(true);
				break;
		}
	}

	public void setFilterList(List<FilterModel> filterList) {
		this.filterList = filterList;
		switch (labelStatus) {
			case 0:
				if (simpleAdapter != null) {
					simpleAdapter.setFilterList(this.filterList);
					simpleAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if (filterAdapter != null) {
					filterAdapter.setFilterList(this.filterList);
					filterAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	public void setLabelStatus(int status) {
		this.labelStatus = status;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
		listView.setOnItemSelectedListener(listener);
	}

	public void setSelectedItem() {
	}

}
