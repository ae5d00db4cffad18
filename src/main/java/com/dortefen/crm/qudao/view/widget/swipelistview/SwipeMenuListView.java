/*
 * Wraps the caller's adapter so that every row view sits in a SwipeMenuLayout, which places the
 * row and its button strip side by side and slides both by one offset. Touch handling follows one
 * row per gesture: ACTION_DOWN in dispatchTouchEvent picks the row and closes any other open one,
 * a mostly sideways move past the touch slop makes the gesture a swipe, and the release snaps the
 * row fully open or shut. Only one row at a time is remembered as open, in openLayout. Each row's
 * menu is built once by the creator when its layout is made, and is recycled with that layout.
 */
package com.dortefen.crm.qudao.view.widget.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows hide a menu of buttons on their right, made by the {@link SwipeMenuCreator}.
 * Swiping a row to the left reveals its menu; a tap on a button calls the
 * {@link OnMenuItemClickListener} with the row's adapter position (header views not counted), the
 * menu and the button's index. The menu closes afterwards unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Returning true keeps the menu open after the tap; false closes it.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * touchState stays TOUCH_NONE until the current gesture is taken as a swipe, and goes back to
     * it on up or cancel.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;

    private SwipeMenuCreator menuCreator;
    private boolean menuEnable = true;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Sideways travel in pixels that a move must pass before it can count as a swipe.
     */
    private final int touchSlop;
    private int touchState = TOUCH_NONE;
    private float downX;
    private float downY;
    /**
     * Offset of the touched row at ACTION_DOWN, so dragging a row that is already open continues
     * from its open position.
     */
    private int startOffset;
    /**
     * Row under the finger for the current gesture, or null when the touch is not on a
     * SwipeMenuLayout.
     */
    private SwipeMenuLayout touchLayout;
    private SwipeMenuLayout openLayout;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /** While disabled, rows cannot be swiped and an open menu closes. */
    public void setMenuEnable(boolean enable) {
        // Enabling again opens nothing; rows only open through a new swipe.
        menuEnable = enable;
        if (!enable && openLayout != null) {
            openLayout.setOffset(0);
            openLayout = null;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Layouts from the previous adapter are forgotten before the new wrapper is set.
        openLayout = null;
        touchLayout = null;
        // getAdapter therefore returns the MenuAdapter, whose getWrappedAdapter gives back the
        // caller's adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Read here rather than in onTouchEvent because a child may consume the down, and the
        // touched row must be known for every gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            touchState = TOUCH_NONE;
            // Off any row pointToPosition returns INVALID_POSITION (-1); the index is then out of
            // range and getChildAt returns null.
            int position = pointToPosition((int) downX, (int) downY);
            View child = getChildAt(position - getFirstVisiblePosition());
            touchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            // Touching another row or empty space closes the open row; touching the open row
            // itself leaves it free to be dragged.
            if (openLayout != null && openLayout != touchLayout) {
                openLayout.setOffset(0);
                openLayout = null;
            }
            startOffset = touchLayout != null ? touchLayout.getOffset() : 0;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A sideways move starts a swipe. */
    private boolean checkSwipeStart(MotionEvent ev) {
        // Also true on every later move of a swipe, since touchState stays TOUCH_SWIPE until up or
        // cancel.
        if (menuEnable && touchState == TOUCH_NONE && touchLayout != null
                && touchLayout.getMenuWidth() > 0) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // With a slop of 16 px, dx -20 and dy 5 starts a swipe, while dx -20 and dy 25 stays a
            // vertical scroll.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                touchState = TOUCH_SWIPE;
                if (getParent() != null) {
                    // Keeps parents from taking the sideways drag for themselves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return touchState == TOUCH_SWIPE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here sends a cancel to the child under the finger, dropping its press and
        // click, and later moves go to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Reached when the list gets moves directly, as when no child consumed the down,
                // so onInterceptTouchEvent is not asked.
                if (touchState == TOUCH_NONE && checkSwipeStart(ev)) {
                    // The list must forget the press and any scroll it has begun.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (touchState == TOUCH_SWIPE) {
                    // Dragging left raises the offset: startOffset 0 and a drag from x 300 to 180
                    // give 120, which setOffset clamps to 0..menuWidth.
                    touchLayout.setOffset((int) (startOffset - (ev.getX() - downX)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_SWIPE) {
                    touchState = TOUCH_NONE;
                    // Half the menu is the snap point: with a 200 px menu, release at offset 101
                    // opens fully and release at 100 closes.
                    if (touchLayout.getOffset() > touchLayout.getMenuWidth() / 2) {
                        touchLayout.setOffset(touchLayout.getMenuWidth());
                        openLayout = touchLayout;
                    } else {
                        touchLayout.setOffset(0);
                        openLayout = null;
                    }
                    // Consuming the release keeps the list from treating the end of a swipe as a
                    // row click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onMenuItemClick(SwipeMenuLayout layout, int index) {
        // With no listener set, the menu always closes.
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
        if (!keepOpen) {
            layout.setOffset(0);
            if (openLayout == layout) {
                openLayout = null;
            }
        }
    }

    /**
     * Passes the given adapter through, putting each of its row views into a SwipeMenuLayout.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only convertViews this wrapper made are reused, and the inner adapter gets back the
            // content view it made earlier.
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout
                    ? (SwipeMenuLayout) convertView : null;
            View content = adapter.getView(position, layout != null ? layout.content : null, parent);
            // A layout's content is fixed, so if the inner adapter returns a different view, a new
            // layout and menu are built around it.
            if (layout == null || layout.content != content) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), content, menu);
            }
            // A recycled layout shown at another position starts closed, so an open menu never
            // moves to a different item.
            if (layout.position != position) {
                layout.setOffset(0);
                if (openLayout == layout) {
                    openLayout = null;
                }
            }
            // Set after the check above so the comparison sees the old position; a new layout has
            // -1, which always takes the reset path.
            layout.position = position;
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the inner adapter, so its notifyDataSetChanged reaches the
            // list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        /**
         * View types pass through, so the list recycles a layout only among rows of the same inner
         * type.
         */
        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * A row: the adapter's view over its full width, and the menu just right of it. Both slide
     * left by the offset.
     */
    private class SwipeMenuLayout extends ViewGroup {
        final View content;
        final SwipeMenu menu;
        final LinearLayout menuView;
        /**
         * Adapter position last bound by getView; -1 before the first bind.
         */
        int position = -1;
        /**
         * Pixels both children are moved left, kept between 0 and menuWidth by setOffset.
         */
        private int offset;
        private int menuWidth;

        SwipeMenuLayout(Context context, View content, SwipeMenu menu) {
            super(context);
            this.content = content;
            this.menu = menu;
            ViewGroup.LayoutParams contentParams = content.getLayoutParams();
            // Copies the content's requested height onto the row, so the list sizes the row as it
            // would size the content.
            if (contentParams != null) {
                setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, contentParams.height));
            }
            // A view can have only one parent, so the content is detached from any earlier one
            // first.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            addView(content);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                menuView.addView(createItemView(item, i),
                        new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                // Two buttons of 180 px give 360 px, the furthest the row can open.
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                itemView.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                // A size of 0 or less is skipped, keeping the TextView default.
                if (item.getTitleSize() > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                title.setTextColor(item.getTitleColor());
                itemView.addView(title);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout is passed rather than a position, so the position used is the one
                    // bound when the tap happens.
                    onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            return itemView;
        }

        int getMenuWidth() {
            return menuWidth;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int value) {
            // With menuWidth 200, a value of -30 gives 0 and a value of 250 gives 200.
            offset = Math.max(0, Math.min(menuWidth, value));
            // Translation moves both the drawing and the touch areas without a new layout pass.
            content.setTranslationX(-offset);
            menuView.setTranslationX(-offset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // The content's height follows its own layout params within the list's height spec,
            // while its width is forced to the full row.
            int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    lp != null ? lp.height : LayoutParams.WRAP_CONTENT);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = content.getMeasuredHeight();
            // The menu is measured to exactly its summed width and the content's height, so the
            // buttons fill the row's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            // The menu sits just past the right edge, out of sight until the offset slides it in.
            menuView.layout(width, 0, width + menuWidth, height);
        }
    }
}
