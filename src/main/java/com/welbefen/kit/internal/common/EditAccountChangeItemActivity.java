/*
 * Shows one profile value in a text box and saves it through UserService.saveAccountInfo. onCreate
 * copies the field key and label from the intent and fills the box. save() trims and checks the
 * text, then sends it together with the key. Its success callback hands the key and the new value
 * back to the caller before closing the screen.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.R;
import com.welbefen.kit.UserService;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;

/**
 * Edits one field of the current user's profile: "edit_item" is the field (the column the server
 * knows it by), "item_name" its label and "item_value" its value. Saving sends it
 * (SAVE_ACCOUNT_INFO) and answers RESULT_OK with "change_column" and "change_value".
 */
public class EditAccountChangeItemActivity extends BaseActivity {

    public static final String EXTRA_EDIT_ITEM = "edit_item";
    public static final String EXTRA_ITEM_NAME = "item_name";
    public static final String EXTRA_ITEM_VALUE = "item_value";
    public static final String RESULT_CHANGE_COLUMN = "change_column";
    public static final String RESULT_CHANGE_VALUE = "change_value";

    private EditText valueView;

    /**
     * Server column key. It is sent with the value and returned to the caller unchanged.
     */
    private String column;

    /**
     * Label used both as the title and in the message shown for an empty value.
     */
    private String itemName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_edit_account_change_item);
        column = getIntent().getStringExtra(EXTRA_EDIT_ITEM);
        itemName = getIntent().getStringExtra(EXTRA_ITEM_NAME);
        String value = getIntent().getStringExtra(EXTRA_ITEM_VALUE);

        ((TextView) findViewById(R.id.title_name)).setText(itemName);
        ImageButton back = (ImageButton) findViewById(R.id.title_left_button);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        valueView = (EditText) findViewById(R.id.mx_edit_item_value);
        if (value != null) {
            valueView.setText(value);
            // The cursor is put at the end of the old value. For example, a 5-character name gives
            // selection 5.
            valueView.setSelection(value.length());
        }
        Button save = (Button) findViewById(R.id.title_right_button);
        save.setText(R.string.mx_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The text is trimmed before the check and before sending, so the saved and returned value
        // have no leading or trailing spaces.
        final String value = valueView.getText().toString().trim();
        // Blank input is refused here, and nothing is sent.
        if ("".equals(value)) {
            AppUtils.showToast(this, getString(R.string.mx_kc_edit_empty, itemName), Toast.LENGTH_SHORT);
            return;
        }
        new UserService().saveAccountInfo(value, column, new ApiCallback(this, true,
                getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object result) {
                Intent data = new Intent();
                data.putExtra(RESULT_CHANGE_COLUMN, column);
                data.putExtra(RESULT_CHANGE_VALUE, value);
                setResult(RESULT_OK, data);
                finish();
            }

            // On failure the screen stays open, so the user can edit the value and retry.
            @Override
            public void failure(MXError error) {
                // super.failure runs first, then the message is shown. String.valueOf turns a null
                // message into the text "null" instead of throwing.
                super.failure(error);
                AppUtils.showToast(EditAccountChangeItemActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }
}
