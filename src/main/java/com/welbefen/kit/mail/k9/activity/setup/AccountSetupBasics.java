/*
 * Collects an address and a password and builds a new Account from them. The servers come either
 * from a provider lookup or from IMAP and SMTP guesses on the address's domain. A text watcher
 * keeps both buttons disabled until the address is valid and a password is filled in.
 * fetchProvider hands the lookup to MailProviderLoader, and its callback chooses between
 * setupFromProvider and providerUnavailable. Both paths create the account through newAccount,
 * start the next screen and finish this one, taking user names from expand.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.InputValidator;
import com.welbefen.kit.MailProviderLoader;
import com.welbefen.kit.R;
import com.welbefen.kit.ServerSettings;
import com.welbefen.kit.ServerUriEncoder;
import com.welbefen.kit.StoreUriCodec;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;

import java.net.URI;

/**
 * First setup screen: address and password. Next asks the kit's server for the mail server of
 * that address (MailProviderLoader) and, with its answer, has AppLoadingActivity check both
 * servers and save the account. Without an answer, or on "manual setup", the incoming server
 * screen opens with IMAP over SSL/TLS on the address's domain.
 */
public class AccountSetupBasics extends K9Activity {

    /**
     * A mail provider's servers: URI templates without user info (see StoreUriCodec, e.g.
     * "imap+ssl://host:993") and user name templates in which "$user" stands for the part of the
     * address before the "@", "$domain" for the part after it and "$email" for the whole address.
     */
    public static class Provider {
        public String id;
        public String label;
        public String domain;
        /**
         * Both URI templates must be non-null for the provider to be used; a missing user name
         * template falls back to the whole address.
         */
        public URI incomingUriTemplate;
        public String incomingUsernameTemplate;
        public URI outgoingUriTemplate;
        public String outgoingUsernameTemplate;
    }

    private EditText emailView;
    private EditText passwordView;
    private Button nextButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountSetupBasics.class);
        // Starting from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_account_setup_basics);
        setTitle(R.string.mx_mail_account_setup_title);
        emailView = (EditText) findViewById(R.id.mx_mail_email);
        passwordView = (EditText) findViewById(R.id.mx_mail_password);
        nextButton = (Button) findViewById(R.id.mx_mail_next);
        final Button manualButton = (Button) findViewById(R.id.mx_mail_manual_setup);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean valid = InputValidator.isValidEmail(emailView) && InputValidator.isFilled(passwordView);
                nextButton.setEnabled(valid);
                manualButton.setEnabled(valid);
            }
        };
        emailView.addTextChangedListener(watcher);
        passwordView.addTextChangedListener(watcher);
        // Runs the check once before any typing, so the buttons match the initial field contents;
        // the argument is not used.
        watcher.afterTextChanged(null);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchProvider();
            }
        });
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualSetup();
            }
        });
    }

    private String email() {
        return emailView.getText().toString().trim();
    }

    private void fetchProvider() {
        // Next is disabled while the lookup runs so it cannot fire a second request; both
        // callbacks enable it again unless the screen is finishing.
        nextButton.setEnabled(false);
        MailProviderLoader.getInstance().fetchProvider(this, email(), new ApiCallback(this) {
            @Override
            public void success(Object result) {
                // Once a setup went on, this screen is finishing: a second answer is ignored.
                if (isFinishing()) {
                    return;
                }
                nextButton.setEnabled(true);
                // An answer that is not a Provider, or that lacks either server template, is
                // treated like no answer at all.
                if (result instanceof Provider && ((Provider) result).incomingUriTemplate != null
                        && ((Provider) result).outgoingUriTemplate != null) {
                    setupFromProvider((Provider) result);
                } else {
                    providerUnavailable();
                }
            }

            @Override
            public void failure(MXError error) {
                if (isFinishing()) {
                    return;
                }
                nextButton.setEnabled(true);
                providerUnavailable();
            }
        });
    }

    private void providerUnavailable() {
        Toast.makeText(getApplication(), R.string.mx_mail_provider_unavailable, Toast.LENGTH_SHORT).show();
        manualSetup();
    }

    private void setupFromProvider(Provider provider) {
        String email = email();
        String password = passwordView.getText().toString();
        Account account = newAccount(email,
                serverUri(provider.incomingUriTemplate, expand(provider.incomingUsernameTemplate, email), password),
                serverUri(provider.outgoingUriTemplate, expand(provider.outgoingUsernameTemplate, email), password));
        // The check starts with the incoming server; this screen can finish because the account
        // now lives in AccountStore under its uuid.
        AppLoadingActivity.startCheck(this, account, email, AccountSetupCheckSettings.CheckDirection.INCOMING);
        finish();
    }

    private void manualSetup() {
        String email = email();
        String password = passwordView.getText().toString();
        String user = expand("$user", email);
        String domain = expand("$domain", email);
        Account account = newAccount(email,
                ServerUriEncoder.encode(new ServerSettings("IMAP", domain, -1, ConnectionSecurity.SSL_TLS_REQUIRED,
                        AuthType.PLAIN, user, password, null)),
                ServerUriEncoder.encode(new ServerSettings("SMTP", domain, -1, ConnectionSecurity.SSL_TLS_REQUIRED,
                        AuthType.PLAIN, user, password, null)));
        AccountSetupActivity.startWithDefault(this, account, true);
        finish();
    }

    /**
     * A new account with these servers, put in the AccountStore (not yet persisted) so that the
     * next screens find it by uuid.
     */
    private Account newAccount(String email, String storeUri, String transportUri) {
        Account account = Account.newAccount();
        account.setEmail(email);
        account.setDescription(email);
        account.setStoreUri(storeUri);
        account.setTransportUri(transportUri);
        // Store kind is 0 for URIs beginning with pop3 and 2 for any other scheme.
        account.setStoreKind(storeUri.startsWith("pop3") ? 0 : 2);
        AccountStore.getInstance(this).add(account);
        return account;
    }

    private static String serverUri(URI template, String username, String password) {
        // Only type, host, port and security are taken from the template; auth becomes PLAIN, and
        // the user name and password come from the form.
        ServerSettings server = StoreUriCodec.decodeStoreUri(template.toString());
        return ServerUriEncoder.encode(new ServerSettings(server.type, server.host, server.port,
                server.connectionSecurity, AuthType.PLAIN, username, password, null));
    }

    private static String expand(String template, String email) {
        // The address must contain an '@', because an indexOf result of -1 would make substring
        // throw; both buttons are enabled only after isValidEmail passes.
        int at = email.indexOf('@');
        // Replacements run in the order $user, $domain, $email, and a null template stands for the
        // whole address.
        return (template != null ? template : "$email").replace("$user", email.substring(0, at))
                .replace("$domain", email.substring(at + 1)).replace("$email", email);
    }
}
