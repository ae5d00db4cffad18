package com.welbefen.kit;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.mail.k9.Account;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mail accounts set up on this device, kept in the SharedPreferences file "mx_mail_accounts":
 * key "accountUuids" lists the uuids (comma-separated, in order) and each account keeps its own
 * settings under "&lt;uuid&gt;.&lt;name&gt;" (see Account). The accounts are read once, when the
 * store is first asked for.
 */
public class AccountStore {

    private static final String PREFERENCES = "mx_mail_accounts";
    private static final String KEY_UUIDS = "accountUuids";

    private static AccountStore instance;

    private final SharedPreferences preferences;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    private AccountStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (String uuid : preferences.getString(KEY_UUIDS, "").split(",")) {
            if (!"".equals(uuid)) {
                accounts.put(uuid, Account.readFrom(preferences, uuid));
            }
        }
    }

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context);
        }
        return instance;
    }

    public synchronized Account[] getAccounts() {
        return accounts.values().toArray(new Account[accounts.size()]);
    }

    /**
     * The account with that uuid, or null.
     */
    public synchronized Account getAccount(String uuid) {
        return accounts.get(uuid);
    }

    /**
     * Makes the account one of the store's accounts (replacing one with the same uuid); persist
     * writes it.
     */
    public synchronized void add(Account account) {
        accounts.put(account.getUuid(), account);
    }

    /**
     * Puts the account first among the store's accounts: the first account is the one the mail
     * app opens and sends from. persist writes the order.
     */
    public synchronized void setDefaultAccount(Account account) {
        Map<String, Account> others = new LinkedHashMap<String, Account>(accounts);
        others.remove(account.getUuid());
        accounts.clear();
        accounts.put(account.getUuid(), account);
        accounts.putAll(others);
    }

    /**
     * Writes the settings of one account only.
     */
    public synchronized void save(Account account) {
        SharedPreferences.Editor editor = preferences.edit();
        account.writeTo(editor);
        editor.commit();
    }

    /**
     * Writes the list of accounts and every account's settings.
     */
    public synchronized void persist() {
        SharedPreferences.Editor editor = preferences.edit();
        StringBuilder uuids = new StringBuilder();
        for (Account account : accounts.values()) {
            uuids.append(uuids.length() > 0 ? "," : "").append(account.getUuid());
            account.writeTo(editor);
        }
        editor.putString(KEY_UUIDS, uuids.toString());
        editor.commit();
    }
}
