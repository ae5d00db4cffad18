/*
 * Lets the platform's default certificate checks be handed to an SSLContext. The constructor
 * stores a platform X509TrustManager, and the client check, server check and accepted-issuers
 * lookup each pass their arguments straight to it. This class therefore accepts and rejects
 * exactly what that manager does.
 */
package com.welbefen.kit;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/*
 * Delegates trust decisions to the first X509TrustManager of the platform's factory.
 */
public class DelegatingTrustManager implements X509TrustManager {
    /**
     * Assigned only in the constructor, and left null when the factory returns no
     * X509TrustManager.
     */
    X509TrustManager systemTrustManager;

    public DelegatingTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Passing a null key store to init below makes the factory use the platform's default
        // trust anchors.
        TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
        // The checked exceptions thrown here are caught in FileDownloader.openConnection.
        factory.init((KeyStore) null);
        TrustManager[] tms = factory.getTrustManagers();
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                systemTrustManager = (X509TrustManager) tms[i];
                break;
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrustManager.getAcceptedIssuers();
    }
}
