/*
 * Drives an app upgrade download with a status-bar notification and an install step. The
 * constructor picks the patch URL or the full-package URL and builds an ApkDownloader whose
 * listener is the single DownloadTask. startDownload posts the progress notification and runs that
 * task. When the download finishes, the task turns the file into an APK, checks its hash against
 * the upgrade fingerprint and starts installation. If that final step fails, a dialog offers to
 * open the full-package URL instead. Every notification uses id 998877, so each post replaces the
 * one before.
 */
package com.dortefen.crm.qudao.logic.mx.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.logic.mx.util.FileHasher;
import com.dortefen.crm.qudao.logic.mx.util.FileSizeFormatter;

import java.io.File;
import java.io.IOException;

public class UpgradeController {

	private final Context context;
	private ApkDownloader apkDownloader;
	private String downloadUrl = null;
	/**
	 * True while the download is a patch to be applied with smartPatch; the error dialog's OK
	 * button sets it back to false.
	 */
	private boolean smartMode = false;
	private boolean errorShown = false;
	private NotificationManager notificationManager = null;
	private AppUpgradeInfo upgradeInfo;
	private Notification notification = null;
	/**
	 * An AsyncTask runs only once, so a second startDownload on the same controller throws inside
	 * its try and is only printed.
	 */
	private DownloadTask downloadTask = new DownloadTask();

	public UpgradeController(Context context, AppUpgradeInfo appUpgradeInfo) {
		this.context = context;
		this.upgradeInfo = appUpgradeInfo;

		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		prepareDownload();
	}

	private void prepareDownload() {
		File base = new File(MXKit.getInstance().getKitConfiguration().getDownloadApkRoot());
		if (!base.exists()) {
			base.mkdirs();
		}

		if (upgradeInfo.isSmartUpgrade()) {
			downloadUrl = upgradeInfo.getSmart_url();
			smartMode = true;
		} else {
			downloadUrl = upgradeInfo.getUpgrade_url();
			smartMode = false;
		}

		// Both modes download to patcher.patch in the download root; onComplete patches or renames
		// that file into the final APK.
		apkDownloader = new ApkDownloader(upgradeInfo, base, "patcher.patch", downloadTask);
	}

	private class DownloadTask extends AsyncTask<Integer, Long, Integer>
			implements ApkDownloader.DownloadListener {

		@Override
		protected Integer doInBackground(Integer... params) {
			return doDownload(params);
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			applyProgress(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onDownloadResult(result);
		}

		protected Integer doDownload(Integer... params) {
			return downloadInBackground();
		}

		@Override
		public void onProgress(long progress) {
			publishProgress(progress);
		}

		protected void onDownloadResult(Integer result) {
			// 2 means success and shows nothing here, since onComplete has already handled the
			// file; 3 shows the download error toast and 4 the missing-storage toast.
			if (result == 3) {
				showErrorResource(R.string.toast_download_error);
			} else if (result == 4) {
				showErrorResource(R.string.toast_sdcard_not_existed);
			}
		}

		protected void applyProgress(Long... values) {
			Long progress = values[0];
			// A value above 100 is a raw byte count from ApkDownloader, and
			// updateNotificationProgress shows it as a size.
			notifyProgress((int) progress.longValue());
		}

		@Override
		public void onComplete(String filePath) {
			notifyProgress(100);
			String patchPath = filePath;
			String endPath = null;
			// Example: app name Demo and version code 12 give Demo_version_12.apk, which is
			// appended to the download root by plain concatenation.
			String apkName = upgradeInfo.getApp_name() + "_version_" + upgradeInfo.getVersion_code() + ".apk";
			File file = null;
			try {
				if (smartMode) {
					String newPath = MXKit.getInstance().smartPatch(context, patchPath,
							MXKit.getInstance().getKitConfiguration().getDownloadApkRoot() + apkName);
					// The patch is removed as soon as patching returns, whether or not the result
					// passes the hash check.
					deleteFile(patchPath);
					endPath = newPath;

					String md5 = FileHasher.hash(new File(endPath));

					// The comparison ignores letter case; a mismatch offers the full-package
					// download instead of installing.
					if (md5.equalsIgnoreCase(upgradeInfo.getFingerprint())) {
						startInstall(endPath);
						showDownloadComplete(endPath);
					} else {
						postSmartErrorDialog();
					}

				} else {
					file = new File(patchPath);
					File attach = new File(MXKit.getInstance().getKitConfiguration().getDownloadApkRoot() + apkName);
					endPath = attach.getAbsolutePath();
					// renameTo returns false instead of throwing, so a failed move becomes an
					// IOException and leads to the error dialog.
					if (!file.renameTo(attach)) {
						throw new IOException("rename failed: " + endPath);
					}
					String md5 = FileHasher.hash(attach);

					if (md5.equalsIgnoreCase(upgradeInfo.getFingerprint())) {
						startInstall(attach.getAbsolutePath());
						showDownloadComplete(attach.getAbsolutePath());
					} else {
						postSmartErrorDialog();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				postSmartErrorDialog();
			} catch (Throwable e) {
				postSmartErrorDialog();
			}
		}
	}

	private void showErrorResource(int text) {
		AppDialogs.showToastText(context, context.getString(text), Toast.LENGTH_SHORT);
		if (notificationManager != null) {
			notificationManager.cancel(998877);
		}
	}

	private void showDownloadComplete(String path) {
		try {
			if (notification != null) {
				notificationManager.cancel(998877);
				notification = null;
			}
			notification = new Notification(android.R.drawable.stat_sys_download_done,
					context.getString(R.string.notification_downloading_upgrade_complete), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent mIntent = new Intent();
			mIntent.setAction(Intent.ACTION_VIEW);
			mIntent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tapping opens the file through a file URI with the APK MIME type, and the
			// notification then clears itself.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(context, null, null, contentIntent);
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
			// Uses the progress notification's layout, with the downloading bar hidden and the
			// finished bar shown.
			contentView.setInt(R.id.downloading_bar, "setVisibility", View.GONE);
			contentView.setInt(R.id.downloaded_bar, "setVisibility", View.VISIBLE);
			notification.contentView = contentView;
			notificationManager.notify(998877, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void postSmartErrorDialog() {
		// Needs an Activity context; errorShown limits the dialog to one appearance per
		// controller.
		if (!errorShown) {
			errorShown = true;
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showSmartErrorDialog();
				}
			});
		}
	}

	/**
	 * Blocks until the download and onComplete have both run; returns 2 on success and 3 on any
	 * DownloadException.
	 */
	private int downloadInBackground() {
		int result = 0;

		try {
			apkDownloader.download(context, downloadUrl, null);
			result = 2;
		} catch (DownloadException e) {
			result = 3;
		}

		return result;
	}

	public void startDownload(Context ctx) {
		try {
			if (notification != null) {
				notificationManager.cancel(998877);
				notification = null;
			}
			Notification.Builder mBuilder = new Notification.Builder(ctx).setSmallIcon(
					android.R.drawable.stat_sys_download);
			mBuilder.setContentText(context.getString(R.string.notification_downloading_upgrade));
			notification = mBuilder.build();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// An ongoing notification cannot be swiped away; it stays until a post with the same
			// id replaces it or cancel removes it.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.setLatestEventInfo(context, null, null, contentIntent);
			// The content view is set at 0% before the first post, so the bar shows before any
			// progress arrives.
			updateNotificationProgress(0);
			notificationManager.notify(998877, notification);
			downloadTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private void notifyProgress(int progress) {
		try {
			if (notification != null) {
				updateNotificationProgress(progress);
				notificationManager.notify(998877, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateNotificationProgress(int progress) {
		try {
			if (notification != null) {
				String size;
				// Values above 100 are byte counts from a download of unknown length and are shown
				// as a formatted size, while the bar, whose maximum is 100, shows full.
				if (progress > 100) {
					size = FileSizeFormatter.formatSize(progress);
				} else {
					size = progress + "%";
				}

				String process = context.getString(R.string.notification_downloading_upgrade_progress) + size;
				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
				contentView.setTextViewText(R.id.tv_process, process);
				contentView.setProgressBar(R.id.pb_download, 100, progress, false);
				notification.contentView = contentView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteFile(String path) {
		File file = new File(path);
		file.delete();
	}

	private void startInstall(String path) {

		if (notificationManager != null) {
			notificationManager.cancel(998877);
		}
		AppDialogs.installApk(context, path);
	}

	private void showSmartErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(String.format(context.getString(R.string.app_upgrade), upgradeInfo.getVersion()));
		builder.setMessage(R.string.notification_downloading_smart_error_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Switches to full-package mode and hands the URL, with the direct extra, to
				// whatever handles ACTION_VIEW, without downloading it here.
				downloadUrl = upgradeInfo.getUpgrade_url();
				smartMode = false;
				if (notification != null) {
					notificationManager.cancel(998877);
					notification = null;
				}
				Intent mIntent = new Intent();
				mIntent.setAction(Intent.ACTION_VIEW);
				mIntent.setData(Uri.parse(downloadUrl));
				mIntent.putExtra("direct", true);
				context.startActivity(mIntent);
				dialog.dismiss();
			}
		});
		// A mandatory upgrade gets no Cancel button and cannot be dismissed with back, which
		// leaves OK as the only way out.
		if (!upgradeInfo.isMandatoryUpgrade()) {
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					if (notificationManager != null) {
						notificationManager.cancel(998877);
					}
				}
			});
		}

		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(upgradeInfo.isMandatoryUpgrade() ? false : true);
		alertDialog.show();
	}

}
