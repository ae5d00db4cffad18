/*
 * Shows an avatar in a single full-screen ImageView built in code. The small image loads first and
 * the large one then loads over it. Both loads share one DisplayImageOptions with memory and disk
 * caching. showLarge is called only from the small load's listener, so the large load always
 * starts after the small one has finished or failed.
 */
package com.welbefen.kit.internal.contact;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welbefen.kit.internal.BaseActivity;

/**
 * A person's avatar full screen: the small avatar ("small_avatar") at once, replaced by the large
 * one ("large_avatar") when that has loaded. A tap closes the screen.
 */
public class LargeAvatarActivity extends BaseActivity {

    public static final String EXTRA_SMALL_AVATAR = "small_avatar";

    public static final String EXTRA_LARGE_AVATAR = "large_avatar";

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ImageView is the whole content: a black background with FIT_CENTER, so an image of
        // any aspect ratio fits inside the screen.
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);

        final String small = getIntent().getStringExtra(EXTRA_SMALL_AVATAR);
        final String large = getIntent().getStringExtra(EXTRA_LARGE_AVATAR);
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Without a small URL the large one is loaded at once and no listener is attached.
        if (TextUtils.isEmpty(small)) {
            ImageLoader.getInstance().displayImage(large, imageView, options);
            return;
        }
        ImageLoader.getInstance().displayImage(small, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showLarge();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed small image still leads on to the large one.
                showLarge();
            }

            private void showLarge() {
                // Skipped when there is no large URL or when it equals the small one, so the same
                // image is not loaded twice.
                if (!TextUtils.isEmpty(large) && !large.equals(small)) {
                    ImageLoader.getInstance().displayImage(large, imageView, options);
                }
            }
        });
    }
}
