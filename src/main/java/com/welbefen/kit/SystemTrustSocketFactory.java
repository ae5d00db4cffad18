/*
 * Gives Apache HttpClient HTTPS sockets from a TLS context whose trust comes from the platform's
 * default TrustManagerFactory. The keystore passed in still goes to the superclass, but both
 * createSocket overrides go straight to the private SSLContext.
 */
package com.welbefen.kit;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SystemTrustSocketFactory extends SSLSocketFactory {

  /**
   * Created before the constructor body runs init; if TLS is unavailable, getInstance throws
   * NoSuchAlgorithmException, which the constructor declares.
   */
  SSLContext sslContext = SSLContext.getInstance("TLS");

  public SystemTrustSocketFactory(KeyStore truststore)
      throws NoSuchAlgorithmException, KeyManagementException,
      KeyStoreException, UnrecoverableKeyException {
    super(truststore);

    // Server certificates are checked against the platform's trusted CAs
    TrustManagerFactory trustManagerFactory = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trustManagerFactory.init((KeyStore) null);

    // Null key managers mean no client certificate is offered, and a null SecureRandom selects the
    // default source.
    sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
  }

  @Override
  public Socket createSocket() throws IOException {
    return sslContext.getSocketFactory().createSocket();
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port,
      boolean autoClose) throws IOException {
    return sslContext.getSocketFactory().createSocket(socket, host, port,
        autoClose);
  }


}
