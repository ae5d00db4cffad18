/*
 * Shows the signed-in user's conversation list and sends each tap on it to the matching screen. A
 * single list instance is shared with ConversationListAdapter. loadConversationList refills that
 * list from ChatManager on the main-thread Handler, and onLoad then sets the empty image, the
 * scroll position and the total unread badge. Row clicks are routed by conversation type to a
 * catalog, mail, custom-listener, app-launch or chat screen, and long clicks offer delete or pin
 * actions through ConversationService and DBStoreHelper. A broadcast receiver and a network-switch
 * listener, attached to ChatManager while resumed, trigger reloads, and a chat_id value from the
 * launch intent or a broadcast opens one conversation directly.
 */
package com.welbefen.kit.ui.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.ConversationListAdapter;
import com.welbefen.kit.ConversationMessageCache;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationCatalogActivity;
import com.welbefen.kit.internal.im.ConversationSearchActivity;
import com.welbefen.kit.mail.AppLoadingActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 */
public class MXChatActivity extends BaseActivity {

    /**
     * Image shown only when the displayed list is empty; onLoad toggles it and netWorkChange hides
     * it before reloading.
     */
    private ImageView nodata;

    private LinearLayout search_btn;

    private BroadcastReceiver refreshBroadcastReceiver;

    private ConversationListAdapter adapter;

    private ListView list;

    /**
     * Network id of the identity the list was last loaded for; onResume compares it with the
     * cached user's current identity to detect a switch made while this screen was not visible.
     */
    private int currentNetId = 0;

    /**
     * Warning bar made visible whenever AppUtils reports no connection, checked both on resume and
     * on each network-status broadcast.
     */
    private LinearLayout netWarningViewLayout = null;

    /**
     * Created in onCreate on the main thread, so every posted Runnable runs there, after anything
     * already queued; it must exist before loadConversationList or autoEnterConversation is
     * posted, and scrollToTop checks it for null.
     */
    private Handler mHandler = null;

    private UserAccount currentUserInfo;

    /**
     * Shared engine object that supplies conversations, the header view and listeners, and holds
     * this activity between onResume and onPause.
     */
    private ChatManager chatManager;

    private RelativeLayout headerContainer;

    /**
     * The same instance is handed to the adapter, so it is never reassigned; its contents are
     * swapped in place with clear and addAll, followed by notifyDataSetChanged.
     */
    private List<Conversation> displayConversationList = new ArrayList<Conversation>();

    /**
     * Request code matched in onActivityResult for the person-picker result that starts a new
     * chat.
     */
    public static final int REQUEST_CODE_NEW_CONVERSATION = 1001;

    /**
     * Opens the chat screen for the organisation conversation with the given id, skipping null
     * entries; a null list or no match does nothing. After starting the chat it reloads the list
     * without scrolling to the top. Callers post it through mHandler, so it runs after any reload
     * already queued there.
     */
    private void autoEnterConversation(Context context, int conversationId) {
        List<Conversation> conversations = chatManager.getOrgConversationList();
        if (conversations == null) {
            return;
        }
        for (int i = 0; i < conversations.size(); i++) {
            Conversation thisConv = conversations.get(i);
            if (thisConv == null) {
                continue;
            } else {
                if (thisConv.getConversation_id() == conversationId) {
                    Intent chatIntent = new Intent(context, ConversationActivity.class);
                    AppUtils.fillConversationIntent(context, thisConv, chatIntent);
                    chatIntent.putExtra("conversation_object", thisConv);
                    context.startActivity(chatIntent);
                    loadConversationList(false);
                    return;
                }
            }
        }
    }

    /**
     * Same linear search as autoEnterConversation over the organisation list, but it returns the
     * match; it gives null when the list is null or no entry has the id, and callers pass that
     * result straight to isAppMessage.
     */
    private Conversation getConversationById(int conversationId) {
        List<Conversation> conversations = chatManager.getOrgConversationList();
        if (conversations == null) {
            return null;
        }
        for (int i = 0; i < conversations.size(); i++) {
            Conversation thisConv = conversations.get(i);
            if (thisConv == null) {
                continue;
            } else {
                if (thisConv.getConversation_id() == conversationId) {
                    return thisConv;
                }
            }
        }
        return null;
    }

    /**
     * A multi-user conversation gets its name plus a member count from splitting the
     * comma-separated interlocutor ids, so "12,34,56" gives 3; an unnamed group uses the generic
     * multi-title label instead. A single chat reuses the title already shown in the row's
     * conversation_name TextView, so itemView must be the row that was pressed.
     */
    private String getConversationName(Conversation conversation, View itemView) {
        String conversationName;
        if (conversation.isMultiUser()) {
            if (conversation.getConversation_name() != null) {
                conversationName = conversation.getConversation_name() + String.format(getString(R.string.mx_conversation_multi_title_detail), conversation.getInterlocutor_user_ids().split(",").length);
            } else {
                conversationName = getString(R.string.mx_conversation_multi_title_label) + String.format(getString(R.string.mx_conversation_multi_title_detail), conversation.getInterlocutor_user_ids().split(",").length);
            }
        } else {
            TextView titleText = (TextView) itemView.findViewById(R.id.conversation_name);
            conversationName = titleText.getText().toString();
        }
        return conversationName;
    }

    /**
     * The false flag is passed on to AppUtils, which recomputes the total unread badge for this
     * activity.
     */
    private void handleTotalUnreadCount() {
        AppUtils.refreshTotalUnreadCount(MXChatActivity.this, false);
    }

    /**
     * Work is posted to the handler rather than done inline, so the query and the adapter update
     * happen on the main thread after whatever is already queued. A null or empty result still
     * clears the display list, so rows from an earlier load do not remain. forceRefresh only
     * decides, in onLoad, whether the list jumps back to the first row.
     */
    private void loadConversationList(final boolean forceRefresh) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                List<Conversation> conversationList = chatManager.queryConversationList(MXChatActivity.this);

                if (conversationList != null && !conversationList.isEmpty()) {
                    displayConversationList.clear();
                    displayConversationList.addAll(conversationList);
                    adapter.notifyDataSetChanged();
                } else {
                    displayConversationList.clear();
                    adapter.notifyDataSetChanged();
                }
                MXChatActivity.this.onLoad(forceRefresh);
            }
        });
    }

    /**
     * Called by the network-switch listener and by onResume. The network id is read from the
     * cached user's current identity, and the list is reloaded with forceRefresh so it scrolls
     * back to the top. With no cached user or identity it returns before touching any view.
     */
    private void netWorkChange(int networkId) {
        currentUserInfo = DataCache.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        nodata.setVisibility(View.GONE);
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        this.loadConversationList(true);
    }

    /**
     * The empty image is chosen at once from the list just filled. Scrolling and the unread total
     * are posted again, so they run in a later handler turn after the adapter has been notified.
     */
    private void onLoad(final boolean forceRefresh) {
        if (displayConversationList != null && displayConversationList.size() > 0) {
            nodata.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.VISIBLE);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (forceRefresh) {
                    list.setSelection(0);
                }
                handleTotalUnreadCount();
            }
        });

    }

    /**
     * Hands the back key to the listener configured on ChatManager; with none set it returns
     * false, so onKeyDown reports the key as not handled.
     */
    protected boolean handleBack() {
        ChatManager.HomeScreenBackListener backListener = chatManager.getBackListener();
        if (backListener != null) {
            return backListener.onBack(this);
        }
        return false;
    }

    /**
     * Maps the conversation's ocu id and current user to an app id. It then parses the last
     * message text as a JSON object and passes its "custom" field along when launching that app
     * through MXAPI.
     */
    protected void launchAppById(Conversation conversation) {
        ConversationService conversationService = new ConversationService();
        String appId = conversationService.getOcuAppId(MXChatActivity.this, conversation.getOcu_id(), conversation.getCurrent_user_id());
        String custom = JSONObject.parseObject(conversation.getLast_msg_text()).getString("custom");

        MXAppInfo appInfo = new MXAppInfo();
        appInfo.setAppID(appId);
        MXAPI.getInstance(this).launchAppInfo(appInfo, custom, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null result intent, as when the started screen finishes without data, ends handling
        // before any request code is checked.
        if (null == intent) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_NEW_CONVERSATION:
                String selectResultType = intent.getStringExtra("select_result_type");
                Intent chatIntent = new Intent(MXChatActivity.this, ConversationActivity.class);
                // For a single chosen person, an existing conversation found by that person's id
                // and the current identity id is reused; if none is found, a draft conversation is
                // built locally.
                if ("singleChoicePersonResult".equals(selectResultType)) {
                    WBPersonPO person = (WBPersonPO) intent.getSerializableExtra("singleChoicePersonResult");
                    Conversation conversation = DBStoreHelper.getInstance(MXChatActivity.this)
                            .findConversationByGraph(person.getId(), currentUserInfo.getCurrentIdentity().getId(), null);
                    if (conversation != null) {
                        chatIntent.putExtra("conversation_object", conversation);
                        AppUtils.fillConversationIntent(MXChatActivity.this, conversation, chatIntent);
                    } else {
                        Conversation newConversation = new Conversation();
                        newConversation.setMulti_user("false");
                        newConversation.setInterlocutor_user_ids(person.getId() + "");
                        newConversation.setCreator_id(currentUserInfo.getCurrentIdentity().getId());
                        newConversation.setTop_at("");
                        newConversation.setUpdate_at(System.currentTimeMillis() + "");
                        newConversation.setDraft("true");
                        newConversation.setCurrent_user_id(currentUserInfo.getCurrentIdentity().getId());

                        // The draft gets its own hashCode as its conversation id, since no stored
                        // record supplies one.
                        newConversation.setConversation_id(newConversation.hashCode());
                        chatIntent.putExtra("conversation_object", newConversation);
                    }

                } else if ("multiChoicePersonResult".equals(selectResultType)) {
                    Conversation newConversation = (Conversation) intent.getSerializableExtra("multiChoicePersonResult");
                    chatIntent.putExtra("conversation_object", newConversation);
                }
                // Runs for every result under this request code; when the result type matches
                // neither branch, the chat screen starts with no conversation_object extra.
                startActivity(chatIntent);
                break;
            // Request code 0 clears the circle unread data in CacheCleaner and then writes the
            // current identity's id through setCircleUnread.
            case 0:
                // 更新圈子的本地角标
                CacheCleaner.getInstance().clearCircleUnread();
                PreferenceDatabase.getInstance(MXChatActivity.this).setCircleUnread(
                        DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId() + "");
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ChatManager and the cached user are read first, because the header, the starting network
        // id and the list adapter all depend on them.
        chatManager = MXUIEngine.getInstance().getChatManager();

        currentUserInfo = DataCache.getInstance().getCurrentUser();

        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(MXChatActivity.this).inflate(R.layout.mx_tab_chat, null);

        setContentView(rl);

        headerContainer = (RelativeLayout) rl.findViewById(R.id.view_header);

        View customHeaderView = chatManager.getHeaderView();

        // A header view supplied by ChatManager replaces the layout's own header content at full
        // width. Only the default header scrolls the list to the top when tapped.
        if (customHeaderView != null) {
            headerContainer.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerContainer.addView(customHeaderView, layoutParams);
        } else {
            headerContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    scrollToTop();
                }
            });
        }
        // Created before any call that posts to it, including the first loadConversationList at
        // the end of this method.
        mHandler = new Handler();

        nodata = (ImageView) rl.findViewById(R.id.nodata);

        netWarningViewLayout = (LinearLayout) rl.findViewById(R.id.nwview);

        // Records the network the first load belongs to, which onResume later compares against.
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();

        search_btn = (LinearLayout) rl.findViewById(R.id.search_btn);

        // Search receives the organisation conversation list as a serializable extra only when
        // ChatManager returns a non-null list; otherwise it starts with no list.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MXChatActivity.this, ConversationSearchActivity.class);

                List<Conversation> conversations = chatManager.getOrgConversationList();

                if (conversations != null) {
                    intent.putExtra("conversation_list", (Serializable) conversations);
                }

                startActivity(intent);
            }
        });

        list = (ListView) rl.findViewById(R.id.list);

        adapter = new ConversationListAdapter(this, displayConversationList);

        list.setAdapter(adapter);

        // Row taps are routed by type in a fixed order: catalog, then custom, then app message,
        // and everything else opens ConversationActivity.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View itemView, int position, long id) {
                // A position equal to the list size has no conversation behind it and is ignored.
                if (position == displayConversationList.size()) {
                    return;
                }
                Conversation conversation = displayConversationList.get(position);

                // Catalog rows open the catalog screen with the category id and the conversation
                // name as its title.
                if ("catalog_conversation".equals(conversation.getType())) {
                    Intent chatIntent = new Intent(MXChatActivity.this, ConversationCatalogActivity.class);
                    chatIntent.putExtra("catalog_id", conversation.getCategory_id());
                    chatIntent.putExtra("catalog_name", conversation.getConversation_name());
                    startActivity(chatIntent);
                } else if ("custom_conversation".equals(conversation.getType())) {
                    String custom_key = conversation.getCustom_key();
                    if (custom_key != null && !"".equals(custom_key)) {
                        // A custom key with the mxmail scheme opens the mail loading screen,
                        // passing the URI authority, the part between "//" and the next "/".
                        if (custom_key.startsWith("mxmail://")) {
                            Uri uri = Uri.parse(custom_key);
                            String emailAddress = uri.getAuthority();
                            AppLoadingActivity.start(MXChatActivity.this, null, emailAddress);
                        } else {
                            // Other custom keys go to the listener set on ChatManager; with no
                            // listener, or with a null or empty key, the tap does nothing.
                            ChatManager.CustomConversationClickListener customConversationClickListener = chatManager.getCustomConversationClickListener();
                            if (customConversationClickListener != null) {
                                customConversationClickListener.onClick(MXChatActivity.this, conversation.getCustom_key());
                            }
                        }
                    }
                } else if (MXUIEngine.getInstance().getChatManager().isAppMessage(MXChatActivity.this, conversation)) {
                    launchAppById(conversation);
                } else {
                    Intent chatIntent = new Intent(MXChatActivity.this, ConversationActivity.class);
                    AppUtils.fillConversationIntent(MXChatActivity.this, conversation, chatIntent);

                    // The unread count and unread image on the pressed row are hidden at once,
                    // before the chat opens, instead of waiting for a reload.
                    View newMessageView = itemView.findViewById(R.id.sms_num);
                    if (newMessageView != null) {
                        newMessageView.setVisibility(View.GONE);
                    }

                    View unreadNumberView = itemView.findViewById(R.id.sms_unread_image);
                    if (unreadNumberView != null) {
                        unreadNumberView.setVisibility(View.GONE);
                    }

                    chatIntent.putExtra("conversation_object", conversation);

                    startActivity(chatIntent);
                }

            }

        });

        // Always returns true, so a long press never also triggers the click handler; the position
        // equal to the list size gets no dialog.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {

                if (position != displayConversationList.size()) {
                    final Conversation selected = displayConversationList.get(position);
                    if ("catalog_conversation".equals(selected.getType())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MXChatActivity.this);
                        // The dialog title comes from getConversationName, so group titles include
                        // the member count.
                        builder.setTitle(getConversationName(selected, itemView));
                        builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deleting a catalog deletes every conversation in its category in
                                // one service call; success reloads the list and failure shows a
                                // short toast.
                                List<Conversation> children = chatManager.getCatalogConversations(selected.getCategory_id());
                                ConversationService conversationService = new ConversationService();
                                conversationService.deleteConversations(MXChatActivity.this, children, new ApiCallback(MXChatActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                                        getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                                    @Override
                                    public void success(Object responseObject) {
                                        loadConversationList(false);
                                    }

                                    @Override
                                    public void failure(MXError error) {
                                        AppUtils.showToast(mContext, R.string.mx_conversation_delete_disable_alert, Toast.LENGTH_SHORT);
                                    }
                                });
                                dialog.dismiss();

                            }
                        });
                        builder.show();
                    } else {
                        // A display order above zero means the dialog offers only delete; zero or
                        // below also adds a pin toggle whose label follows isTop.
                        boolean isNormalConversation = true;
                        if (selected.getDisplay_order() > 0) {
                            isNormalConversation = false;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(MXChatActivity.this);
                        builder.setTitle(getConversationName(selected, itemView));
                        if (isNormalConversation) {
                            builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation), selected.isTop() ? getString(R.string.mx_ask_untop_conversation) : getString(R.string.mx_ask_top_conversation)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DBStoreHelper dbHelper = DBStoreHelper.getInstance(MXChatActivity.this);
                                    // Item 0 is delete, done through the service with a progress
                                    // dialog; the only other item is the pin toggle, written
                                    // locally through DBStoreHelper and followed by an immediate
                                    // reload.
                                    if (which == 0) {
                                        ConversationService conversationService = new ConversationService();
                                        conversationService.deleteConversation(MXChatActivity.this, selected, new ApiCallback(MXChatActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                                                getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                                            @Override
                                            public void success(Object responseObject) {
                                                loadConversationList(false);
                                            }

                                            @Override
                                            public void failure(MXError error) {
                                                AppUtils.showToast(mContext, R.string.mx_conversation_delete_disable_alert, Toast.LENGTH_SHORT);
                                            }
                                        });
                                        dialog.dismiss();
                                    } else {
                                        dbHelper.toggleTop(selected);
                                        loadConversationList(false);
                                        dialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            if (!isNormalConversation) {

                                // Delete-only dialog for conversations with a positive display
                                // order; the callbacks match the normal delete.
                                builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation)}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ConversationService conversationService = new ConversationService();

                                        conversationService.deleteConversation(MXChatActivity.this, selected, new ApiCallback(MXChatActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                                                getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                                            @Override
                                            public void success(Object responseObject) {
                                                loadConversationList(false);
                                            }

                                            @Override
                                            public void failure(MXError error) {
                                                AppUtils.showToast(mContext, R.string.mx_conversation_delete_disable_alert, Toast.LENGTH_SHORT);
                                            }
                                        });
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                        builder.show();
                    }
                }
                return true;
            }
        });

        // One receiver handles three actions: refresh reloads the list, network status toggles the
        // warning bar, and autoenter opens the conversation named by chat_id.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.conversationList.refresh");
        filter.addAction("com.welbefen.action.network.status");
        filter.addAction("com.welbefen.conversation.autoenter");
        refreshBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.conversationList.refresh".equals(intent.getAction())) {
                    loadConversationList(false);
                } else if ("com.welbefen.action.network.status".equals(intent.getAction())) {
                    if (AppUtils.isNetworkConnected(MXChatActivity.this)) {
                        netWarningViewLayout.setVisibility(View.GONE);
                    } else {
                        netWarningViewLayout.setVisibility(View.VISIBLE);
                    }
                } else if ("com.welbefen.conversation.autoenter".equals(intent.getAction())) {
                    // -999 marks a missing chat_id extra, and such broadcasts are ignored.
                    // App-message conversations launch their app instead; other ids are opened on
                    // the handler.
                    final int conversationId = intent.getIntExtra("chat_id", -999);

                    if (conversationId != -999) {
                        Conversation conversation = getConversationById(conversationId);
                        if (MXUIEngine.getInstance().getChatManager().isAppMessage(MXChatActivity.this, conversation)) {
                            launchAppById(conversation);
                            return;
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                autoEnterConversation(MXChatActivity.this, conversationId);
                            }
                        });
                    }
                }
            }
        };
        // Registered with the signature permission from MXKit, so only senders holding that
        // permission reach this receiver; it is unregistered in onDestroy. The first load is
        // queued last, after every view and the adapter exist.
        registerReceiver(refreshBroadcastReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
        loadConversationList(false);
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate; the push connection service is
        // also stopped when this screen is destroyed.
        unregisterReceiver(refreshBroadcastReceiver);
        stopService(new Intent(MXChatActivity.this, PushConnectService.class));
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is wholly decided by handleBack and never reaches the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBack();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Detaching here and reattaching in onResume keeps ChatManager tied to this activity only
        // while it is in the foreground, and stops network-switch callbacks during the pause.
        if (chatManager != null) {
            chatManager.detachChatActivity();
            chatManager.setNetworkSwitchListener(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The message cache is emptied each time the screen comes back to the foreground.
        ConversationMessageCache.getInstance().clear();

        if (chatManager != null) {
            chatManager.setChatActivity(this);

            chatManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
                @Override
                public void switchNetwork(int netId) {
                    MXChatActivity.this.netWorkChange(netId);
                }
            });
        }

        currentUserInfo = DataCache.getInstance().getCurrentUser();

        // Without a cached user or identity, the rest of resume handling, including chat_id
        // auto-entry, is skipped.
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }

        // If the identity's network changed while the screen was away, netWorkChange reloads the
        // list, scrolls to the top and records the new id.
        if (currentNetId != currentUserInfo.getCurrentIdentity().getNetwork_id()) {
            this.netWorkChange(currentNetId);
        }

        // The refresh flag from CacheCleaner is used once: the list reloads, then the flag is
        // reset so the next resume does not reload again.
        if (CacheCleaner.getInstance().needsConversationRefresh()) {
            this.loadConversationList(false);
            CacheCleaner.getInstance().resetConversationRefresh();
        }

        // Same check as the network-status broadcast, so the bar is correct even if a broadcast
        // was missed while the screen was away.
        if (AppUtils.isNetworkConnected(this)) {// 显示客户关闭网络警告
            netWarningViewLayout.setVisibility(View.GONE);
        } else {
            netWarningViewLayout.setVisibility(View.VISIBLE);
        }

        // A chat_id in the launch intent opens that conversation once; removing the extra
        // afterwards keeps later resumes from opening it again.
        final int conversationId = getIntent().getIntExtra("chat_id", -999);
        if (conversationId != -999) {
            Conversation conversation = getConversationById(conversationId);
            if (MXUIEngine.getInstance().getChatManager().isAppMessage(MXChatActivity.this, conversation)) {
                launchAppById(conversation);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        autoEnterConversation(MXChatActivity.this, conversationId);
                    }
                });
            }
            getIntent().removeExtra("chat_id");
        }
    }

    /**
     * Posted so the jump to the first row happens after any queued reload; before onCreate has
     * created the handler it does nothing.
     */
    public void scrollToTop() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    list.setSelection(0);
                }
            });
        }
    }
}
