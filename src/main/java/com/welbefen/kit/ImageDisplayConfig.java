package com.welbefen.kit;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image-loader settings for link thumbnails in chat: cached in memory and on disk, with the kit's
 * shared loading listener.
 */
public final class ImageDisplayConfig {

    public static DisplayImageOptions displayOptions = AppConstants.CACHED_OPTIONS;

    public static ImageLoadingListener loadingListener = AppConstants.IMAGE_LOADING_LISTENER;

    private ImageDisplayConfig() {
    }
}
