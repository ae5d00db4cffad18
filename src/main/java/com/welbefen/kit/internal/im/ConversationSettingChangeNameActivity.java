/*
 * Lets the user edit a group conversation's name and save it through ConversationService. The
 * current name and the conversation id arrive as intent extras; saving is refused with a toast
 * when the text is blank, and otherwise renameConversation is called with a progress dialog. Only
 * a successful rename returns RESULT_OK with the new name under "Conversation_name"; the back key
 * and the left button finish without a result.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.internal.BaseActivity;

public class ConversationSettingChangeNameActivity extends BaseActivity {

    private EditText             changedNameView  = null;
    private ImageButton          leftbutton       = null;
    private Button               saveButton       = null;

    private TextView             system_titleName = null;

    private ConversationService    service          = null;

    /**
     * Stays -999 when the intent carries no "Conversation_id"; this value is sent to
     * renameConversation as it is.
     */
    private int                  conversationID   = -999;

    private void initView() {
        setContentView(R.layout.mx_conversation_message_setting_change_name);

        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName.setText(R.string.mx_message_setting_change_title);

        // The existing name is shown with the cursor placed at its end; an absent or empty name
        // leaves the field blank.
        String conversationName = getIntent().getStringExtra("Conversation_name");
        changedNameView = (EditText) findViewById(R.id.changed_name);
        if (conversationName != null && !"".equals(conversationName)) {
            changedNameView.setText(conversationName);
            changedNameView.setSelection(conversationName.length());
        }
        conversationID = getIntent().getIntExtra("Conversation_id", -999);

        saveButton = (Button) findViewById(R.id.title_right_button);
        saveButton.setText(R.string.mx_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = changedNameView.getText().toString();
                // Only the check is trimmed: "  Team " passes and is sent and returned with its
                // spaces, while "   " shows the toast.
                if ("".equals(newName.trim())) {
                    AppUtils.showToast(ConversationSettingChangeNameActivity.this,
                            getString(R.string.mx_toast_input_group_chat_name), Toast.LENGTH_SHORT);
                } else {
                    // The name goes back to the caller only from success; on failure the base
                    // callback handles the error and the screen stays open for another try.
                    service.renameConversation(
                            conversationID, newName, new ApiCallback(ConversationSettingChangeNameActivity.this, true,
                    getResources().getString(R.string.mx_warning_dialog_title), getResources()
                            .getString(R.string.mx_warning_dialog_in_progress)) {

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }

                        @Override
                        public void success(Object result) {
                            Intent intent = new Intent();
                            intent.putExtra("Conversation_name", newName);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }

        });

        // Leaves without setResult, so the caller gets the platform's default RESULT_CANCELED.
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView wires the save button, so a tap can never reach a null service.
        service = new ConversationService();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
