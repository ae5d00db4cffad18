package com.welbefen.kit;

import android.graphics.RectF;
import android.view.View;

/**
 * Holds the listener types of a zoomable image (see ImageZoomer): told when the displayed matrix
 * changes and when the photo, or the view around it, is tapped.
 */
public class ImageZoomAttacher {

    public interface OnMatrixChangeListener {
        /**
         * rect: where the image is drawn now, in view coordinates.
         */
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /**
         * x, y: the tap as fractions (0 to 1) of the image's width and height.
         */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        /**
         * x, y: the tap in view coordinates.
         */
        void onViewTap(View view, float x, float y);
    }
}
