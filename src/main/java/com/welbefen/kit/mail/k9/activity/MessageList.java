/*
 * Lists mail messages for a LocalSearch across one or more accounts and folders. onCreate resolves
 * the accounts and folders once into two lists. showStored then fills the adapter from LocalStore,
 * and refresh starts a thread that pulls each account-and-folder pair from its remote store into
 * LocalStore. When that thread ends it posts back to the UI thread, which re-reads the local copy
 * through showStored and sets the status line; the destroyed flag skips this once the screen is
 * gone. The two lists are written only in onCreate and are read by the refresh thread and the
 * menu.
 */
package com.welbefen.kit.mail.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.LocalSearch;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mailstore.LocalStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages a LocalSearch names: the stored copy is shown at once, then the newest messages of
 * each folder of each account are fetched from the servers, stored and shown. Menu: write a mail,
 * the account's folders (one account only) and refresh.
 */
public class MessageList extends K9Activity {

    private static final String EXTRA_SEARCH = "search";
    /**
     * This is the upper bound for each remote fetch, counted per account and folder: 2 accounts
     * with 3 folders ask for at most 6 × 50 messages.
     */
    private static final int MESSAGE_LIMIT = 50;
    private static final int MENU_COMPOSE = 1;
    private static final int MENU_FOLDERS = 2;
    private static final int MENU_REFRESH = 3;

    private final List<Account> accounts = new ArrayList<Account>();
    private final List<String> folders = new ArrayList<String>();
    private ArrayAdapter<MailMessage> adapter;
    private TextView statusView;
    private boolean destroyed;

    /**
     * Shows the messages of the search. This list never groups messages into threads, so
     * noThreading changes nothing; newTask starts the list as the top of a fresh task (for callers
     * that finish right away).
     */
    public static void displaySearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_SEARCH, search);
        // A non-Activity context needs NEW_TASK, and CLEAR_TOP is added alongside it in both
        // cases.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_list);
        LocalSearch search = (LocalSearch) getIntent().getSerializableExtra(EXTRA_SEARCH);
        AccountStore store = AccountStore.getInstance(this);
        // An empty uuid list means every stored account; uuids the store does not know are
        // skipped, so the list can end up empty.
        if (search.getAccountUuids().isEmpty()) {
            for (Account account : store.getAccounts()) {
                accounts.add(account);
            }
        } else {
            for (String uuid : search.getAccountUuids()) {
                if (store.getAccount(uuid) != null) {
                    accounts.add(store.getAccount(uuid));
                }
            }
        }
        folders.addAll(search.getFolderNames());
        // A search without folder names falls back to INBOX alone.
        if (folders.isEmpty()) {
            folders.add("INBOX");
        }
        // The account's name appears in the title only when exactly one account is shown.
        setTitle(accounts.size() == 1 ? search.getName() + " - " + describe(accounts.get(0)) : search.getName());

        statusView = (TextView) findViewById(R.id.mx_mail_status);
        // Resource 0 is never inflated by ArrayAdapter, because getView is overridden and inflates
        // the two-line list item itself, reusing convertView when the list offers one.
        adapter = new ArrayAdapter<MailMessage>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                MailMessage message = getItem(position);
                TextView subject = (TextView) view.findViewById(android.R.id.text1);
                subject.setText(TextUtils.isEmpty(message.getSubject()) ? getString(R.string.mx_mail_no_subject) : message.getSubject());
                // Unread messages are drawn bold and read ones normal.
                subject.setTypeface(null, message.isSeen() ? Typeface.NORMAL : Typeface.BOLD);
                ((TextView) view.findViewById(android.R.id.text2)).setText(message.getFrom() + "  "
                        + DateUtils.formatDateTime(getContext(), message.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                return view;
            }
        };
        ((ListView) findViewById(R.id.mx_mail_list)).setAdapter(adapter);
        showStored();
        refresh();
    }

    private static String describe(Account account) {
        return account.getDescription() != null ? account.getDescription() : account.getEmail();
    }

    private void showStored() {
        List<String> uuids = new ArrayList<String>();
        for (Account account : accounts) {
            uuids.add(account.getUuid());
        }
        adapter.clear();
        // With no accounts the store is not queried and the list stays empty.
        if (!uuids.isEmpty()) {
            adapter.addAll(LocalStore.getInstance(this).getMessages(uuids, folders));
        }
    }

    private void refresh() {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.mx_mail_loading);
        new Thread("MessageList") {
            @Override
            public void run() {
                String error = null;
                // Each account-and-folder pair is fetched and stored on its own, so one failure
                // does not stop the rest; only the message of the last failure is kept for the
                // status line.
                for (Account account : accounts) {
                    for (String folder : folders) {
                        try {
                            List<MailMessage> messages = account.getRemoteStore().getMessages(folder, MESSAGE_LIMIT);
                            // The fetched messages go into LocalStore; the screen only ever shows
                            // what the store holds, through showStored.
                            LocalStore.getInstance(MessageList.this).synchronize(account, folder, messages);
                        } catch (Exception e) {
                            error = e.getMessage() != null ? e.getMessage() : e.toString();
                        }
                    }
                }
                final String failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        // The store is re-read even after a failure, so folders that did sync
                        // still show.
                        showStored();
                        if (failure != null) {
                            statusView.setText(getString(R.string.mx_mail_load_failed, failure));
                        } else if (adapter.isEmpty()) {
                            statusView.setText(R.string.mx_mail_no_messages);
                        } else {
                            statusView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_COMPOSE, 0, R.string.mx_kit_mail_compose_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // FolderList is opened for accounts.get(0), so this item is offered only when a single
        // account is shown.
        if (accounts.size() == 1) {
            menu.add(0, MENU_FOLDERS, 0, R.string.mx_mail_folders);
        }
        menu.add(0, MENU_REFRESH, 0, R.string.mx_mail_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_COMPOSE:
            startActivity(new Intent(this, MessageCompose.class));
            return true;
        case MENU_FOLDERS:
            FolderList.start(this, accounts.get(0));
            return true;
        case MENU_REFRESH:
            refresh();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
