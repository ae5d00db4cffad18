package com.dortefen.crm.qudao.unit.http.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key sent by the server as Base64 of its X.509 encoding (the
 * login initKey and the key-sync public key).
 */
public class RSA {

    /**
     * Returns Base64 (no line breaks) of RSA/ECB/PKCS1Padding over the UTF-8 text.
     */
    public static String encode(String text, String publicKey) throws Exception {
        byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
