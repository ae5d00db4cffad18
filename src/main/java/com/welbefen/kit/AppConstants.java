/*
 * Shared constants for the kit: type and status tags, action strings, request codes, numeric
 * codes, layout resource keys and a set of prebuilt Universal Image Loader display options. Most
 * members are static final compile-time constants, which Java copies into every class that reads
 * them, so changing one means rebuilding those classes. The fields without final (the Dimens
 * sizes, the counters, the debug flag, the listener and the option sets) are single shared slots
 * that any code can reassign for the whole process.
 */
package com.welbefen.kit;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AppConstants {

	public static final int NOTIFY_ID = 998876;

	/**
	 * The tag values below are plain strings, so a match depends on the exact text, including case
	 * and underscores.
	 */
	public static final String SYNC_TYPE = "sync";
	public static final String NOTIFICATION_TYPE = "notification";
	public static final String RESPONSE_TYPE = "response";
	public static final String PUSH_TYPE = "push";
	public static final String MASTER_CLEAR_TYPE = "master_clear";
	public static final String RESET_TOKEN_TYPE = "reset_token";
	public static final String APP_STORE_TYPE = "app_store";
	public static final String REVOKE_MESSAGE_TYPE = "revoke_message";
	public static final String USER_TYPE = "user";
	public static final String CONVERSATION_TYPE = "conversation";
	public static final String CURRENT_USER_TYPE = "current_user";
	public static final String GROUP_TYPE = "group";
	public static final String OCU_SYNC_SIGNAL = "ocu_sync_signal";
	public static final String APP_SYNC_SIGNAL = "app_sync_signal";
	public static final String DEVICE_TYPE = "device";

	public static final String RECEIPT_TYPE = "receipt";

	public static final String ONLINE_STATUS = "online";
	public static final String OFFLINE_STATUS = "offline";

	/**
	 * As final int constants these can serve as case labels in a switch.
	 */
	public static final int TYPE_CODE_0 = 0;
	public static final int TYPE_CODE_1 = 1;
	public static final int TYPE_CODE_2 = 2;
	public static final int TYPE_CODE_3 = 3;
	public static final int TYPE_CODE_4 = 4;
	public static final int TYPE_CODE_5 = 5;

	public static final String PRIVATE_MESSAGE_TYPE = "private_message";

	public static final String ACTION_MESSAGE_UPDATE = "com.welbefen.action.message.update";
	public static final String ACTION_MESSAGE_REFRESH = "com.welbefen.action.message.refresh";
	public static final String ACTION_CONVERSATION_UPDATE = "com.welbefen.action.conversation.update";
	public static final String ACTION_NETWORK_STATUS = "com.welbefen.action.network.status";
	public static final String ACTION_MAILTHREAD_LIST_REFRESH = "com.welbefen.action.mailthread.list.refresh";
	public static final String ACTION_MAILTHREAD_REFRESH = "com.welbefen.action.mailthread.refresh";

	public static final String ACTION_REFRESH_CONTACT = "com.welbefen.refresh.contact";
	public static final String ACTION_REFRESH_OCUINFOS = "com.welbefen.refresh.ocuinfos";
	public static final String ACTION_REFRESH_APPINFOS = "com.welbefen.refresh.appinfos";

	/**
	 * Kept distinct, 18881 to 18884, so code that matches on one of them never takes another's
	 * branch.
	 */
	public static final int REQUEST_CODE_SINGLE_CHOICE = 18881;
	public static final int REQUEST_CODE_MULTI_CHOICE = 18882;
	public static final int REQUEST_CODE_SHARE_TO_NEW_CONVERSATION = 18883;
	public static final int REQUEST_CODE_ADDRESS_CONTACTS = 18884;

	/**
	 * These sizes are not final, so they are not inlined into readers, and a runtime assignment
	 * changes the value every later reader sees.
	 */
	public static final class Dimens {

		public static int SIZE_SMALL = 40;

		public static int SIZE_MEDIUM = 48;

		public static int SIZE_LARGE = 56;

		public static int SIZE_XLARGE = 64;
	}

	public static final class Defaults {
	
		public static final int DEFAULT_OFFSET = 0;

		public static final int DEFAULT_BASE = 0;
	}

	public static final String ANALYTICS_TRACKING_ID = "UA-XXXXXXXX-X";
    
    
    // Actions for launching the push service
    public static final String ACTION_PUSH_LAUNCH = "com.welbefen.kit.push.service.launch";
    public static final String ACTION_PUSH_LAUNCH_ALARM = "com.welbefen.kit.push.service.launch.alarm";
	
	public static final String HELP_PAGE_PATH = "/html/help.html";

	public static final class ResourceKeys {
		public static final String LAYOUT_TAG = "mxLayout";
		public static final String NAV_BGCOLOR_ATTR = "mx_nav_bgcolor";

		/**
		 * Each flag is a separate bit, so they can be combined with | and tested with &; for
		 * example 1 | 4 = 5, and 5 & 2 = 0 shows that flag 2 is absent.
		 */
		public static final int LAYOUT_FLAG_1 = 1;
		public static final int LAYOUT_FLAG_2 = 2;
		public static final int LAYOUT_FLAG_4 = 4;
		
		public static final String CONTROL_TAG = "mxControl";
		public static final int CONTROL_FLAG = 1;
		
		public static final String INJECTED_TAG = "mxInjected";
		public static final String INJECTED_VALUE = "injected";
	}

	/**
	 * One listener object, shared by every caller that passes this field.
	 */
	public static ImageLoadingListener IMAGE_LOADING_LISTENER = new ImageLoadListener();
	
	public static int RETRY_COUNT = 5;

	public static int MAX_ITEMS = 100;

	/**
	 * 4 * (1024 * 1024) evaluates to 4,194,304.
	 */
	public static int MEMORY_CACHE_SIZE = 4 * (1024 * 1024);

	public static int DEFAULT_INDEX = 0;

	public static boolean DEBUG_FLAG = false;

	public static final int FLAG_ONE = 1;
	public static final int FLAG_ZERO = 0;

	public static final int PAGE_SIZE = 20;

	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;

	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_14 = 14;
	public static final int CODE_15 = 15;
	/**
	 * Holds the same value as CODE_9, so the two cannot both label cases in one switch, and a
	 * value of 9 compares equal to either name.
	 */
	public static final int CODE_9_ALT = 9; 
	
	
	public static final int ERROR_CODE_NEG = -9991;
	public static final String IS_START_TYPE_APP2APP_KEY = "is_start_type_app2app";
	public static final String APP2APP_DATA_TYPE_KEY = "app2app_data_type";

	/**
	 * An empty URI and a failed load both show the default avatar drawable, and loaded images are
	 * cached in memory and on disk.
	 */
	public static DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
			.showImageOnFail(R.drawable.mx_default_icon_avatar)
			.build();

	/**
	 * Memory and disk caching with no placeholders; CACHED_OPTIONS below is built the same way.
	 */
	public static DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.build();
	public static DisplayImageOptions CACHED_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.build();
	
	/**
	 * Skips the memory cache but keeps the disk cache, so each repeat display decodes again from
	 * disk; DISK_ON_OPTIONS_ALT below is built the same way.
	 */
	public static DisplayImageOptions MEMORY_OFF_DISK_ON_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true)
			.build();
	
	public static DisplayImageOptions DISK_ON_OPTIONS_ALT = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true)
			.build();

	/**
	 * No caching at all. EXACTLY scales the decoded image to the target size, and RGB_565 uses 2
	 * bytes per pixel instead of the 4 of ARGB_8888, so a 100 x 100 bitmap takes 20,000 bytes
	 * rather than 40,000. considerExifParams applies the EXIF orientation.
	 */
	public static DisplayImageOptions THUMBNAIL_OPTIONS = new DisplayImageOptions.Builder()
			.cacheOnDisk(false).cacheInMemory(false)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	/**
	 * Same decoding as THUMBNAIL_OPTIONS, but results are cached in memory and on disk.
	 */
	public static DisplayImageOptions EXACT_SCALE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	/**
	 * Disk-only caching, with the image placeholder drawable shown for empty URIs and failed
	 * loads.
	 */
	public static DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.mx_image_placeholder)
			.showImageOnFail(R.drawable.mx_image_placeholder).build();

}
