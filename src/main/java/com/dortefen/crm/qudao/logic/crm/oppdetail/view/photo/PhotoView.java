package com.dortefen.crm.qudao.logic.crm.oppdetail.view.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed: pinch to scale (1x to 4x), double tap to switch between 1x and
 * 2x, drag to pan while zoomed. The zoom is applied on top of what the ImageView draws with its
 * own scale type, so it works for any drawable, including ones without an intrinsic size.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix zoom = new Matrix();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
				factor = target / getScale();
				zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyZoom();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					zoom.reset();
				} else {
					zoom.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyZoom();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() <= 1f) {
					return false;
				}
				zoom.postTranslate(-dx, -dy);
				applyZoom();
				return true;
			}
		});
	}

	/** Current zoom factor; 1 when not zoomed. */
	public float getScale() {
		zoom.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture starts unzoomed. The field is null while ImageView's constructor runs.
		if (zoom != null) {
			zoom.reset();
		}
	}

	/** Keeps the zoomed content covering the whole view, so no empty edge can be dragged in. */
	private void applyZoom() {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		zoom.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		zoom.postTranslate(dx, dy);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed, a pager around this view must not take the drag for paging.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = canvas.save();
		canvas.concat(zoom);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}
