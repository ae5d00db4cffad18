package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs: each child view is one tab, by position. Tapping a tab marks it selected (the
 * others not) and reports its index. The first tab starts selected.
 */
public class TabSwitcher extends LinearLayout {

    public interface OnItemClickLisener {

        void onItemClick(View v, int tabIndex);
    }

    private OnItemClickLisener listener;

    public TabSwitcher(Context context) {
        super(context);
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wireTabs();
        markSelected(0);
    }

    public void setOnItemClickLisener(OnItemClickLisener listener) {
        this.listener = listener;
        wireTabs();
    }

    private void wireTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    markSelected(index);
                    if (listener != null) {
                        listener.onItemClick(v, index);
                    }
                }
            });
        }
    }

    private void markSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
