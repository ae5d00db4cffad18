/*
 * Shows and changes the current identity's contact settings kept in PreferenceDatabase. A switch
 * is bound to the call-remind flag and writes it back on every change. A text line describes the
 * stored colleague data, or says that none is stored.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welbefen.kit.DataCache;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;

/**
 * Phone-book settings of the current identity: whether an incoming call from a colleague is
 * named (call remind), and which colleague directory data is kept on the phone for that
 * (version, date, size as PreferenceDatabase holds them).
 */
public class ContactsConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contacts_config);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kit_contacts_config_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All settings on this screen are read and written under this identity id.
        final int userId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
        final PreferenceDatabase preferences = PreferenceDatabase.getInstance(this);

        CompoundButton callRemind = (CompoundButton) findViewById(R.id.mx_contacts_call_remind);
        callRemind.setChecked(preferences.isCallRemindEnabled(userId));
        // Each toggle is saved at once; the screen has no save button.
        callRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setCallRemindEnable(userId, isChecked);
            }
        });

        String version = preferences.getContactsDataVersion(userId);
        TextView dataView = (TextView) findViewById(R.id.mx_contacts_data);
        // A null or empty version means no data is stored. In that case the date and size are
        // never read.
        if (version == null || "".equals(version)) {
            dataView.setText(R.string.mx_kit_contacts_data_none);
        } else {
            // Android's Formatter turns the stored byte count into a readable size with a unit
            // such as kB or MB.
            dataView.setText(getString(R.string.mx_kit_contacts_data, version, preferences.getContactsDataDate(userId),
                    Formatter.formatFileSize(this, preferences.getContactsDataSize(userId))));
        }
    }
}
