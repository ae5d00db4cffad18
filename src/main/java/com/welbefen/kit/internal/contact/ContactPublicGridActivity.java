/*
 * onCreate reads the identity's OCU owners once, synchronously, through getOcuOwners with argument
 * "1". The owners list is then shared by position between the adapter and the click listener. A
 * tap resolves the owner's public person id to a stored conversation through getConversationByOcu,
 * or creates one on the server, and then opens it. Grid cells prefer the avatar from PersonCache
 * over the owner's stored URL.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.PersonCache;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The service accounts (OCUs) of the current identity as a grid. A tap opens the chat with the
 * account's public person: the stored one, or one created on the server first.
 */
public class ContactPublicGridActivity extends BaseActivity {

    /**
     * Filled only in onCreate and never changed after, so the adapter needs no change
     * notifications.
     */
    private final List<ConversationOCUOwner> owners = new ArrayList<ConversationOCUOwner>();
    private int currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_public_grid);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_service_contact);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read without null checks, so this screen expects a signed-in user with a current
        // identity.
        currentUserId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
        owners.addAll(new ConversationService().getOcuOwners(this, currentUserId, "1"));
        // The "nodata" view shows only when the identity has no owners.
        findViewById(R.id.nodata).setVisibility(owners.isEmpty() ? View.VISIBLE : View.GONE);
        GridView grid = (GridView) findViewById(R.id.mx_gridview);
        grid.setAdapter(new OwnerAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the same list the adapter draws from.
                openChat(owners.get(position).getPublic_person_id());
            }
        });
    }

    private void openChat(int publicPersonId) {
        // The stored conversation for this OCU person and identity is used when present, which
        // skips the server round trip.
        Conversation conversation = DBStoreHelper.getInstance(this).getConversationByOcu(publicPersonId, currentUserId);
        if (conversation != null) {
            startConversation(conversation);
            return;
        }
        // This ApiCallback form takes the dialog title and in-progress strings. Only success is
        // overridden, and a null result opens nothing.
        new ConversationService().createConversationWithPerson(publicPersonId, new ApiCallback(this, true,
                getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object result) {
                if (result != null) {
                    startConversation((Conversation) result);
                }
            }
        });
    }

    private void startConversation(Conversation conversation) {
        Intent intent = new Intent(this, ConversationActivity.class);
        // fillConversationIntent prepares the intent from the conversation before
        // ConversationActivity starts.
        AppUtils.fillConversationIntent(this, conversation, intent);
        startActivity(intent);
    }

    private class OwnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return owners.size();
        }

        @Override
        public Object getItem(int position) {
            return owners.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, matching the click handler's use of position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A cell is inflated only when no recycled view is offered; otherwise the old cell
                // is refilled.
                view = LayoutInflater.from(ContactPublicGridActivity.this).inflate(R.layout.mx_cmcontact_public_grid_item, parent, false);
            }
            ConversationOCUOwner owner = owners.get(position);
            ((TextView) view.findViewById(R.id.brand_service_nickname)).setText(owner.getPerson_name());
            ImageView avatar = (ImageView) view.findViewById(R.id.app_avatar_iv);
            // The default head is set first so a recycled cell never keeps another owner's avatar
            // while loading or when no URL exists.
            avatar.setImageResource(R.drawable.mx_brand_default_head);
            CachePerson person = PersonCache.getInstance().getPerson(ContactPublicGridActivity.this, owner.getPublic_person_id());
            // Example: a cached person whose avatar URL is "/a/7.png" gets the configured server
            // host prefixed. A full URL is used as it is.
            String url = person != null ? person.getAvatar_url() : owner.getAvatar_urlForDB();
            // A null or empty URL leaves the default head in place.
            if (url != null && !"".equals(url)) {
                if (url.startsWith("/")) {
                    url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                }
                ImageLoader.getInstance().displayImage(url, avatar, MXKit.getInstance().getAppIconImageOptions(),
                        AppConstants.IMAGE_LOADING_LISTENER);
            }
            return view;
        }
    }
}
