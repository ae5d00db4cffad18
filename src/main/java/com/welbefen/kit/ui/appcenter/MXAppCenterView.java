/*
 * A vertical container that inflates a grid of the current identity's apps, fills it from the
 * local cache and, when asked, from the server, and lets the user launch, install, upgrade, remove
 * or reorder apps. init wires the grid adapter and the click, long-click, add and drag listeners.
 * loadData copies the cached list into appList and hands it to the adapter through
 * prepareViewData; requestUserApps merges the server answer into the database and then reloads
 * from cache. A long press toggles delete mode and starts drag mode, and endEdit saves the dragged
 * order. The broadcast receivers registered by enableAppChangeMonitor and registerNetworkMonitor
 * trigger reloads and are released by disableAppChangeMonitor and unregisterNetworkMonitor.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.FileUtils;
import com.welbefen.kit.AppGridAdapter;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.AppStoreService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.third.grid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * MXAppCenterView is used to show the User's App List
 * 
 */
public class MXAppCenterView extends LinearLayout {

	private static final String TAG = MXAppCenterView.class.getName();

	/**
	 * The upgrade callbacks cast this to Activity to call runOnUiThread, so the view must be
	 * created with an Activity context or those callbacks throw ClassCastException.
	 */
	private Context mContext = null;

	private View conntent = null;

	private DynamicGridView gridView = null;

	private ImageView nodata = null;

	private ProgressBar loading = null;

	private AppGridAdapter adapter = null;

	private AppStoreService appCenterService = null;

	/**
	 * Backs the grid adapter. clearAppList and addToAppList lock on it, while prepareViewData,
	 * endEdit and the click listener use it directly.
	 */
	List<AppInfo> appList = new ArrayList<AppInfo>();

	/**
	 * Set in init and replaced by reLoad. loadData, requestUserApps, filterHideApps and endEdit
	 * read its current identity, so they rely on reLoad having found a user with an identity.
	 */
	private UserAccount currentUserInfo = null;

	private AppCenterManager appCenterManager = null;

	private BroadcastReceiver refreshBroadcastReceiver = null;

	private BroadcastReceiver networkMonitor = null;

	/**
	 * True while the adapter is in delete mode. switchViewStateToEdit toggles it and endEdit
	 * clears it.
	 */
	private boolean isDeleteStatus = false;

	/**
	 * The container itself takes no clicks or focus, so touches are handled by the inflated grid.
	 * Both constructors finish with init.
	 */
	public MXAppCenterView(Context context) {
		super(context);
		this.mContext = context;
		setOrientation(VERTICAL);
		setClickable(false);
		setLongClickable(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		init();
	}

	public MXAppCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setOrientation(VERTICAL);
		setClickable(false);
		setLongClickable(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		init();
	}

	private void addToAppList(List<AppInfo> list) {
		synchronized (appList) {
			appList.addAll(list);
		}
	}

	/**
	 * Picks the flow by app type: 3 goes through launchPluginApp, 1 through launchAndroidApp, and
	 * 2 opens a remote web app only when mustLaunch is set. Item clicks pass true for both flags
	 * and the adapter's install listener passes false for both.
	 */
	private void appInstallOrUpdate(final AppInfo appInfo, View view, boolean mustLaunch,
			final boolean mustShowDialog) {
		if (view == null) {
			return;
		}
		final TextView upgradeProgressView = (TextView) view.findViewById(R.id.app_upgrade_progress);
		// A visible label whose text contains "%" marks a download or install already in progress,
		// so a second tap on the same tile returns here. For example, once onStart writes "0%",
		// later taps are ignored until the label changes or is hidden.
		if (upgradeProgressView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(upgradeProgressView.getText())
				&& upgradeProgressView.getText().toString().contains("%")) {
			// the app has been Downloading or Installing
			return;
		}
		// This spinner is hidden again by the launch listener's onStart, by update-info success,
		// by failures, or by the type-2 branch.
		loading.setVisibility(View.VISIBLE);
		final ImageView newFlagView = (ImageView) view.findViewById(R.id.app_new_flag);
		final ImageView needInstallFlagView = (ImageView) view.findViewById(R.id.app_need_install_flag);
		// Also passed to the upgrade dialog, so a forced launch from there hides the spinner too.
		final AppCenterManager.OnAPPLaunchListener onAppLaunchListener = new AppCenterManager.OnAPPLaunchListener() {

			@Override
			public void onStart() {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onStartFail() {

			}

			@Override
			public boolean handleUpgrade() {
				return false;
			}

			@Override
			public boolean handleInstall() {
				return false;
			}
			
			@Override
			public void handleIntent(Intent intent){
				
			}
		};
		if (appInfo.getType() == 3) {
			AppCenterManager.OnAPPUpgradeListener upgradeListener = new AppCenterManager.OnAPPUpgradeListener() {

				@Override
				public void onStart() {
					upgradeProgressView.setVisibility(View.VISIBLE);
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upgradeProgressView.setText("0%");
							upgradeProgressView.invalidate();
						}

					});

				}

				@Override
				public void onGetUpdateInfoSuccess(AppUpgradeInfo appUpgradeInfo) {
					// if the need upgrade
					loading.setVisibility(View.GONE);
					// Only item clicks set mustShowDialog. The install-listener path starts the
					// download straight away without asking.
					if (mustShowDialog)
						showWebUpgradeDialog(mContext, appUpgradeInfo, this, appInfo, onAppLaunchListener);
					else
						MXUIEngine.getInstance().getAppCenterManager().downloadWebUpgradeFile(mContext, appUpgradeInfo,
								this);
				}

				@Override
				public void onDownloadComplete() {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upgradeProgressView.invalidate();
						}

					});

				}

				@Override
				public void onProgressUpdate(final int pro) {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Values outside 0..100 show as "0%". For example, -1 becomes "0%" and
							// 57 becomes "57%".
							if (pro < 0 || pro > 100) {
								upgradeProgressView.setText("0%");
							} else {
								upgradeProgressView.setText("" + pro + "%");
							}
							upgradeProgressView.invalidate();
						}

					});
				}

				@Override
				public void onUpdateFail() {
					upgradeProgressView.setText(mContext.getString(R.string.mx_tip_fail));
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onStartInstall() {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upgradeProgressView.invalidate();
						}

					});

				}

				@Override
				public void onInstallComplete() {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upgradeProgressView.setText(mContext.getString(R.string.mx_tip_complete));
							loading.setVisibility(View.GONE);
							// The completion text stays for 500 ms, then the progress label and
							// both flags on the tile are hidden.
							new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {

								@Override
								public void run() {
									upgradeProgressView.setVisibility(View.GONE);
									newFlagView.setVisibility(GONE);
									needInstallFlagView.setVisibility(GONE);
								}
							}, 500);

						}

					});
				}

			};
			MXUIEngine.getInstance().getAppCenterManager().launchPluginApp(mContext, appInfo, upgradeListener,
					onAppLaunchListener, mustLaunch);
		} else if (appInfo.getType() == 1) {
			AppCenterManager.OnAPPUpgradeListener upgradeListener = new AppCenterManager.OnAPPUpgradeListener() {

				@Override
				public void onStart() {
					upgradeProgressView.setVisibility(View.VISIBLE);
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upgradeProgressView.setText("0%");
						}

					});
				}

				@Override
				public void onGetUpdateInfoSuccess(AppUpgradeInfo appUpgradeInfo) {
					// if the need upgrade
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onDownloadComplete() {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							upgradeProgressView.setText(mContext.getString(R.string.mx_tip_complete));
							// For Android apps the completion text shows for 200 ms before the
							// tile flags are cleared.
							new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {

								@Override
								public void run() {
									upgradeProgressView.setVisibility(View.GONE);
									newFlagView.setVisibility(GONE);
									needInstallFlagView.setVisibility(GONE);
								}
							}, 200);
						}

					});
				}

				@Override
				public void onProgressUpdate(final int pro) {
					((Activity) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (pro < 0 || pro > 100) {
								upgradeProgressView.setText("0%");
							} else {
								upgradeProgressView.setText("" + pro + "%");
							}
						}

					});
				}

				@Override
				public void onUpdateFail() {
					// Failure hides both the spinner and the progress label and reports it through
					// a toast instead.
					loading.setVisibility(View.GONE);
					upgradeProgressView.setVisibility(View.GONE);
					AppUtils.showToast(mContext, mContext.getResources().getString(
							R.string.mx_app_store_upgrade_fail), Toast.LENGTH_SHORT);
				}

				@Override
				public void onStartInstall() {

				}

				@Override
				public void onInstallComplete() {

				}

			};
			AppCenterManager.OnAPPLaunchListener launchListener = new AppCenterManager.OnAPPLaunchListener() {

				@Override
				public void onStart() {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onStartFail() {
				}

				@Override
				public boolean handleUpgrade() {
					return false;
				}

				@Override
				public boolean handleInstall() {
					return false;
				}
				
				@Override
				public void handleIntent(Intent intent){
					
				}
			};
			MXUIEngine.getInstance().getAppCenterManager()
					.launchAndroidApp(mContext, appInfo, upgradeListener, launchListener, mustShowDialog);
		} else if (appInfo.getType() == 2) {
			// Web apps have nothing to download. The install-listener path (mustLaunch false) only
			// hides the spinner.
			loading.setVisibility(View.GONE);
			if (mustLaunch)
				appCenterManager.launchRemoteWebApp(mContext, appInfo, null);
		}
	}

	private void clearAppList() {
		synchronized (appList) {
			appList.clear();
		}
	}

	/**
	 * Hidden apps are collected first and removed after the loop, because removing during the
	 * for-each would throw ConcurrentModificationException.
	 */
	private void filterHideApps(List<AppInfo> apps) {
		List<AppInfo> hidden = new ArrayList<AppInfo>();
		for (AppInfo app : apps) {
			if (PreferenceDatabase.getInstance(mContext).isAppHidden(
					this.currentUserInfo.getCurrentIdentity().getId(), app.getApp_id())) {
				hidden.add(app);
			}
		}
		apps.removeAll(hidden);
	}

	@SuppressLint("InflateParams")
	private void init() {
		currentUserInfo = DataCache.getInstance().getCurrentUser();
		appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
		conntent = LayoutInflater.from(mContext).inflate(R.layout.mx_app_center_view, null);
		gridView = (DynamicGridView) conntent.findViewById(R.id.mx_gridview);
		nodata = (ImageView) conntent.findViewById(R.id.nodata);
		loading = (ProgressBar) conntent.findViewById(R.id.firstloading);
		appCenterService = new AppStoreService();
		adapter = new AppGridAdapter(mContext, appList, 3);
		// Case 0 of this handler expects the app id as a String in msg.obj and opens the
		// remove-app confirmation.
		adapter.setHandler(new PublicGridHandler());
		gridView.setAdapter(adapter);
		adapter.setInstallListener(new AppGridAdapter.OnInstallListener() {
			@Override
			public boolean onInstall(AppInfo appInfo, View view) {
				appInstallOrUpdate(appInfo, view, false, false);
				return false;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Placeholder tiles added by prepareViewData take no action when clicked.
				final AppInfo appInfo = appList.get(position);
				if (appInfo.isPlaceHolder()) {
					return;
				} else {
					// An external listener can veto the default launch by returning false. With no
					// listener set, the app is launched.
					AppCenterManager.OnAppClickListener appListener = appCenterManager.getAppListener();
					boolean controlSignal = true;
					if (appListener != null) {
						controlSignal = appListener.onClick(mContext, appInfo.getApp_id());
					}
					if (controlSignal) {
						appInstallOrUpdate(appInfo, view, true, true);
					}
				}
			}
		});
		// An app that is not already present is first shown as installing. The view then reloads
		// from cache without a request, and the method returns false in every case.
		MXUIEngine.getInstance().getAppCenterManager().setOnAppAddListener(new AppCenterManager.OnAppAddListener() {

			@Override
			public boolean onAdd(AppInfo appInfo) {
				boolean resultSignal = false;
				boolean exists = AppCenterManager.isAppAvaliableAppExist(mContext, appInfo);
				if (!exists) {
					adapter.addInstalling(appInfo);
				}
				loadData(false);
				resultSignal = false;
				return resultSignal;
			}

		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The item is read from the adapter here, while a plain click reads appList. A
				// placeholder does not toggle edit mode.
				final AppInfo appInfo = (AppInfo) adapter.getItem(position);
				if (!appInfo.isPlaceHolder()) {
					switchViewStateToEdit(position);
				}
				return false;
			}
		});

		// These callbacks only log. The new order is read from the adapter and saved in endEdit.
		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {
				Log.d(TAG, "drag started at position " + position);
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				Log.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
			}
		});
		addView(conntent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Padding never adds items to an empty list, so the empty image appears exactly when there is
	 * no real app to show.
	 */
	private void onLoad() {
		if (appList != null && appList.size() > 0) {
			nodata.setVisibility(View.GONE);
		} else {
			nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hidden apps are dropped, then placeholders pad the list to a multiple of 3. For example, 7
	 * apps give 7 % 3 = 1, so 2 placeholders are added for 9 tiles; 6 apps or 0 apps get none. A
	 * repeated call adds nothing unless filtering removed items.
	 */
	private void prepareViewData() {
		filterHideApps(appList);
		int count = appList.size() % 3;
		if (count > 0) {
			count = 3 - count;
		}
		for (int i = 0; i < count; i++) {
			AppInfo item = new AppInfo();
			item.setPlaceHolder(true);
			appList.add(item);
		}
		onLoad();
		adapter.replaceItems(appList);
	}

	/**
	 * Requests the user's app list from the server.
	 */
	private void requestUserApps(final List<AppInfo> cache) {
		ApiCallback callback = new ApiCallback(mContext) {

			@Override
			public void success(Object t) {
				// clear the cache when forced app refresh is configured
				if (MXKit.getInstance().getKitConfiguration() != null
						&& MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
					// With forced refresh configured, the cache is cleared before the server
					// result is merged.
					CacheCleaner.getInstance().clearCache();
				}
				// A null result stores nothing and skips the reload.
				if (t != null) {
					List<AppInfo> datas = (ArrayList<AppInfo>) t;
					List<AppInfo> newDatas = new ArrayList<AppInfo>();
					for (int i = 0; i < datas.size(); i++) {
						AppInfo appInfo = datas.get(i);
						String appId = appInfo.getApp_id();
						if (cache == null || cache.isEmpty()) {
							newDatas.add(appInfo);
							continue;
						}
						for (int j = 0; j < cache.size(); j++) {
							AppInfo cacheAppInfo = cache.get(j);
							String cacheAppId = cacheAppInfo.getApp_id();
							if (cacheAppId != null && !"".equals(cacheAppId) && cacheAppInfo.getApp_id().equals(appId)) {
								cache.remove(cacheAppInfo);
								break;
							}
						}
						newDatas.add(appInfo);
					}
					// An empty server list inserts nothing and deletes nothing, so the cached apps
					// stay in place.
					if (!newDatas.isEmpty()) {
						DBStoreHelper.getInstance(mContext).insertAppInfos(newDatas);
					}
					if (cache != null && !newDatas.isEmpty()) {
						// remove cached apps that the server no longer returns
						DBStoreHelper.getInstance(mContext).deleteAppInfos(cache);
					}
					// The reload reads from the database with requestOnline false, so it does not
					// start another request.
					loadData(false);
				}
			}

			@Override
			public void failure(MXError error) {
				// The spinner is hidden on failure. Any cached list already shown stays on screen.
				loading.setVisibility(View.GONE);
			}

		};
		appCenterService.requestApps(MXInterface.APPSTORE_APPS_MINE, this.currentUserInfo.getCurrentIdentity().getId(), -1,
				callback);
	}

	private void showWebUpgradeDialog(final Context context, final AppUpgradeInfo appUpgradeInfo,
			final AppCenterManager.OnAPPUpgradeListener upgradeListener, final AppInfo appInfo,
			final AppCenterManager.OnAPPLaunchListener launchListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(mContext.getResources().getString(R.string.mx_system_tip));
		String description = appUpgradeInfo.getDescription();
		// The size shown is the smart-upgrade size when a smart upgrade applies, otherwise the
		// full size.
		String fileSize = FileUtils.formatFileSize(
				appUpgradeInfo.isSmartUpgrade() ? appUpgradeInfo.getSmart_size() : appUpgradeInfo.getSize());
		int oldVersionCode = AppCenterManager.getAPPVsrsionCode(context, (appInfo.getApp_id()));
		description = AppCenterManager.handleDescription(context, oldVersionCode, description, fileSize,
				appUpgradeInfo.getVersion());
		String positiveLabel = "";
		// A positive installed version code means an older version exists, so the button reads as
		// upgrade. Otherwise it is a plain OK.
		if (oldVersionCode > 0) {
			positiveLabel = mContext.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
		} else {
			positiveLabel = mContext.getResources().getString(R.string.mx_ok);
		}
		builder.setMessage(description);
		// A mandatory upgrade offers only upgrade or cancel. Otherwise an installed plugin also
		// gets a button that launches the current version with mustLaunch true.
		if (appUpgradeInfo.isMandatoryUpgrade()) {
			builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MXUIEngine.getInstance().getAppCenterManager()
							.downloadWebUpgradeFile(context, appUpgradeInfo, upgradeListener);
				}
			});
			builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MXUIEngine.getInstance().getAppCenterManager()
							.downloadWebUpgradeFile(context, appUpgradeInfo, upgradeListener);
				}
			});
			if (AppCenterManager.isPluginAppInstalled(context, appUpgradeInfo.getApp_id())) {
				builder.setNegativeButton(mContext.getResources().getString(
						R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								MXUIEngine.getInstance().getAppCenterManager()
										.launchPluginApp(context, appInfo, null, launchListener, true);
							}
						});
			} else {
				builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
			}
		}

		builder.create().show();
	}

	/**
	 * Handles removal: after confirmation the app is removed on the server, and on success its
	 * unread count is zeroed, its database row deleted, the app uninstalled and the grid reloaded
	 * from cache.
	 */
	class PublicGridHandler extends Handler {

		private PublicGridHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final String appId = (String) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(R.string.mx_ask_uninstall_app);
				builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						appCenterService.removeApp(appId, new ApiCallback(mContext, true, mContext
								.getResources().getString(R.string.mx_warning_dialog_title), mContext.getResources()
								.getString(R.string.mx_warning_dialog_in_progress)) {

							@Override
							public void success(Object t) {
								UserAccount currentUser = DataCache.getInstance().getCurrentUser();
								if (currentUser != null) {
									// delete app unread count
									MXUIEngine.getInstance().getAppCenterManager()
											.setAppUnreadCount(mContext, appId, 0);
									// remove from database
									AppInfo info = DBStoreHelper.getInstance(mContext).getAppInfo(
											currentUser.getCurrentIdentity().getId(), appId);
									DBStoreHelper.getInstance(mContext).deleteApp(appId,
											currentUserInfo.getCurrentIdentity().getId());
									// uninstall
									if (info != null) {
										appCenterManager.unInstallApp(mContext, info);
									}
									loadData(false);
								}
							}

							@Override
							public void failure(MXError error) {
								// Failure handling is left to the base callback.
								super.failure(error);
							}
						});
					}
				});
				builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The first long press turns on delete mode, sets the flag and starts drag mode if needed, and
	 * the edit-mode listener is notified. A second long press turns delete mode off. Drag mode is
	 * already on by then, so change stays false and no listener is notified.
	 */
	private void switchViewStateToEdit(int position) {
		boolean change = false;
		// The first long press turns on delete mode. A later one turns it off again and flips
		// isDeleteStatus back to false.
		if (!isDeleteStatus) {
			adapter.enableDeleteMode();
		} else {
			adapter.disableDeleteMode();
		}
		// Force refresh DynamicGridView
		prepareViewData();
		if (!isDeleteStatus) {
			isDeleteStatus = true;
			change = true;
		} else
			isDeleteStatus = false;
		// start the drag-drop listener
		if (!gridView.isEditMode()) {
			gridView.startEditMode(position);
			change = true;
		}
		if (appCenterManager.getEditModeListener() != null && change) {
			appCenterManager.getEditModeListener().onStartEditMode();
		}
	}

	/***
	 * 取消应用变化方法监听，用于资源释放
	 */
	public void disableAppChangeMonitor() {
		// Setting the field to null makes repeated calls do nothing.
		if (refreshBroadcastReceiver != null) {
			this.mContext.unregisterReceiver(refreshBroadcastReceiver);
			refreshBroadcastReceiver = null;
		}
	}

	/***
	 * 启动应用变化方法监听，监听处理应用增加或删除变化等
	 */
	public void enableAppChangeMonitor() {

		// Any earlier receiver is unregistered first, so at most one refresh receiver is
		// registered at a time.
		if (refreshBroadcastReceiver != null) {
			this.mContext.unregisterReceiver(refreshBroadcastReceiver);
			refreshBroadcastReceiver = null;
		}
		IntentFilter iff = new IntentFilter();
		iff.addAction("com.welbefen.appstore.refresh");
		refreshBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.welbefen.appstore.refresh")) {
					// true reloads from cache; false or a missing extra only re-pads and
					// redisplays the current list.
					boolean isNeedReload = intent.getBooleanExtra("com.welbefen.appstore.refresh.isNeedReoload", false);
					if (isNeedReload) {
						loadData(false);
					} else {
						refresh();
					}
				}
			}
		};
		// The broadcast permission from MXKit limits delivery to senders that hold it.
		this.mContext.registerReceiver(refreshBroadcastReceiver, iff, MXKit.getInstance().getAppSignaturePermission(), null);
	}

	/**
	 * 结束编辑模式
	 */
	public void endEdit() {
		boolean change = false;
		if (isDeleteStatus) {
			adapter.disableDeleteMode();
			isDeleteStatus = false;
			change = true;
		}
		if (gridView.isEditMode()) {
			gridView.stopEditMode();
			change = true;
			appList.clear();
			List<Object> newList = adapter.getItems();
			List<String> newOrder = new ArrayList<String>();
			for (Object obj : newList) {
				AppInfo info = (AppInfo) obj;
				newOrder.add(String.valueOf(info.getApp_id()));
				appList.add(info);
			}
			DBStoreHelper.getInstance(mContext).updateAppOrder(newOrder,
					currentUserInfo.getCurrentIdentity().getId());
		}
		if (this.currentUserInfo != null) {
			prepareViewData();
		}

		if (appCenterManager.getEditModeListener() != null && change) {
			appCenterManager.getEditModeListener().onEndEditMode();
		}

	}

	/**
	 * Load data from the local cache
	 * 
	 * @param requestOnline
	 *            if request online.
	 */
	synchronized public void loadData(boolean requestOnline) {
		int currentIdentityId = this.currentUserInfo.getCurrentIdentity().getId();
		List<AppInfo> cache = appCenterService.getCachedApps(mContext, currentIdentityId);
		if (cache == null || cache.isEmpty()) {
			/**
			 * get apps from server.
			 */
			if (requestOnline) {
				requestUserApps(cache);
				return;
			} else {
				clearAppList();
				prepareViewData();
			}
		} else {
			clearAppList();
			addToAppList(cache);
			prepareViewData();
			if (requestOnline) {
				requestUserApps(cache);
				return;
			}
		}
		onLoad();

	}

	/**
	 * Re-reads the current user. Without a user and identity nothing is loaded, which keeps
	 * loadData from reading a missing identity.
	 */
	public void reLoad() {
		this.currentUserInfo = DataCache.getInstance().getCurrentUser();
		// make sure the user is logined and current identity is set
		if (this.currentUserInfo != null && this.currentUserInfo.getCurrentIdentity() != null) {
			nodata.setVisibility(GONE);
			loadData(true);
		}
	}

	/**
	 * refresh the view display
	 */
	public void refresh() {
		// An empty list is left as it is, since there is nothing to re-pad.
		if (appList != null && !appList.isEmpty()) {
			prepareViewData();
			onLoad();
		}
	}

	/**
	 * Each network-status broadcast received while the network is available triggers a cache
	 * display plus a server request. Calling this again first drops the earlier receiver.
	 */
	void registerNetworkMonitor() {
		if (networkMonitor != null) {
			this.mContext.unregisterReceiver(networkMonitor);
			networkMonitor = null;
		}
		IntentFilter iff = new IntentFilter();
		iff.addAction("com.welbefen.action.network.status");
		networkMonitor = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.welbefen.action.network.status".equals(intent.getAction())) {
					if (AppUtils.isNetworkAvailable(mContext)) {
						loadData(true);
					}
				}
			}
		};
		this.mContext.registerReceiver(networkMonitor, iff, MXKit.getInstance().getAppSignaturePermission(), null);
	}

	void unregisterNetworkMonitor() {
		// Nulling the field makes a second call do nothing and lets registerNetworkMonitor
		// register a fresh receiver.
		if (networkMonitor != null) {
			this.mContext.unregisterReceiver(networkMonitor);
			networkMonitor = null;
		}
	}
}
