/*
 * A ListView that can expand one of its rows on request. It finds the row's cell view, swaps the
 * row's toggle arrow image, plays the expand animation on the arrow and then calls the cell's
 * expand. Each constructor loads the animation once, so every expandItem call reuses the same
 * instance.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.dortefen.crm.qudao.R;

public class OppDetailContainer extends ListView {

	private Context context;
	private Animation expandAnimation;
	public OppDetailContainer(Context context) {
		super(context);
		this.context = context;
		initAnimation();
	}

	public OppDetailContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAnimation();
	}

	public OppDetailContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAnimation();
	}

	private void initAnimation() {
		expandAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.wuba_anim_spinner_expand);
	}
	
	/**
	 * The position is an adapter position, and subtracting getFirstVisiblePosition turns it into a
	 * child index. For example, position 12 with first visible 10 reads child 2, so the row must
	 * be on screen when this is called. The cell is then found inside that row by the tag holding
	 * OppDetailCellView's class name.
	 */
	public void expandItem(int position)
	{
		OppDetailCellView cell = (OppDetailCellView) getChildAt(position
				- this.getFirstVisiblePosition()).findViewWithTag(OppDetailCellView.class.getName());
		ImageView arrow = (ImageView) cell.findViewById(R.id.toggle_img);
		arrow.setImageResource(R.drawable.wuba_mis_crm_zhankai);
		arrow.startAnimation(this.expandAnimation);
		cell.expand();
	}

}
