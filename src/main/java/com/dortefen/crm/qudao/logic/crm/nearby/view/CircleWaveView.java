package com.dortefen.crm.qudao.logic.crm.nearby.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dortefen.crm.qudao.R;

/**
 * A radar-like wave behind "my address" while the position is being found: rings grow from the
 * centre to the edge and fade out, one after another, between startWave and stopWave.
 */
public class CircleWaveView extends View {

    private static final int WAVE_COUNT = 3;
    private static final long WAVE_DURATION = 2400; // ms for one ring to reach the edge

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /** 0..1, how far the first ring has grown. */
    private float progress;

    public CircleWaveView(Context context) {
        super(context);
        init();
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.color_fc8529));
    }

    public void startWave() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(WAVE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopWave() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Rings are spread evenly over one period.
            float p = (progress + (float) i / WAVE_COUNT) % 1f;
            paint.setAlpha((int) (160 * (1f - p)));
            canvas.drawCircle(cx, cy, maxRadius * p, paint);
        }
    }
}
