/*
 * Keeps a TabStrip of tab cells built from the pager's adapter, each cell a FrameLayout holding
 * the title view and a hidden red dot. setViewPager rebuilds the strip and attaches an
 * InternalPageListener to the pager; that listener moves the underline, scrolls the row to keep
 * the current tab centred, and passes every callback on to the listener from
 * setOnPageChangeListener. setCustomTabView and setDistributeEvenly are read only while tabs are
 * built, so they take effect on the next setViewPager call.
 */
package com.dortefen.crm.qudao.view.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tabs for a ViewPager, one per page with the page's title, and a line under the selected
 * tab that follows the pager's scrolling. Each tab carries a small dot (alert badge) shown through
 * setAlertCount. A tap on a tab selects its page and runs the tab click listener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Runs after the pager has been told to move to the tapped tab.
     */
    public interface onTabClickListener {
        void OnTabClick(View v, int position);
    }

    private final TabStrip tabStrip;
    /**
     * Badge views by tab index, cleared and refilled together with the strip.
     */
    private final List<View> badges = new ArrayList<View>();
    /**
     * 0 selects the built-in TextView tab.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private InternalPageListener internalPageListener;
    private onTabClickListener tabClickListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Tabs are inflated from layoutResId, the title going into its TextView textViewId. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // The line under tab i uses colors[i % colors.length], so two colours alternate across the
        // tabs; an empty array draws no line.
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabClickListener(onTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs and badges are cleared first, so calling this again with the same pager does
        // not duplicate them.
        tabStrip.removeAllViews();
        badges.clear();
        // Only this view's own listener is removed from the previous pager, which then stops
        // moving the strip.
        if (viewPager != null && internalPageListener != null) {
            viewPager.removeOnPageChangeListener(internalPageListener);
            internalPageListener = null;
        }
        viewPager = pager;
        // A null pager leaves an empty strip with no listener attached.
        if (pager != null) {
            internalPageListener = new InternalPageListener();
            pager.addOnPageChangeListener(internalPageListener);
            populateTabStrip();
        }
    }

    /** Shows (View.VISIBLE) or hides the alert dot of tab index; other indexes are ignored. */
    public void setAlertCount(int index, int visibility) {
        // Before setViewPager, badges is empty and every call is ignored.
        if (index >= 0 && index < badges.size()) {
            badges.get(index).setVisibility(visibility);
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter yields no tabs.
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // If textViewId is not found in the inflated layout, titleView is null and the tab
                // gets no title.
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                int padding = dp(12);
                titleView.setPadding(padding, padding, padding, padding);
                tabView = titleView;
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }

            FrameLayout cell = new FrameLayout(getContext());
            // The tab fills its cell, so the badge can lie over the tab's top-right corner.
            cell.addView(tabView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            View badge = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            badge.setBackground(dot);
            badge.setVisibility(View.GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp(8), dp(8),
                    Gravity.TOP | Gravity.RIGHT);
            badgeParams.topMargin = dp(6);
            badgeParams.rightMargin = dp(6);
            cell.addView(badge, badgeParams);
            badges.add(badge);

            // Copied into a final local so the click listener for this cell keeps its own index.
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    if (tabClickListener != null) {
                        tabClickListener.OnTabClick(v, position);
                    }
                }
            });
            // With distributeEvenly each tab gets an equal share of the strip through weight 1;
            // otherwise each tab takes its own width and the row can scroll.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            tabStrip.addView(cell, lp);
        }
        // Marks and underlines the pager's current page at once, rather than waiting for a page
        // callback.
        selectTab(viewPager.getCurrentItem());
        tabStrip.moveTo(viewPager.getCurrentItem(), 0f);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by the swipe fraction: tab left 300, width 100, view width
            // 400 and offset 0.5 give 300 + 50 - 150 = 200.
            int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            // Negative targets become 0; HorizontalScrollView limits the far end in its own
            // scrollTo.
            scrollTo(Math.max(0, target), 0);
        }
    }

    private int dp(float value) {
        // Adding 0.5 rounds to the nearest pixel: 12dp at density 1.5 is 18 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Follows the pager's drag state so onPageSelected knows whether onPageScrolled is already
         * moving the line.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.moveTo(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled drives the line, so only a page change made
            // while idle moves it here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.moveTo(position, 0f);
                scrollToTab(position, 0f);
            }
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** Holds the tabs and draws the selection line under them. */
    private static class TabStrip extends LinearLayout {
        /**
         * One default colour, used for every tab.
         */
        int[] colors = {Color.parseColor("#fc8529")};
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        /**
         * selectedPosition is the tab the line starts from, and selectionOffset is the fraction, 0
         * to 1, of the way to the next tab.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so drawing must be turned on for the line to
            // appear.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // 2dp, rounded to the nearest pixel.
            indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        }

        void moveTo(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selected = getChildAt(selectedPosition);
            if (selected == null || colors.length == 0) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                // Both edges move toward the next tab, so the line also changes width between tabs
                // of different widths: left 0, next left 120 and offset 0.25 give 30.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The colour follows the start tab, so it changes when the position passes on to the
            // next tab.
            paint.setColor(colors[selectedPosition % colors.length]);
            // Drawn along the strip's bottom edge, indicatorHeight pixels tall.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
