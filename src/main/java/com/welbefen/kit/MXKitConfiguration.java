/*
 * Holds the kit's network, storage-path and contact-list settings. Instances are built only
 * through the nested Builder, because the constructor is private. Callers set values on a Builder,
 * and build() fills every path left null with a default under the external storage root, creates
 * the image engine directory, and copies all fields into a new configuration. Timeouts, buffer
 * size, camera root and the mail attachment path are static values shared by every instance.
 * Afterwards only the server and push hosts can change, through the switch methods, which also
 * persist the new host to PreferenceDatabase.
 */
package com.welbefen.kit;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class MXKitConfiguration {

	/**
	 * 连接超时
	 */
	private final static int conntimeout = 30000;
	/**
	 * socket超时
	 */
	private final static int sotimeout = 30000;
	/**
	 * 文件下载缓冲大小
	 */
	private final static int buffsize = 8192;
	/**
	 * 相机拍摄路径
	 */
	private final static String cameraroot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "CAMERA";
	/**
	 * SD卡地址
	 */
	private final static String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 是否支持302
	 */
	private final static boolean supportredirect = true;

	/**
	 * 邮件附件路径
	 */
	private final static String mailattservlet = "/minyou/mails/attachments/";

	/**
	 * http服务器地址
	 */
	private String serverHost = null;

	/**
	 * push服务器地址
	 */
	private String pushHost = null;

	/**
	 * 登录方式
	 */
	private String grantType = null;

	/**
	 * APP内置缓存根目录
	 */
	private String appRomCache = null;

	/**
	 * SDCard 缓存根目录
	 */
	private String cacheRoot = null;

	/**
	 * 图片引擎路径
	 */
	private String imageEnginePath = null;

	/**
	 * 下载文件目录
	 */
	private String downloadFileRoot = null;
	/**
	 * 下载安装包目录
	 */
	private String downloadApkRoot = null;
	/**
	 * mail下载目录
	 */
	private String mailDownloadRoot = null;
	/**
	 * 错误日志默认存放目录
	 */
	private String crashLogRoot = null;

	/**
	 * 应用中心根目录
	 */
	private String appcenterRoot = null;

	/**
	 * SDCard选择的文件夹
	 */
	private String sdCardFolder = null;

	/**
	 * Client id
	 */
	private String appClientId = "2";

	/**
	 * 联系人列表是否显示OCU用户,默认显示
	 */
	private boolean contactOcu = true;

	/**
	 * 联系人列表是否显示公司,默认显示
	 */
	private boolean contactCompany = true;
	/**
	 * 联系人列表是否显示群组,默认显示
	 */
	private boolean contactMultiChat = true;

	/**
	 * Defaults to true and is overwritten by the constructor from Builder.contactVip.
	 */
	private boolean contactVip = true;

	/**
	 * 应用中心是否强制刷新
	 */
	private boolean appForceRefresh = false;

	/**
	 * Left null unless the builder's encryptCellphone is called; build supplies no default.
	 */
	private String encryptCellphone = null;

	/**
	 * 文件是否默认显示水印,默认为是
	 */
	private boolean waterMarkEnable = true;
	/**
	 * 是否禁止文件下载,默认不禁止
	 */
	private boolean fileDownloadForbidden = false;

	/**
	 * Copies each builder field one by one. A new setting needs a field here, a field and setter
	 * in Builder, and a line in this constructor, or it keeps its field initializer value.
	 */
	private MXKitConfiguration(Builder builder) {
		serverHost = builder.serverHost;
		pushHost = builder.pushHost;
		grantType = builder.grantType;
		appRomCache = builder.appRomCache;
		cacheRoot = builder.cacheRoot;
		imageEnginePath = builder.imageEnginePath;
		downloadFileRoot = builder.downloadFileRoot;
		downloadApkRoot = builder.downloadApkRoot;
		mailDownloadRoot = builder.mailDownloadRoot;
		crashLogRoot = builder.crashLogRoot;
		contactOcu = builder.contactOcu;
		contactCompany = builder.contactCompany;
		contactMultiChat = builder.contactMultiChat;
		contactVip = builder.contactVip;
		encryptCellphone = builder.encryptCellphone;
		appcenterRoot = builder.appcenterRoot;
		sdCardFolder = builder.sdCardFolder;
		appForceRefresh = builder.appForceRefresh;
		appClientId = builder.appClientId;
		waterMarkEnable = builder.waterMarkEnable;
		fileDownloadForbidden = builder.fileDownloadForbidden;
	}

	/**
	 * Collects settings with defaults that match the outer class. Only fields still null when
	 * build runs are replaced by derived defaults.
	 */
	public static class Builder {

		/**
		 * Used only to read the package name for the default appRomCache.
		 */
		private Context context;

		/**
		 * http服务器地址
		 */
		private String serverHost = null;

		/**
		 * push服务器地址
		 */
		private String pushHost = null;

		/**
		 * 登录方式
		 */
		private String grantType = null;

		/**
		 * APP内置缓存根目录
		 */
		private String appRomCache = null;

		/**
		 * SD卡缓存根目录
		 */
		private String sdCardFolder = null;

		/**
		 * SDCard 缓存根目录
		 */
		private String cacheRoot = null;

		/**
		 * 图片引擎路径
		 */
		private String imageEnginePath = null;

		/**
		 * 下载文件目录
		 */
		private String downloadFileRoot = null;
		/**
		 * 下载安装包目录
		 */
		private String downloadApkRoot = null;
		/**
		 * mail下载目录
		 */
		private String mailDownloadRoot = null;
		/**
		 * 错误日志默认存放目录
		 */
		private String crashLogRoot = null;

		/**
		 * 应用中心根目录
		 */
		private String appcenterRoot = null;

		/**
		 * Encrypt Cellphone
		 */
		private String encryptCellphone = null;

		/**
		 * 联系人列表是否显示OCU用户,默认显示
		 */
		private boolean contactOcu = true;

		/**
		 * 联系人列表是否显示公司,默认显示
		 */
		private boolean contactCompany = true;
		/**
		 * 联系人列表是否显示群组,默认显示
		 */
		private boolean contactMultiChat = true;

		private boolean contactVip = true;

		/**
		 * 应用中心是否强制刷新
		 */
		private boolean appForceRefresh = false;

		/**
		 * Client id
		 */
		private String appClientId = "2";

		/**
		 * 文件是否默认显示水印,默认为是
		 */
		private boolean waterMarkEnable = true;

		/**
		 * 是否禁止文件下载,默认不禁止
		 */
		private boolean fileDownloadForbidden = false;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder grantType(String grantType) {
			this.grantType = grantType;
			return this;
		}

		/**
		 * Both hosts are set together. build gives them no default, so they stay null unless this
		 * is called.
		 */
		public Builder hostOptions(String serverHost, String pushHost) {
			this.serverHost = serverHost;
			this.pushHost = pushHost;
			return this;
		}

		public Builder sdCardCacheFolder(String folder) {
			// No separator is inserted, so folder must start with "/". For example, "/welbefen"
			// reproduces the default sdCardFolder. sdCardRoot is read once, when the class loads.
			this.sdCardFolder = sdCardRoot + folder;
			return this;
		}

		public Builder contactOcu(boolean value) {
			this.contactOcu = value;
			return this;
		}

		public Builder contactCompany(boolean value) {
			this.contactCompany = value;
			return this;
		}

		public Builder contactMultiChat(boolean value) {
			this.contactMultiChat = value;
			return this;
		}

		public Builder contactVip(boolean value) {
			this.contactVip = value;
			return this;
		}

		public Builder appForceRefresh(boolean value) {
			this.appForceRefresh = value;
			return this;
		}

		public Builder encryptCellphone(String encrypt) {
			this.encryptCellphone = encrypt;
			return this;
		}

		public Builder appClientId(String clientId) {
			this.appClientId = clientId;
			return this;
		}

		public Builder waterMarkEnable(boolean enable) {
			this.waterMarkEnable = enable;
			return this;
		}

		public Builder fileDownloadForbidden(boolean forbidden) {
			this.fileDownloadForbidden = forbidden;
			return this;
		}

		/**
		 * Defaults are written into this builder before copying. A second build call therefore
		 * reuses the first call's derived paths, even if sdCardCacheFolder is changed in between.
		 */
		public MXKitConfiguration build() {
			initEmptyFieldsWithDefaultValues();
			return new MXKitConfiguration(this);
		}

		/**
		 * The order matters because later defaults are built from earlier ones: sdCardFolder must
		 * be set before cacheRoot, and cacheRoot before imageEnginePath. With the defaults this
		 * gives sdCardRoot + "/welbefen", then "/welbefen/cache", then
		 * "/welbefen/cache/image_engine".
		 */
		private void initEmptyFieldsWithDefaultValues() {

			// Each default applies only when the field is null; an empty string passed to
			// grantType is kept as is.
			if (grantType == null) {
				grantType = "password";
			}

			if (appRomCache == null) {
				// For a package named com.example.app, this gives "/data/data/com.example.app".
				appRomCache = "/data/data/" + context.getPackageName();
			}

			if (sdCardFolder == null) {
				sdCardFolder = sdCardRoot + "/welbefen";
			}

			if (cacheRoot == null) {
				cacheRoot = sdCardFolder + "/cache";
			}

			if (imageEnginePath == null) {
				imageEnginePath = cacheRoot + "/image_engine";
			}

			// The download, install, mail and crash-log roots end with "/" while cacheRoot and
			// imageEnginePath do not, so a file name can be appended directly to the former but
			// not to the latter.
			if (downloadFileRoot == null) {
				downloadFileRoot = sdCardFolder + "/download/";
			}

			if (downloadApkRoot == null) {
				downloadApkRoot = sdCardFolder + "/install/";
			}

			if (mailDownloadRoot == null) {
				mailDownloadRoot = sdCardFolder + "/mail_download/";
			}

			if (crashLogRoot == null) {
				crashLogRoot = sdCardFolder + "/crash_log/";
			}

			// The app center root is the SD card folder itself with a trailing slash.
			if (appcenterRoot == null) {
				appcenterRoot = sdCardFolder + "/";
			}

			// mkdirs creates any missing parent directories. Its boolean result is not checked, so
			// build still returns when the directory cannot be made, and a thrown exception is
			// only logged.
			try {
				File file = new File(imageEnginePath);
				if (!file.exists() || !file.isDirectory()) {
					file.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("MXKit", e.getMessage());
			}
		}
	}

	public boolean isContactVip() {
		return contactVip;
	}

	public boolean isContactMultiChat() {
		return contactMultiChat;
	}

	public boolean isContactCompany() {
		return contactCompany;
	}

	public boolean isContactOcu() {
		return contactOcu;
	}

	/**
	 * 获取相机目录
	 */
	public String getCameraroot() {
		return cameraroot;
	}

	/**
	 * 获取http服务器地址
	 */
	public String getServerHost() {
		return serverHost;
	}

	/**
	 * 在线切换http服务器地址
	 */
	public void switchHttpServerConfig(Context context, String serverHost) {
		this.serverHost = serverHost;
		PreferenceDatabase.getInstance(context).setHttpHostConfig(serverHost);
	}

	/**
	 * 获取push服务器地址
	 */
	public String getPushHost() {
		return pushHost;
	}

	/**
	 * 在线切换push服务器地址
	 */
	public void switchPushServerConfig(Context context, String pushHost) {
		this.pushHost = pushHost;
		PreferenceDatabase.getInstance(context).setPushHostConfig(pushHost);
	}

	/**
	 * 获取连接超时设置
	 */
	public int getConntimeout() {
		return conntimeout;
	}

	/**
	 * 获取读取数据超时设置
	 */
	public int getSotimeout() {
		return sotimeout;
	}

	/**
	 * 获取文件下载缓冲大小
	 */
	public int getBuffsize() {
		return buffsize;
	}

	/**
	 * 获取grantType
	 */
	public String getGrantType() {
		return grantType;
	}

	/**
	 * 获取APP Rom缓存路径
	 */
	public String getAppRomCache() {
		return appRomCache;
	}

	public String getDownloadFileRoot() {
		return downloadFileRoot;
	}

	public String getDownloadApkRoot() {
		return downloadApkRoot;
	}

	/**
	 * 获取是否支持网络302转向
	 */
	public boolean isSupportredirect() {
		return supportredirect;
	}

	public String getMailattservlet() {
		return mailattservlet;
	}

	public String getMailDownloadRoot() {
		return mailDownloadRoot;
	}

	public String getCacheRoot() {
		return cacheRoot;
	}

	public String getImageEnginePath() {
		return imageEnginePath;
	}

	/**
	 * Returns appcenterRoot, which defaults to sdCardFolder plus "/".
	 */
	public String getAppStoreHome() {
		return appcenterRoot;
	}

	public String getAppClientId() {
		return appClientId;
	}

	public String getCrashLogRoot() {
		return crashLogRoot;
	}

	public String getEncryptCellphone() {
		return encryptCellphone;
	}

	public boolean isAppForceRefresh() {
		return appForceRefresh;
	}

	public String getSdCardFolder() {
		return sdCardFolder;
	}

	public boolean isWaterMarkEnable() {
		return waterMarkEnable;
	}

	public boolean isFileDownloadForbidden() {
		return fileDownloadForbidden;
	}
}
