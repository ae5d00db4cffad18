package com.welbefen.kit.mail.k9.mail;

import com.sun.mail.pop3.POP3Folder;
import com.welbefen.kit.ServerSettings;
import com.welbefen.kit.api.bean.MailMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;

/**
 * An account's mailbox on its IMAP or POP3 server, reached through JavaMail. Every call opens its
 * own connection and closes it again. POP3 has the one folder INBOX.
 */
public class RemoteStore {

    private static final int TIMEOUT_MS = 30000;

    private final ServerSettings settings;

    public RemoteStore(ServerSettings settings) {
        this.settings = settings;
    }

    /**
     * The JavaMail protocol for these settings: "imap", "pop3" or "smtp", with "s" appended for
     * SSL/TLS.
     */
    static String protocolOf(ServerSettings settings) {
        return settings.type.toLowerCase() + (settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? "s" : "");
    }

    /**
     * A mail session for that protocol: timeouts, STARTTLS required when chosen, SMTP
     * authentication when there is a user name.
     */
    static Session createSession(ServerSettings settings) {
        return createSession(settings, TIMEOUT_MS);
    }

    private static Session createSession(ServerSettings settings, int readTimeoutMs) {
        String protocol = protocolOf(settings);
        Properties properties = new Properties();
        properties.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(TIMEOUT_MS));
        properties.setProperty("mail." + protocol + ".timeout", String.valueOf(readTimeoutMs));
        if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            properties.setProperty("mail." + protocol + ".starttls.enable", "true");
            properties.setProperty("mail." + protocol + ".starttls.required", "true");
        }
        if ("SMTP".equals(settings.type)) {
            properties.setProperty("mail." + protocol + ".auth", String.valueOf(settings.username != null));
        }
        return Session.getInstance(properties);
    }

    /**
     * IMAP servers can announce new mail on an open connection (IDLE); POP3 ones cannot.
     */
    public boolean isPushCapable() {
        return "IMAP".equals(settings.type);
    }

    /**
     * A connected store; the caller closes it.
     */
    public Store connect() throws MessagingException {
        return connect(TIMEOUT_MS);
    }

    /**
     * A connected store whose reads wait up to readTimeoutMs (a push connection waits long for the
     * server's next word); the caller closes it.
     */
    public Store connect(int readTimeoutMs) throws MessagingException {
        Store store = createSession(settings, readTimeoutMs).getStore(protocolOf(settings));
        store.connect(settings.host, settings.port, settings.username, settings.password);
        return store;
    }

    /**
     * Signs in and opens INBOX, as a check that the settings work.
     */
    public void checkSettings() throws MessagingException {
        Store store = connect();
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            inbox.close(false);
        } finally {
            store.close();
        }
    }

    /**
     * Full names of the folders that hold messages, INBOX first.
     */
    public List<String> getFolderNames() throws MessagingException {
        List<String> names = new ArrayList<String>();
        names.add("INBOX");
        if (!"IMAP".equals(settings.type)) {
            return names;
        }
        Store store = connect();
        try {
            for (Folder folder : store.getDefaultFolder().list("*")) {
                if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0 && !"INBOX".equalsIgnoreCase(folder.getFullName())) {
                    names.add(folder.getFullName());
                }
            }
        } finally {
            store.close();
        }
        return names;
    }

    /**
     * The newest messages of a folder (at most limit), newest first, with the account fields left
     * for the caller.
     */
    public List<MailMessage> getMessages(String folderName, int limit) throws MessagingException {
        List<MailMessage> result = new ArrayList<MailMessage>();
        Store store = connect();
        try {
            Folder folder = store.getFolder(folderName);
            folder.open(Folder.READ_ONLY);
            try {
                int count = folder.getMessageCount();
                if (count == 0) {
                    return result;
                }
                Message[] messages = folder.getMessages(Math.max(1, count - limit + 1), count);
                FetchProfile profile = new FetchProfile();
                profile.add(FetchProfile.Item.ENVELOPE);
                profile.add(FetchProfile.Item.FLAGS);
                profile.add(UIDFolder.FetchProfileItem.UID);
                folder.fetch(messages, profile);
                for (int i = messages.length - 1; i >= 0; i--) {
                    result.add(toMailMessage(folder, messages[i]));
                }
            } finally {
                folder.close(false);
            }
        } finally {
            store.close();
        }
        return result;
    }

    private static MailMessage toMailMessage(Folder folder, Message message) throws MessagingException {
        MailMessage mail = new MailMessage();
        mail.setFolder(folder.getFullName());
        if (folder instanceof UIDFolder) {
            mail.setUid(String.valueOf(((UIDFolder) folder).getUID(message)));
        } else if (folder instanceof POP3Folder) {
            mail.setUid(((POP3Folder) folder).getUID(message));
        } else {
            mail.setUid(String.valueOf(message.getMessageNumber()));
        }
        Address[] from = message.getFrom();
        if (from != null && from.length > 0) {
            InternetAddress sender = from[0] instanceof InternetAddress ? (InternetAddress) from[0] : null;
            mail.setFrom(sender != null && sender.getPersonal() != null ? sender.getPersonal()
                    : sender != null ? sender.getAddress() : from[0].toString());
        }
        mail.setSubject(message.getSubject());
        Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
        mail.setDate(date != null ? date.getTime() : 0);
        mail.setSeen(message.isSet(Flags.Flag.SEEN));
        return mail;
    }
}
