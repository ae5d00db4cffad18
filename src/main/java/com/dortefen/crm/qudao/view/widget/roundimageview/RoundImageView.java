/*
 * Clips each draw of the image to a circle centred in the view, with a radius of half the shorter
 * side, so a 100x60 view shows a circle 60 pixels across and cuts away the rest.
 */
package com.dortefen.crm.qudao.view.widget.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the largest circle fitting in the view (avatars).
 */
public class RoundImageView extends ImageView {

    /**
     * Reused on every draw and reset before it is rebuilt, so onDraw allocates no path.
     */
    private final Path clipPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        clipPath.reset();
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // Restoring to the saved count keeps the circle clip from reaching later drawing on the
        // same canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
