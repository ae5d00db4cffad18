package com.welbefen.kit;

import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * Turns an account's store URI (IMAP or POP3) into server settings and back; it reads transport
 * (SMTP) URIs as well. The format is ServerUriEncoder's. Reading also accepts the security suffix
 * without its closing "+" ("imap+ssl://…", as MailProviderLoader's templates have it) and a URI
 * without user info or port (username and password null, port -1). User info without a password
 * reads as client-certificate sign-in (AuthType.EXTERNAL).
 */
public class StoreUriCodec {

    public static String createStoreUri(ServerSettings settings) {
        return ServerUriEncoder.encode(settings);
    }

    /**
     * @throws IllegalArgumentException when the text is no such URI
     */
    public static ServerSettings decodeStoreUri(String storeUri) {
        URI uri;
        try {
            uri = new URI(storeUri);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid server URI: " + storeUri, e);
        }
        String scheme = uri.getScheme();
        if (scheme == null || uri.getHost() == null) {
            throw new IllegalArgumentException("Invalid server URI: " + storeUri);
        }
        String[] parts = scheme.toLowerCase().split("\\+");
        ConnectionSecurity security = ConnectionSecurity.NONE;
        if (parts.length > 1 && "ssl".equals(parts[1])) {
            security = ConnectionSecurity.SSL_TLS_REQUIRED;
        } else if (parts.length > 1 && "tls".equals(parts[1])) {
            security = ConnectionSecurity.STARTTLS_REQUIRED;
        }
        String type = parts[0].toUpperCase();

        String username = null;
        String password = null;
        AuthType authType = AuthType.PLAIN;
        String userInfo = uri.getRawUserInfo();
        if (userInfo != null) {
            int colon = userInfo.indexOf(':');
            if (colon >= 0) {
                username = unescape(userInfo.substring(0, colon));
                password = unescape(userInfo.substring(colon + 1));
            } else {
                username = unescape(userInfo);
                authType = AuthType.EXTERNAL;
            }
        }
        return new ServerSettings(type, uri.getHost(), uri.getPort(), security, authType, username, password, null);
    }

    private static String unescape(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
