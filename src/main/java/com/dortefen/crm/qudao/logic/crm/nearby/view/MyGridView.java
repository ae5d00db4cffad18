/*
 * A grid that sizes itself to fit all its rows instead of scrolling on its own.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}
	
	public MyGridView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyGridView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Measures the full height so the grid can sit inside a scrolling parent
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its mode in the top two bits, so shifting MAX_VALUE right by 2
		// gives the largest size the spec can hold. With AT_MOST, the grid measures every row
		// within that bound.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				                                       View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
