package com.welbefen.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of app items. It flags apps that are not installed or have a newer version, shows unread
 * counts and delete buttons, and notifies a listener once for each app queued as installing.
 */
public class AppGridAdapter extends ColumnListAdapter {

	public AppGridAdapter(Context context, List<?> list, int column) {
		super(context, list, column);
		this.context = context;
	}

	private Context context;
	private boolean isDeleteStatus = false;
	private OnInstallListener installListener = null;
	private ArrayList<AppInfo> installingApps = new ArrayList<AppInfo>();

	/**
	 * With a zero stroke dimension, the install flag and getNewFlagView both resolve to the
	 * newFlagSmall view.
	 */
	private ImageView getInstallFlagView(ViewHolder holder) {
		return hasGridStroke() ? holder.installFlag : holder.newFlagSmall;
	}

	private void bindFlags(AppInfo appInfo, ViewHolder holder) {

		// Every flag is hidden first so a recycled row does not keep a flag from an earlier item.
		getInstallFlagView(holder).setVisibility(View.GONE);
		getNewFlagView(holder).setVisibility(View.GONE);
		holder.installFlagSmall.setVisibility(View.GONE);

		// Only types 1 and 3 can show install or update flags.
		if (appInfo.getType() == 3 || appInfo.getType() == 1) {
			int currentVersion = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(context, appInfo);

			int newVersion = appInfo.getVersion_code();

			// a current version of 0 means the app is not installed
			if (currentVersion == 0) {
				getInstallFlagView(holder).setVisibility(View.VISIBLE);

			} else {

				// The update flag needs version_code strictly above the installed version. Equal
				// versions show nothing.
				if (newVersion > currentVersion) {
					getNewFlagView(holder).setVisibility(View.VISIBLE);
				}

			}
		}
	}

	private ImageView getNewFlagView(ViewHolder holder) {

		return hasGridStroke() ? holder.newFlag : holder.newFlagSmall;

	}

	private boolean hasGridStroke() {
		float strokeWidth = getContext().getResources().getDimension(R.dimen.mx_appcenter_grid_item_stroke);

		return strokeWidth != 0;
	}

	/**
	 * Matches by app_id. Returns -1 when the id is empty or no item matches.
	 */
	public int indexOfApp(AppInfo appInfo) {
		if (!TextUtils.isEmpty(appInfo.getApp_id())) {
			for (int i = 0; i < getCount(); i++) {
				AppInfo app = (AppInfo) getItem(i);
				if (appInfo.getApp_id().equals(app.getApp_id())) {
					return i;
				}
			}
		}

		return -1;
	}

	public void setInstallListener(OnInstallListener listener) {
		installListener = listener;
	}

	public void addInstalling(AppInfo appInfo) {
		// Duplicates are ignored, so an app is queued at most once.
		synchronized (installingApps) {
			if (installingApps.contains(appInfo) == false) {
				installingApps.add(appInfo);
			}
		}

	}

	public void removeInstalling(AppInfo appInfo) {
		synchronized (installingApps) {
			if (installingApps.contains(appInfo) == true) {
				installingApps.remove(appInfo);
			}
		}
	}

	public void enableDeleteMode() {
		isDeleteStatus = true;
	}

	public void disableDeleteMode() {
		isDeleteStatus = false;
	}

	class ViewHolder {
		ImageView appAvatar;
		TextView unreadCount;
		ImageView deleteButton;
		TextView nickname;
		ImageView newFlagSmall;
		ImageView installFlagSmall;
		ImageView newFlag;
		ImageView installFlag;
		RelativeLayout infoContainer;

		private ViewHolder() {
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			final AppInfo appInfo = (AppInfo) getItem(position);

			ViewHolder holder = null;
			// New rows inflate their views once and store the holder in the tag. Recycled rows
			// reuse it.
			if (convertView == null) {

				holder = new ViewHolder();
				view = LayoutInflater.from(getContext()).inflate(R.layout.mx_cmcontact_public_grid_item, null);

				holder.appAvatar = (ImageView) view.findViewById(R.id.app_avatar_iv);
				holder.unreadCount = (TextView) view.findViewById(R.id.app_unread_tv);
				holder.deleteButton = (ImageView) view.findViewById(R.id.del_btn);
				holder.nickname = (TextView) view.findViewById(R.id.brand_service_nickname);
				holder.newFlag = (ImageView) view.findViewById(R.id.app_new_flag);
				holder.installFlag = (ImageView) view.findViewById(R.id.app_need_install_flag);
				holder.newFlagSmall = (ImageView) view.findViewById(R.id.app_new_flag_small);
				holder.installFlagSmall = (ImageView) view.findViewById(R.id.app_need_install_flag_small);
				holder.infoContainer = (RelativeLayout) view.findViewById(R.id.app_info_container);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ImageLoader imageLoader = ImageLoader.getInstance();

			// INVISIBLE keeps the placeholder cell's space in the grid while hiding its content
			// and every flag.
			if (appInfo.isPlaceHolder()) {
				holder.infoContainer.setVisibility(View.INVISIBLE);
				view.setVisibility(View.VISIBLE);
				getInstallFlagView(holder).setVisibility(View.GONE);
				getNewFlagView(holder).setVisibility(View.GONE);
				holder.newFlagSmall.setVisibility(View.GONE);
				holder.installFlagSmall.setVisibility(View.GONE);
				return view;
			} else {
				holder.infoContainer.setVisibility(View.VISIBLE);
			}

			if (appInfo.getAvatar_url() != null) {
				imageLoader.displayImage(appInfo.getAvatar_url(), holder.appAvatar,
						MXKit.getInstance().getAppIconImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
			} else {
				holder.appAvatar.setImageResource(R.drawable.mx_brand_default_head);
			}

			holder.nickname.setText(appInfo.getName());
			UserAccount account = DataCache.getInstance().getCurrentUser();
			// Default-installed apps never get a delete button.
			if (isDeleteStatus == true && appInfo.isIs_default_install() == false) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Sends what = 0 with the app id as obj. setHandler must have been called
						// before a delete button is clicked.
						Message msg = handler.obtainMessage(0, appInfo.getApp_id());
						handler.sendMessage(msg);

					}
				});
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}
			// Unread counts and flags are bound only when a current identity exists.
			if (account != null && account.getCurrentIdentity() != null) {
				int unreadCount = PreferenceDatabase.getInstance(getContext())
						.getAppUnreadCount(appInfo.getApp_id(), account.getCurrentIdentity().getId());
				if (unreadCount > 0) {
					// Counts above 99 are shown as "...", so 150 displays "...".
					String count = unreadCount <= 99 ? String.valueOf(unreadCount) : "...";
					holder.unreadCount.setText(count);
					holder.unreadCount.setVisibility(View.VISIBLE);
				} else {
					holder.unreadCount.setVisibility(View.GONE);
				}

				bindFlags(appInfo, holder);
			}

			// The listener fires once, because the app is dequeued right after this bind.
			if (installingApps.contains(appInfo) == true) {
				if (installListener != null)
					installListener.onInstall(appInfo, view);

				removeInstalling(appInfo);
			}

		} catch (OutOfMemoryError e) {
			// Errors while binding are swallowed and the row is still made visible below.
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * getView ignores the return value of onInstall.
	 */
	public static interface OnInstallListener {

		public boolean onInstall(AppInfo appInfo, View appView);

	}

	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
