/*
 * Shows the folder names of one account, fetched from its remote store on a background thread, and
 * opens a message list for the tapped folder. start passes only the account's uuid, and onCreate
 * looks the account up again in AccountStore. The fetch thread posts its result back to the UI
 * thread, where the destroyed flag set by onDestroy keeps a late answer from touching a screen
 * that is gone.
 */
package com.welbefen.kit.mail.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.AccountStore;
import com.welbefen.kit.LocalSearch;
import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;

import java.util.List;

/**
 * The folders of one account as its server lists them; a tap opens the folder's messages.
 */
public class FolderList extends K9Activity {

    private static final String EXTRA_ACCOUNT = "account";

    private Account account;
    private ArrayAdapter<String> adapter;
    private TextView statusView;
    private boolean destroyed;

    public static void start(Context context, Account account) {
        Intent intent = new Intent(context, FolderList.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_list);
        // The uuid must name an account in the store, because the title and every later step use
        // this account without a null check.
        account = AccountStore.getInstance(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        setTitle(getString(R.string.mx_mail_folders) + " - "
                + (account.getDescription() != null ? account.getDescription() : account.getEmail()));
        statusView = (TextView) findViewById(R.id.mx_mail_status);
        statusView.setText(R.string.mx_mail_loading);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.mx_mail_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String folder = adapter.getItem(position);
                // The search is named after the folder and limited to this folder and this
                // account, so the message list shows just that folder.
                LocalSearch search = new LocalSearch(folder);
                search.addFolder(folder);
                search.addAccount(account.getUuid());
                MessageList.displaySearch(FolderList.this, search, false, false);
            }
        });
        new Thread("FolderList") {
            @Override
            public void run() {
                List<String> names = null;
                String error = null;
                try {
                    names = account.getRemoteStore().getFolderNames();
                } catch (Exception e) {
                    // Some exceptions carry no message, so the text from toString is shown
                    // instead.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final List<String> folders = names;
                final String failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fetch may finish after the screen is destroyed; this read and the
                        // write in onDestroy both run on the UI thread, so the flag is seen in
                        // order.
                        if (destroyed) {
                            return;
                        }
                        if (folders != null) {
                            adapter.addAll(folders);
                            statusView.setVisibility(View.GONE);
                        } else {
                            // On failure the list stays empty and the status line stays visible,
                            // now with the error text.
                            statusView.setText(getString(R.string.mx_mail_load_failed, failure));
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
