package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Licence check for the kit's optional features. The server sends the modules the account is
 * licensed for as "valid_modules" (login and USER_IDENTIFY replies); UserService stores them,
 * comma-joined, with PreferenceDatabase.setUserLicenseFeature under the account id. A feature is
 * enabled only when its module name is in that stored list for the current account: with no
 * account, nothing stored, or the name absent, it is disabled.
 * <p>
 * Module names: "im" (chat/IM: isImEnabled, isChatEnabled), "mail" (isMailEnabled), "circle"
 * (work circle tabs in a contact's detail: isDetailTabEnabled), "vip_contact"
 * (isVipContactEnabled).
 */
public class PreferenceHelper {

    public static final String MODULE_IM = "im";
    public static final String MODULE_MAIL = "mail";
    public static final String MODULE_CIRCLE = "circle";
    public static final String MODULE_VIP_CONTACT = "vip_contact";

    private static PreferenceHelper instance;

    private final int accountId;
    private final Set<String> modules;

    private PreferenceHelper(int accountId, Set<String> modules) {
        this.accountId = accountId;
        this.modules = modules;
    }

    /**
     * Reads the stored modules of the current account. The result is kept until clear() or until
     * the current account changes.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        int accountId = account != null ? account.getAccount_id() : -1;
        if (instance == null || instance.accountId != accountId) {
            Set<String> modules = Collections.emptySet();
            if (account != null) {
                String stored = PreferenceDatabase.getInstance(context).getUserLicenseFeature(accountId);
                if (stored != null && !"".equals(stored.trim())) {
                    modules = new HashSet<String>();
                    for (String name : stored.split(",")) {
                        if (!"".equals(name.trim())) {
                            modules.add(name.trim());
                        }
                    }
                }
            }
            instance = new PreferenceHelper(accountId, modules);
        }
        return instance;
    }

    /**
     * Forgets the modules read so far; the next getInstance reads the stored list again.
     */
    public static synchronized void clear() {
        instance = null;
    }

    public boolean isImEnabled() {
        return modules.contains(MODULE_IM);
    }

    public boolean isChatEnabled() {
        return modules.contains(MODULE_IM);
    }

    public boolean isMailEnabled() {
        return modules.contains(MODULE_MAIL);
    }

    public boolean isDetailTabEnabled() {
        return modules.contains(MODULE_CIRCLE);
    }

    public boolean isVipContactEnabled() {
        return modules.contains(MODULE_VIP_CONTACT);
    }
}
