/*
 * Measures and places the visible children in rows. onMeasure and onLayout repeat the same
 * row-breaking walk: onMeasure works from the width spec, and onLayout works from the width
 * actually assigned. Each child's own horizontalSpacing is added after it, and its verticalSpacing
 * is added to its row's height, so trailing spacing is counted in the row height. Children must
 * carry FlowLayout.LayoutParams, and the generate methods convert any other params into them.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit
 * (the topic tags of a circle message). Each child's LayoutParams give the space after it and
 * below its row.
 */
public class FlowLayout extends ViewGroup {

    /**
     * The size is always WRAP_CONTENT when built here; the generateLayoutParams methods overwrite
     * width and height afterwards. Both spacings are fixed at construction.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width left for rows once padding is removed. Large padding can make it negative,
        // which is why the child spec below clamps it to 0.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width gives no limit, so no row break is taken and every child lands on
        // one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each child is measured against the whole content width, not the room left in the
            // current row. A WRAP_CONTENT child is therefore capped at the row width, and an exact
            // lp.width is kept. Height uses the parent's height spec with no padding subtracted.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0),
                    bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED), 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            // The x > 0 test keeps a child wider than the row on its own row instead of leaving an
            // empty row before it. Example: maxWidth 300, children 120 wide, spacing 10. The
            // second child fits (130 + 120 = 250); the third starts a new row (260 + 120 = 380 >
            // 300).
            if (bounded && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Uses the child's right edge without its trailing spacing, so the widest row sets the
            // measured width.
            width = Math.max(width, x + child.getMeasuredWidth());
            x += child.getMeasuredWidth() + lp.horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        }
        // Example: two rows, each with a 40 px child and spacing 8, plus 10 px top and bottom
        // padding, give 48 + 48 + 20 = 116.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        // resolveSize keeps the wanted size within the parent's spec: it is capped for AT_MOST and
        // replaced for EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Works from the width actually assigned, so rows break where the final bounds require
        // even when the measure pass was unbounded.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The same break rule as in onMeasure, minus the bounded check, so a child that fits
            // is placed exactly as it was measured.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Anything else fails this check and is converted through generateLayoutParams when added,
        // which makes the LayoutParams casts in measure and layout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get zero spacing and WRAP_CONTENT size.
        return new LayoutParams(0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads only layout_width and layout_height from XML, so children inflated from XML get
        // zero spacing.
        return generateLayoutParams(new ViewGroup.LayoutParams(getContext(), attrs));
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies only width and height; the spacing is 0 because the fields are final.
        LayoutParams lp = new LayoutParams(0, 0);
        lp.width = p.width;
        lp.height = p.height;
        return lp;
    }
}
