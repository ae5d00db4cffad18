/*
 * Lists the current identity's multi-user conversations from the local database. A tap either
 * opens the chat or, in share mode, turns the pending share content into text or image messages
 * and sends them there. onResume refills the list the adapter holds, so returning to the screen
 * shows any change. A share runs confirmShare and then share, which stores and sends each message.
 * Every send callback ends in sendFinished, which counts down pendingSends and closes the screen
 * once all have reported.
 */
package com.welbefen.kit.internal.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.ConversationListAdapter;
import com.welbefen.kit.ConversationSelectAdapter;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MessageSendManager;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The group chats of the current identity. A tap opens the chat; with "isSelectForShare" true it
 * sends the content being shared (CacheCleaner's share data; "app2app_data_type" 0 text, 1 an
 * image Uri, 2 a List of image Uris) to the chosen group after a confirmation, then closes.
 */
public class GroupContactActivity extends BaseActivity {

    /**
     * Owned by this activity and handed to the adapter by reference. It is cleared and refilled in
     * place, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private final List<Conversation> groups = new ArrayList<Conversation>();
    private ConversationSelectAdapter adapter;
    private boolean selectForShare;
    private int shareType;
    /**
     * Number of send results still outstanding for the current share. share sets it and
     * sendFinished decrements it.
     */
    private int pendingSends;
    /**
     * Set by any failed send in the current batch. While it is true the share content stays in
     * CacheCleaner and no success toast is shown.
     */
    private boolean shareFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_group_contact);
        selectForShare = getIntent().getBooleanExtra("isSelectForShare", false);
        // -1 when the extra is missing. That value matches none of the types share accepts, so a
        // share then reports that there is nothing to send.
        shareType = getIntent().getIntExtra("app2app_data_type", -1);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kit_group_contact_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new ConversationSelectAdapter(this, groups);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation group = groups.get(position);
                if (selectForShare) {
                    confirmShare(group);
                } else {
                    Intent intent = new Intent(GroupContactActivity.this, ConversationActivity.class);
                    AppUtils.fillConversationIntent(GroupContactActivity.this, group, intent);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        groups.clear();
        int currentUserId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
        groups.addAll(DBStoreHelper.getInstance(this).getMultiUserConversations(currentUserId));
        adapter.notifyDataSetChanged();
        // The no-data view follows each reload, so it appears or disappears when groups are added
        // or removed elsewhere.
        findViewById(R.id.nodata).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmShare(final Conversation group) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.mx_kit_share_confirm, ConversationListAdapter.getDisplayName(this, group)))
                .setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(group);
                    }
                })
                .setNegativeButton(R.string.mx_cancel, null)
                .show();
    }

    @SuppressWarnings("unchecked")
    private void share(Conversation group) {
        Object data = CacheCleaner.getInstance().getShareData();
        List<ConversationMessage> toSend = new ArrayList<ConversationMessage>();
        // The type code and the class of the data must agree. Any other pairing, or null data,
        // leaves toSend empty.
        if (shareType == 0 && data instanceof String) {
            ConversationMessage text = new ConversationMessage();
            text.setMessage_type("text_message");
            text.setBody_text((String) data);
            toSend.add(text);
        } else if (shareType == 1 && data instanceof Uri) {
            addImage(toSend, (Uri) data);
        } else if (shareType == 2 && data instanceof List) {
            for (Uri uri : (List<Uri>) data) {
                addImage(toSend, uri);
            }
        }
        // This is also reached when addImage skipped every image, for example when both files of a
        // two-Uri list exceed the size limit.
        if (toSend.isEmpty()) {
            AppUtils.showToast(this, getString(R.string.mx_kit_share_nothing), Toast.LENGTH_SHORT);
            return;
        }
        // The counter is set before the first send starts. With three images it steps 3, 2, 1, 0,
        // and only the result that brings it to 0 ends the screen.
        pendingSends = toSend.size();
        shareFailed = false;
        for (ConversationMessage message : toSend) {
            // Each message is stored locally before its send is started.
            ConversationActivity.storeOutgoing(this, group, message);
            // All three callbacks lead to sendFinished: a reply or a newly created conversation
            // counts as success with a null error.
            MessageSendManager.getInstance().sendMessage(this, group, message, new MessageSendManager.SendCallback() {
                @Override
                public void onMessageReplySuccess() {
                    sendFinished(null);
                }

                @Override
                public void onMessageSendFail(MXError error) {
                    sendFinished(error);
                }

                @Override
                public void onNewConversationSuccess(Conversation conversation) {
                    sendFinished(null);
                }
            });
        }
    }

    private void sendFinished(MXError error) {
        if (error != null) {
            shareFailed = true;
        }
        // A failure that carries no message text still marks the share as failed, but it shows no
        // toast.
        if (error != null && error.getMessage() != null) {
            AppUtils.showToast(this, error.getMessage(), Toast.LENGTH_SHORT);
        }
        // The pre-decrement closes the screen when the last outstanding send reports, whatever its
        // outcome. Clearing the share content and the success toast happen only when no send in
        // the batch failed.
        if (--pendingSends == 0) {
            if (!shareFailed) {
                CacheCleaner.getInstance().clearShareContent();
                AppUtils.showToast(this, getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
            }
            finish();
        }
    }

    /**
     * An image message for the picture behind a file:// or content:// Uri; skipped when the
     * picture cannot be found or is too large.
     */
    private void addImage(List<ConversationMessage> toSend, Uri uri) {
        // A file Uri gives the path directly, and a content Uri is resolved through MediaStore's
        // DATA column. Any other scheme leaves path null, so the image is skipped.
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                // An empty cursor leaves path null.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // Images that are missing or over the allowed attachment size are dropped silently; only
        // the empty-list check in share reports anything.
        if (path == null || !AppUtils.isAttachmentSizeAllowed(this, path)) {
            return;
        }
        ConversationMessage image = new ConversationMessage();
        image.setMessage_type("image");
        image.setThumbnail_url("file://" + path);
        image.setOpen_preview_url("file://" + path);
        UploadFile file = new UploadFile(new File(path));
        // The upload name is the current millisecond count plus .jpg, whatever the source file's
        // name or format. Two images added within the same millisecond get the same name.
        file.setFileName(System.currentTimeMillis() + ".jpg");
        List<UploadFile> files = new ArrayList<UploadFile>();
        files.add(file);
        image.setUploadFiles(files);
        toSend.add(image);
    }
}
