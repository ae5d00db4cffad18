/*
 * Adapts FilterModel rows for a ListView that is grouped by the first letter of each row's sort
 * letters. Each row shows its value, coloured by its selected flag. The first row of every letter
 * group shows that letter as a catalog header instead of a divider. The SectionIndexer methods map
 * rows to letter codes and back, and FilterListView uses getPositionForSection to jump to a letter
 * touched on the side bar.
 */
package com.dortefen.crm.qudao.view.popwindow.filterwindow;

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

public class FilterAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private List<FilterModel> filterList = null;
	/**
	 * When false, group-start rows show a divider like every other row, so the list renders
	 * without letter headers.
	 */
	private boolean showLetter = true;

	public FilterAdapter(Context context, List<FilterModel> filterList){
		this.context = context;
		this.filterList = filterList;
	}

	public void setFilterList(List<FilterModel> filterList){
		this.filterList = filterList;
		notifyDataSetChanged();
	}

	public void setShowLetter(boolean showLetter){
		this.showLetter = showLetter;
	}

	/**
	 * Assumes a non-null list; SimpleFilterAdapter is the variant that counts a null list as
	 * empty.
	 */
	@Override
	public int getCount() {
		return filterList.size();
	}

	@Override
	public Object getItem(int position) {
		return filterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FilterModel filterModel = filterList.get(position);
		ViewHolder viewHolder = null;
		// A new row is inflated only when the ListView has none to reuse, and its child views are
		// cached in a ViewHolder tag so later calls skip the lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.dividerView = convertView.findViewById(R.id.line);
			viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//根据position获取首字母作为目录catalog
		int section = getSectionForPosition(position);

		//如果当前位置等于该分类首字母的初次出现位置
		if(position == getPositionForSection(section)){
			// Example: sort letters A, A, B give row 0 the header A, row 1 a divider and row 2 the
			// header B; both visibilities are set in every branch because a recycled row may carry
			// the other state.
			if(showLetter) {
				viewHolder.catalogView.setVisibility(View.VISIBLE);
				viewHolder.dividerView.setVisibility(View.GONE);
				viewHolder.catalogView.setText(filterModel.getSortLetters());
			} else {
				viewHolder.catalogView.setVisibility(View.GONE);
				viewHolder.dividerView.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.dividerView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setVisibility(View.GONE);
		}

		if (filterModel.isSelected()) {
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_fc8529));
		}else{
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_555555));
		}

		viewHolder.titleView.setText(filterList.get(position).getValue());
		return convertView;
	}

	static final class ViewHolder {
		TextView titleView;
		View dividerView;
		TextView catalogView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter unchanged, e.g. 66 for "B".
		return filterList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top, upper-casing each row's first letter before the comparison, so the
		// first matching row wins; getView runs this scan for every row it draws, and -1 means no
		// row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = filterList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section labels are provided; only the two position/section mappings are used.
		return null;

	}
}
