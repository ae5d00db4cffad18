/*
 * Shows a list of strings as a drop-down popup under an anchor view and reports a tap as the
 * chosen string with its position. The constructor builds a MenuView from the list and wraps it in
 * a full-width, content-high PopupWindow. A tap travels from the MenuView through
 * menuItemClickListener, which looks the position up in menuList and forwards it to the callback
 * given to setItemClickCallback. That callback has to be set before the first tap.
 */
package com.dortefen.crm.qudao.view.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.view.widget.menuview.MenuView;

import java.util.List;

public class MenuPopWindow {

	private OnMenuItemClickListener itemClickCallback = null;

	private PopupWindow popWindow = null;
	private View anchorView = null;
	private MenuView menuView = null;
	private List<String> menuList = null;
	
	private Context context;

	/**
	 * Resolves the tapped position against the current menuList, so after setMenuList the reported
	 * string comes from the new list.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			itemClickCallback.onMenuItemClick(view, menuList.get(position), position);
		}
	};

	public MenuPopWindow(Context context, View anchorView, List<String> menuList) {
		this.context = context;
		this.anchorView = anchorView;
		this.menuList = menuList;
		initMenuView(menuList);
		initPopWindow();
	}

	/**
	 * With a null list no MenuView is created, so the popup has no content and setSelectedIndex
	 * has no view to act on.
	 */
	private void initMenuView(List<String> menuList) {
		if (menuList != null) {
			menuView = new MenuView(context , menuList);
			menuView.setMenuList(menuList);
			menuView.setOnItemClickListener(menuItemClickListener);
		}
	}

	private void initPopWindow() {
		if (popWindow == null) {
			popWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A background drawable, here fully transparent, together with the outside-touch and focus
		// settings below, lets a tap outside the window or the back key close it.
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

	public void setSelectedIndex(int index) {
		menuView.setSelectIdNoNotify(index);
	}

	/**
	 * A null listener is ignored, so this cannot clear a listener already set;
	 * setItemClickCallback behaves the same way.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		if (listener != null) {
			popWindow.setOnDismissListener(listener);
		}
	}

	public void setItemClickCallback(OnMenuItemClickListener listener) {
		if (listener != null) {
			itemClickCallback = listener;
		}
	}

	public void setMenuList(List<String> menuList) {
		this.menuList = menuList;
		if (menuView != null) {
			menuView.setMenuList(this.menuList);
		}
	}

	public void dismiss() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}

	public boolean isShowing() {
		if (popWindow != null) {
			return popWindow.isShowing();
		} else {
			return false;
		}
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(View view, String content, int position);
	}
}
