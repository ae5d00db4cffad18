/*
 * A toggle-style button made of a background image and a text label. setSelected switches both the
 * image and the text color, white when selected and grey otherwise, and stores the state in its
 * own field. The button does not flip itself on click; SelectButtonsBar sets its state from
 * outside.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;

public class SelectButton extends RelativeLayout {

	/**
	 * Parsed once when the class loads and shared by every unselected button.
	 */
	private static final int unselectedTextColor = Color.parseColor("#555555");

	ImageView backImg;
	TextView frontTv;

	private boolean selected = false;

	public SelectButton(Context context) {
		super(context);
		initView();
	}

	public SelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.wuba_csc_view_customer_detail_select_button, this);

		backImg = (ImageView) findViewById(R.id.csc_back_img);
		frontTv = (TextView) findViewById(R.id.csc_front_tv);
	}

	private void showSelected() {
		backImg.setImageResource(R.drawable.wuba_mis_csc_xuanzhonganniu);
		frontTv.setTextColor(Color.WHITE);
		selected = true;
	}

	private void showUnselected() {
		backImg.setImageResource(R.drawable.wuba_mis_csc_weixuananniu);
		frontTv.setTextColor(unselectedTextColor);
		selected = false;
	}

	/**
	 * Does not call the base method, so the View's own selected state is left unchanged and only
	 * the image, color and field are updated.
	 */
	@Override
	public void setSelected(boolean isSelected) {
		if (isSelected) {
			showSelected();
		} else {
			showUnselected();
		}
	}

	public void setText(String text) {
		frontTv.setText(text);
	}

}
