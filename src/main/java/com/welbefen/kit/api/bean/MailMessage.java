package com.welbefen.kit.api.bean;

/**
 * A mail message as the mail screens list it and as the host's mail notification listener is told
 * of a new one: the account (uuid and address) and folder it is in, its id on the server (IMAP
 * UID or POP3 UIDL), sender, subject, date (ms) and whether it has been read.
 */
public class MailMessage {
    private String accountUuid;
    private String accountEmail;
    private String folder;
    private String uid;
    private String from;
    private String subject;
    private long date;
    private boolean seen;

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
