package com.dortefen.crm.qudao.unit.http.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key given as text. The 128-bit key is the first 16 bytes of SHA-256 over the key
 * text, so any text (an app key, a synced session key) can be used. The result is
 * Base64(iv + AES/CBC/PKCS5Padding(plain)), with a fresh random iv each time and no line breaks.
 */
public class AES {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String key, String plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    public static String decrypt(String key, String encoded) {
        try {
            byte[] all = Base64.decode(encoded, Base64.DEFAULT);
            if (all.length <= 16) {
                throw new IllegalArgumentException("cipher text too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), UTF8);
        } catch (Exception e) {
            throw new IllegalStateException("AES decrypt failed", e);
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        byte[] raw = new byte[16];
        System.arraycopy(digest, 0, raw, 0, 16);
        return new SecretKeySpec(raw, "AES");
    }
}
