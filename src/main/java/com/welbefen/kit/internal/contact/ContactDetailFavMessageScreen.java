/*
 * Message list for a detail view that drops a message once the signed-in identity is no longer
 * among its bookmarkers. messageDataChange receives a changed MessagePO and compares the id list
 * of its bookmarked-by attribute with the current identity id converted to a string. On a miss the
 * message is removed from the list; then, in every case, the adapter is refreshed, the
 * CacheCleaner cache is cleared and a circle-unread flag is recorded for that identity in
 * PreferenceDatabase.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welbefen.kit.DataCache;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;

public class ContactDetailFavMessageScreen extends DetailMessageScreen {

    /**
     * Kept for the PreferenceDatabase lookup in messageDataChange.
     */
    private Context context;

    public ContactDetailFavMessageScreen(Context ctx, ProgressBar bar,
                                                                             ImageView img) {

        super(ctx, bar, img);
        this.context = ctx;
    }

    @Override
    public void messageDataChange(Object data) {

        MessageAttributePO po = ((MessagePO) data).getMessageItemPO()
                                                        .getBookmarked_by();
        // A message with no bookmarked-by attribute stays in the list, but the refresh, cache
        // clearing and unread flag below still run.
        if (po != null) {
            if (!po.getIds().contains(
                                                String.valueOf(DataCache.getInstance()
                                                                                .getCurrentUser()
                                                                                .getCurrentIdentity()
                                                                                .getId()))) getMessageList()
                                                                                .remove(data);
        }
        getAdapter()
                        .notifyDataSetChanged();
        CacheCleaner.getInstance().clearCache();
        PreferenceDatabase.getInstance(context).setCircleUnread(
                                                                String.valueOf(DataCache.getInstance()
                                                                                                .getCurrentUser()
                                                                                                .getCurrentIdentity()
                                                                                                .getId()));
    }

}
