package com.dortefen.crm.qudao.logic.mx.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dortefen.crm.qudao.logic.mx.ImageOptions;

import java.io.File;

/**
 * Sets up the ImageLoader: memory cache capacity = 2M, number of the threads
 * to load the image = 5, denyCacheImageMultipleSizesInMemory, unlimited disk
 * cache and the HttpsImageDownloader.
 */
public class ImageLoaderHelper {

	
	
	/**
	 * Call this to initialize ImageLoader.
	 * 
	 * @param context
	 *            it should be not null.
	 */
	public static void initImageLoader(Context context) {

		// The configuration holds the application context, not the caller's. A null context throws
		// here.
		Context appContext = context.getApplicationContext();

		File cacheDir = new File(ImageOptions.IMAGE_DIR);
		// ==============================================================
		// For ImageLoader, should call ImageLoader.init() to init the
		// configuration before using it.
		// ==============================================================
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(appContext)
						.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
						.diskCache(new UnlimitedDiskCache(cacheDir))
						.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
						.defaultDisplayImageOptions(ImageOptions.CACHED_OPTIONS).imageDownloader(new HttpsImageDownloader(context))
						.build());

		
	}

}
