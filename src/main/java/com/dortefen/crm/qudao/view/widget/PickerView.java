/*
 * Draws a vertical list of strings itself, keeping the selected index at the vertical center and
 * shifting every row by mMoveLen while a finger drags. drag turns finger movement into index
 * changes one row at a time, and lifting the finger drops the leftover offset and reports the
 * selected string. Row height is a fifth of the view's height, and text size and alpha fall off
 * linearly with distance from the center. setData, setSelected and getDefaultSelect all work on
 * the same index, so callers can read the selection without a listener.
 */
package com.dortefen.crm.qudao.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text rows. The selected row sits in the middle, the others fade towards the edges.
 * Dragging up or down moves the selection; the listener hears the value when the finger lifts.
 * New data starts with its middle entry selected.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    /** Rows shown at once. */
    private static final int VISIBLE_ROWS = 5;

    private final List<String> mDataList = new ArrayList<String>();
    /**
     * Index into mDataList; 0 when the list is empty, which is why readers check for emptiness
     * before using it.
     */
    private int mCurrentSelected;
    /** Distance the finger has dragged the rows since the last row change. */
    private float mMoveLen;
    /**
     * Y of the previous touch event, not only of the down, so drag receives the step since the
     * last move.
     */
    private float mLastDownY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#333333"));
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> data) {
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
        // The middle entry, e.g. index 12 of 24 hours or 183 of 366 days; an empty list gives 0.
        mCurrentSelected = mDataList.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    public void setSelected(int index) {
        // Out-of-range indexes, including the -1 that indexOf returns for an absent string, leave
        // the selection unchanged.
        if (index >= 0 && index < mDataList.size()) {
            mCurrentSelected = index;
            mMoveLen = 0;
            invalidate();
        }
    }

    public void setSelected(String value) {
        setSelected(mDataList.indexOf(value));
    }

    /** The value now in the middle, or "" without data. */
    public String getDefaultSelect() {
        return mDataList.isEmpty() ? "" : mDataList.get(mCurrentSelected);
    }

    private float rowHeight() {
        if (getHeight() > 0) {
            return getHeight() / (float) VISIBLE_ROWS;
        }
        // Before layout the height is 0, so a 40dp row is assumed, the same per-row size onMeasure
        // asks for.
        return 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five 40dp rows; resolveSize lets an exact or at-most size from the parent
        // override that.
        int minHeight = (int) (VISIBLE_ROWS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float maxSize = row * 0.5f;
        float minSize = row * 0.3f;
        for (int i = 0; i < mDataList.size(); i++) {
            // Example: height 500 gives row 100 and centerY 250; the entry two below the selection
            // with no drag lands at y 450.
            float y = centerY + (i - mCurrentSelected) * row + mMoveLen;
            float distance = Math.abs(y - centerY);
            // Rows farther than half the height plus one row are off-screen and skipped.
            if (distance > centerY + row) {
                continue;
            }
            // Continuing the example, distance 200 against a limit of 350 gives scale 0.43, text
            // size 30 + 20 * 0.43 = 38.6 and alpha 80 + 75 = 155.
            float scale = Math.max(0f, 1f - distance / (centerY + row));
            mPaint.setTextSize(minSize + (maxSize - minSize) * scale);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // The font's ascent is negative, so this baseline centers the glyphs vertically on y.
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mDataList.get(i), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from intercepting later moves, so the whole vertical
                    // gesture reaches this view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                drag(event.getY() - mLastDownY);
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selection already moved during drag; dropping the leftover offset snaps the
                // selected row to the center. The listener fires on CANCEL too, and even when the
                // selection did not change.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Returning true for every action, DOWN included, is what makes the view receive the
        // following MOVE and UP events.
        return true;
    }

    /** Moves the rows by dy; a row passing half its height changes the selection. */
    private void drag(float dy) {
        float row = rowHeight();
        mMoveLen += dy;
        // Example with row 100: mMoveLen 0 plus a step of 70 exceeds 50, so the previous entry is
        // selected and mMoveLen becomes -30; the loops cover steps longer than a row.
        while (mMoveLen > row / 2 && mCurrentSelected > 0) {
            mCurrentSelected--;
            mMoveLen -= row;
        }
        while (mMoveLen < -row / 2 && mCurrentSelected < mDataList.size() - 1) {
            mCurrentSelected++;
            mMoveLen += row;
        }
        // At the first or last entry the loops stop, so this clamp keeps the end row from being
        // dragged more than half a row off center.
        mMoveLen = Math.max(-row / 2, Math.min(row / 2, mMoveLen));
        invalidate();
    }
}
