/*
 * Holds the look of one swipe-menu button; a creator fills it in, and SwipeMenuListView reads it
 * when it builds the button views. The context is kept only to load the icon resource.
 */
package com.dortefen.crm.qudao.view.widget.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a {@link SwipeMenu}: background, width in pixels, and a title and/or an icon.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private String title;
    /**
     * Zero, the default, leaves the TextView's own text size in place.
     */
    private int titleSize;
    /**
     * Passed to TextView.setTextColor as it is; the default 0 is a fully transparent colour.
     */
    private int titleColor;
    /**
     * Button width in pixels; a row's menu width is the sum of these, and a sum of 0 keeps the row
     * from swiping.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * The drawable is loaded at once, so resId must exist in the context's resources.
     */
    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Title size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
