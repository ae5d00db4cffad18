/*
 * Tab host built from MenuTab objects. addMenuTab registers each tab with the platform TabHost and
 * keeps it in a list, so a list position equals a tab index. setCurrentTab routes each selection
 * by tag: to the click listener, to the tab's reselect or switch listener, or to a real tab
 * change.
 */
package com.dortefen.crm.qudao.logic.mx.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

public class MenuTabHost extends TabHost {

	private List<MenuTab> tabs = new ArrayList<MenuTab>();
	private OnTabClickListener tabClickListener;

	public MenuTabHost(Context context) {
		super(context);
	}

	public MenuTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MenuTab getTab(int position) {
		return tabs.get(position);
	}

	public void addMenuTab(MenuTab tab) {
		// Recorded before addTab so the list position matches the index TabHost gives the new tab.
		tabs.add(tab);
		TabSpec tabSpec = this.newTabSpec(tab.getTag());
		tabSpec.setContent(tab.getIntent());
		tabSpec.setIndicator(tab.getView());
		this.addTab(tabSpec);
	}

	@Override
	public void setCurrentTab(int index) {
		MenuTab tab = getTab(index);

		// A "crm" tab only reports the click and never becomes current; the click listener must be
		// set before such a tab is selected.
		if (tab.getTag().equals("crm")) {
			tabClickListener.onTabClick(tab.getTag());
		} else {
			if (tab.getTag().equals("appcenter")) {
				tabClickListener.onTabClick(tab.getTag());
			}

			// After the "appcenter" report, selecting the current index fires reselect, while any
			// other index fires switch and then the real change.
			if (index == getCurrentTab()) {
				if (null != tab.getReselectListener()) {
					tab.getReselectListener().onReselect(tab);
				}
			} else {
				if (null != tab.getSwitchListener()) {
					tab.getSwitchListener().onSwitch(tab);
				}
				super.setCurrentTab(index);
			}
		}

	}

	public interface OnTabClickListener {
		public void onTabClick(String tag);
	}

	public void setOnClickTabListener(OnTabClickListener listener) {
		this.tabClickListener = listener;
	}

}
