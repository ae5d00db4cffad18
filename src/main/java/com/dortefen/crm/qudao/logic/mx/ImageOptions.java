/*
 * Holds shared Universal Image Loader settings: a storage path, a default loading listener, and
 * three display option sets that differ only in caching and placeholders.
 */
package com.dortefen.crm.qudao.logic.mx;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.util.FadeInImageListener;

/**
 * 此类管理图片操作上的一些配置
 */

public class ImageOptions {

    /**
     * 图片目录（绝对路径）
     */
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/welbefen/image";

    /**
     * 默认的图片加载监听
     */
    public static final ImageLoadingListener DEFAULT_LISTENER = new FadeInImageListener();

    /**
     * 头像图片加载参数
     */
    public static DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_icon_avatar)
            .showImageOnFail(R.drawable.default_icon_avatar)
            .build();

    /**
     * Caches in memory and on disk like AVATAR_OPTIONS, but shows no placeholder image for empty
     * URIs or failures.
     */
    public static DisplayImageOptions CACHED_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Disables both the memory and disk caches, so nothing is kept between displays.
     */
    public static DisplayImageOptions NO_CACHE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .build();

}
