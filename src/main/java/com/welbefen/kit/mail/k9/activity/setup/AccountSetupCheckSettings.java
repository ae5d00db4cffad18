/*
 * Runs one server check on a background thread and reports back on the UI thread. onCreate looks
 * up the account by the uuid extra, wires the two buttons and starts the check; the thread's
 * outcome either finishes the screen with RESULT_OK or shows the error text in place of the
 * progress bar. The destroyed flag, set in onDestroy, lets a result that arrives after the screen
 * is gone be dropped. Cancel and Edit both finish with RESULT_CANCELED, and Edit first opens the
 * incoming or outgoing setup screen for the same account.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.R;
import com.welbefen.kit.StoreUriCodec;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.mail.SmtpTransport;

/**
 * Checks that an account's incoming (store URI) or outgoing (transport URI) server can be reached
 * and signed in to, by really connecting. Started for a result: RESULT_OK when the check passed,
 * RESULT_CANCELED when it failed and the user went back or cancelled. A failed check started from
 * the automatic setup (manual false) offers to edit the settings by hand.
 */
public class AccountSetupCheckSettings extends K9Activity {

    /**
     * INCOMING checks the account's remote store; OUTGOING builds an SmtpTransport from the
     * decoded transport URI and checks that.
     */
    public enum CheckDirection {
        INCOMING, OUTGOING
    }

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_CHECK_DIRECTION = "checkDirection";
    private static final String EXTRA_MANUAL = "manual";
    /**
     * Request code for startActivityForResult; AccountSetupOutgoing.onActivityResult looks only at
     * the result code.
     */
    private static final int REQUEST_CHECK = 1;

    private Account account;
    private CheckDirection direction;
    /**
     * Written in onDestroy and read in the Runnable posted by runOnUiThread, so both accesses
     * happen on the UI thread.
     */
    private boolean destroyed;

    /**
     * Starts the check for a result. The account must be in the AccountStore (added, not
     * necessarily persisted). manual: the settings come from a setup screen the user filled in.
     */
    public static void start(Activity context, Account account, CheckDirection direction, boolean manual) {
        Intent intent = new Intent(context, AccountSetupCheckSettings.class);
        // Only the uuid travels in the intent; onCreate resolves it again through
        // AccountStore.getAccount.
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_CHECK_DIRECTION, direction);
        intent.putExtra(EXTRA_MANUAL, manual);
        context.startActivityForResult(intent, REQUEST_CHECK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_account_check);
        account = AccountStore.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        direction = (CheckDirection) getIntent().getSerializableExtra(EXTRA_CHECK_DIRECTION);
        // A missing extra counts as false, which makes the Edit button appear after a failure.
        final boolean manual = getIntent().getBooleanExtra(EXTRA_MANUAL, false);
        setTitle(account.getEmail());
        ((TextView) findViewById(R.id.mx_mail_check_message)).setText(
                direction == CheckDirection.INCOMING ? R.string.mx_mail_check_incoming : R.string.mx_mail_check_outgoing);
        findViewById(R.id.mx_mail_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.mx_mail_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (direction == CheckDirection.INCOMING) {
                    AccountSetupActivity.startWithDefault(AccountSetupCheckSettings.this, account, true);
                } else {
                    AccountSetupOutgoing.start(AccountSetupCheckSettings.this, account, true);
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The connect and sign-in are network calls, which Android does not allow on the main
        // thread.
        new Thread("AccountSetupCheckSettings") {
            @Override
            public void run() {
                String error = null;
                try {
                    if (direction == CheckDirection.INCOMING) {
                        account.getRemoteStore().checkSettings();
                    } else {
                        new SmtpTransport(StoreUriCodec.decodeStoreUri(account.getTransportUri())).checkSettings();
                    }
                } catch (Exception e) {
                    // Some exceptions carry no message; toString still gives at least the class
                    // name, so failure stays null only when the check passed.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check can end after Cancel, Edit or destruction; setting a result or
                        // touching views is then skipped.
                        if (destroyed || isFinishing()) {
                            return;
                        }
                        if (failure == null) {
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                        findViewById(R.id.mx_mail_progress).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.mx_mail_check_message)).setText(getString(R.string.mx_mail_check_failed, failure));
                        // For a manual check the caller is already a settings screen, so Edit
                        // stays hidden and only Cancel leads back.
                        if (!manual) {
                            findViewById(R.id.mx_mail_edit).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass call so a result posted afterwards sees it and returns early.
        destroyed = true;
        super.onDestroy();
    }
}
