package com.welbefen.kit.api.bean;

import android.view.View;

import com.welbefen.kit.PopCenterWindow;

/**
 * The work circle's group pop-up (shown under the circle header's title). The host may hide its
 * group-list option, e.g. when group creation is disabled.
 */
public class CirclePopCenter extends PopCenterWindow {

    public CirclePopCenter(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Shows (true) or hides (false) the option leading to the group list.
     */
    public void handleGroupOptionBtn(boolean show) {
        viewGroupListBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
