/*
 * Shows a FilterListView of FilterModel rows as a full-width drop-down under an anchor view and
 * reports a tapped row to the OnFilterItemClickListener. Both constructors go through initView,
 * which stores the arguments, builds the list view in the requested label mode and then wraps it
 * in the PopupWindow. The mode is 0 when the caller does not give one.
 */
package com.dortefen.crm.qudao.view.popwindow.filterwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.bean.FilterModel;

import java.util.List;

public class FilterPopWindow {

	private OnFilterItemClickListener itemClickCallback = null;
	private Context context;
	private PopupWindow popWindow = null;
	private View anchorView = null;
	private FilterListView filterListView = null;

	private List<FilterModel> filterList = null;

	private int labelStatus = 0;

	/**
	 * Looks the tapped position up in the list given at construction and forwards that model;
	 * setItemClickCallback has to be called before the first tap.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			itemClickCallback.onFilterItemClick(view, filterList.get(position), position);
		}
	};

	public FilterPopWindow(Context context, View anchorView, int labelStatus ,List<FilterModel> filterList) {
		initView(context, anchorView, labelStatus , filterList);
	}

	public FilterPopWindow(Context context, View anchorView, List<FilterModel> filterList) {
		initView(context,anchorView, 0, filterList);
	}

	private void initView(Context context, View anchorView, int labelStatus ,List<FilterModel> filterList) {
		this.context = context;
		this.anchorView = anchorView;
		this.filterList = filterList;
		// labelStatus is stored before initFilterListView runs, because that method reads the
		// field to choose the adapter.
		this.labelStatus = labelStatus;
		initFilterListView(filterList);
		initPopWindow();
	}

	private void initFilterListView(List<FilterModel> filterList) {
		if (filterList != null) {
			filterListView = new FilterListView(context, filterList);
			// The mode is set before setAdapter because setAdapter picks the adapter from it; the
			// click listener is attached afterwards.
			filterListView.setLabelStatus(labelStatus);
			filterListView.setAdapter();
			filterListView.setOnItemClickListener(itemClickListener);
		}
	}

	private void initPopWindow() {
		if (popWindow == null) {
			popWindow = new PopupWindow(filterListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A transparent background, together with the outside-touchable and focusable settings,
		// lets an outside tap or the back key dismiss the window.
		popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popWindow.setAnimationStyle(R.style.title_menu_dialog_style);
		popWindow.setOutsideTouchable(true);
		popWindow.setTouchable(true);
		popWindow.setFocusable(true);
	}

	public void show() {
		if (popWindow != null) {
			popWindow.showAsDropDown(anchorView, 0, 0);
		}
	}

	/**
	 * Null listeners are ignored, so neither this method nor setItemClickCallback can clear a
	 * listener already set.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		if (listener != null) {
			popWindow.setOnDismissListener(listener);
		}
	}

	public void setItemClickCallback(OnFilterItemClickListener callback) {
		if (callback != null) {
			itemClickCallback = callback;
		}
	}

	public void dismiss() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}

	public interface OnFilterItemClickListener {
		void onFilterItemClick(View view, FilterModel filterModel, int position);
	}
}
