package com.welbefen.kit;

import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;

import java.io.UnsupportedEncodingException;

/**
 * Writes server settings as the URI an account keeps:
 * {@code <type>[+ssl+|+tls+]://<user>[:<password>]@<host>[:<port>]}, e.g.
 * {@code imap+ssl+://user:secret@mail.example.com:993} or {@code smtp+tls+://user:secret@host:587}.
 * The type is lower-cased ("imap", "pop3", "smtp"); "+ssl+" is SSL/TLS, "+tls+" is STARTTLS and no
 * suffix is an unencrypted connection. User and password are percent-encoded (UTF-8); a missing
 * password (client-certificate sign-in) leaves out the ":"; port -1 is left out.
 * StoreUriCodec.decodeStoreUri reads these URIs back.
 */
public class ServerUriEncoder {

    public static String encode(ServerSettings settings) {
        StringBuilder uri = new StringBuilder(settings.type.toLowerCase());
        if (settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            uri.append("+ssl+");
        } else if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            uri.append("+tls+");
        }
        uri.append("://");
        if (settings.username != null) {
            uri.append(escape(settings.username));
            if (settings.password != null) {
                uri.append(':').append(escape(settings.password));
            }
            uri.append('@');
        }
        uri.append(settings.host);
        if (settings.port != -1) {
            uri.append(':').append(settings.port);
        }
        return uri.toString();
    }

    /**
     * Percent-encodes every byte of the UTF-8 text except letters, digits and "-._~".
     */
    static String escape(String text) {
        try {
            StringBuilder escaped = new StringBuilder();
            for (byte b : text.getBytes("UTF-8")) {
                char c = (char) (b & 0xff);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0) {
                    escaped.append(c);
                } else {
                    escaped.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                            .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
                }
            }
            return escaped.toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
