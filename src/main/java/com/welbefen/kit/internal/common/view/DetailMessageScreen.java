/*
 * Shows a user's work-circle messages a page at a time and acts on what the rows report.
 * loadMessages stores the user and query type, bumps a generation counter, clears the list and
 * calls load(-1) for the newest page; the scroll listener calls load again with the id of the
 * oldest shown message once the last row is visible, while hasMore is set and no request is
 * running. Every callback first checks that its generation is still current, so answers for an
 * earlier user or type are dropped. Rows are created with this screen as their CircleCallback, so
 * likes, options, shares and deletions come back to the methods here, and a deletion asks for
 * confirmation before calling the server.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CircleCallback;
import com.welbefen.kit.CircleMessageItemView;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.MessageOptionMenu;
import com.welbefen.kit.R;
import com.welbefen.kit.ShareActionHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of work-circle messages (see MessageQueryType) for a detail screen, loaded a page at a
 * time: the next, older page when the list is scrolled to its end. The owning screen's spinner and
 * "no data" image are shown while the first page loads and when the list is empty. Rows are the
 * circle's message rows; their like, reply, share, option and delete actions come back here.
 */
public class DetailMessageScreen extends LinearLayout implements CircleCallback {

    private final Context context;

    private final ProgressBar firstloading;

    private final ImageView nodata;

    private final List<MessagePO> messages = new ArrayList<MessagePO>();

    private final MessageAdapter adapter = new MessageAdapter();

    private final ListView listView;

    /**
     * Kept so pages requested by scrolling query the same user as the last loadMessages.
     */
    private int userId;

    /**
     * Kept with userId for the same reason: later pages must use the same query type.
     */
    private int queryType;

    /**
     * True from the start of a request until its callback; onScroll fires repeatedly while the end
     * stays visible and would otherwise send duplicate page requests.
     */
    private boolean loading;

    /**
     * Starts false and is set from each page's size; a short page or any failure stops paging
     * until the next successful load.
     */
    private boolean hasMore;

    /**
     * Captured by each request; a mismatch in the callback means loadMessages was called again
     * since, and the reply is dropped.
     */
    private int loadGeneration;

    public DetailMessageScreen(Context context, ProgressBar firstloading, ImageView nodata) {
        super(context);
        this.context = context;
        this.firstloading = firstloading;
        this.nodata = nodata;
        setOrientation(VERTICAL);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: with 20 rows, first visible 14 and 6
                // visible, 14 + 6 >= 20. totalItemCount > 0 keeps messages.get below from running
                // on an empty list, since the adapter has exactly one row per message.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore && !loading) {
                    // The last message in the list is the oldest shown, so its id is the cursor
                    // for the next, older page.
                    load(messages.get(messages.size() - 1).getMessageItemPO().getId());
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadData(int userId, int queryType) {
        loadMessages(userId, queryType);
    }

    /**
     * Replaces the list with the newest page of userId's messages of the given MessageQueryType.
     */
    public void loadMessages(int userId, int queryType) {
        this.userId = userId;
        this.queryType = queryType;
        // Bumped before clearing so any reply still pending for the previous user or type is
        // ignored.
        loadGeneration++;
        messages.clear();
        adapter.notifyDataSetChanged();
        load(-1);
    }

    /**
     * olderThan: the id of the oldest message shown, -1 for the newest page.
     */
    private void load(final int olderThan) {
        // Set before the request so the scroll listener cannot start another page in the meantime.
        loading = true;
        final int generation = loadGeneration;
        // Only the first page drives the spinner and clears the no-data image; later pages load
        // quietly below the rows already shown.
        if (olderThan == -1) {
            firstloading.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
        }
        new MessageApi().loadMessages(userId, queryType, olderThan, new ApiCallback(context) {
            @Override
            @SuppressWarnings("unchecked")
            public void success(Object result) {
                if (generation != loadGeneration) {
                    return;
                }
                // A null result counts as an empty page, which also ends paging.
                List<MessagePO> page = result == null ? new ArrayList<MessagePO>() : (List<MessagePO>) result;
                loading = false;
                // Only a full page allows another request; if the final page happens to be exactly
                // full, one more request is sent before paging stops.
                hasMore = page.size() >= AppConstants.PAGE_SIZE;
                messages.addAll(page);
                adapter.notifyDataSetChanged();
                firstloading.setVisibility(View.GONE);
                nodata.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(MXError error) {
                if (generation != loadGeneration) {
                    return;
                }
                loading = false;
                // A failed page stops paging, so scrolling to the end does not retry it in a loop;
                // a new loadMessages starts over.
                hasMore = false;
                firstloading.setVisibility(View.GONE);
                nodata.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                AppUtils.showToast(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns the live list, not a copy; callers that change it must call notifyDataSetChanged on
     * the adapter.
     */
    public List<MessagePO> getMessageList() {
        return messages;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the same adapter as getAdapter.
     */
    public BaseAdapter getMessageAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * A message of the list changed (liked, replied to, voted on): the list is redrawn.
     */
    @Override
    public void messageDataChange(Object data) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void messageMoreOption(MessagePO message) {
        MessageOptionMenu menu = new MessageOptionMenu(context, 0, message);
        menu.showAtLocation(this, Gravity.BOTTOM, 0, AppUtils.getBottomOffset(context));
    }

    @Override
    public void messageShare(MessagePO message) {
        // Casts the context to Activity, so this screen must be built with an Activity context or
        // sharing throws ClassCastException.
        new ShareActionHandler((Activity) context, message).onShareToChat();
    }

    /**
     * Deletes the message (a post or a reply) on the server after the user confirms, then drops it
     * from the list.
     */
    @Override
    public void messageRemoved(final MessagePO message) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.mx_kc_delete_message)
                .setNegativeButton(R.string.mx_cancel, null)
                .setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new MessageApi().deleteMessage(message.getMessageItemPO().getId(), new ApiCallback(context, true,
                                context.getString(R.string.mx_warning_dialog_title),
                                context.getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void success(Object result) {
                                // remove returns false when the message is not a top-level post;
                                // it is then removed from each post's reply list, and posts that
                                // do not hold it are left unchanged.
                                if (!messages.remove(message)) {
                                    // a reply: dropped from its post
                                    for (MessagePO post : messages) {
                                        post.getReplyList().remove(message);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // Deleting the last post leaves the list empty, so the no-data
                                // image appears.
                                nodata.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void failure(MXError error) {
                                AppUtils.showToast(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }).show();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each new row is built with this screen as its callback; a recycled view's tag is
            // cast to CircleMessageItemView, so the view returned by getItemView must carry its
            // row object as its tag.
            CircleMessageItemView row = convertView == null ? new CircleMessageItemView(context, DetailMessageScreen.this)
                    : (CircleMessageItemView) convertView.getTag();
            return row.getItemView(messages.get(position));
        }
    }
}
