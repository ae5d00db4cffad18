/*
 * A process-wide lazy singleton that hands out the chat, contact, circle, app center and web
 * managers, creating each on the first getter call and keeping it for later calls. It also relays
 * view and network switches. A circle switch goes to the registered ViewSwitchListener and a group
 * switch goes to the circle manager. A network switch marks the network not ready, then notifies
 * each created manager except the web manager.
 */
package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ContactCardPlugin;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.web.WebManager;

/**
 * 大多数信息读取和交互都需要先调用该类的getInstance()方法获取实例
 */
public class MXUIEngine {

	private static MXUIEngine instance;

	private ChatManager chatManager;

	private ContactManager contactManager;

	private CircleManager circleManager;

	private AppCenterManager appCenterManager;

	private WebManager webManager;

	private ViewSwitchListener viewSwitchListener;

	public interface ViewSwitchListener {

		void switchToCircle(Context context, int group);
	}

	public interface NetworkSwitchListener {

		void switchNetwork(int network);
	}

	private MXUIEngine() {
	}

	public static MXUIEngine getInstance() {
		if (instance == null) {
			instance = new MXUIEngine();
		}
		return instance;
	}

	/**
	 * 获取聊天管理实例
	 */
	public ChatManager getChatManager() {
		// The contact card plugin is registered only when the chat manager is first created, so it
		// is added once per engine.
		if (chatManager == null) {
			chatManager = new ChatManager();
			ContactCardPlugin plugin = new ContactCardPlugin();
			plugin.setNameResStringID(R.string.mx_app_panel_item_contact_card);
			plugin.setKey("contact_card");
			plugin.setDrawableResID(R.drawable.mx_icon_panel_contact_card);
			chatManager.addChatPlugin(plugin);
		}
		return chatManager;
	}

	/**
	 * 获取联系人实例
	 */
	public ContactManager getContactManager() {
		if (contactManager == null) {
			contactManager = new ContactManager();
		}
		return contactManager;
	}

	/**
	 * 获取圈子Manager
	 */
	public CircleManager getCircleManager() {
		if (circleManager == null) {
			circleManager = new CircleManager();
		}
		return circleManager;
	}

	/**
	 * 获取应用中心Manager
	 */
	public AppCenterManager getAppCenterManager() {
		if (appCenterManager == null) {
			appCenterManager = new AppCenterManager();
		}
		return appCenterManager;
	}

	/**
	 * 获取web Manager
	 */
	public WebManager getWebManager() {
		if (webManager == null) {
			webManager = new WebManager();
		}
		return webManager;
	}

	public void setViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	public void switchToCircle(Context context, int group) {
		// Does nothing until setViewSwitchListener has been called with a non-null listener.
		if (viewSwitchListener != null) {
			viewSwitchListener.switchToCircle(context, group);
		}
	}

	/**
	 * Only reaches a circle manager already created by getCircleManager; before that, the call is
	 * dropped.
	 */
	public void switchCircleGroup(int groupId) {
		if (circleManager != null) {
			circleManager.switchToGroup(groupId);
		}
	}

	/**
	 * The ready flag is cleared before any manager is notified. Managers never requested are
	 * skipped, and the web manager is not notified at all.
	 */
	public void switchNetwork(Context context, int network) {
		AppUtils.setNetworkReady(context, false);
		if (chatManager != null) {
			chatManager.switchNetwork(network);
		}
		if (circleManager != null) {
			circleManager.switchNetwork(network);
		}
		if (contactManager != null) {
			contactManager.switchNetwork(network);
		}
		if (appCenterManager != null) {
			appCenterManager.switchNetwork(network);
		}
	}
}
