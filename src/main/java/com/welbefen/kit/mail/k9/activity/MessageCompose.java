/*
 * Fills a compose form from its start intent, then sends the mail on a background thread. onCreate
 * wires the views and calls fillFromIntent. send checks the recipient and the account list on the
 * UI thread, reads the form there and hands the values to a thread that calls sendMessage.
 * sendMessage builds a MimeMessage with buildMessage, using readAttachment, attachmentType and
 * attachmentName when a file is attached, and passes it to SmtpTransport. The result comes back to
 * the UI thread: success closes the screen, while failure re-enables the send button and shows the
 * error.
 */
package com.welbefen.kit.mail.k9.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.R;
import com.welbefen.kit.StoreUriCodec;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.SmtpTransport;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * Writes a new mail. The form is filled from the intent: a mailto: URI (recipients, ?subject=,
 * ?body=), Intent.EXTRA_EMAIL / EXTRA_SUBJECT / EXTRA_TEXT, and a file to attach that
 * MXAPI.shareToMail leaves in CacheCleaner's share data (taken from there, so a later compose does
 * not attach it again). Sending needs a mail account (without one the account setup opens): the
 * mail goes from the first account (its address and sender name) through its SMTP server
 * (transport URI), as text, or as text plus the attached file.
 */
public class MessageCompose extends BaseActivity {

    private EditText toView;
    private EditText subjectView;
    private EditText bodyView;
    private TextView attachmentView;
    private View sendButton;
    /**
     * Set only when the intent has no data URI and the share data holds a Uri; null means a
     * text-only mail.
     */
    private Uri attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_message_compose);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kit_mail_compose_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toView = (EditText) findViewById(R.id.mx_mail_to);
        subjectView = (EditText) findViewById(R.id.mx_mail_subject);
        bodyView = (EditText) findViewById(R.id.mx_mail_body);
        attachmentView = (TextView) findViewById(R.id.mx_mail_attachment);
        sendButton = findViewById(R.id.mx_mail_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        fillFromIntent(getIntent());
    }

    private void fillFromIntent(Intent intent) {
        Uri data = intent.getData();
        // The scheme comparison ignores case, so MAILTO: is accepted too.
        if (data != null && "mailto".equalsIgnoreCase(data.getScheme())) {
            String part = data.getEncodedSchemeSpecificPart();
            int query = part.indexOf('?');
            toView.setText(Uri.decode(query >= 0 ? part.substring(0, query) : part));
            if (query >= 0) {
                Uri parsed = Uri.parse("mailto://x" + part.substring(query));
                setIfPresent(subjectView, parsed.getQueryParameter("subject"));
                setIfPresent(bodyView, parsed.getQueryParameter("body"));
            }
        }
        // These extras are applied after the mailto values, so they win when both are present; an
        // empty EXTRA_EMAIL array leaves the recipients unchanged.
        String[] to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (to != null && to.length > 0) {
            toView.setText(TextUtils.join(",", to));
        }
        setIfPresent(subjectView, intent.getStringExtra(Intent.EXTRA_SUBJECT));
        setIfPresent(bodyView, intent.getStringExtra(Intent.EXTRA_TEXT));
        // A shared attachment is picked up only when the intent has no data URI, so a mailto
        // compose leaves any pending share data in place.
        if (data == null) {
            Object shared = CacheCleaner.getInstance().getShareData();
            if (shared instanceof Uri) {
                attachment = (Uri) shared;
                // The share data is cleared right after it is taken, so the same file is attached
                // at most once.
                CacheCleaner.getInstance().clearShareContent();
                attachmentView.setText(attachmentName(attachment));
                attachmentView.setVisibility(View.VISIBLE);
            }
        }
    }

    private static void setIfPresent(TextView view, String text) {
        if (text != null) {
            view.setText(text);
        }
    }

    private void send() {
        // Only a blank recipient field is checked here; the addresses themselves are parsed later
        // on the send thread, where a parse error becomes a send failure.
        if (TextUtils.isEmpty(toView.getText().toString().trim())) {
            AppUtils.showToast(this, getString(R.string.mx_kit_mail_no_recipient), Toast.LENGTH_SHORT);
            return;
        }
        Account[] accounts = AccountStore.getInstance(this).getAccounts();
        if (accounts.length == 0) {
            AppLoadingActivity.loadApp(this, null);
            return;
        }
        // With several accounts, the first one the store returns is always the sender.
        final Account account = accounts[0];
        // The form values are read here on the UI thread, because the views must not be touched
        // from the send thread.
        final String to = toView.getText().toString().trim();
        final String subject = subjectView.getText().toString();
        final String body = bodyView.getText().toString();
        // The button is disabled so a second tap cannot start a second send while this one runs;
        // only a failure enables it again, because success closes the screen.
        sendButton.setEnabled(false);
        AppUtils.showToast(this, getString(R.string.mx_mail_sending), Toast.LENGTH_SHORT);
        new Thread("MessageCompose") {
            @Override
            public void run() {
                String error = null;
                try {
                    sendMessage(account, to, subject, body);
                } catch (Exception e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            AppUtils.showToast(MessageCompose.this, getString(R.string.mx_mail_sent), Toast.LENGTH_SHORT);
                            finish();
                        } else {
                            sendButton.setEnabled(true);
                            AppUtils.showToast(MessageCompose.this, getString(R.string.mx_mail_send_failed, failure), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Builds the mail and sends it through the account's SMTP server.
     */
    private void sendMessage(Account account, String to, String subject, String body) throws Exception {
        // The account's transport URI is decoded into server settings for a fresh SmtpTransport on
        // each send.
        SmtpTransport transport = new SmtpTransport(StoreUriCodec.decodeStoreUri(account.getTransportUri()));
        // The attachment is read fully into memory here on the send thread; a read error fails the
        // whole send.
        MimeMessage message = attachment == null
                ? buildMessage(transport, account, to, subject, body, null, null, null)
                : buildMessage(transport, account, to, subject, body, readAttachment(), attachmentType(), attachmentName(attachment));
        transport.sendMessage(message);
    }

    /**
     * The mail (UTF-8) from the account's address and sender name to the comma- or
     * semicolon-separated recipients: plain text, or text plus the file when there is one.
     */
    static MimeMessage buildMessage(SmtpTransport transport, Account account, String to, String subject, String body,
            byte[] file, String fileType, String fileName) throws Exception {
        MimeMessage message = transport.createMessage();
        message.setFrom(new InternetAddress(account.getEmail(), account.getName(), "UTF-8"));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to.replace(';', ','), false));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        if (file == null) {
            message.setText(body, "UTF-8");
        } else {
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, "UTF-8");
            MimeBodyPart attached = new MimeBodyPart();
            attached.setDataHandler(new DataHandler(new ByteArrayDataSource(file, fileType)));
            // The file name is encoded with MimeUtility so that names outside ASCII survive in the
            // header.
            attached.setFileName(MimeUtility.encodeText(fileName, "UTF-8", null));
            // The text part comes first and the file second, in the order the parts are added.
            MimeMultipart multipart = new MimeMultipart();
            multipart.addBodyPart(text);
            multipart.addBodyPart(attached);
            message.setContent(multipart);
        }
        return message;
    }

    private byte[] readAttachment() throws IOException {
        // file: URIs are opened straight from their path; any other scheme goes through the
        // ContentResolver.
        InputStream in = "file".equals(attachment.getScheme()) ? new FileInputStream(attachment.getPath())
                : getContentResolver().openInputStream(attachment);
        // openInputStream can return null, and that case is turned into an IOException so the send
        // reports it as a failure.
        if (in == null) {
            throw new IOException("Cannot read " + attachment);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The file is copied in 8 KB chunks until read returns no more bytes; the stream is
            // closed in finally even when reading fails.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The file's MIME type as its provider or its extension tells, else application/octet-stream.
     */
    private String attachmentType() {
        // Only content: URIs have a provider to ask; any other scheme goes straight to the
        // extension lookup.
        String type = "content".equals(attachment.getScheme()) ? getContentResolver().getType(attachment) : null;
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(attachment.toString());
            // The extension is lowercased first, so Report.PDF and report.pdf map to the same
            // type.
            type = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        }
        return type != null ? type : "application/octet-stream";
    }

    /**
     * The display name a content provider gives the file, else the URI's last path segment.
     */
    private String attachmentName(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            // Only the DISPLAY_NAME column is queried; a null cursor, an empty cursor or a null
            // name all fall through to the path segment.
            Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "attachment";
    }
}
