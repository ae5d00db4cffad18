/*
 * Hides a header at the top of a scrolling page and lets the user pull it into view: the page
 * starts scrolled down by the header height (closed), and scroll offset 0 means open.
 * onScrollChanged feeds each offset to applyPullProgress, which sets translations, scales and
 * chart alpha, and snaps the page shut when no gesture or animation is active. onTouchEvent turns
 * drags past the top into a header stretch through setT. On release it either bounces the stretch
 * back or runs open/close, all driven by one ObjectAnimator on the "t" property. Header and hint
 * sizes are measured once after the first layout.
 */
package com.dortefen.crm.qudao.logic.crm.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.tools.MathUtil;

public class PullLayout extends ScrollView {
	public enum Status {
		Open, Close;
	}

	/**
	 * Measured height of the top layout, set once after the first layout; a scroll offset equal to
	 * it is the closed position, and it stays 0 until measured.
	 */
	private int headerHeight;
	private int hintHeight;

	private RelativeLayout topLayout;
	private RelativeLayout tabLayout;
	private LinearLayout contentLayout;
	private TextView hintText;
	private TextView closeRankText;
	private Status status;
	/**
	 * While false, onScrollChanged forces any scroll offset above headerHeight back to
	 * headerHeight; touch handling and animator listeners set and clear it.
	 */
	private boolean isInteracting;

	/**
	 * Y of the point from which a drag past the top is measured; it is reset on every move while
	 * the page is not at offset 0.
	 */
	private float touchStartY = -1;
	/**
	 * Set when a gesture is cut short; the events that follow are ignored until the next
	 * ACTION_DOWN.
	 */
	private boolean touchEnded;
	private ObjectAnimator animator;

	/**
	 * How far the finger has dragged past the top, in pixels; a nonzero value at release selects
	 * bounceBack over toggle.
	 */
	private float dragOffset = -1;

	private LineChart chart;
	private int hintWidth;

	public PullLayout(Context context) {
		super(context);
	}

	public PullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Maps the scroll offset to header effects: percentage is 0 when fully open and 1 when closed.
	 * With headerHeight 600 and scrollY 300, percentage is 0.5. The top and tab layouts shift down
	 * 300 so they stay put on screen while the page scrolls, and content shifts 2.5 hint heights.
	 * The close text scales to 1.25, and the chart becomes half transparent. The clamps keep every
	 * value within its open and closed limits.
	 */
	private void applyPullProgress(int scrollY) {
		float percentage = (scrollY / (float) headerHeight);

		ViewHelper.setTranslationY(topLayout, MathUtil.clamp(scrollY, 0, headerHeight));
		ViewHelper.setTranslationY(tabLayout, MathUtil.clamp(scrollY, 0, headerHeight));
		ViewHelper.setTranslationY(contentLayout, MathUtil.clamp(5 * hintHeight * percentage, 0, 5 * hintHeight));
		ViewHelper.setScaleX(closeRankText, MathUtil.clamp(1 + percentage / 2, 1, 1.5f));
		ViewHelper.setScaleY(closeRankText, MathUtil.clamp(1 + percentage / 2, 1, 1.5f));
		ViewHelper.setTranslationX(hintText, MathUtil.clamp(-hintWidth * (1.0f - percentage) / 3, -hintWidth / 3.0f, 0));
		ViewHelper.setTranslationX(closeRankText, MathUtil.clamp(hintWidth * (1.0f - percentage) / 3, 0, hintWidth / 3.0f));
		ViewHelper.setTranslationY(closeRankText, MathUtil.clamp(1.5f * hintHeight * (percentage - 1.0f), -1.5f * hintHeight, 0));
		ViewHelper.setAlpha(chart, MathUtil.clamp(1.0f - percentage, 0f, 1.0f));
	}

	/**
	 * Stretches the header for a pull past the top: height is negative, so the layout grows by its
	 * magnitude, e.g. -20 gives headerHeight + 20. A negative percentage drives the clamps to
	 * their open-state limits and keeps the chart fully opaque.
	 */
	private void adjustTopHeight(int height) {
		topLayout.getLayoutParams().height = headerHeight - height;
		topLayout.requestLayout();
		float percentage = (height / (float) headerHeight);
		ViewHelper.setTranslationX(hintText, MathUtil.clamp(-hintWidth * (1.0f - percentage) / 3, -hintWidth / 3, 0));
		ViewHelper.setTranslationX(closeRankText, MathUtil.clamp(hintWidth * (1.0f - percentage) / 3, 0, hintWidth / 3.0f));
		ViewHelper.setTranslationY(closeRankText, MathUtil.clamp(1.5f * hintHeight * (percentage - 1.0f), -1.5f * hintHeight, 0));
		ViewHelper.setAlpha(chart, MathUtil.clamp(1.0f - percentage, 0f, 1.0f));
	}

	/**
	 * Animates t from the current stretch back to 0 in 150 ms, shrinking the header to its normal
	 * size; skipped while another animation runs.
	 */
	private void bounceBack() {
		if (animator == null || !animator.isRunning()) {
			animator = ObjectAnimator.ofInt(this, "t", -(int) dragOffset / 5, 0);
			animator.setDuration(150);
			animator.start();
		}
	}

	public void toggle() {
		if (isOpen()) {
			close();
		} else {
			open();
		}
	}

	/**
	 * status is null until the first open or close animation ends, so the first toggle opens.
	 */
	public boolean isOpen() {
		return status == Status.Open;
	}

	/**
	 * Animates the scroll offset from its current value to headerHeight. isInteracting stays true
	 * during the run, so onScrollChanged applies progress instead of snapping. Ignored while an
	 * animation is running.
	 */
	public void close() {
		if (animator == null || !animator.isRunning()) {
			animator = ObjectAnimator.ofInt(this, "t", getScrollY(), headerHeight);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(final Animator animation) {
					isInteracting = true;
				}

				@Override
				public void onAnimationRepeat(final Animator animation) {
				}

				@Override
				public void onAnimationEnd(final Animator animation) {
					isInteracting = false;
					status = Status.Close;
				}

				@Override
				public void onAnimationCancel(final Animator animation) {
				}
			});

			animator.setDuration(400);
			animator.start();
		}
	}

	public void open() {
		if (animator == null || !animator.isRunning()) {
			// Passes through a negative midpoint so the header stretches past its size before
			// settling at 0, e.g. from 600 to -272 to 0.
			animator = ObjectAnimator.ofInt(this, "t", getScrollY(), (int) (-getScrollY() / 2.2f), 0);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(final Animator animation) {
					isInteracting = true;
				}

				@Override
				public void onAnimationRepeat(final Animator animation) {
				}

				@Override
				public void onAnimationEnd(final Animator animation) {
					isInteracting = false;
					status = Status.Open;
				}

				@Override
				public void onAnimationCancel(final Animator animation) {
				}
			});

			animator.setDuration(500);
			animator.start();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		setVerticalScrollBarEnabled(false);

		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		tabLayout = (RelativeLayout) findViewById(R.id.main_client_tab_layout);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		hintText = (TextView) findViewById(R.id.txt_hint);
		closeRankText = (TextView) findViewById(R.id.close_rank_txt);
		chart = (LineChart) findViewById(R.id.line_chart);

		// The header height is only known after layout; this listener runs once, removes itself
		// and starts the view closed by scrolling the header out of view.
		topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				headerHeight = topLayout.getHeight();
				scrollTo(0, headerHeight);
			}
		});

		hintText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				hintText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				hintHeight = hintText.getHeight();
				hintWidth = hintText.getWidth();
				// Starts the content pushed down five hint heights, the same value
				// applyPullProgress gives in the closed state.
				ViewHelper.setTranslationY(contentLayout, 5 * hintHeight);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture clears the ended flag and drag offset and records its start Y.
				// Returning super leaves interception to ScrollView.
				touchEnded = false;
				dragOffset = 0;
				isInteracting = true;
				touchStartY = ev.getY();
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolling further into the page below the header needs no header effects.
		if (t > headerHeight) {
			return;
		}
		// Outside a gesture or animation, a partly shown header snaps shut; during one, the offset
		// feeds the header effects.
		if (!isInteracting && t != headerHeight) {
			scrollTo(0, headerHeight);
		} else {
			applyPullProgress(t);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean result = false;
		// A touch during an animation is turned into a release, and the next check then drops it,
		// so the animation runs undisturbed.
		if (animator != null && animator.isRunning()) {
			ev.setAction(MotionEvent.ACTION_UP);
			touchEnded = true;
		}
		if (touchEnded && ev.getAction() != MotionEvent.ACTION_DOWN) {
			return result;
		}
		// A second pointer while the header is partly visible ends the gesture as a release.
		if (ev.getActionIndex() != 0 && getScrollY() < headerHeight) {
			ev.setAction(MotionEvent.ACTION_UP);
			touchEnded = true;
		}

		switch (ev.getAction()) {
			default:
				break;
			case MotionEvent.ACTION_MOVE:
				isInteracting = true;
				// Not yet at the top: restart the drag origin here so the pull distance counts
				// only from where the scroll reached 0.
				if (getScrollY() != 0) {
					dragOffset = 0;
					touchStartY = ev.getY();
				} else {
					dragOffset = ev.getY() - touchStartY;
					if (dragOffset > 0) {
						// The stretch is one fifth of the finger travel, e.g. 100 px gives
						// setT(-20).
						setT(-(int) dragOffset / 5);
						result = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				isInteracting = false;
				// On release with the header partly visible, a pull past the top springs back and
				// anything else opens or closes the header; returning true skips ScrollView's own
				// release handling.
				if (getScrollY() < headerHeight) {
					result = true;
					if (dragOffset != 0) {
						bounceBack();
					} else {
						toggle();
					}
				}
		}

		if (!result) {
			result = super.onTouchEvent(ev);
		}

		return result;
	}

	/**
	 * Setter that the "t" animators call by name; it scrolls to t, and for a negative t it also
	 * stretches the header.
	 */
	public void setT(final int t) {
		scrollTo(0, t);
		if (t < 0) {
			adjustTopHeight(t);
		}
	}

}
