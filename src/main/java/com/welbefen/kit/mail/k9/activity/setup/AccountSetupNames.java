/*
 * Looks up the account by the uuid extra, fills the two fields from it, and on Done writes the
 * trimmed values back, saves the account to AccountStore and opens the app before closing.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.K9Activity;

/**
 * Last setup screen: the account's name (its address unless changed) and the sender name on
 * outgoing mail (the logged-in user's name, when there is one). Done saves both and opens the
 * mail app.
 */
public class AccountSetupNames extends K9Activity {

    private static final String EXTRA_ACCOUNT = "account";

    public static void start(Activity context, Account account) {
        Intent intent = new Intent(context, AccountSetupNames.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_account_setup_names);
        setTitle(R.string.mx_mail_names_title);
        final Account account = AccountStore.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        final EditText descriptionView = (EditText) findViewById(R.id.mx_mail_description);
        final EditText nameView = (EditText) findViewById(R.id.mx_mail_name);
        // Until a description is saved the field shows the address.
        descriptionView.setText(account.getDescription() != null ? account.getDescription() : account.getEmail());
        String name = account.getName();
        // The current user's name is used only while the account has none; with no current user
        // the field stays empty.
        if (name == null) {
            MXCurrentUser user = MXAPI.getInstance(this).currentUser();
            name = user != null ? user.getName() : null;
        }
        nameView.setText(name);
        findViewById(R.id.mx_mail_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = descriptionView.getText().toString().trim();
                // A blank entry falls back to the address, so the saved description is never
                // empty.
                account.setDescription(description.length() > 0 ? description : account.getEmail());
                String sender = nameView.getText().toString().trim();
                // A blank sender is stored as null, so the next visit offers the current user's
                // name again.
                account.setName(sender.length() > 0 ? sender : null);
                account.saveToStore(AccountStore.getInstance(AccountSetupNames.this));
                AppLoadingActivity.loadApp(AccountSetupNames.this, null);
                // Finishing removes this last setup screen, so Back from the app does not return
                // to it.
                finish();
            }
        });
    }
}
