/*
 * Builds one bottom-menu tab. The constructor inflates the indicator view, puts the icon above the
 * title and keeps the unread badge views so callers can later show or hide a count or a dot. A tab
 * host reads the tag, intent and view to register the tab, and the listener getters when the tab
 * is selected.
 */
package com.dortefen.crm.qudao.logic.mx.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

public class MenuTab {

	private Context context;
	private String tag;
	private Intent intent;
	private Drawable icon;
	private String title;
	private OnTabReselectListener reselectListener;
	private OnTabSwitchListener switchListener;
	private View view;
	private TextView unreadCountView;
	private ImageView unreadDotView;

	public MenuTab(Context context, String tag, Intent intent, Drawable icon, String title) {
		this.context = context;
		this.tag = tag;
		this.intent = intent;
		this.icon = icon;
		this.title = title;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the view gets no layout params until the tab host attaches
		// it as an indicator.
		view = inflater.inflate(R.layout.menu_tab_view, null);
		TextView menuTabNameView = (TextView) view.findViewById(R.id.menu_tab_name);

		Drawable d;
		// A null icon falls back to the default app-center drawable, so every tab shows an icon
		// above its title.
		if (null == icon) {
			d = context.getResources().getDrawable(R.drawable.tab_appcenter);
		} else {
			d = icon;
		}

		menuTabNameView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		menuTabNameView.setText(title);
		unreadCountView = (TextView) view.findViewById(R.id.main_tab_unread_tv);
		unreadDotView = (ImageView) view.findViewById(R.id.main_tab_unread_image);
	}

	/**
	 * INVISIBLE keeps the badge's space in the layout, and the text is also cleared; the null
	 * check covers a layout without the badge view.
	 */
	public void hideUnreadCount() {
		if (unreadCountView != null) {
			unreadCountView.setVisibility(View.INVISIBLE);
			unreadCountView.setText("");
		}
	}

	public void showUnreadCount(String count) {
		if (unreadCountView != null) {
			unreadCountView.setVisibility(View.VISIBLE);
			unreadCountView.setText(count);
		}
	}

	public void showUnreadDot() {
		if (unreadDotView != null) {
			unreadDotView.setVisibility(View.VISIBLE);
		}
	}

	public void hideUnreadDot() {
		if (unreadDotView != null) {
			unreadDotView.setVisibility(View.INVISIBLE);
		}
	}

	public Intent getIntent() {
		return intent;
	}

	public String getTag() {
		return tag;
	}

	public View getView() {
		return view;
	}

	/**
	 * May return null; MenuTabHost checks for that before calling it.
	 */
	public OnTabReselectListener getReselectListener() {
		return reselectListener;
	}

	public OnTabSwitchListener getSwitchListener() {
		return switchListener;
	}

	public static interface OnTabSwitchListener {
		public void onSwitch(MenuTab tab);
	}

	public static interface OnTabReselectListener {
		public void onReselect(MenuTab tab);
	}

}
