/*
 * Clips drawing to a circle centred in the view, with radius half the shorter side; a 100×60 view
 * gets radius 30 at (50, 30). The path is rebuilt on every draw, so size changes apply. The
 * background is drawn before onDraw and is not clipped.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the largest circle fitting in the view (avatars).
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The save and restoreToCount pair keeps the clip from affecting drawing after the image.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
