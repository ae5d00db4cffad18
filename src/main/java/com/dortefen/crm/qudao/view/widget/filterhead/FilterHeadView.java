/*
 * A header row of four radio buttons inflated from a layout, where the checked button is
 * highlighted and its index is reported to an OnFilterChangeListener. When sorting is enabled,
 * button 0 also shows an arrow drawable. Reselecting button 0 shows the descending arrow, later
 * clicks on it flip isDesc between the descending and ascending arrows, and choosing another
 * button shows the neutral arrow. isDesc is shared state between the check callback, the click
 * callback and setCanSort.
 */
package com.dortefen.crm.qudao.view.widget.filterhead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortefen.crm.qudao.R;

public class FilterHeadView extends LinearLayout implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private Context mContext;
	private RadioGroup mRtnGp;
	/**
	 * Indexes 0 to 3 match the positions reported to the listener, and the setBtn methods accept
	 * only these indexes.
	 */
	private RadioButton[] mBtns = new RadioButton[4];

	private boolean isCanSort;
	/**
	 * Reset to true by setCanSort and to false when another button is checked, then toggled by
	 * each click on button 0.
	 */
	private boolean isDesc;
	private Drawable desc;
	private Drawable asc;
	private Drawable normal;

	private OnFilterChangeListener mFilterListener;

	public FilterHeadView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public FilterHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(llp);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mainView = inflater.inflate(R.layout.wuba_filter_head_view, null);

		mRtnGp = (RadioGroup) mainView.findViewById(R.id.rbtn_gp);
		mBtns[0] = (RadioButton) mainView.findViewById(R.id.filter_rbtn0);
		mBtns[1] = (RadioButton) mainView.findViewById(R.id.filter_rbtn1);
		mBtns[2] = (RadioButton) mainView.findViewById(R.id.filter_rbtn2);
		mBtns[3] = (RadioButton) mainView.findViewById(R.id.filter_rbtn3);
		// Button 0 starts highlighted, matching the default selection in the layout.
		mBtns[0].setTextColor(getResources().getColor(R.color.color_fc8529));

		mRtnGp.setOnCheckedChangeListener(this);
		// Only button 0 gets a click listener, since it alone toggles sort direction.
		mBtns[0].setOnClickListener(this);

		LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		desc = mContext.getResources().getDrawable(
				R.drawable.wuba_bi_sort_arrow_desc);
		asc = mContext.getResources().getDrawable(
				R.drawable.wuba_bi_sort_arrow_asc);
		normal = mContext.getResources().getDrawable(
				R.drawable.wuba_bi_sort_arrow_normal);

		addView(mainView, lp);
	}

	public RadioGroup getRadioGroup() {
		return this.mRtnGp;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stays 0 if no button's id matches checkedId.
		int pos = 0;
		for (int i = 0; i < mBtns.length; i++) {
			if (mBtns[i].getId() == checkedId) {
				pos = i;
			}
		}
		for (RadioButton btn : mBtns) {
			// Resets all four colors first, so only the checked button ends up highlighted.
			btn.setTextColor(getResources().getColor(R.color.color_555555));
		}
		mBtns[pos].setTextColor(getResources().getColor(R.color.color_fc8529));
		
		if (isCanSort) {
			if (pos == 0) {
				// The bounds shift the arrow 40 px left of where it would be drawn, for example an
				// intrinsic width of 24 gives bounds from -40 to -16.
				desc.setBounds(-40, 0, desc.getIntrinsicWidth() - 40,
						desc.getIntrinsicHeight());
				mBtns[0].setCompoundDrawables(null, null, desc, null);
			} else {
				normal.setBounds(-40, 0, normal.getIntrinsicWidth() - 40,
						normal.getIntrinsicHeight());
				mBtns[0].setCompoundDrawables(null, null, normal, null);
				isDesc = false;
			}
		}
		
		if (mFilterListener != null) {
			// A change of check always reports descending, whichever button was chosen.
			mFilterListener.onFilterChanged(pos, true);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mBtns[0].getId()) {
			if (isCanSort) {
				isDesc = !isDesc;
				if (mFilterListener != null) {
					// Reports the toggled direction before the arrow drawable is swapped.
					mFilterListener.onFilterChanged(id, isDesc);
				}
				if (isDesc) {
					desc.setBounds(-40, 0, desc.getIntrinsicWidth() - 40,
							desc.getIntrinsicHeight());
					mBtns[0].setCompoundDrawables(null, null, desc, null);
				} else {
					asc.setBounds(-40, 0, asc.getIntrinsicWidth() - 40,
							asc.getIntrinsicHeight());
					mBtns[0].setCompoundDrawables(null, null, asc, null);
				}
			}
		}
	}

	/**
	 * Checking button 0 goes through onCheckedChanged when a different button was checked.
	 */
	public void resetFilter() {
		mBtns[0].setChecked(true);
	}

	public void setBtnText(int index, String text) {
		mBtns[index].setText(text);
	}

	public void setBtnTextColor(int index, int color) {
		mBtns[index].setTextColor(color);
	}

	public void setBtnVisibility(int index, int visibility) {
		mBtns[index].setVisibility(visibility);
	}

	/**
	 * Enabling sorting starts in descending order and shows that arrow at once, while disabling
	 * only stops further arrow changes.
	 */
	public void setCanSort(boolean isSort) {
		this.isCanSort = isSort;
		this.isDesc = true;
		if (isSort) {
			desc.setBounds(-40, 0, desc.getIntrinsicWidth() - 40,
					desc.getIntrinsicHeight());
			mBtns[0].setCompoundDrawables(null, null, desc, null);
		}
	}

	public void setOnFilterChangedListener(OnFilterChangeListener listener) {
		mFilterListener = listener;
	}
}
