/*
 * Declares the contract for a zoomable image control: minimum, medium and maximum scale limits,
 * the current scale and display rectangle, scale type, zooming to a scale around a focal point,
 * and registration of long-click, matrix-change, photo-tap and view-tap listeners typed in
 * ImageZoomAttacher.
 */
package com.welbefen.kit;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

public interface ImageZoomer {

    float getMinimumScale();

    float getMediumScale();

    float getMaximumScale();

    void setMaximumScale(float maximumScale);

    void setMediumScale(float mediumScale);

    void setMinimumScale(float minimumScale);

    float getScale();

    void setZoomable(boolean zoomable);

    void setAllowParentInterceptOnEdge(boolean allow);

    RectF getDisplayRect();

    boolean isZoomable();

    ImageView.ScaleType getScaleType();

    void setScaleType(ImageView.ScaleType scaleType);

    void zoomTo(float scale, float focalX, float focalY);

    void setOnLongClickListener(View.OnLongClickListener l);

    void setOnMatrixChangeListener(ImageZoomAttacher.OnMatrixChangeListener listener);

    void setOnPhotoTapListener(ImageZoomAttacher.OnPhotoTapListener listener);

    void setOnViewTapListener(ImageZoomAttacher.OnViewTapListener listener);

}
