/*
 * Wraps one shared Volley RequestQueue and ImageLoader held in static fields: init builds both,
 * newInstance hands out a single lazily created instance, and its instance methods enqueue image
 * and JSON requests on that queue. init must run before any instance method, since they use the
 * static fields directly.
 */
package com.dortefen.crm.qudao.unit.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * 网络请求管理类
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private static RequestManager mRequestManager = null;

	private RequestManager() {
	}

	/**
	 * Without init, mRequestQueue is null here and this throws NullPointerException, unlike
	 * getRequestQueue, which throws IllegalStateException.
	 */
	private <T> Request<T> add(Request<T> request) {
		return mRequestQueue.add(request);
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("Not initialized");
		}
	}

	/**
	 * 建议放在自己的Application里面
	 */
	public static void init(Context context) {
		// Calling init again replaces both the queue and the loader; requests already queued stay
		// on the old queue.
		mRequestQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(
				context));
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; init itself is not
	 * synchronized.
	 */
	public static synchronized RequestManager newInstance() {
		if (mRequestManager == null) {
			mRequestManager = new RequestManager();
		}
		return mRequestManager;
	}

	public void ImageLoaderRequest(ImageView imageView,
			String defaultImageUrl, int defaultImageResId, int errorImageResId) {
		// The listener shows defaultImageResId while loading and errorImageResId when the load
		// fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				defaultImageResId, errorImageResId);
		mImageLoader.get(defaultImageUrl, listener);
	}

	public void ImageLoaderRequest(ImageView imageView,
			String defaultImageUrl, int defaultImageResId, int errorImageResId,
			int maxWidth, int maxHeight) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				defaultImageResId, errorImageResId);
		mImageLoader.get(defaultImageUrl, listener, maxWidth, maxHeight);
	}

	/***
	 * 注意：Config-请设置为Config.ARGB_8888
	 */
	public ImageRequest ImageRequest(Object requestTag, String url,
			Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		// The tag lets cancel(requestTag) drop this request later; it is also returned so callers
		// can cancel it directly.
		ImageRequest request = new ImageRequest(url, listener, maxWidth,
				maxHeight, scaleType, decodeConfig, errorListener);
		request.setTag(requestTag);
		add(request);
		return request;
	}
	
	public void cancel(Object tag) {
	    mRequestQueue.cancelAll(tag);
	}
	
	public void postJsonRequest(String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This request gets no tag, so cancel cannot reach it.
        JsonObjectRequest request = new JsonObjectRequest(url, listener, errorListener);
        add(request);
    }

}
