/*
 * onCreate validates the user and id, wires both buttons and starts load. Both load callbacks end
 * in show or finish. show stores the owner, which openConversation later reads for the public
 * person id. Opening a conversation first looks in the local store and asks the server only when
 * nothing is stored.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.im.ConversationActivity;

/**
 * Profile of a public account (OCU), "public_ocu_id", loaded from the server (OCU_OWNER; the
 * stored copy when that fails): avatar, name, signature and a button that opens its conversation,
 * creating it when there is none. "conversation_back" is passed on to the conversation screen.
 */
public class ContactDetailPublicActivity extends BaseActivity {

    /**
     * Required extra. Without it, onCreate finishes before any layout is set.
     */
    public static final String EXTRA_PUBLIC_OCU_ID = "public_ocu_id";

    /**
     * Optional boolean that defaults to false. It is read from this screen's intent and forwarded
     * under the same key.
     */
    public static final String EXTRA_CONVERSATION_BACK = "conversation_back";

    private String ocuId;

    /**
     * The current identity's id, used for the server request, the stored-owner fallback and the
     * conversation lookup.
     */
    private int currentUserId;

    /**
     * Null until a load callback reaches show.
     */
    private ConversationOCUOwner owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAccount user = DataCache.getInstance().getCurrentUser();
        ocuId = getIntent().getStringExtra(EXTRA_PUBLIC_OCU_ID);
        // A missing user, identity or id ends the screen at once, so nothing below runs.
        if (user == null || user.getCurrentIdentity() == null || ocuId == null) {
            finish();
            return;
        }
        currentUserId = user.getCurrentIdentity().getId();
        setContentView(R.layout.mx_contact_detail_public);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_kc_public_title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mx_public_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConversation();
            }
        });
        load();
    }

    private void load() {
        // On success the result is cast to ConversationOCUOwner. A null result reaches show, which
        // closes the screen.
        new ConversationService().getOcuOwner(ocuId, currentUserId, new ApiCallback(this) {
            @Override
            public void success(Object result) {
                show((ConversationOCUOwner) result);
            }

            @Override
            public void failure(MXError error) {
                // The stored copy is looked up by an int id, so the fallback is tried only for an
                // all-digit id such as "42". Any other id goes straight to the toast.
                ConversationOCUOwner stored = ocuId.matches("\\d+")
                        ? DBStoreHelper.getInstance(ContactDetailPublicActivity.this)
                                .getOcuOwnerByJson(Integer.parseInt(ocuId), currentUserId)
                        : null;
                if (stored == null) {
                    // String.valueOf shows "null" rather than failing when the error has no
                    // message.
                    AppUtils.showToast(ContactDetailPublicActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
                    finish();
                } else {
                    show(stored);
                }
            }
        });
    }

    private void show(ConversationOCUOwner owner) {
        this.owner = owner;
        // The loading view is hidden whatever the outcome, before the null check closes the
        // screen.
        findViewById(R.id.mx_public_loading).setVisibility(View.GONE);
        if (owner == null) {
            finish();
            return;
        }
        findViewById(R.id.mx_public_content).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.mx_public_name)).setText(owner.getPerson_name());
        ((TextView) findViewById(R.id.mx_public_signature)).setText(owner.getSignature());
        // Loads the avatar asynchronously with the kit's avatar display options.
        ImageLoader.getInstance().displayImage(owner.getAvatar_url(), (ImageView) findViewById(R.id.mx_public_avatar),
                MXKit.getInstance().getAvatarDisplayImageOptions(), AppConstants.IMAGE_LOADING_LISTENER);
    }

    /**
     * The stored conversation with the account's public person, else a new one from the server.
     */
    private void openConversation() {
        final Intent intent = new Intent(this, ConversationActivity.class);
        // Forwards this screen's own "conversation_back" value, or false when it is absent.
        intent.putExtra(EXTRA_CONVERSATION_BACK, getIntent().getBooleanExtra(EXTRA_CONVERSATION_BACK, false));
        // Finds a stored conversation with the public person for the current identity. The null
        // third argument is passed through as is.
        Conversation conversation = DBStoreHelper.getInstance(this)
                .findConversationByGraph(owner.getPublic_person_id(), currentUserId, null);
        // A stored conversation opens directly, with no server call and no draft mark.
        if (conversation != null) {
            intent.putExtra("conversation_object", conversation);
            AppUtils.prepareConversationIntent(this, conversation, intent);
            startActivity(intent);
            return;
        }
        // This ApiCallback form is built with the dialog title and in-progress strings while the
        // server creates the conversation.
        new ConversationService().createConversationWithPerson(owner.getPublic_person_id(), new ApiCallback(this, true,
                getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object result) {
                Conversation created = (Conversation) result;
                // A null result does nothing, and the screen stays open.
                if (created != null) {
                    // As the app center opens a new OCU conversation: marked as a draft.
                    created.setDraft("true");
                    intent.putExtra("conversation_object", created);
                    AppUtils.prepareConversationIntent(ContactDetailPublicActivity.this, created, intent);
                    startActivity(intent);
                }
            }

            @Override
            public void failure(MXError error) {
                // Failure only shows the message; unlike a failed load, the screen stays open.
                AppUtils.showToast(ContactDetailPublicActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }
}
