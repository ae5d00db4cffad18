/*
 * Alphabetical list adapter for FilterModel entries with section headers. The section of a row is
 * the character code of its first sort letter. getView puts a catalog header on the first row of
 * each section and a divider line on the others. Selected models get a different title colour.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.adapter;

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
 * 自定义Adapter
 */
public class FilterAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Every model needs a non-empty sort-letters string; the section methods read its first
	 * character.
	 */
	private List<FilterModel> filterModels = null;
	private Context context;
	private boolean showSectionHeaders = true;

	public FilterAdapter(Context context, List<FilterModel> list) {
		this.context = context;
		this.filterModels = list;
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
	 * The section is a character code. Returns the index of the first model whose uppercased first
	 * sort letter equals its uppercase form, or -1 if none does. For example, section 66 ('B') finds the first
	 * "B…" or "b…" entry.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = filterModels.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == Character.toUpperCase(section)) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The character is not uppercased here, so "b" rows have section 98 and "B" rows 66.
		// getPositionForSection uppercases both sides, though, so all of them map to the first
		// B-row.
		return filterModels.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		// Returning null provides no section labels to the list's fast scroller.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FilterModel model = filterModels.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.filter_item, null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.lineView = convertView.findViewById(R.id.line);
			viewHolder.catalogView = (TextView) convertView
					.findViewById(R.id.catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each call scans the list from the start, so drawing a row costs time linear in the list
		// size.
		int section = getSectionForPosition(position);
		int sectionPosition = getPositionForSection(section);

		// With sort letters "A", "A", "B", only rows 0 and 2 match their section's first position
		// and show a header; row 1 shows the divider.
		if (position == sectionPosition) {
			if (showSectionHeaders) {
				viewHolder.catalogView.setVisibility(View.VISIBLE);
				viewHolder.lineView.setVisibility(View.GONE);
				viewHolder.catalogView.setText(model.getSortLetters());
			} else {
				viewHolder.catalogView.setVisibility(View.GONE);
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.lineView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setVisibility(View.GONE);
		}
		// Both branches set the colour, so a recycled view never keeps the previous row's
		// highlight.
		if (model.isSelected()) {
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_fc8529));
		} else {
			viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_555555));
		}
		viewHolder.titleView.setText(filterModels.get(position).getValue());

		return convertView;

	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	final static class ViewHolder {
		TextView titleView;
		TextView catalogView;
		View lineView;
	}

}
