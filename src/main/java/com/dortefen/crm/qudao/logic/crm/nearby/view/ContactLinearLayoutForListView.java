package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows every row of an adapter, for short lists inside a scrolling
 * page (the customer's contacts in ContactsInfoView), where a ListView would not size itself.
 */
public class ContactLinearLayoutForListView extends LinearLayout {

    public ContactLinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ContactLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Replaces the shown rows with one view per adapter row. */
    public void setAdapter(Adapter adapter) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
