/*
 * Prefills the form from the decoded transport URI, keeps Next enabled only while the host is
 * valid and the port filled, and on Next encodes new SMTP settings into the account and starts
 * AccountSetupCheckSettings with manual true. That screen's result comes back to onActivityResult:
 * RESULT_OK adds and saves the account and moves on to AccountSetupNames, while any other result
 * leaves this form open for another try. securityPosition remembers the spinner's last known
 * choice so that only a real change of security overwrites the port.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.InputValidator;
import com.welbefen.kit.R;
import com.welbefen.kit.ServerSettings;
import com.welbefen.kit.ServerUriEncoder;
import com.welbefen.kit.StoreUriCodec;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;

/**
 * The account's outgoing SMTP server, filled from its transport URI. Next writes the URI and
 * checks the server; once it passes the account is saved (made the default one when asked), the
 * mail service started and the naming screen opened.
 */
public class AccountSetupOutgoing extends K9Activity {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_MAKE_DEFAULT = "makeDefault";

    private Account account;
    private EditText serverView;
    private EditText portView;
    private Spinner securitySpinner;
    private EditText usernameView;
    private EditText passwordView;
    private Button nextButton;
    /**
     * Spinner index of the security last applied to the port field; compared in onItemSelected to
     * tell a change from a repeat report.
     */
    private int securityPosition;

    public static void start(Activity context, Account account, boolean makeDefault) {
        Intent intent = new Intent(context, AccountSetupOutgoing.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_MAKE_DEFAULT, makeDefault);
        context.startActivity(intent);
    }

    /**
     * Default SMTP ports: 25 unencrypted, 587 with STARTTLS, 465 with SSL/TLS.
     */
    private static int defaultPort(ConnectionSecurity security) {
        // NONE falls to the default branch, giving 25.
        switch (security) {
        case SSL_TLS_REQUIRED:
            return 465;
        case STARTTLS_REQUIRED:
            return 587;
        default:
            return 25;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_account_setup_outgoing);
        setTitle(R.string.mx_mail_outgoing_title);
        account = AccountStore.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        serverView = (EditText) findViewById(R.id.mx_mail_server);
        portView = (EditText) findViewById(R.id.mx_mail_port);
        securitySpinner = (Spinner) findViewById(R.id.mx_mail_security);
        usernameView = (EditText) findViewById(R.id.mx_mail_username);
        passwordView = (EditText) findViewById(R.id.mx_mail_password);
        nextButton = (Button) findViewById(R.id.mx_mail_next);

        final ArrayAdapter<ConnectionSecurity> adapter = ConnectionSecurity.getArrayAdapter(this, ConnectionSecurity.values());
        securitySpinner.setAdapter(adapter);
        // With no transport URI the form starts on SSL/TLS with port -1, which the port line below
        // turns into 465.
        ConnectionSecurity security = ConnectionSecurity.SSL_TLS_REQUIRED;
        int port = -1;
        if (account.getTransportUri() != null) {
            try {
                ServerSettings settings = StoreUriCodec.decodeStoreUri(account.getTransportUri());
                serverView.setText(settings.host);
                usernameView.setText(settings.username);
                passwordView.setText(settings.password);
                security = settings.connectionSecurity;
                port = settings.port;
            } catch (IllegalArgumentException e) {
                Toast.makeText(getApplication(), getString(R.string.mx_mail_account_setup_bad_uri, e.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
        securityPosition = adapter.getPosition(security);
        securitySpinner.setSelection(securityPosition, false);
        // A stored port wins; -1 means none, so the default for the security is shown, e.g.
        // STARTTLS gives 587.
        portView.setText(String.valueOf(port != -1 ? port : defaultPort(security)));
        securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection made above is reported here too: only a change rewrites the port.
                if (position != securityPosition) {
                    securityPosition = position;
                    // Choosing another security replaces any typed port with its default, e.g.
                    // switching to NONE writes 25.
                    portView.setText(String.valueOf(defaultPort(adapter.getItem(position))));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only server and port gate Next; username and password may stay empty.
                nextButton.setEnabled(InputValidator.isValidHost(serverView) && InputValidator.isFilled(portView));
            }
        };
        serverView.addTextChangedListener(watcher);
        portView.addTextChangedListener(watcher);
        // Run once by hand (the Editable argument is unused) so the button matches the prefilled
        // text from the start.
        watcher.afterTextChanged(null);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSettings();
            }
        });
    }

    private void checkSettings() {
        int port;
        try {
            // isFilled does not ensure a number: text that is not an integer, or one too large
            // such as 99999999999, ends here with a toast and no check.
            port = Integer.parseInt(portView.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(getApplication(), getString(R.string.mx_mail_account_setup_bad_uri, e.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        String username = usernameView.getText().toString().trim();
        // Authentication is always PLAIN; with a blank username both username and password become
        // null, and createSession then sets SMTP auth to false. The password is kept as typed,
        // spaces included.
        ServerSettings settings = new ServerSettings("SMTP", serverView.getText().toString().trim(), port,
                (ConnectionSecurity) securitySpinner.getSelectedItem(), AuthType.PLAIN,
                username.length() > 0 ? username : null, username.length() > 0 ? passwordView.getText().toString() : null, null);
        // The account carries the new URI before the check starts, because the check screen reads
        // the transport URI from the account it looks up by uuid.
        account.setTransportUri(ServerUriEncoder.encode(settings));
        AccountSetupCheckSettings.start(this, account, AccountSetupCheckSettings.CheckDirection.OUTGOING, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A failed or cancelled check saves nothing and keeps this form open, so the user can edit
        // and press Next again.
        if (resultCode != RESULT_OK) {
            return;
        }
        AccountStore store = AccountStore.getInstance(this);
        // Gives the account a description if none was set yet, using its address.
        if (account.getDescription() == null) {
            account.setDescription(account.getEmail());
        }
        store.add(account);
        // The account is added to the store before it can be made the default and before it is
        // saved.
        if (getIntent().getBooleanExtra(EXTRA_MAKE_DEFAULT, false)) {
            store.setDefaultAccount(account);
        }
        account.saveToStore(store);
        // Mail services are enabled only after the account has been saved.
        MXMail.setServicesEnabled(this);
        AccountSetupNames.start(this, account);
        // Finishing here means Back from the naming screen does not return to this form.
        finish();
    }
}
