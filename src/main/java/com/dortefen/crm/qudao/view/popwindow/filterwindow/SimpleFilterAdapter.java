/*
 * Adapts FilterModel rows to single-line text rows for the plain mode of FilterListView, colouring
 * each row's value by its selected flag.
 */
package com.dortefen.crm.qudao.view.popwindow.filterwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;

import java.util.List;

public class SimpleFilterAdapter extends BaseAdapter {

	private Context context;
	private List<FilterModel> filterList;

	public SimpleFilterAdapter(Context context, List<FilterModel> filterList){
		this.context = context;
		this.filterList = filterList;
	}

	/**
	 * Only swaps the list; the caller must then call notifyDataSetChanged, as FilterListView does
	 * right after.
	 */
	public void setFilterList(List<FilterModel> filterList){
		this.filterList = filterList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return filterList != null ? filterList.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return filterList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// Recycled rows keep their TextView in a ViewHolder tag, and the colour is set on every
		// call so that a reused row does not keep the previous row's colour.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.wuba_item_nearby_opp_filter_simple, null);
			viewHolder.titleView = (TextView) view.findViewById(R.id.filter_simple_title_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		FilterModel filterModel = filterList.get(i);

		if (filterModel.isSelected()) {
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_fc8529));
		}else{
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_555555));
		}

		viewHolder.titleView.setText(filterModel.getValue());
		return view;
	}

	private class ViewHolder {
		TextView titleView;
	}
}
