/*
 * Shows one joined group's posts in a ListView whose adapter reads the shared messages list, which
 * is seeded from DataCache and then filled or extended by page loads. onCreate builds the list,
 * footer, header and pop-up, registers the network and refresh hooks, and only then calls
 * showGroup, because showGroup needs popCenter and, when there is one, titleView. showGroup resets
 * the list, tells CircleManager and the preferences about the group, shows cached posts and calls
 * load(-1). load allows one request at a time, drops a page that arrives after the group changed,
 * and saves every result under an identity-and-group cache key. Rows report likes, replies,
 * removals and shares back through CircleCallback, and onDestroy undoes what onCreate registered.
 */
package com.welbefen.kit.ui.circle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CircleCallback;
import com.welbefen.kit.CircleMessageItemView;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.MessageOptionMenu;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.ShareActionHandler;
import com.welbefen.kit.WorkCircleMenu;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.api.bean.MXCircleGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The work circle: the posts of one joined group, newest first, with paging back, likes, replies,
 * polls and answers (each row a CircleMessageItemView).
 * <p>
 * The group is the "group_id" extra, else the CircleManager's current group, else the user's last
 * selected group, else the main (or first) joined group; it is told to the CircleManager so the
 * host's title follows. The host's header view and back listener are used when set; otherwise a
 * plain title bar. The title's group pop-up (CirclePopCenter, also handed to the CircleManager)
 * switches groups. The list reloads on "com.welbefen.forcerefresh", on a network switch, when the
 * group was switched elsewhere (GroupActivity, JS), and on return when auto refresh is on.
 */
public class MXCircleActivity extends BaseActivity implements CircleCallback {

    /**
     * onActivityResult handles results with this code itself; results with any other code go to
     * AppUtils.handleMessageResult.
     */
    private static final int REQUEST_REPLY = 2;

    private CircleManager circleManager;
    /**
     * -1 means no group: load then only shows the empty view and sends no request.
     */
    private int groupId = -1;
    /**
     * The adapter, the callbacks and the cache all work on this one list; it is only cleared and
     * refilled, never replaced.
     */
    private final List<MessagePO> messages = new ArrayList<MessagePO>();
    private MessageAdapter adapter;
    private ListView listView;
    private View loadingView;
    private TextView emptyView;
    private TextView moreView;
    private TextView titleView;
    private CirclePopCenter popCenter;
    /**
     * True while a request is out; load returns at once while it is set, so at most one page
     * request runs.
     */
    private boolean loading;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A group switched elsewhere is shown in full; otherwise only the newest page of the
            // current group is fetched again.
            int current = circleManager.getCurrentGroupId();
            if (current != -1 && current != groupId) {
                showGroup(current);
            } else {
                load(-1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_kcircle_circle);
        circleManager = MXUIEngine.getInstance().getCircleManager();

        listView = (ListView) findViewById(R.id.mx_kcircle_list);
        loadingView = findViewById(R.id.mx_kcircle_loading);
        emptyView = (TextView) findViewById(R.id.mx_kcircle_empty);
        // Inflated against listView but not attached, so it gets the list's layout params before
        // addFooterView.
        moreView = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, listView, false);
        moreView.setText(R.string.mx_kcircle_more);
        moreView.setGravity(Gravity.CENTER);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!messages.isEmpty()) {
                    // Posts are newest first, so the last one is the oldest and its id marks where
                    // the older page starts.
                    load(messages.get(messages.size() - 1).getMessageItemPO().getId());
                }
            }
        });
        // Added before setAdapter, as ListView required before KitKat; it stays hidden until a
        // full page arrives.
        listView.addFooterView(moreView);
        moreView.setVisibility(View.GONE);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);

        setUpHeader();
        setUpPopCenter();
        circleManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
            @Override
            public void switchNetwork(int network) {
                // With useCurrent false, CircleManager's current group, which belongs to the old
                // network, is skipped.
                showGroup(pickGroup(-1, false));
            }
        });
        IntentFilter filter = new IntentFilter("com.welbefen.forcerefresh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // sent by this app only
            registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
        }

        // The "group_id" extra defaults to -1, so pickGroup moves on to the manager's current
        // group.
        showGroup(pickGroup(getIntent().getIntExtra("group_id", -1), true));
    }

    private void setUpHeader() {
        FrameLayout header = (FrameLayout) findViewById(R.id.mx_kcircle_header);
        View hostHeader = circleManager.getHeaderView();
        if (hostHeader != null) {
            // A view can have only one parent, so a header still attached to an earlier circle
            // screen is detached first; addView would throw IllegalStateException otherwise.
            if (hostHeader.getParent() != null) {
                ((ViewGroup) hostHeader.getParent()).removeView(hostHeader);
            }
            // wrap_content: the host's header inflated without a parent would otherwise fill the screen
            header.addView(hostHeader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // With a host header, titleView stays null, so showGroup sets no title and this screen
            // never opens the pop-up itself.
            return;
        }
        View titleBar = LayoutInflater.from(this).inflate(R.layout.mx_kc_title_bar, header, true);
        titleView = (TextView) titleBar.findViewById(R.id.title_name);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avoids showing a pop-up that is already open.
                if (!popCenter.isShowing()) {
                    popCenter.showAsDropDown(v);
                }
            }
        });
        titleBar.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setUpPopCenter() {
        View content = LayoutInflater.from(this).inflate(R.layout.mx_kcircle_pop_center, null);
        popCenter = new CirclePopCenter(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popCenter.setContext(this);
        // Lets the host open or refill the pop-up; onDestroy clears it again only if it is still
        // this screen's.
        circleManager.setCirclePopCenter(popCenter);
    }

    /** Refills the pop-up with the joined groups; a tap switches to that group. */
    private void fillPopCenter() {
        ArrayList<PopCenterEntity> entities = new ArrayList<PopCenterEntity>();
        for (final MXCircleGroup group : circleManager.getJoinedGroup().values()) {
            PopCenterEntity entity = new PopCenterEntity();
            // joinedGroups leaves the name null for a group missing from DataCache, so group 12
            // with no cached entry is listed as "12".
            entity.setName(group.getName() == null ? String.valueOf(group.getGroupId()) : group.getName());
            entity.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pop-up is dismissed before showGroup refills it.
                    popCenter.dismiss();
                    showGroup(group.getGroupId());
                }
            });
            entities.add(entity);
        }
        popCenter.fillGroupsLayout(entities);
    }

    private int currentIdentityId() {
        UserAccount account = DataCache.getInstance().getCurrentUser();
        // -999 is used whenever there is no account or identity; it goes into the cache key and
        // the preference keys.
        return account == null || account.getCurrentIdentity() == null ? -999 : account.getCurrentIdentity().getId();
    }

    /**
     * Order: the requested id, then the manager's current group if useCurrent, then the saved
     * selection, then the first main group, then the first joined group. Example: requested -1,
     * saved 7 not joined, joined {3, 5 main}: 3 becomes first, 5 is main and is returned; with no
     * main group 3 is returned, and with no joined group -1.
     */
    private int pickGroup(int requested, boolean useCurrent) {
        if (requested != -1) {
            return requested;
        }
        Map<Integer, MXCircleGroup> joined = circleManager.getJoinedGroup();
        // A manager with no group yet holds -1, which is never a key of the joined map.
        if (useCurrent && joined.containsKey(circleManager.getCurrentGroupId())) {
            return circleManager.getCurrentGroupId();
        }
        int selected = PreferenceDatabase.getInstance(this).getSelectedGroup(currentIdentityId());
        if (joined.containsKey(selected)) {
            return selected;
        }
        int first = -1;
        for (Integer id : joined.keySet()) {
            GroupPO po = DataCache.getInstance().getGroups().get(String.valueOf(id));
            if (po != null && po.isMain()) {
                return id;
            }
            if (first == -1) {
                first = id;
            }
        }
        return first;
    }

    private String cacheKey() {
        // The identity is part of the key, so two identities on group 12 keep separate caches, for
        // example "circle_4_12".
        return "circle_" + currentIdentityId() + "_" + groupId;
    }

    private void showGroup(int id) {
        groupId = id;
        fillPopCenter();
        // Cleared before seeding so no post of the previous group is shown under the new title.
        messages.clear();
        moreView.setVisibility(View.GONE);
        // With -1 nothing is told to the manager or saved, the list stays empty and load shows the
        // empty view.
        if (id != -1) {
            circleManager.switchToGroup(id);
            PreferenceDatabase.getInstance(this).setSelectedGroup(currentIdentityId(), id);
            List<MessagePO> cached = DataCache.getInstance().getMessagesByKey(cacheKey());
            if (cached != null) {
                messages.addAll(cached);
            }
        }
        if (titleView != null) {
            MXCircleGroup group = circleManager.getJoinedGroup().get(id);
            titleView.setText(group == null ? null : group.getName());
        }
        adapter.notifyDataSetChanged();
        // The cached posts are visible at once and are replaced when the newest page arrives.
        load(-1);
    }

    /** Loads the newest page (olderThan -1, replacing the list) or the page before a post id. */
    private void load(final int olderThan) {
        if (groupId == -1) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // A call made while loading is dropped, not queued; the group check in success covers a
        // switch made meanwhile.
        if (loading) {
            return;
        }
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        // Captured so success can tell whether showGroup ran while the request was out.
        final int requestedGroup = groupId;
        new MessageApi().loadGroupMessages(groupId, olderThan, new ApiCallback(this) {
            @Override
            public void success(Object result) {
                loading = false;
                loadingView.setVisibility(View.GONE);
                // The page belongs to the previous group, whose reload was dropped by the loading
                // guard, so it is discarded and the current group's newest page is fetched.
                if (requestedGroup != groupId) {
                    load(-1);
                    return;
                }
                @SuppressWarnings("unchecked")
                List<MessagePO> page = (List<MessagePO>) result;
                // olderThan -1 replaces the list; any other value appends the older page.
                if (olderThan == -1) {
                    messages.clear();
                }
                messages.addAll(page);
                // A page of exactly PAGE_SIZE posts shows the footer even when none remain; the
                // next tap then gets an empty page and hides it.
                moreView.setVisibility(page.size() >= AppConstants.PAGE_SIZE ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                // The cache gets a new list holding the same posts, so later adds and removes on
                // messages don't change it.
                DataCache.getInstance().saveMessages(cacheKey(), new ArrayList<MessagePO>(messages));
                // Each successful load clears the circle unread mark, keyed by the identity id as
                // text.
                PreferenceDatabase.getInstance(MXCircleActivity.this).removeCircleUnread(String.valueOf(currentIdentityId()));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(MXError error) {
                loading = false;
                loadingView.setVisibility(View.GONE);
                // A failed load keeps what is shown; the empty view appears only when nothing is
                // shown, for example with no cache.
                emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                AppUtils.showToast(MXCircleActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Same check as the refresh receiver, but the reload without a group change happens only
        // with auto refresh on.
        int current = circleManager.getCurrentGroupId();
        if (current != -1 && current != groupId) {
            showGroup(current);
        } else if (circleManager.isAutoRefresh()) {
            load(-1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLY && resultCode == RESULT_OK && data != null) {
            MessagePO reply = (MessagePO) data.getSerializableExtra(MessageReplyActivity.EXTRA_REPLY);
            // The id may be a reply's; findPost maps it to its top-level post, whose reply count
            // is then raised by one.
            MessagePO post = findPost(data.getStringExtra("replied_to_id"));
            if (reply != null && post != null) {
                post.getReplyList().add(reply);
                post.getThreadVO().getStats().setUpdates(post.getThreadVO().getStats().getUpdates() + 1);
                // Refreshes the rows and saves the changed post into the cache.
                messageDataChange(post);
            }
        } else {
            AppUtils.handleMessageResult(this, messages, adapter, requestCode, resultCode, data, listView);
        }
    }

    /** The post with that id, or whose loaded replies hold it. */
    private MessagePO findPost(String messageId) {
        for (MessagePO post : messages) {
            // Ids are compared as text because the result extra is a String.
            if (String.valueOf(post.getMessageItemPO().getId()).equals(messageId)) {
                return post;
            }
            // Only replies already loaded into the post are searched.
            for (MessagePO reply : post.getReplyList()) {
                if (String.valueOf(reply.getMessageItemPO().getId()).equals(messageId)) {
                    return post;
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        CircleManager.HomeScreenBackListener backListener = circleManager.getBackListener();
        // A host listener returning true consumes the key; otherwise the default handling runs.
        if (backListener != null && backListener.onBack(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Matches the single registration in onCreate.
        unregisterReceiver(refreshReceiver);
        if (popCenter.isShowing()) {
            popCenter.dismiss();
        }
        // A newer circle screen may already have put its own pop-up in the manager; that one is
        // left in place.
        if (circleManager.getCirclePopCenter() == popCenter) {
            circleManager.setCirclePopCenter(null);
        }
        // Stops network switches from reaching this finished screen.
        circleManager.setNetworkSwitchListener(null);
        super.onDestroy();
    }

    // ---- CircleCallback ----

    @Override
    public void messageDataChange(Object data) {
        // Used after likes, replies and removals: the rows are redrawn and a fresh copy of the
        // list is saved.
        adapter.notifyDataSetChanged();
        DataCache.getInstance().saveMessages(cacheKey(), new ArrayList<MessagePO>(messages));
    }

    @Override
    public void messageRemoved(final MessagePO message) {
        WorkCircleMenu menu = new WorkCircleMenu(this);
        menu.setDataChangeListener(new WorkCircleMenu.WorkCircleMenuListener() {
            @Override
            public void updateDataAfterChange() {
                // The delete request is sent only when the menu calls updateDataAfterChange.
                new MessageApi().deleteMessage(message.getMessageItemPO().getId(), new ApiCallback(MXCircleActivity.this) {
                    @Override
                    public void success(Object result) {
                        // The message may be a post or a reply; a reply is removed from the first
                        // post holding it, and that post's count drops by one.
                        if (!messages.remove(message)) {
                            for (MessagePO post : messages) {
                                if (post.getReplyList().remove(message)) {
                                    post.getThreadVO().getStats().setUpdates(post.getThreadVO().getStats().getUpdates() - 1);
                                    break;
                                }
                            }
                        }
                        // The cache is saved again even when the message was in neither list.
                        messageDataChange(message);
                    }

                    @Override
                    public void failure(MXError error) {
                        AppUtils.showToast(MXCircleActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
        menu.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void messageMoreOption(MessagePO message) {
        new MessageOptionMenu(this, 0, message).showAtLocation(listView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void messageShare(MessagePO message) {
        final ShareActionHandler handler = new ShareActionHandler(this, message);
        new AlertDialog.Builder(this)
                .setItems(new String[] {getString(R.string.mx_kcircle_share_chat), getString(R.string.mx_kcircle_share_circle)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the first item, sharing to chat; any other index
                                // shares to the circle.
                                if (which == 0) {
                                    handler.onShareToChat();
                                } else {
                                    handler.onShareToCircle();
                                }
                            }
                        })
                .show();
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
            // The id is the position, not the post id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is found through the convertView's tag, so the view getItemView
            // returns must carry its CircleMessageItemView as tag; getItemView then binds the post
            // at this position.
            CircleMessageItemView row = convertView == null ? new CircleMessageItemView(MXCircleActivity.this, MXCircleActivity.this)
                    : (CircleMessageItemView) convertView.getTag();
            return row.getItemView(messages.get(position));
        }
    }
}
