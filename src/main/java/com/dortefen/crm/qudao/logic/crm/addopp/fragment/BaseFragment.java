/*
 * Builds, in code, a shared frame for subclass screens: a white RelativeLayout root with a title
 * bar on top, and below it a content container, an empty-state layout and a content layout.
 * onCreateView creates every view and the four LinearLayout parameter sets, so a subclass calls
 * super.onCreateView first and then hands its own view to setContent, which fills the container
 * with it. The empty and content layouts start GONE and are added after the container, so once
 * made visible they draw over it.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;

public class BaseFragment extends Fragment {
	protected RelativeLayout container;
	protected LinearLayout emptyLayout;
	public LinearLayout contentLayout;

	/**
	 * Created in onCreateView, so these are null until the view has been built.
	 */
	public LinearLayout.LayoutParams matchParams;
	public LinearLayout.LayoutParams matchWrapParams;
	public LinearLayout.LayoutParams wrapMatchParams;
	public LinearLayout.LayoutParams wrapParams;

	public LayoutInflater inflater;
	public RelativeLayout rootLayout;
	public MisTitleBar titleBar;

	/**
	 * Removes whatever the container holds first, so a second call swaps the content instead of
	 * stacking views. container and matchParams come from onCreateView, which must run before
	 * this.
	 */
	protected void setContent(View v) {
		container.removeAllViews();
		container.addView(v, matchParams);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup parent, Bundle savedInstanceState) {
		// Takes the inflater from the hosting activity rather than the one passed in; subclasses
		// read this field.
		inflater = LayoutInflater.from(getActivity());
		matchParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		matchWrapParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		wrapMatchParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		wrapParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		titleBar = new MisTitleBar(getActivity());

		rootLayout = new RelativeLayout(getActivity());
		rootLayout.setBackgroundColor(getResources().getColor(R.color.white));

		container = new RelativeLayout(getActivity());
		container.setPadding(0, 0, 0, 0);

		emptyLayout = new LinearLayout(getActivity());
		emptyLayout.setPadding(0, 0, 0, 0);
		emptyLayout.setOrientation(LinearLayout.VERTICAL);
		emptyLayout.setLayoutParams(matchParams);
		emptyLayout.setBackgroundResource(R.drawable.wuba_empty_list_background);
		emptyLayout.setGravity(Gravity.CENTER);

		contentLayout = new LinearLayout(getActivity());
		contentLayout.setBackgroundResource(R.drawable.wuba_view_background);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(matchParams);
		contentLayout.setPadding(0, 0, 0, 0);

		rootLayout.addView(titleBar, matchWrapParams);

		RelativeLayout.LayoutParams toApdapterParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the container under the title bar, spanning the full width and sized to its
		// content.
		toApdapterParams.addRule(RelativeLayout.BELOW, titleBar.getId());
		rootLayout.addView(container, toApdapterParams);

		// One params object serves both overlays, so the empty and content layouts take the same
		// place and size, filling the area below the title bar.
		RelativeLayout.LayoutParams below2titleBarLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		below2titleBarLP.addRule(RelativeLayout.BELOW, titleBar.getId());
		rootLayout.addView(emptyLayout, below2titleBarLP);
		rootLayout.addView(contentLayout, below2titleBarLP);

		// Both overlays start hidden, so at first only the title bar and the container show.
		emptyLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);

		return rootLayout;
	}
}
