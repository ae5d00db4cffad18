package com.welbefen.kit.mail.k9;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.AccountIdentity;
import com.welbefen.kit.AccountStore;

/**
 * A mail account set up on this device. Its settings live in the AccountStore's preferences under
 * "&lt;uuid&gt;.email", ".description", ".name", ".folderName" (the folder opened first, "INBOX"
 * unless set) and ".enabled".
 */
public class Account implements AccountIdentity {

    private final String uuid;
    private String email;
    private String description;
    private String name;
    private String folderName = "INBOX";
    private boolean enabled = true;

    private Account(String uuid) {
        this.uuid = uuid;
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
        return account;
    }

    public void writeTo(SharedPreferences.Editor editor) {
        editor.putString(uuid + ".email", email);
        editor.putString(uuid + ".description", description);
        editor.putString(uuid + ".name", name);
        editor.putString(uuid + ".folderName", folderName);
        editor.putBoolean(uuid + ".enabled", enabled);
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
    public void setName(String name) {
        this.name = name;
    }

    public String getFolderName() {
        return folderName;
    }

    public boolean isEnabled() {
        return enabled;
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
