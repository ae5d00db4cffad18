/*
 * A header row for an expandable group that shows a title and a toggle image, swapping the image
 * and playing a rotation when expanded or collapsed. status holds 1 for expanded and 2 for
 * collapsed, and starts collapsed. The setStatus methods change the image and status without
 * animating, which suits restoring a state silently.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

public class ExpListHeader extends LinearLayout {
	private TextView titleTv;
	private ImageView toggleImg;
	
	private int status = 2;
	
	private ObjectAnimator animator;

	public ExpListHeader(Context context) {
		super(context);
		initView();
	}

	public ExpListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.wuba_csc_view_customer_detail_explist_group, this);
		titleTv = (TextView) findViewById(R.id.csc_title_tv);
		toggleImg = (ImageView) findViewById(R.id.csc_toggle_img);
		
		// Rotates from 180 to 360 degrees over 600 ms. The same animator serves both directions,
		// so every toggle spins the same way and ends at a full turn, leaving the image upright.
		animator = ObjectAnimator.ofFloat(toggleImg, "rotation", 180.0f,360.0f);
		animator.setDuration(600);
	}

	public void expand() {
		status = 1;
		toggleImg.setImageResource(R.drawable.wuba_mis_crm_shouqi);
		animator.start();
	}

	public void collapse() {
		status = 2;
		toggleImg.setImageResource(R.drawable.wuba_mis_crm_zhankai);
		animator.start();
	}

	public void setHeaderText(String string) {
		titleTv.setText(string);
	}

	public void setStatusCollapse() {
		status = 2;
		toggleImg.setImageResource(R.drawable.wuba_mis_crm_zhankai);
	}

	public void setStatusExpand() {
		status  = 1;
		toggleImg.setImageResource(R.drawable.wuba_mis_crm_shouqi);
	}
}
