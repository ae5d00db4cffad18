/*
 * Header, content and footer are stacked vertically, with the header held above the top by a
 * negative margin, and a pull moves the whole view with scrollTo instead of moving the children. A
 * state field (IDLE, PULL_DOWN, PULL_UP, REFRESHING, LOADING) steers each gesture:
 * onInterceptTouchEvent takes a vertical drag from the child once it passes the touch slop toward
 * an end the child has reached, and onTouchEvent follows the finger at half speed. Releasing past
 * the header's or footer's height starts a refresh or load and calls its listener; releasing short
 * snaps back. The view stays in REFRESHING or LOADING, leaving new drags to the child, until the
 * caller reports the end through onHeaderRefreshFinish or onFooterLoadFinish.
 */
package com.dortefen.crm.qudao.view.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a list, usually) with a header above it and a footer below it.
 * Pulling down while the child is at its top, past the header's height, refreshes; pulling up
 * while it is at its bottom, past the footer's height, loads more. Each runs its listener and keeps
 * its header or footer shown until onHeaderRefreshFinish / onFooterLoadFinish.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(PullToRefreshView view);
    }

    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private HeaderView headerView;
    private FooterView footerView;
    private View contentView;
    private int headerHeight;
    private int footerHeight;
    /**
     * Distance a finger must move before the drag counts as a pull, taken from the platform's
     * settings.
     */
    private int touchSlop;
    private int state = IDLE;
    private float downY;
    private boolean pullRefreshEnable = true;
    private boolean loadMoreEnable = true;
    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterLoadListener footerLoadListener;

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        headerHeight = dp(60);
        footerHeight = dp(60);
        headerView = new HeaderView(getContext());
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // The header sits just above the visible area until the view is scrolled down to it.
        headerParams.topMargin = -headerHeight;
        // Index 0 keeps the header first; children from the layout file are added after it, which
        // makes the content child 1.
        addView(headerView, 0, headerParams);
        footerView = new FooterView(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            // The first child from the layout; with none, contentView stays null and both end
            // checks return true.
            contentView = getChildAt(1);
        }
        // Added after the layout's children so the footer comes below the content.
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    public FooterView getFooterView() {
        return footerView;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        footerLoadListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        // Only the footer is hidden here; setPullRefreshEnable has no such step, as the header
        // sits off-screen at rest.
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void headerRefreshing() {
        state = REFRESHING;
        // Scrolls to exactly the header's height, so a longer pull settles back to show just the
        // header.
        scrollTo(0, -headerHeight);
        headerView.setRefreshing();
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerLoading() {
        state = LOADING;
        scrollTo(0, footerHeight);
        footerView.setLoading();
        if (footerLoadListener != null) {
            footerLoadListener.onFooterLoad(this);
        }
    }

    public void onHeaderRefreshFinish() {
        // Only header states are reset, so a call during a load leaves the footer shown; the
        // header's prompt text is reset either way.
        if (state == REFRESHING || state == PULL_DOWN) {
            state = IDLE;
            scrollTo(0, 0);
        }
        headerView.setPull(false);
    }

    public void onFooterLoadFinish() {
        if (state == LOADING || state == PULL_UP) {
            state = IDLE;
            scrollTo(0, 0);
        }
        footerView.setPull(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While a pull, refresh or load is under way, touches stay with the child, so the
                // list can still scroll during a refresh.
                if (state != IDLE) {
                    return false;
                }
                float dy = ev.getY() - downY;
                // dy counts from the down point; a drag down on a list scrolled into its middle
                // fails isContentAtTop and stays with the list.
                if (dy > touchSlop && pullRefreshEnable && isContentAtTop()) {
                    state = PULL_DOWN;
                    return true;
                }
                if (dy < -touchSlop && loadMoreEnable && isContentAtBottom()) {
                    state = PULL_UP;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Taking DOWN lets this view get the rest of a gesture that no child consumed.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                // The same test as in onInterceptTouchEvent, for gestures that reach here directly
                // because no child took them.
                if (state == IDLE) {
                    if (dy > touchSlop && pullRefreshEnable && isContentAtTop()) {
                        state = PULL_DOWN;
                    } else if (dy < -touchSlop && loadMoreEnable && isContentAtBottom()) {
                        state = PULL_UP;
                    }
                }
                if (state == PULL_DOWN) {
                    // Half the finger distance: with a 60dp header at density 3 (180 px) the
                    // finger must move 360 px from the down point; max(0, ...) stops the view at
                    // its resting place when the finger goes back above it.
                    int distance = (int) Math.max(0, dy / 2);
                    scrollTo(0, -distance);
                    // The prompt switches to its release text once the header is fully shown.
                    headerView.setPull(distance >= headerHeight);
                } else if (state == PULL_UP) {
                    int distance = (int) Math.max(0, -dy / 2);
                    scrollTo(0, distance);
                    footerView.setPull(distance >= footerHeight);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN) {
                    // The scroll is negative while the header shows; CANCEL never starts a
                    // refresh, only snaps back.
                    if (-getScrollY() >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        headerRefreshing();
                    } else {
                        onHeaderRefreshFinish();
                    }
                } else if (state == PULL_UP) {
                    if (getScrollY() >= footerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        footerLoading();
                    } else {
                        onFooterLoadFinish();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isContentAtTop() {
        if (contentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) contentView;
            View first = list.getChildAt(0);
            // An empty list, or one with no child views yet, counts as at its top; otherwise row 0
            // must be first and not cut by the top padding.
            return list.getCount() == 0 || first == null
                    || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
        }
        if (contentView instanceof ScrollView) {
            return contentView.getScrollY() <= 0;
        }
        // Any other content counts as at both ends, so every pull past the slop, in either
        // direction, can start a refresh or load.
        return true;
    }

    private boolean isContentAtBottom() {
        if (contentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) contentView;
            View last = list.getChildAt(list.getChildCount() - 1);
            // The last visible row must be the adapter's last and end above the bottom padding; an
            // empty list counts as at its bottom.
            return list.getCount() == 0 || last == null
                    || (list.getLastVisiblePosition() == list.getCount() - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
        }
        if (contentView instanceof ScrollView) {
            View child = ((ScrollView) contentView).getChildAt(0);
            // Compares the single child's height with the scrolled position plus the viewport,
            // e.g. child 2000, view 800 and scrollY 1200 count as at the bottom.
            return child == null || child.getHeight() <= contentView.getScrollY() + contentView.getHeight();
        }
        return true;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A spinner and a line of text. */
    private static class StatusView extends LinearLayout {
        final ProgressBar progressBar;
        final TextView text;

        StatusView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.GONE);
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            LayoutParams barParams = new LayoutParams(size, size);
            // Half the spinner's size separates it from the text.
            barParams.rightMargin = size / 2;
            addView(progressBar, barParams);
            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(Color.parseColor("#8e8e8e"));
            addView(text);
        }

        void show(boolean busy, String message) {
            progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
            text.setText(message);
        }
    }

    public static class HeaderView extends StatusView {
        HeaderView(Context context) {
            super(context);
            // Sets the starting prompt before any pull.
            setPull(false);
        }

        public void setHeaderProgressBarDrawable(Drawable drawable) {
            // Replaces the spinner's drawable shown while refreshing.
            progressBar.setIndeterminateDrawable(drawable);
        }

        void setPull(boolean release) {
            show(false, release ? "松开刷新" : "下拉刷新");
        }

        void setRefreshing() {
            show(true, "正在刷新...");
        }
    }

    public static class FooterView extends StatusView {
        FooterView(Context context) {
            super(context);
            // Sets the starting prompt before any pull.
            setPull(false);
        }

        public void setFooterProgressBarDrawable(Drawable drawable) {
            // Replaces the spinner's drawable shown while loading.
            progressBar.setIndeterminateDrawable(drawable);
        }

        void setPull(boolean release) {
            show(false, release ? "松开加载更多" : "上拉加载更多");
        }

        void setLoading() {
            show(true, "正在加载...");
        }
    }
}
