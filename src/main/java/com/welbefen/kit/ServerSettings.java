package com.welbefen.kit;

import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;

import java.util.Map;

/**
 * Where and how to reach one mail server: type "IMAP", "POP3" or "SMTP", host, port (-1: none
 * given), security, sign-in and, for IMAP, extra settings. Store and transport URIs are these
 * settings written as one string (StoreUriCodec, ServerUriEncoder).
 */
public class ServerSettings {
    public final String type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;
    public final Map<String, String> extra;

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
            AuthType authenticationType, String username, String password, String clientCertificateAlias,
            Map<String, String> extra) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
        this.extra = extra;
    }

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
            AuthType authenticationType, String username, String password, String clientCertificateAlias) {
        this(type, host, port, connectionSecurity, authenticationType, username, password, clientCertificateAlias, null);
    }
}
