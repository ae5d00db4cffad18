/*
 * Works out each frame in onDraw from the uptime clock rather than from stored animation state, so
 * the picture depends only on the current time. Each 600 ms period chooses one of three shapes and
 * colours and lifts it up and down once, while the shadow under it narrows as it rises. Every
 * frame drawn while the view is visible schedules the next one.
 */
package com.dortefen.crm.qudao.view.widget.shapeloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: a shape that jumps, turning in turn into a circle, a square and a triangle,
 * over its shadow. It animates while shown.
 */
public class LoadingView extends View {

    /**
     * Length of one jump in milliseconds; one pass through all three shapes takes three periods,
     * 1800 ms.
     */
    private static final long PERIOD = 600;
    private static final int[] COLORS = {
            Color.parseColor("#fc8529"), Color.parseColor("#5ab0eb"), Color.parseColor("#e8585a")};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 64dp square; resolveSize lets an exact or smaller size from the parent win.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long time = SystemClock.uptimeMillis();
        // Example: at time 1900, 1900 / 600 = 3 and 3 % 3 = 0 gives the circle, and phase is 100 /
        // 600, about 0.17.
        int shape = (int) ((time / PERIOD) % 3);
        float phase = (time % PERIOD) / (float) PERIOD;
        // Up and down once per shape: height 0 at both ends of the period, 1 in the middle.
        float lift = (float) Math.sin(Math.PI * phase);

        float size = Math.min(getWidth(), getHeight()) / 4f;
        float cx = getWidth() / 2f;
        float ground = getHeight() - size / 2f;
        // In a 128 px square, size is 32 and ground is 112, so cy moves from 96 at lift 0 up to 32
        // at lift 1.
        float cy = ground - size / 2f - lift * (getHeight() - 2 * size);

        paint.setColor(0x33000000);
        // Shadow half-width is size / 2 with the shape on the ground and size / 4 at the top of
        // the jump.
        float shadow = size * (1f - lift / 2f) / 2f;
        canvas.drawOval(cx - shadow, ground, cx + shadow, ground + size / 4f, paint);

        paint.setColor(COLORS[shape]);
        float half = size / 2f;
        if (shape == 0) {
            canvas.drawCircle(cx, cy, half, paint);
        } else if (shape == 1) {
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        } else {
            path.reset();
            path.moveTo(cx, cy - half);
            path.lineTo(cx + half, cy + half);
            path.lineTo(cx - half, cy + half);
            path.close();
            canvas.drawPath(path, paint);
        }
        // When the view is not VISIBLE at draw time no next frame is posted, and the animation
        // waits until something else causes a draw.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
