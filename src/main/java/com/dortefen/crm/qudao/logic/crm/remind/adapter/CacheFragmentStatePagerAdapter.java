package com.dortefen.crm.qudao.logic.crm.remind.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that keeps the fragment of every page it has handed out, so a page
 * gets the same fragment again instead of a new one from createItem. Subclasses only say how to
 * create a page's fragment.
 * <p>
 * A fragment that is already added to the FragmentManager elsewhere (Remind4ClientActivity adds
 * its two tab fragments into its own layout as well) is used as the page as it is: the pager
 * neither adds it again nor removes it.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private final SparseArray<Fragment> pages = new SparseArray<Fragment>();
	private final SparseArray<Fragment> hostedElsewhere = new SparseArray<Fragment>();

	public CacheFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/** Builds the fragment shown at position; called once per position while it is cached. */
	protected abstract Fragment createItem(int position);

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = pages.get(position);
		if (fragment == null) {
			fragment = createItem(position);
			pages.put(position, fragment);
		}
		return fragment;
	}

	/** The cached fragment of a page, or null if the page has not been created. */
	public Fragment getItemAt(int position) {
		return pages.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = getItem(position);
		if (fragment != null && fragment.isAdded()) {
			hostedElsewhere.put(position, fragment);
			return fragment;
		}
		Fragment shown = (Fragment) super.instantiateItem(container, position);
		pages.put(position, shown);
		return shown;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (hostedElsewhere.get(position) == object) {
			hostedElsewhere.remove(position);
			return;
		}
		pages.remove(position);
		super.destroyItem(container, position, object);
	}
}
