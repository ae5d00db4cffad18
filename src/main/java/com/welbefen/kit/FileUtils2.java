/*
 * Static file helpers: file extension, storage mount state and free space, creation of the
 * configured download folder, recursive delete and readable sizes. The static initializer creates
 * the download folder when the class first loads, so MXKit's configuration must be in place before
 * any helper here is used.
 */
package com.welbefen.kit;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils2 {
	/**
	 * 10 × 1024 × 1024 = 10485760 bytes, the least free external space hasEnoughSpace accepts.
	 */
	private static final long	MIN_FREE_SPACE	= 10 * 1024 * 1024;

	static {
		// Runs once per class load, before the first call to any helper.
		createDownloadDirs();
	}

	/**
	 * 获取文件的扩展名
	 * 
	 */
	public static String getFileExtension(String fileName) {
		// Text after the last dot: "a.tar.gz" gives "gz". With no dot or a trailing dot the whole
		// name comes back ("README", "a."), and null gives null.
		if (fileName != null && fileName.length() > 0) {
			int i = fileName.lastIndexOf('.');
			if (i > -1 && i < (fileName.length() - 1)) {
				return fileName.substring(i + 1);
			}
		}
		return fileName;
	}

	/** 判断SD卡是否可用 */
	public static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// 我们可以读取和写入媒体
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	/** 获取SD卡剩余的未使用空间 */
	@SuppressWarnings("deprecation")
	public static long getExternalAvailableSize() {
		final String SDCARD = Environment.getExternalStorageDirectory().toString();
		long available;
		try {
			final StatFs statFs = new StatFs(SDCARD);
			// The block count is widened to long before multiplying, so large volumes don't
			// overflow int; any failure reports 0 bytes.
			available = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
		} catch (RuntimeException ex) {
			available = 0;
		}
		return available;
	}

	/** 获取内存剩余的未使用空间 */
	@SuppressWarnings("deprecation")
	public static long getInternalAvailableSize() {
		final File file = Environment.getDataDirectory();
		long available;
		try {
			final StatFs statFs = new StatFs(file.getPath());
			available = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
		} catch (RuntimeException ex) {
			available = 0;
		}
		return available;
	}

	/** 判断SD卡是否有足够的空间 */
	public static boolean hasEnoughSpace() {
		long availableSize = getExternalAvailableSize();
		return availableSize >= MIN_FREE_SPACE ? true : false;
	}

	public static boolean isSdCardReady() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void createDownloadDirs() {

		// mkdirs also creates missing parent folders.
		File f = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
		if (!f.exists() || !f.isDirectory()) {
			f.mkdirs();
		}

		File f1 = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());

		if (!f1.exists() || !f1.isDirectory()) {
			f1.mkdirs();
		}

	}

	/**
	 * 删除指定目录下的所有文件包括文件夹
	 */
	public static boolean deleteRecursively(File f) {
		// Depth first: children are deleted before their folder. The result is false if the path
		// is missing, the listing fails or any single delete fails.
		boolean result = true;
		if (!f.exists()) {
			Log.e(null, "File does not exist.");
			return false;
		}
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children == null) {
				children = new File[0];
				result = false;
			}
			for (File child : children) {
				result &= deleteRecursively(child);
			}
			result &= f.delete();
		}
		// A folder deleted above no longer counts as a file, so this branch only handles plain
		// files.
		if (f.isFile()) {
			result = f.delete();
		}
		if (!result) {
			Log.e(null, "Delete failed;");
		}
		return result;
	}

	/**
	 * 格式化文件的大小
	 * 
	 * @param size
	 * @return 带单位的大小字符串
	 */
	public static String formatSize(long size) {
		// At least 1 MiB gives MB with up to two decimals (1572864 → "1.5MB"); at least 1024 gives
		// whole KB, rounded down (1536 → "1KB"); anything smaller gives bytes ("512B").
		DecimalFormat df = new DecimalFormat("#.##");
		long tempbit = 1024 * 1024;
		if (size / tempbit > 0) {
			return df.format(size / Float.valueOf(tempbit)) + "MB";
		} else {
			tempbit = 1024;
			if (size / tempbit > 0) {
				return size / tempbit + "KB";
			} else {
				return size + "B";
			}
		}
	}
}
