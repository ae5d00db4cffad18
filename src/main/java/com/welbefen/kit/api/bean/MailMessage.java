package com.welbefen.kit.api.bean;

/**
 * A new mail announced to the host's mail notification listener.
 */
public class MailMessage {
}
