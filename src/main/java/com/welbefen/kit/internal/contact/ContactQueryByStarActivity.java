/*
 * Lists the public-account owners that ConversationService returns for the current identity, and
 * opens the detail screen for the tapped one. onCreate reads the identity and fetches the owner
 * list once. It then hands that same list to both the adapter and the click listener, so a row
 * position is also an index into the list. Each row shows the owner's name, signature and avatar,
 * and an empty-state view appears when the list has no entries.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

import java.util.List;

/**
 * The public accounts (OCUs) of the current identity, as the last sync stored them; tapping one
 * opens its profile (ContactDetailPublicActivity), from where its conversation is entered.
 */
public class ContactQueryByStarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAccount user = DataCache.getInstance().getCurrentUser();
        // Without a logged-in user or identity there is nothing to list, so the screen closes
        // before setContentView and no view lookups run.
        if (user == null || user.getCurrentIdentity() == null) {
            finish();
            return;
        }
        setContentView(R.layout.mx_contact_query_by_star);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kc_query_star_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list is fetched once, on the calling thread, when the screen is created. It is final
        // so that the click listener below reads the very instance the adapter displays.
        final List<ConversationOCUOwner> owners = new ConversationService()
                .getOcuOwners(this, user.getCurrentIdentity().getId(), "1");
        ListView list = (ListView) findViewById(R.id.mx_query_list);
        list.setAdapter(new OwnerAdapter(owners));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContactQueryByStarActivity.this, ContactDetailPublicActivity.class);
                // position indexes owners directly because the adapter wraps that same list and
                // the ListView has no header rows.
                intent.putExtra(ContactDetailPublicActivity.EXTRA_PUBLIC_OCU_ID, owners.get(position).getOcuID());
                startActivity(intent);
            }
        });
        // The empty view is toggled once here and never again, since the list is not reloaded
        // while the screen is open.
        findViewById(R.id.mx_query_empty).setVisibility(owners.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class OwnerAdapter extends ArrayAdapter<ConversationOCUOwner> {

        OwnerAdapter(List<ConversationOCUOwner> owners) {
            super(ContactQueryByStarActivity.this, 0, owners);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the ListView supplies one. Inflating with parent and
            // false gives the row the parent's layout params without attaching it, because adding
            // children directly to an AdapterView throws.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.mx_contact_public_item, parent, false);
            ConversationOCUOwner owner = getItem(position);
            ((TextView) view.findViewById(R.id.mx_public_item_name)).setText(owner.getPerson_name());
            ((TextView) view.findViewById(R.id.mx_public_item_signature)).setText(owner.getSignature());
            // The avatar display options and the loading listener are shared kit-wide objects, so
            // every avatar row loads the same way.
            ImageLoader.getInstance().displayImage(owner.getAvatar_url(), (ImageView) view.findViewById(R.id.mx_public_item_avatar),
                    MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
            return view;
        }
    }
}
