package com.welbefen.kit.mail.k9;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.AccountIdentity;
import com.welbefen.kit.AccountStore;
import com.welbefen.kit.ServerSettings;
import com.welbefen.kit.ServerUriEncoder;
import com.welbefen.kit.StoreUriCodec;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings;
import com.welbefen.kit.mail.k9.mail.RemoteStore;

import java.util.UUID;

/**
 * A mail account set up on this device. Its settings live in the AccountStore's preferences under
 * "&lt;uuid&gt;.email", ".description", ".name", ".folderName" (the folder opened first, "INBOX"
 * unless set), ".enabled", ".storeUri" (incoming IMAP/POP3 server, see StoreUriCodec),
 * ".transportUri" (outgoing SMTP server), ".storeKind" (0 POP3, 2 IMAP), ".folderMode" (which
 * folders MailService watches by push) and ".networkSync.&lt;MOBILE|WIFI|OTHER&gt;" (whether mail is
 * checked on that kind of network).
 */
public class Account implements AccountIdentity {

    /**
     * The folders whose new mail the server is asked to push: none, or the inbox.
     */
    public enum FolderMode {
        NONE, INBOX
    }

    private static final String[] NETWORK_TYPES = { "MOBILE", "WIFI", "OTHER" };

    private final String uuid;
    private String email;
    private String description;
    private String name;
    private String folderName = "INBOX";
    private boolean enabled = true;
    private String storeUri;
    private String transportUri;
    private int storeKind;
    private FolderMode folderMode = FolderMode.INBOX;
    private final boolean[] networkSync = { true, true, true };

    private Account(String uuid) {
        this.uuid = uuid;
    }

    /**
     * A new account with a fresh uuid, not yet in the store.
     */
    public static Account newAccount() {
        return new Account(UUID.randomUUID().toString());
    }

    /**
     * The account with that uuid as stored in the preferences.
     */
    public static Account readFrom(SharedPreferences preferences, String uuid) {
        Account account = new Account(uuid);
        account.email = preferences.getString(uuid + ".email", null);
        account.description = preferences.getString(uuid + ".description", null);
        account.name = preferences.getString(uuid + ".name", null);
        account.folderName = preferences.getString(uuid + ".folderName", "INBOX");
        account.enabled = preferences.getBoolean(uuid + ".enabled", true);
        account.storeUri = preferences.getString(uuid + ".storeUri", null);
        account.transportUri = preferences.getString(uuid + ".transportUri", null);
        account.storeKind = preferences.getInt(uuid + ".storeKind", 0);
        account.folderMode = FolderMode.valueOf(preferences.getString(uuid + ".folderMode", FolderMode.INBOX.name()));
        for (int i = 0; i < NETWORK_TYPES.length; i++) {
            account.networkSync[i] = preferences.getBoolean(uuid + ".networkSync." + NETWORK_TYPES[i], true);
        }
        return account;
    }

    public void writeTo(SharedPreferences.Editor editor) {
        editor.putString(uuid + ".email", email);
        editor.putString(uuid + ".description", description);
        editor.putString(uuid + ".name", name);
        editor.putString(uuid + ".folderName", folderName);
        editor.putBoolean(uuid + ".enabled", enabled);
        editor.putString(uuid + ".storeUri", storeUri);
        editor.putString(uuid + ".transportUri", transportUri);
        editor.putInt(uuid + ".storeKind", storeKind);
        editor.putString(uuid + ".folderMode", folderMode.name());
        for (int i = 0; i < NETWORK_TYPES.length; i++) {
            editor.putBoolean(uuid + ".networkSync." + NETWORK_TYPES[i], networkSync[i]);
        }
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The sender name used on outgoing mail.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFolderName() {
        return folderName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public String getTransportUri() {
        return transportUri;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    /**
     * Points the incoming (store) or outgoing (transport) URI at another host and port, keeping
     * its protocol, security and sign-in. Does nothing while that URI is unset.
     */
    public void setServerSettings(String host, int port, AccountSetupCheckSettings.CheckDirection direction) {
        boolean incoming = direction == AccountSetupCheckSettings.CheckDirection.INCOMING;
        String uri = incoming ? storeUri : transportUri;
        if (uri == null) {
            return;
        }
        ServerSettings old = StoreUriCodec.decodeStoreUri(uri);
        String changed = ServerUriEncoder.encode(new ServerSettings(old.type, host, port, old.connectionSecurity,
                old.authenticationType, old.username, old.password, old.clientCertificateAlias));
        if (incoming) {
            storeUri = changed;
        } else {
            transportUri = changed;
        }
    }

    /**
     * The kind of incoming server: 0 POP3, 2 IMAP.
     */
    public void setStoreKind(int storeKind) {
        this.storeKind = storeKind;
    }

    /**
     * Whether mail is checked while the device is on that kind of network ("MOBILE", "WIFI" or
     * "OTHER").
     */
    public void setNetworkSync(String networkType, boolean sync) {
        for (int i = 0; i < NETWORK_TYPES.length; i++) {
            if (NETWORK_TYPES[i].equals(networkType)) {
                networkSync[i] = sync;
            }
        }
    }

    public boolean isNetworkSync(String networkType) {
        for (int i = 0; i < NETWORK_TYPES.length; i++) {
            if (NETWORK_TYPES[i].equals(networkType)) {
                return networkSync[i];
            }
        }
        return false;
    }

    public FolderMode getFolderMode() {
        return folderMode;
    }

    /**
     * The incoming server of the store URI.
     *
     * @throws IllegalArgumentException when the store URI is unset or not one
     */
    public RemoteStore getRemoteStore() {
        if (storeUri == null) {
            throw new IllegalArgumentException("No incoming server set for " + email);
        }
        return new RemoteStore(StoreUriCodec.decodeStoreUri(storeUri));
    }

    /**
     * An account can be opened once it has an address; its mail is kept in app storage, which is
     * always there.
     */
    public boolean isAvailable(Context context) {
        return email != null && !"".equals(email);
    }

    /**
     * Writes this account's settings.
     */
    public void saveAccount(Context context) {
        AccountStore.getInstance(context).save(this);
    }

    /**
     * Makes this account one of the store's accounts and writes the store.
     */
    public void saveToStore(AccountStore store) {
        store.add(this);
        store.persist();
    }
}
