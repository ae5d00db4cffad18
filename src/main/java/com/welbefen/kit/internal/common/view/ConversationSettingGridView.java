package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that does not scroll: it measures itself tall enough for all its rows, so it can sit
 * inside the settings page's ScrollView.
 */
public class ConversationSettingGridView extends GridView {

	public ConversationSettingGridView(Context context) {
		super(context);
	}

	public ConversationSettingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConversationSettingGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
