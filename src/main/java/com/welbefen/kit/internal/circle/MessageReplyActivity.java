/*
 * Lets the user type a reply, restores and keeps an unsent draft for each identity, and posts the
 * reply through MessageApi. onCreate reads the target id and group from the intent, looks up the
 * identity id and fills the box from that identity's stored draft. The send button runs send(),
 * whose success callback marks the reply sent, drops the draft and builds the result. onPause then
 * stores or clears the draft unless that flag is set, so text typed before leaving is there again
 * on the next opening.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

/**
 * Writes a reply to a circle post or reply. Extras: "replied_to_id" (the message id, as text) and
 * "send_group_key" (its GroupPO). An unsent text is kept as the user's reply draft. On success the
 * result is RESULT_OK with "replied_to_id" and the new reply as a MessagePO in "reply_object".
 */
public class MessageReplyActivity extends BaseActivity {

    public static final String EXTRA_REPLY = "reply_object";

    private EditText input;
    private String repliedToId;
    private GroupPO group;
    /**
     * Key for the stored draft. It stays -999 when DataCache has no current user, so drafts
     * written in that case are stored under -999.
     */
    private int userId = -999;
    /**
     * Set only in the send success callback. It keeps onPause, which runs as finish() closes the
     * screen, from writing the sent text back as a draft.
     */
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_kcircle_message_reply);
        repliedToId = getIntent().getStringExtra("replied_to_id");
        group = (GroupPO) getIntent().getSerializableExtra("send_group_key");
        if (DataCache.getInstance().getCurrentUser() != null) {
            userId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
        }

        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kcircle_reply_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button send = (Button) findViewById(R.id.title_right_button);
        send.setVisibility(View.VISIBLE);
        send.setText(R.string.mx_kcircle_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        input = (EditText) findViewById(R.id.mx_kcircle_reply_input);
        // A draft left by an earlier onPause is put back with the cursor at its end. For example,
        // a 12-character draft gives selection 12.
        String draft = PreferenceDatabase.getInstance(this).getCircleReplyDraft(userId);
        if (draft != null) {
            input.setText(draft);
            input.setSelection(draft.length());
        }
    }

    private void send() {
        // The text is trimmed, so a box holding only spaces counts as empty and is refused before
        // any network call.
        final String text = input.getText().toString().trim();
        if (text.length() == 0) {
            AppUtils.showToast(this, getString(R.string.mx_kcircle_reply_empty), Toast.LENGTH_SHORT);
            return;
        }
        // Without a group extra, the reply goes to the circle manager's current group.
        int groupId = group != null ? group.getId() : MXUIEngine.getInstance().getCircleManager().getCurrentGroupId();
        // The message id goes in as the replied-to argument. In the same argument order
        // NewMessageTextActivity uses, the later nulls send no link and no attachments.
        new MessageApi().sendMessage(groupId, repliedToId, null, text, null, null,
                new ApiCallback(this, true, null, getString(R.string.mx_kcircle_sending)) {
                    @Override
                    public void success(Object result) {
                        sent = true;
                        PreferenceDatabase.getInstance(MessageReplyActivity.this).removeCircleReplyDraft(userId);
                        Intent data = new Intent();
                        data.putExtra("replied_to_id", repliedToId);
                        // The reply object is added only when the server answered with a JSON
                        // object. Otherwise the caller receives just the replied-to id.
                        if (result instanceof JSONObject) {
                            MessagePO reply = new MessagePO();
                            reply.setType(MessagePO.MessageType.MESSAGE_TYPE_TEXT);
                            reply.setMessageItemPO(((JSONObject) result).toJavaObject(MessageItemPO.class));
                            reply.setGroupPO(group);
                            data.putExtra(EXTRA_REPLY, reply);
                        }
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void failure(MXError error) {
                        // The screen stays open and the text stays in the box, so the user can try
                        // again. If the screen is then left, onPause keeps the text as a draft.
                        AppUtils.showToast(MessageReplyActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause after a failed or untried send, the text is saved. A blank box removes any
        // older draft instead of leaving it in place.
        if (!sent) {
            String text = input.getText().toString();
            if (text.trim().length() > 0) {
                PreferenceDatabase.getInstance(this).setCircleReplyDraft(text, userId);
            } else {
                PreferenceDatabase.getInstance(this).removeCircleReplyDraft(userId);
            }
        }
    }
}
