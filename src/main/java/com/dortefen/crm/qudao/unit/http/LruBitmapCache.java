/*
 * Volley's ImageLoader looks a URL up through getBitmap before it fetches, and stores each decoded
 * image through putBitmap; both go straight to LruCache, which keeps the sum of sizeOf within the
 * limit.
 */
package com.dortefen.crm.qudao.unit.http;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存图片缓存：按字节计量，容量为本应用可用内存的1/8，超出时淘汰最久未用的图片。
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(Context context) {
        super(getCacheSize(context));
    }

    /** One eighth of the per-app memory class, in bytes (e.g. 64 MB gives 8 MB). */
    private static int getCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass() * 1024 * 1024 / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Counts bytes, not entries, so the sizes and the limit from getCacheSize use one unit.
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
