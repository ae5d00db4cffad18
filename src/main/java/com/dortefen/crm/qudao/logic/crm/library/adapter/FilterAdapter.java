/*
 * Lists FilterModel rows grouped by the first character of each model's sort letters. A letter
 * header is drawn above the first row of each group and a divider line above the others. getView
 * asks getSectionForPosition for a row's character, then asks getPositionForSection where that
 * character first appears; the two match only on a group's first row. Callers swap in new data
 * through setFilterModels, and a selected model's title is drawn in a different color.
 */
package com.dortefen.crm.qudao.logic.crm.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;

import java.util.List;

/**
 * 需要过滤的Adapter
 */
public class FilterAdapter extends BaseAdapter implements SectionIndexer {

	private Context context = null;
	private List<FilterModel> filterModels = null;

	private boolean showSectionHeader = true;

	/**
	 * The list must not be null, since getCount reads its size directly.
	 */
	public FilterAdapter(Context context, List<FilterModel> filterModels) {
		this.context = context;
		this.filterModels = filterModels;
	}

	// 更新过滤后的数据
	public void setFilterModels(List<FilterModel> filterModels) {
		this.filterModels = filterModels;
		notifyDataSetChanged();// 更新界面
	}

	/**
	 * 设置是否显示头部
	 */
	public void setShowSectionHeader(boolean showSectionHeader) {
		// This takes effect only when rows are next drawn, because nothing here triggers a
		// refresh.
		this.showSectionHeader = showSectionHeader;
	}

	@Override
	public int getCount() {
		return filterModels.size();
	}

	@Override
	public Object getItem(int position) {
		return filterModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code itself, so each model's sort letters must be non-empty.
		return filterModels.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top, so the first match wins: for sort letters "A","A","B", section 'B'
		// gives 2, and a letter that is absent gives -1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = filterModels.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterViewHolder viewHolder = null;
		final FilterModel filterModel = filterModels.get(position);
		if (convertView == null) {
			viewHolder = new FilterViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.filter_item, null);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.lineView = convertView.findViewById(R.id.line);
			viewHolder.catalogText = (TextView) convertView
					.findViewById(R.id.catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FilterViewHolder) convertView.getTag();
		}

		int section = getSectionForPosition(position);

		// With the "A","A","B" example, positions 0 and 2 pass this test and get the header;
		// position 1 gets only the divider line.
		if (position == getPositionForSection(section)) {

			if (showSectionHeader == true) {
				viewHolder.catalogText.setVisibility(View.VISIBLE);
				viewHolder.lineView.setVisibility(View.GONE);
				viewHolder.catalogText.setText(filterModel.getSortLetters());
			} else {
				viewHolder.catalogText.setVisibility(View.GONE);
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.lineView.setVisibility(View.VISIBLE);
			viewHolder.catalogText.setVisibility(View.GONE);
		}

		if (filterModel.isSelected()) {
			viewHolder.titleText.setTextColor(context.getResources().getColor(
					R.color.color_fc8529));
		} else {
			viewHolder.titleText.setTextColor(context.getResources().getColor(
					R.color.color_555555));
		}

		viewHolder.titleText.setText(filterModels.get(position).getValue());

		return convertView;
	}

	static final class FilterViewHolder {
		View lineView;
		TextView catalogText;
		TextView titleText;
	}
}
