package com.welbefen.kit.mail.k9.mail;

import com.welbefen.kit.ServerSettings;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * An account's outgoing SMTP server, reached through JavaMail; each call opens its own
 * connection.
 */
public class SmtpTransport {

    private final ServerSettings settings;
    private final Session session;

    public SmtpTransport(ServerSettings settings) {
        this.settings = settings;
        this.session = RemoteStore.createSession(settings);
    }

    /**
     * An empty message of this transport's session, to be filled and sent.
     */
    public MimeMessage createMessage() {
        return new MimeMessage(session);
    }

    /**
     * Connects and signs in, as a check that the settings work.
     */
    public void checkSettings() throws MessagingException {
        connect().close();
    }

    /**
     * Sends the message to all its recipients (To, Cc, Bcc).
     */
    public void sendMessage(Message message) throws MessagingException {
        message.saveChanges();
        Transport transport = connect();
        try {
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            transport.close();
        }
    }

    private Transport connect() throws MessagingException {
        Transport transport = session.getTransport(RemoteStore.protocolOf(settings));
        transport.connect(settings.host, settings.port, settings.username, settings.password);
        return transport;
    }
}
