package com.dortefen.crm.qudao.unit.http.encrypt;

import android.text.TextUtils;

import com.dortefen.crm.qudao.api.prefs.PrefsUtil;

/**
 * The session encryption shared with the server. SyncUserKey makes a random key, hands it to the
 * server under the server's RSA public key and stores it here. While "pub_key_enable" is set and
 * a key is stored, StringJsonRequest sends the "key" header encrypted with it, and the server
 * answers with bodies encrypted the same way (they carry no "res_code").
 */
public class MyAES {

    static final String KEY_PREF = "com.dortefen.crm.session.aes.key";

    public static boolean isEncrypt() {
        return PrefsUtil.getBoolean("pub_key_enable") && !TextUtils.isEmpty(getKey());
    }

    public static String encrypt(String plain) {
        return AES.encrypt(getKey(), plain);
    }

    /**
     * Returns null when no key is stored or the text does not decrypt with it.
     */
    public static String decrypt(String encoded) {
        String key = getKey();
        if (TextUtils.isEmpty(key) || encoded == null) {
            return null;
        }
        try {
            return AES.decrypt(key, encoded.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static void saveKey(String key) {
        PrefsUtil.putString(KEY_PREF, key);
    }

    private static String getKey() {
        return PrefsUtil.getString(KEY_PREF);
    }
}
