package com.welbefen.kit.mail.k9.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.mail.AppLoadingActivity;

/**
 * Writes a new mail. The form is filled from the intent: a mailto: URI (recipients, ?subject=,
 * ?body=), Intent.EXTRA_EMAIL / EXTRA_SUBJECT / EXTRA_TEXT, and a file to attach that
 * MXAPI.shareToMail leaves in CacheCleaner's share data. Sending needs a mail account (without one
 * the account setup opens) and the mail engine's transport, which this build does not have yet.
 */
public class MessageCompose extends BaseActivity {

    private EditText toView;
    private EditText subjectView;
    private EditText bodyView;
    private TextView attachmentView;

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
        findViewById(R.id.mx_mail_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        fillFromIntent(getIntent());
    }

    private void fillFromIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null && "mailto".equalsIgnoreCase(data.getScheme())) {
            String part = data.getSchemeSpecificPart();
            int query = part.indexOf('?');
            toView.setText(Uri.decode(query >= 0 ? part.substring(0, query) : part));
            if (query >= 0) {
                Uri parsed = Uri.parse("mailto://x" + part.substring(query));
                setIfPresent(subjectView, parsed.getQueryParameter("subject"));
                setIfPresent(bodyView, parsed.getQueryParameter("body"));
            }
        }
        String[] to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (to != null && to.length > 0) {
            toView.setText(TextUtils.join(",", to));
        }
        setIfPresent(subjectView, intent.getStringExtra(Intent.EXTRA_SUBJECT));
        setIfPresent(bodyView, intent.getStringExtra(Intent.EXTRA_TEXT));
        if (data == null) {
            Object shared = CacheCleaner.getInstance().getShareData();
            if (shared instanceof Uri) {
                attachmentView.setText(((Uri) shared).getLastPathSegment());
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
        if (TextUtils.isEmpty(toView.getText().toString().trim())) {
            AppUtils.showToast(this, getString(R.string.mx_kit_mail_no_recipient), Toast.LENGTH_SHORT);
            return;
        }
        if (AccountStore.getInstance(this).getAccounts().length == 0) {
            AppLoadingActivity.loadApp(this, null);
            return;
        }
        AppUtils.showToast(this, getString(R.string.mx_kit_mail_send_unavailable), Toast.LENGTH_SHORT);
    }
}
