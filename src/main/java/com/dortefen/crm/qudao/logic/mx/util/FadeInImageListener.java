/*
 * Image-loading listener that fades a loaded bitmap in over 500 ms the first time its URI finishes
 * loading in this process, and shows later loads of the same URI without animation.
 */
package com.dortefen.crm.qudao.logic.mx.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * display the image with the animation technology.
 * In this example, the image is alpha value from 0.0 to 1.0.
 */
public class FadeInImageListener extends SimpleImageLoadingListener {

    /**
     * Static, so every listener instance shares one record; the synchronized wrapper lets loader
     * threads add URIs concurrently, and nothing in this class removes entries.
     */
    static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedUrls.add(imageUri);
            }
        }
    }

}
