/*
 * Watches scrolling through its own OnScrollListener and, after every scroll, finds the nearest
 * section row at or above the first visible position. That row's view is obtained from the
 * adapter, measured and laid out apart from the list's children, then drawn over them in
 * dispatchDraw at the top padding. pinnedOffset moves it up while the next section row's top is
 * inside its height, giving the push effect. Setting a new adapter drops the pinned view.
 */
package com.dortefen.crm.qudao.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView that keeps the section row of the topmost visible item drawn at its top. Section rows
 * are the rows whose view type the adapter reports as pinned. The next section row pushes the
 * pinned one up as it arrives.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The listener callers set; the internal one forwards every call to it before updating the
     * pin, so setting a listener keeps pinning working.
     */
    private OnScrollListener userScrollListener;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        // Registered through super, so the override below cannot replace the internal listener.
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        clearPinned();
        super.setAdapter(adapter);
    }

    private void clearPinned() {
        pinnedView = null;
        pinnedPosition = -1;
        pinnedOffset = 0;
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        ListAdapter inner = adapter instanceof WrapperListAdapter
                ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(inner instanceof PinnedSectionListAdapter)) {
            return false;
        }
        // The type comes from the outer adapter, which gives header and footer rows a negative
        // type; those never pin.
        int type = adapter.getItemViewType(position);
        return type >= 0 && ((PinnedSectionListAdapter) inner).isItemViewTypePinned(type);
    }

    private void updatePinnedSection(int first, int visibleCount) {
        int section = -1;
        // Walks back from the first visible position, so the cost grows with the distance to the
        // previous section row.
        for (int p = first; p >= 0; p--) {
            if (isPinned(p)) {
                section = p;
                break;
            }
        }
        View firstChild = getChildAt(0);
        // Nothing to pin, or the section row itself is fully shown at the top.
        if (section < 0 || firstChild == null
                || (section == first && firstChild.getTop() >= getPaddingTop())) {
            if (pinnedView != null) {
                clearPinned();
                invalidate();
            }
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            // A fresh view from the adapter, rebuilt only when the section changes; it is only
            // drawn, never added as a child, so it receives no touches.
            pinnedView = getAdapter().getView(section, null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
            // An exact height in the row's layout params wins; otherwise the row measures its own
            // height.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        pinnedOffset = 0;
        // getChildAt(i) is the row at first + i, since child 0 is the first visible row.
        for (int i = 1; i < visibleCount; i++) {
            if (isPinned(first + i)) {
                View next = getChildAt(i);
                int limit = getPaddingTop() + pinnedView.getHeight();
                if (next != null && next.getTop() < limit) {
                    // A negative offset: with no top padding, a pinned height of 40 and the next
                    // section's top at 25, the offset is -15 and the pinned row draws 15 px
                    // higher.
                    pinnedOffset = next.getTop() - limit;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the pinned row covers them.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            // Clipped to the pinned row's size so its drawing cannot spill onto the rows below.
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
