package com.dortefen.crm.qudao.testing;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Starts, once per test JVM, a mail server (GreenMail: IMAP, POP3 and SMTP on free ports of
 * 127.0.0.1) and points the kit stand-in's mail server config at it (system properties
 * kit.mail.imap.port / kit.mail.smtp.port). Each start() empties every mailbox; the kit users'
 * mailboxes are login@qudao.example, signed in to with their login name and mail password.
 */
public final class MailServer {

    public static final String DOMAIN = "qudao.example";

    private static GreenMail mail;

    private MailServer() {
    }

    public static synchronized GreenMail start() throws Exception {
        if (mail == null) {
            mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                    new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                    new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
                    new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
            mail.start();
            mail.setUser("zhangsan@" + DOMAIN, "zhangsan", "mail123");
            mail.setUser("lisi@" + DOMAIN, "lisi", "mail456");
            System.setProperty("kit.mail.imap.port", String.valueOf(imapPort()));
            System.setProperty("kit.mail.smtp.port", String.valueOf(smtpPort()));
        }
        mail.purgeEmailFromAllMailboxes();
        return mail;
    }

    public static int imapPort() {
        return mail.getImap().getPort();
    }

    public static int pop3Port() {
        return mail.getPop3().getPort();
    }

    public static int smtpPort() {
        return mail.getSmtp().getPort();
    }
}
