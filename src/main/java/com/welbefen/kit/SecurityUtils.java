package com.welbefen.kit;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects the secret (password or SMS code) sent in the OAUTH2 / SMS_CODE_VERIFY forms.
 * <p>
 * Scheme (the server side must mirror it):
 * <ul>
 * <li>nonce = 16 random bytes (SecureRandom) as 32 lower-case hex characters; sent as the "nonce"
 * field.</li>
 * <li>key = MD5(UTF-8 bytes of the nonce string), 16 bytes, used as an AES-128 key.</li>
 * <li>value = Base64 (standard alphabet, padded, no line breaks) of
 * AES/ECB/PKCS5Padding(key, UTF-8 bytes of the secret); sent as "password" / "valid_code".</li>
 * </ul>
 * The server decrypts with the key derived from the received nonce. A nonce is used for one
 * request only.
 */
public class SecurityUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateNonce() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return toHex(bytes);
    }

    public static String encryptWithNonce(String nonce, String secret) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(nonce.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal((secret == null ? "" : secret).getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // MD5, AES/ECB/PKCS5Padding and UTF-8 are always present on Android and Java.
            throw new IllegalStateException("encryptWithNonce failed", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
