package com.welbefen.kit.internal.common.bean;

import android.view.View;

/**
 * One entry of the circle's group pop-up: a label and what a tap on it does.
 */
public class PopCenterEntity {
    private String name;
    private View.OnClickListener clickListener;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
