package com.dortefen.crm.qudao.logic.mx;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.CustomConversationCreater;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.AppIdList;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.bean.AlertCount;
import com.dortefen.crm.qudao.logic.center.PreferenceStatus;
import com.dortefen.crm.qudao.logic.crm.main.activity.CrmClientActivity;
import com.dortefen.crm.qudao.logic.mx.activity.AppCenterActivity;
import com.dortefen.crm.qudao.logic.mx.activity.GesturePasswordActivity;
import com.dortefen.crm.qudao.logic.mx.activity.MySettingActivity;
import com.dortefen.crm.qudao.logic.mx.activity.WorkCircleActivity;
import com.dortefen.crm.qudao.logic.mx.service.UpgradeService;
import com.dortefen.crm.qudao.logic.mx.service.ViewCallBack;
import com.dortefen.crm.qudao.logic.mx.tab.MenuTab;
import com.dortefen.crm.qudao.logic.mx.tab.MenuTabHost;
import com.dortefen.crm.qudao.logic.mx.task.AppVisibilityChecker;
import com.dortefen.crm.qudao.logic.mx.task.BackPressManager;
import com.dortefen.crm.qudao.logic.mx.upgrade.AppUpgradeInfo;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.logic.mx.util.AppInfoUtils;
import com.dortefen.crm.qudao.logic.mx.util.BackgroundMonitor;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.logic.mx.util.NotificationHelper;
import com.dortefen.crm.qudao.unit.http.Task;

import java.util.HashMap;

/**
 * The main screen: menu tabs for the chat list, the contacts, the CRM entry, the app center and
 * the "me" page. The CRM tab is never selected: a tap opens the CRM app through
 * PreferenceStatus, and its badge shows the CRM reminders (loadAlertCount); the chat tab's badge
 * shows the unread chat messages the kit counts.
 *
 * Intents: action "finish" (session over) or "master_clear" (kit wiped) leave for the login screen
 * with extra error_message; show_chat_list selects the chat list and auto_chat_id opens that chat;
 * group_id opens that work circle.
 */
public class ClientTabActivity extends ActivityGroup implements MenuTabHost.OnTabClickListener {

    private static final String TAB_CHAT = "chat";
    private static final String TAB_CONTACTS = "contacts";
    private static final String TAB_CRM = "crm";
    private static final String TAB_APP_CENTER = "appcenter";
    private static final String TAB_ME = "me";

    private MenuTabHost tabHost;
    private MenuTab chatTab;
    private MenuTab crmTab;
    private PreferenceStatus preferenceStatus;
    private BroadcastReceiver unreadReceiver;
    /** The lock state when this screen was created, before its first page started. */
    private boolean lockedAtStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (leaveSession(getIntent())) {
            return;
        }
        // CRMMessage finds this screen in the application's list to refresh the reminder count.
        MisApplication.getInstance().addActivity(this);
        setContentView(R.layout.client_tab);
        preferenceStatus = new PreferenceStatus(this);

        // Read before the first tab is added: the tab host starts its page at once, and a kit
        // page's start restarts the background monitor, which clears the lock flag.
        lockedAtStart = GestureLockChecker.shouldLock(this);
        tabHost = (MenuTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(getLocalActivityManager());
        // The listener must be set before the first tab is added, which selects it.
        tabHost.setOnClickTabListener(this);

        Intent chatIntent = new Intent(this, MXChatActivity.class);
        int autoChatId = getIntent().getIntExtra("auto_chat_id", -999);
        if (getIntent().getBooleanExtra("show_chat_list", false) && autoChatId != -999) {
            // MXChatActivity opens the chat named by chat_id when it resumes.
            chatIntent.putExtra("chat_id", autoChatId);
        }
        // The chat list comes first: the first tab added becomes the current one, which the CRM
        // tab never may.
        chatTab = addTab(TAB_CHAT, chatIntent, android.R.drawable.sym_action_chat, "消息");
        addTab(TAB_CONTACTS, new Intent(this, MXContactsActivity.class), android.R.drawable.ic_menu_myplaces, "通讯录");
        crmTab = addTab(TAB_CRM, new Intent(this, CrmClientActivity.class), android.R.drawable.ic_menu_agenda, "渠道通");
        // No icon: MenuTab falls back to tab_appcenter.
        addTab(TAB_APP_CENTER, new Intent(this, AppCenterActivity.class), 0, "应用");
        addTab(TAB_ME, new Intent(this, MySettingActivity.class), android.R.drawable.ic_menu_manage, "我");

        HomeBack homeBack = new HomeBack();
        MXUIEngine.getInstance().getChatManager().setBackListener(homeBack);
        MXUIEngine.getInstance().getContactManager().setBackListener(homeBack);
        MXUIEngine.getInstance().getAppCenterManager().setBackListener(homeBack);
        BackPressManager.getInstance().setChecker(homeBack);
        MXUIEngine.getInstance().getAppCenterManager().setAppListener(new BusinessAppLauncher());
        if (AppInfoUtils.getBooleanResourceOrFalse(this, "client_show_mail")) {
            setupMail();
        }

        registerUnreadReceiver();
        openRequested(getIntent(), false);
        checkUpgrade();
    }

    /**
     * Asks once, as the settings screen does, whether a newer version exists, and offers it in the
     * upgrade dialog (a patch of the installed APK when the server has one).
     */
    private void checkUpgrade() {
        if (!AppDialogs.isNetworkAvailable(this)) {
            return;
        }
        String appId = AppInfoUtils.getStringResource(this, "client_app_client_id");
        new UpgradeService().checkUpgrade(appId, AppInfoUtils.getVersionCode(this), false, new ViewCallBack(this) {
            @Override
            public void onSuccess(Object object) {
                AppUpgradeInfo info = (AppUpgradeInfo) object;
                if (info.isNeedUpgrade() && !isFinishing()) {
                    AppDialogs.showUpgradeDialog(ClientTabActivity.this, info);
                }
            }
        });
    }

    /**
     * The chat list's mail row (key mxmail:// and the user's address)
     * opens the kit's mail; new mail is announced while the user's mail switch is on.
     */
    private void setupMail() {
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user == null) {
            return;
        }
        MXKit.getInstance().setupMailNotification(new MXKit.MXMailNotificationListener() {
            @Override
            public void onMailNotify(Context context, MailMessage message) {
                NotificationHelper.showMailNotification(context, message);
            }
        });
        CustomConversationCreater row = new CustomConversationCreater();
        row.setName("邮件");
        row.setUniqueKey("mxmail://" + user.getEmail());
        row.setLastMessage(user.getEmail());
        row.setLastMessageTime(System.currentTimeMillis());
        MXUIEngine.getInstance().getChatManager().createOrUpdateCustomConversation(this, row);
    }

    private MenuTab addTab(String tag, Intent intent, int iconRes, String title) {
        Drawable icon = iconRes != 0 ? getResources().getDrawable(iconRes) : null;
        MenuTab tab = new MenuTab(this, tag, intent, icon, title);
        tabHost.addMenuTab(tab);
        return tab;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!leaveSession(intent)) {
            openRequested(intent, true);
        }
    }

    /**
     * "finish" and "master_clear" close every screen of the task and open the login screen. The
     * senders already removed the session values (or, for master_clear, all of them).
     */
    private boolean leaveSession(Intent intent) {
        String action = intent.getAction();
        if (!"finish".equals(action) && !"master_clear".equals(action)) {
            return false;
        }
        Intent login = new Intent(this, CRMLoginActivity.class);
        String message = intent.getStringExtra("error_message");
        if (message != null) {
            login.putExtra("error_message", message);
        }
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
        return true;
    }

    /**
     * A chat notification (show_chat_list, auto_chat_id) or the kit's switch to a circle
     * (group_id). A chat is opened by the chat list itself: through its intent when this screen
     * is new, through the kit's auto-enter broadcast when it already runs.
     */
    private void openRequested(Intent intent, boolean running) {
        if (intent.getBooleanExtra("show_chat_list", false)) {
            tabHost.setCurrentTabByTag(TAB_CHAT);
            int chatId = intent.getIntExtra("auto_chat_id", -999);
            if (running && chatId != -999) {
                Intent enter = new Intent("com.welbefen.conversation.autoenter");
                enter.putExtra("chat_id", chatId);
                sendBroadcast(enter, MXKit.getInstance().getAppSignaturePermission());
            }
        }
        int groupId = intent.getIntExtra("group_id", -1);
        if (groupId != -1) {
            Intent circle = new Intent(this, WorkCircleActivity.class);
            circle.putExtra("groupID", groupId);
            startActivity(circle);
        }
    }

    @Override
    protected void onResume() {
        // Read before the tab page resumes: a kit page's start restarts the background monitor,
        // which clears the lock flag.
        boolean locked = lockedAtStart || GestureLockChecker.shouldLock(this);
        lockedAtStart = false;
        super.onResume();
        if (locked) {
            // Unless the kit's start hook already asked for the gesture.
            if (!BackgroundMonitor.getInstance().isCheckPending()) {
                BackgroundMonitor.getInstance().setCheckPending(true);
                startGesture(GesturePasswordActivity.MODE_VERIFY);
            }
        } else if (GestureLockChecker.takeSetupOffer(this)) {
            startGesture(GesturePasswordActivity.MODE_SET);
        }
        loadAlertCount("b", null);
    }

    private void startGesture(int mode) {
        Intent intent = new Intent(this, GesturePasswordActivity.class);
        intent.putExtra(GesturePasswordActivity.EXTRA_MODE, mode);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        MisApplication.getInstance().getActivities().remove(this);
        if (unreadReceiver != null) {
            unregisterReceiver(unreadReceiver);
            unreadReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The main screen is left in the background, not closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * MenuTabHost reports taps on the CRM tab (which it never selects) and the app center tab.
     */
    @Override
    public void onTabClick(String tag) {
        if (TAB_CRM.equals(tag)) {
            preferenceStatus.handleAction("qd_crm");
        } else if (TAB_APP_CENTER.equals(tag)) {
            MXUIEngine.getInstance().getAppCenterManager().endEdit();
        }
    }

    /**
     * Shows the CRM reminder total (appointments and opportunities about to be released) on the
     * CRM tab. Only the CRM line ("b") has reminders; the reminder type of a push does not matter,
     * as the total is asked for again.
     */
    public void loadAlertCount(String lineType, String type) {
        String token = PrefsUtil.getString("com.dortefen.crm.token");
        if (!"b".equals(lineType) || crmTab == null || TextUtils.isEmpty(token)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        params.put("bspId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        Task.getAlertCountForDLS(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing()) {
                    return;
                }
                try {
                    AlertCount count = JSON.parseObject(JSON.parseObject(response).getString("data"), AlertCount.class);
                    showCount(crmTab, count == null ? 0 : count.totalRemindNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The badge keeps its last value.
            }
        });
    }

    private static void showCount(MenuTab tab, int count) {
        if (count > 0) {
            tab.showUnreadCount(count > 99 ? "99+" : String.valueOf(count));
        } else {
            tab.hideUnreadCount();
        }
    }

    /**
     * The kit broadcasts the unread total of the chat list whenever it changes.
     */
    private void registerUnreadReceiver() {
        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showCount(chatTab, intent.getIntExtra(AppUtils.EXTRA_UNREAD_COUNT, 0));
            }
        };
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_CONVERSATION_UPDATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(unreadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unreadReceiver, filter);
        }
    }

    /**
     * The tab host's outermost activity, for a tab page's context.
     */
    private static Activity topActivity(Context context) {
        Activity activity = (Activity) context;
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    /**
     * Back on a tab page (chat list, contacts, app center, "me") sends the app to the background.
     * It keeps no reference to a tab host, as the kit's managers outlive it.
     */
    private static class HomeBack implements ChatManager.HomeScreenBackListener,
            ContactManager.HomeScreenBackListener, AppCenterManager.HomeScreenBackListener, AppVisibilityChecker {

        @Override
        public boolean onBack(Context context) {
            topActivity(context).moveTaskToBack(true);
            return true;
        }

        @Override
        public boolean isSupported(Context context) {
            return onBack(context);
        }
    }

    /**
     * The business apps in the app center (qd_crm, qd_daojia, qd_workcircle) are opened by
     * PreferenceStatus, not by the kit; other apps launch as usual.
     */
    private static class BusinessAppLauncher implements AppCenterManager.OnAppClickListener {

        @Override
        public boolean onClick(Context context, String appId) {
            if (AppIdList.getAppIds().contains(appId)) {
                new PreferenceStatus(topActivity(context)).handleAction(appId);
                return false;
            }
            return true;
        }
    }
}
