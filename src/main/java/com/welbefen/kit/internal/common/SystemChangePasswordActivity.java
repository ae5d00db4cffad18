/*
 * Validates a password change on the device and sends it through UserService. Tapping submit reads
 * the three fields and rejects empty or mismatched input with a toast. Otherwise it calls
 * resetPassword with an ApiCallback that is given a dialog title and in-progress text. Success
 * shows a confirmation and closes the screen; failure shows the server's error message and leaves
 * the fields for another try.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.R;
import com.welbefen.kit.UserService;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;

/**
 * Changes the logged-in user's password: the current one, the new one twice. The server checks
 * the current password (RESET_PASSWORD); the screen closes once it accepted the change.
 */
public class SystemChangePasswordActivity extends BaseActivity {

    /**
     * Bound in onCreate after setContentView; submit reads all three, so it relies on onCreate
     * having run.
     */
    private EditText currentView;
    private EditText newView;
    private EditText confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_system_change_password);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kit_change_password_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        currentView = (EditText) findViewById(R.id.mx_password_current);
        newView = (EditText) findViewById(R.id.mx_password_new);
        confirmView = (EditText) findViewById(R.id.mx_password_confirm);
        findViewById(R.id.mx_password_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String current = currentView.getText().toString();
        String newPassword = newView.getText().toString();
        // Only the current and new fields are checked for emptiness; an empty confirm field with a
        // non-empty new password falls to the mismatch branch below.
        if (current.length() == 0 || newPassword.length() == 0) {
            AppUtils.showToast(this, getString(R.string.mx_kit_change_password_empty), Toast.LENGTH_SHORT);
        } else if (!newPassword.equals(confirmView.getText().toString())) {
            AppUtils.showToast(this, getString(R.string.mx_kit_change_password_mismatch), Toast.LENGTH_SHORT);
        } else {
            new UserService().resetPassword(current, newPassword, new ApiCallback(this, true,
                    getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object result) {
                    AppUtils.showToast(SystemChangePasswordActivity.this, getString(R.string.mx_kit_change_password_done), Toast.LENGTH_SHORT);
                    finish();
                }

                @Override
                public void failure(MXError error) {
                    // The screen stays open on failure, so the typed values remain for a retry.
                    AppUtils.showToast(SystemChangePasswordActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
