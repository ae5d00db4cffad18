/*
 * Shows one conversation from the local message store and sends text, picked images or files, and
 * plugin messages into it. Every send first goes through storeOutgoing, so the new row is stored
 * and listed before MessageSendManager starts. The shared sendCallback then reloads the list when
 * a send ends, and swaps in the server's conversation when a draft is created. loadMessages is the
 * one refresh path; it runs at start, on the refresh broadcasts, from the callback and after the
 * message menu changes something. The adapter maps each message to one of 19 row types with
 * typeOf, builds a holder with newHolder and fills it with bind. Row events come back through
 * eventHandler to handleViewEvent.
 */
package com.welbefen.kit.internal.im;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.BaseMessageViewHolder;
import com.welbefen.kit.ConversationListAdapter;
import com.welbefen.kit.ConversationMessageMenu;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.MessageSendManager;
import com.welbefen.kit.PersonCache;
import com.welbefen.kit.R;
import com.welbefen.kit.UploadFileInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.MXChatPluginMessageSender;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One conversation: its stored messages (each drawn by the view holder MXChatMessageInterceptor
 * gives for its kind and direction), a text box to send text, the "+" menu for an image, a file or
 * a chat plugin, and the settings screen. Extras: "conversation_object" (Conversation; a draft is
 * created on the server with its first message) or "conversation_id"; "conversation_back" (true:
 * back returns to the chat list root through ChatManager's OnChatFinishListener). Messages are
 * read from the local store again whenever a send finishes or a sync stored new ones.
 */
public class ConversationActivity extends BaseActivity implements MXChatPluginMessageSender {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a settings
     * result from a picker result, and an image pick from a file pick.
     */
    private static final int REQUEST_SETTING = 1, REQUEST_IMAGE = 2, REQUEST_FILE = 3;
    /**
     * Passed as the count to getRecentMessages on every reload, so the list holds at most this
     * many messages.
     */
    private static final int MESSAGE_LIMIT = 200;

    // Kinds drawn by a send or a receive holder; the receive type is the kind + RECEIVED.
    private static final int TEXT = 0, IMAGE = 1, VIDEO = 2, VOICE = 3, FILE = 4, SHARE_LINK = 5, PLUGIN = 6;
    /**
     * Offset between the two directions: send kinds are 0..6 and receive kinds are 7..13. For
     * example, a received image is IMAGE + RECEIVED = 1 + 7 = 8.
     */
    private static final int RECEIVED = 7;
    /**
     * Types shared by both directions, placed after the highest receive type (PLUGIN + RECEIVED =
     * 13).
     */
    private static final int SYSTEM = 14, REVOKED = 15, NOTIFICATION = 16, ARTICLE_SINGLE = 17, ARTICLE_MULTI = 18;
    /**
     * Must be one more than the largest type (ARTICLE_MULTI = 18), because ListView needs every
     * getItemViewType result to be below getViewTypeCount. A new type means raising this.
     */
    private static final int TYPE_COUNT = 19;

    /**
     * Replaced by onNewConversationSuccess and by a settings result. Every later send, reload and
     * settings call uses whichever object is here at that moment.
     */
    private Conversation conversation;
    /**
     * Filters the stored messages and unread counts to the signed-in identity, and goes to the
     * message menu.
     */
    private int currentUserId;
    /**
     * Backing data of the adapter. loadMessages clears and refills it, while send appends to it
     * without a reload. The String positions in row events index into it.
     */
    private final List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
    private final MXChatMessageInterceptor interceptor = new MXChatMessageInterceptor();
    private MessageAdapter adapter;
    private ListView listView;
    private EditText inputView;
    private TextView titleView;
    /**
     * Kept so onDestroy can unregister it; stays null when onCreate finished early.
     */
    private BroadcastReceiver refreshReceiver;

    /**
     * Created during field init on the main thread, so row events handled here run on the UI
     * thread. getView hands it to every new holder.
     */
    private final Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleViewEvent(msg);
        }
    };

    /**
     * One callback for first sends, draft sends and resends, so all of them end in a reload of the
     * list.
     */
    private final MessageSendManager.FileSendCallback sendCallback = new MessageSendManager.FileSendCallback() {
        @Override
        public void onFileProgressUpdate(ConversationMessage message, UploadFileInfo fileInfo) {
            // Only repaints the rows. Progress is shown from the message objects already in the
            // list, without a reload.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onMessageReplySuccess() {
            // The reload replaces the in-memory row with the stored one, which now has its final
            // state.
            loadMessages();
        }

        @Override
        public void onMessageSendFail(MXError error) {
            // The toast needs a message to show; the list is reloaded either way, so the failed
            // row shows its stored state.
            if (error != null && error.getMessage() != null) {
                AppUtils.showToast(ConversationActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
            }
            loadMessages();
        }

        @Override
        public void onNewConversationSuccess(Conversation created) {
            // From here on, send checks isDraft on this server conversation instead of the draft
            // when choosing between sendDraftMessage and sendMessage.
            conversation = created;
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the lookup below, which needs the user id.
        currentUserId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
        // A passed Conversation wins. Without one, the store is asked by "conversation_id", which
        // is -1 when the extra is missing.
        conversation = (Conversation) getIntent().getSerializableExtra("conversation_object");
        if (conversation == null) {
            conversation = DBStoreHelper.getInstance(this).getConversationByConvId(
                    getIntent().getIntExtra("conversation_id", -1), currentUserId);
        }
        // Nothing to show, so it finishes before any view or receiver exists. That is why onPause
        // and onDestroy check for null.
        if (conversation == null) {
            finish();
            return;
        }
        setContentView(R.layout.mx_conversation);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(ConversationListAdapter.getDisplayName(this, conversation));
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.mx_conversation_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting();
            }
        });
        findViewById(R.id.mx_conversation_plugin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePlugin();
            }
        });
        findViewById(R.id.mx_conversation_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputView = (EditText) findViewById(R.id.mx_conversation_input);
        // Puts back the text that onPause saved as the draft.
        if (conversation.getDraftText() != null) {
            inputView.setText(conversation.getDraftText());
        }
        listView = (ListView) findViewById(R.id.list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);

        // Both actions below only mean "stored messages changed", so each one just reloads.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadMessages();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatManager.ACTION_REFRESH_CHAT_LIST);
        filter.addAction(AppConstants.ACTION_MESSAGE_UPDATE);
        // Uses the app signature permission as the broadcast permission, so only senders that hold
        // it are delivered here.
        registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
        // First load, after the adapter is set, because loadMessages notifies the adapter and
        // moves the list selection.
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // What is left in the text box is kept as the conversation's draft.
        if (inputView != null && !conversation.isDraft()) {
            conversation.setDraftText(inputView.getText().toString());
            DBStoreHelper.getInstance(this).updateDraft(conversation);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned before registering the receiver.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ChatManager.OnChatFinishListener finishListener = MXUIEngine.getInstance().getChatManager().getOnChatFinishListener();
        // Goes back to the chat root only when the extra asked for it and a listener is set;
        // finish runs in every case.
        if (getIntent().getBooleanExtra("conversation_back", false) && finishListener != null) {
            finishListener.onBackToChatRoot(this);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a uri is sent; a cancelled picker does nothing.
        if ((requestCode == REQUEST_IMAGE || requestCode == REQUEST_FILE) && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            sendAttachment(data.getData(), requestCode == REQUEST_IMAGE);
        }
        // The settings screen may return an updated conversation; the title is rebuilt from it.
        if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK && data != null) {
            Conversation changed = (Conversation) data.getSerializableExtra("conversation_object");
            if (changed != null) {
                conversation = changed;
                titleView.setText(ConversationListAdapter.getDisplayName(this, conversation));
            }
        }
    }

    /**
     * Reads the newest messages of the conversation and marks it read.
     */
    private void loadMessages() {
        DBStoreHelper store = DBStoreHelper.getInstance(this);
        // Clearing first is enough because outgoing messages were stored by storeOutgoing, so they
        // come back from the store too.
        messages.clear();
        messages.addAll(store.getRecentMessages(conversation.getConversation_id(), currentUserId, MESSAGE_LIMIT));
        for (ConversationMessage message : messages) {
            // Runs on every loaded message before the adapter is notified, so rows only ever bind
            // converted messages. sendMultiMessage does the same for its new messages.
            message.convertShareGraph();
            message.convertPluginInfo();
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message at the end of the list.
        listView.setSelection(messages.size() - 1);
        // Resets unread only when the store has some, so most reloads cause no write and no
        // recount of the total.
        if (store.getUnreadCount(conversation.getConversation_id(), currentUserId) > 0) {
            store.updateUnreadCount(conversation, 0);
            conversation.setUnread_messages_count(0);
            AppUtils.refreshTotalUnreadCount(this, false);
        }
    }

    private void sendText() {
        String text = inputView.getText().toString();
        // Whitespace-only input is not sent and the box keeps it. Other text is sent as typed,
        // untrimmed.
        if (text.trim().length() == 0) {
            return;
        }
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("text_message");
        message.setBody_text(text);
        // Cleared before sending, so what onPause saves afterward no longer holds the sent text.
        inputView.setText("");
        send(message);
    }

    /**
     * Sends each plugin message as a plugin_message whose body is {"key": ..., "data": ...}.
     */
    @Override
    public void sendMultiMessage(List<MXChatPluginMessge> pluginMessages) {
        // Each plugin message becomes its own stored row and its own send; two plugin messages
        // give two rows.
        for (MXChatPluginMessge pluginMessage : pluginMessages) {
            // For a key k and content d, the body is {"key":k,"data":d}, written out with
            // fastjson.
            JSONObject body = new JSONObject();
            body.put("key", pluginMessage.getKey());
            body.put("data", pluginMessage.getContent());
            ConversationMessage message = new ConversationMessage();
            message.setMessage_type("plugin_message");
            message.setBody_text(body.toJSONString());
            // Converted here because loadMessages does not run for a message added by send.
            message.convertPluginInfo();
            send(message);
        }
    }

    private void send(ConversationMessage message) {
        // Stored first, so the message has its local id and is the conversation's last message
        // before the network call. It is appended to the list without a reload.
        storeOutgoing(this, conversation, message);
        messages.add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
        // A draft conversation goes through sendDraftMessage, whose onNewConversationSuccess
        // replaces the conversation field.
        if (conversation.isDraft()) {
            MessageSendManager.getInstance().sendDraftMessage(this, conversation, message, sendCallback);
        } else {
            MessageSendManager.getInstance().sendMessage(this, conversation, message, sendCallback);
        }
    }

    /**
     * Gives an outgoing message its local ids (the message id is its hash code until the server
     * gives one), marks it as sending (state 1), stores it and makes it the conversation's last
     * message.
     */
    public static void storeOutgoing(Context context, Conversation conversation, ConversationMessage message) {
        message.setConversation_id(conversation.getConversation_id());
        message.setCurrent_user_id(conversation.getCurrent_user_id());
        message.setSender_id(conversation.getCurrent_user_id());
        // Creation time is the local clock in milliseconds, written as a decimal string.
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        // State 1 is "sending"; a resend in handleViewEvent sets the same state again.
        message.setMessageSendState(1);
        message.setMessage_id(message.hashCode());
        DBStoreHelper store = DBStoreHelper.getInstance(context);
        // The row id returned by the insert becomes the message's local id.
        message.setId(store.insertMessageReturnId(message));
        store.updateLastMessage(message, conversation.getConversation_id(), conversation.getCurrent_user_id());
    }

    /**
     * The "+" menu: an image, a file (both picked by the system's content picker), then the
     * creatable chat plugins.
     */
    private void choosePlugin() {
        // Holds only the creatable plugins, in the same order as their names after the two fixed
        // items. Item index which maps to plugins.get(which - 2); for example, the third item is
        // plugins.get(0).
        final List<MXChatPlugin> plugins = new ArrayList<MXChatPlugin>();
        List<String> names = new ArrayList<String>();
        names.add(getString(R.string.mx_kit_conversation_send_image));
        names.add(getString(R.string.mx_kit_conversation_send_file));
        for (MXChatPlugin plugin : MXUIEngine.getInstance().getChatManager().getChatPlugins().values()) {
            if (plugin.isCreatable()) {
                plugins.add(plugin);
                // An explicit name wins over the string resource.
                names.add(plugin.getName() != null ? plugin.getName() : getString(plugin.getNameResStringID()));
            }
        }
        new AlertDialog.Builder(this).setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items 0 and 1 are the fixed image and file entries.
                if (which < 2) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    // Item 0 limits the picker to images, item 1 allows any type.
                    // CATEGORY_OPENABLE asks only for uris that can be opened as streams.
                    pick.setType(which == 0 ? "image/*" : "*/*");
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(pick, which == 0 ? REQUEST_IMAGE : REQUEST_FILE);
                } else {
                    // The plugin builds its messages and passes them back through this activity as
                    // the MXChatPluginMessageSender, which ends in sendMultiMessage.
                    plugins.get(which - 2).createPluginMessage(ConversationActivity.this, ConversationActivity.this);
                }
            }
        }).show();
    }

    /**
     * Sends the picked image or file: it is uploaded with the message ("image" or "file"), under
     * its own name; one over the attachment size limit is refused.
     */
    private void sendAttachment(Uri uri, boolean image) {
        String path = pathOf(uri);
        // A uri that gives no path gets the same oversize toast as a file over the limit.
        if (path == null || !AppUtils.isAttachmentSizeAllowed(this, path)) {
            AppUtils.showToastRes(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
            return;
        }
        File file = new File(path);
        UploadFile upload = new UploadFile(file);
        upload.setFileName(file.getName());
        List<UploadFile> uploads = new ArrayList<UploadFile>();
        uploads.add(upload);
        ConversationMessage message = new ConversationMessage();
        message.setUploadFiles(uploads);
        message.setName(file.getName());
        // The length in bytes is stored as an int.
        message.setSize((int) file.length());
        if (image) {
            message.setMessage_type("image");
            message.setThumbnail_url("file://" + path);
            message.setOpen_preview_url("file://" + path);
        } else {
            message.setMessage_type("file");
        }
        send(message);
    }

    /** A file:// uri's path, or a content uri's MediaStore DATA path; null when there is none. */
    private String pathOf(Uri uri) {
        // A file uri's path goes through AppUtils.resolveImagePath; every other uri is asked for
        // its MediaStore DATA column.
        if ("file".equals(uri.getScheme())) {
            return AppUtils.resolveImagePath(uri.getPath());
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // A provider that returns no cursor gives no path.
        if (cursor == null) {
            return null;
        }
        try {
            String path = cursor.moveToFirst() ? cursor.getString(0) : null;
            // An empty DATA value counts as no path.
            return path == null || "".equals(path) ? null : path;
        } finally {
            // Closed in finally, so the cursor is freed even when reading it throws.
            cursor.close();
        }
    }

    /**
     * The settings screen gets the members and VIPs as contacts built from the person cache.
     */
    private void openSetting() {
        Intent intent = new Intent(this, ConversationSettingActivity.class);
        // Member and VIP ids are comma-separated strings, turned into contacts here.
        intent.putExtra(ConversationSettingActivity.EXTRA_ORG_PEOPLES, toContacts(conversation.getInterlocutor_user_ids()));
        intent.putExtra(ConversationSettingActivity.EXTRA_VIP_PEOPLES, toContacts(conversation.getVip_ids()));
        intent.putExtra(ConversationSettingActivity.EXTRA_ORG_CONVERSATION, conversation);
        // Draft and OCU conversations open the settings screen read-only.
        intent.putExtra(ConversationSettingActivity.EXTRA_READONLY, conversation.isDraft() || conversation.isOCUConversation());
        startActivityForResult(intent, REQUEST_SETTING);
    }

    /**
     * A null id string gives an empty list. Each id is trimmed, and an id the person cache does
     * not know is skipped. For example, "12, 34" is looked up as "12" and "34".
     */
    private ArrayList<ContactPeople> toContacts(String ids) {
        ArrayList<ContactPeople> contacts = new ArrayList<ContactPeople>();
        if (ids == null) {
            return contacts;
        }
        for (String id : ids.split(",")) {
            CachePerson person = PersonCache.getInstance().getPersonByKey(this, id.trim());
            if (person != null) {
                ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                people.setPerson_id(person.getPersonID());
                people.setPerson_name(person.getName());
                people.setAvatar_url(person.getAvatar_url());
                people.setLogin_name(person.getLogin_name());
                contacts.add(people);
            }
        }
        return contacts;
    }

    /**
     * Events the message rows send: 5 long press (message menu), 6 avatar (person detail),
     * 7 "@name " (into the text box), 8 resend, 9 share link, 3/4/15 image, video or file (open).
     */
    private void handleViewEvent(Message msg) {
        // Event 7 carries the text itself, not a position, so it is handled before any message
        // lookup.
        if (msg.what == 7) {
            inputView.append((String) msg.obj);
            return;
        }
        ConversationMessage message;
        // Other events carry the message itself or its list position as a String.
        if (msg.obj instanceof ConversationMessage) {
            message = (ConversationMessage) msg.obj;
        } else if (msg.obj instanceof String) {
            int position = Integer.parseInt((String) msg.obj);
            // A position that is no longer in the list, for example after a reload, is ignored.
            if (position < 0 || position >= messages.size()) {
                return;
            }
            message = messages.get(position);
        } else {
            return;
        }
        switch (msg.what) {
            case 5:
                ConversationMessageMenu menu = new ConversationMessageMenu(this, message, currentUserId);
                menu.setDataChangeListener(new ConversationMessageMenu.ConversationMenuListener() {
                    @Override
                    public void updateDataAfterChange() {
                        // A change made through the menu is shown by reading the store again.
                        loadMessages();
                    }
                });
                menu.showAtLocation(listView, Gravity.BOTTOM, 0, AppUtils.getPopupOffsetY(this));
                break;
            case 6:
                AppUtils.showPersonDetail(this, message.getSender_id());
                break;
            case 8:
                // The row shows "sending" again before the resend starts, and the shared callback
                // reloads it when the resend ends.
                message.setMessageSendState(1);
                adapter.notifyDataSetChanged();
                MessageSendManager.getInstance().resendMessage(this, conversation, message, sendCallback);
                break;
            case 9:
                // Needs both a share link and its url before the web page is opened.
                if (message.getShareLink() != null && message.getShareLink().getUrl() != null) {
                    MXWebActivity.loadUrl(this, message.getShareLink().getUrl());
                }
                break;
            // Image, video and file rows all open the file, or download it first.
            case 3:
            case 4:
            case 15:
                AppUtils.openOrDownloadMessageFile(this, message, true);
                break;
            default:
                break;
        }
    }

    private static int typeOf(ConversationMessage message) {
        String type = message.getMessage_type();
        // The checks are ordered. A revoked message wins over the system flag, and a system
        // message wins over notification and rich content. These types ignore the direction.
        if ("revoked_message".equals(type)) {
            return REVOKED;
        } else if ("true".equals(message.getSystem())) {
            return SYSTEM;
        } else if ("notification".equals(type)) {
            return NOTIFICATION;
        } else if ("rich_content_message".equals(type)) {
            // Rich content with more than one article uses the multi-article row; one article uses
            // the single row.
            return message.getArticleList().size() > 1 ? ARTICLE_MULTI : ARTICLE_SINGLE;
        }
        int kind = TEXT;
        if ("image".equals(type)) {
            kind = IMAGE;
        } else if ("video".equals(type)) {
            kind = VIDEO;
        } else if ("voice_file".equals(type)) {
            kind = VOICE;
        } else if ("share_link".equals(type)) {
            kind = SHARE_LINK;
        } else if ("plugin_message".equals(type)) {
            kind = PLUGIN;
        } else if ("file".equals(type) || message.getMessageMode() != ConversationMessage.Mode.OTHER) {
            kind = FILE;
        }
        // Messages whose sender is the current user are drawn as sent, all others as received. For
        // example, a received voice_file is 3 + 7 = 10.
        return message.getSender_id() == message.getCurrent_user_id() ? kind : kind + RECEIVED;
    }

    private BaseMessageViewHolder newHolder(int type) {
        switch (type) {
            case TEXT: return interceptor.getSendTextViewHolder();
            case IMAGE: return interceptor.getSendImageViewHolder();
            case VIDEO: return interceptor.getSendVideoViewHolder();
            case VOICE: return interceptor.getSendVoiceViewHolder();
            case FILE: return interceptor.getSendFileViewHolder();
            case SHARE_LINK: return interceptor.getSendShareLinkViewHolder();
            case PLUGIN: return interceptor.getSendPluginViewHolder();
            case TEXT + RECEIVED: return interceptor.getReceiveTextViewHolder();
            case IMAGE + RECEIVED: return interceptor.getReceiveImageViewHolder();
            case VIDEO + RECEIVED: return interceptor.getReceiveVideoViewHolder();
            case VOICE + RECEIVED: return interceptor.getReceiveVoiceViewHolder();
            case FILE + RECEIVED: return interceptor.getReceiveFileViewHolder();
            case SHARE_LINK + RECEIVED: return interceptor.getReceiveShareLinkViewHolder();
            case PLUGIN + RECEIVED: return interceptor.getReceivePluginViewHolder();
            case SYSTEM: return interceptor.getSystemMessageViewHolder();
            case REVOKED: return interceptor.getRevokedMessageViewHolder();
            case NOTIFICATION: return interceptor.getNotificationMessageViewHolder();
            case ARTICLE_MULTI: return interceptor.getArticleMultiViewHolder();
            // ARTICLE_SINGLE, and any value no other case names, use the single-article holder.
            default: return interceptor.getArticleSingleViewHolder();
        }
    }

    /**
     * Each holder kind declares its own init; the one matching the holder is called.
     */
    private void bind(BaseMessageViewHolder h, int position) {
        // init is called on the concrete class because each holder kind declares its own. The
        // first instanceof match wins, and a holder of none of these classes is left unbound.
        Context c = this;
        List<ConversationMessage> m = messages;
        if (h instanceof SendTextViewHolder) ((SendTextViewHolder) h).init(c, position, m);
        else if (h instanceof SendImageViewHolder) ((SendImageViewHolder) h).init(c, position, m);
        else if (h instanceof SendVideoViewHolder) ((SendVideoViewHolder) h).init(c, position, m);
        else if (h instanceof SendVoiceViewHolder) ((SendVoiceViewHolder) h).init(c, position, m);
        else if (h instanceof SendFileViewHolder) ((SendFileViewHolder) h).init(c, position, m);
        else if (h instanceof SendShareLinkViewHolder) ((SendShareLinkViewHolder) h).init(c, position, m);
        else if (h instanceof SendPluginViewHolder) ((SendPluginViewHolder) h).init(c, position, m);
        else if (h instanceof ReceiveTextViewHolder) ((ReceiveTextViewHolder) h).init(c, position, m);
        else if (h instanceof ReceiveImageViewHolder) ((ReceiveImageViewHolder) h).init(c, position, m);
        else if (h instanceof ReceiveVideoViewHolder) ((ReceiveVideoViewHolder) h).init(c, position, m);
        else if (h instanceof ReceiveVoiceViewHolder) ((ReceiveVoiceViewHolder) h).init(c, position, m);
        else if (h instanceof ReceiveFileViewHolder) ((ReceiveFileViewHolder) h).init(c, position, m);
        else if (h instanceof ReceiveShareLinkViewHolder) ((ReceiveShareLinkViewHolder) h).init(c, position, m);
        else if (h instanceof ReceivePluginViewHolder) ((ReceivePluginViewHolder) h).init(c, position, m);
        else if (h instanceof SystemMessageViewHolder) ((SystemMessageViewHolder) h).init(c, position, m);
        else if (h instanceof RevokedMessageViewHolder) ((RevokedMessageViewHolder) h).init(c, position, m);
        else if (h instanceof NotificationMessageViewHolder) ((NotificationMessageViewHolder) h).init(c, position, m);
        else if (h instanceof ArticleMultiViewHolder) ((ArticleMultiViewHolder) h).init(c, position, m);
        else if (h instanceof ArticleSingleViewHolder) ((ArticleSingleViewHolder) h).init(c, position, m);
    }

    /**
     * Feeds the messages list to the ListView, with the row types from typeOf and the holders from
     * newHolder.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it does not follow a message when the list is reloaded.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Recomputed from the message each time, so a message that turns into a revoked one
            // changes its row type.
            return typeOf(messages.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseMessageViewHolder holder;
            View view = convertView;
            // ListView only hands back a view of the same type, so a recycled view's tag holder
            // matches this row. A new holder is made only when there is no view to reuse.
            if (view == null) {
                holder = newHolder(getItemViewType(position));
                holder.setViewEventHandler(eventHandler);
                // Sender names are shown only in multi-user conversations. This is set once at
                // creation, so recycled views keep the value they were made with.
                holder.setNeedSenderName(conversation.isMultiUser());
                view = holder.createCurrentView(ConversationActivity.this);
                view.setTag(holder);
            } else {
                holder = (BaseMessageViewHolder) view.getTag();
            }
            // Bound on every call, because a recycled view still shows the message it had before.
            bind(holder, position);
            return view;
        }
    }
}
