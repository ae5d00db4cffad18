/*
 * Shows the members of a group conversation passed in by intent, lets the user search them, open a
 * member's profile, invite new members through the contacts picker and, for admins, remove a
 * member with a long press. handleIntentData fills the shared collections allUsers, filteredUsers,
 * selectedUserIds and the search index userByKey before initView and the adapter read them. Every
 * list refresh goes through prepareViewData, which copies filteredUsers into displayedUsers, the
 * list the adapter reads. Typing posts the trimmed text to searchHandler, which either resets the
 * filter at once or runs findUsersByKeyword on a thread pool and hands the hits to
 * searchResultHandler. Membership changes set conversationChanged, so leaving returns the updated
 * Conversation as the result.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.ConversationUserAdapter;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The search index maps a text key to a member, so a Map with String keys is used despite the
 * lint hint.
 */
@SuppressLint("UseSparseArrays")
public class ConversationSettingAllUserActivity extends BaseActivity {

    /**
     * Input，群聊用户的列表
     */
    public static final String EXTRA_CONVERSATION_USERS_KEY      = "conversation_users_key";
    /*
     * 区分是不是管理员
     */
    public static final String EXTRA_CONVERSATION_IS_ADMIN       = "conversation_is_admin";
    /**
     * Input ， 群聊会话，邀请和删除群成员时使用
     */
    public static final String EXTRA_CONVERSATION_KEY            = "conversation_key";
    /**
     * Output ，会话信息，当群成员发生变化时会设置该参数。
     */
    public static final String EXTRA_CONVERSATION_RESULT_KEY     = "conversation_result_key";

    /**
     * Read from the intent in handleIntentData; it is replaced by the server's copy after an
     * invite and is sent back by finishWithResult. It stays null if the extra is absent.
     */
    private Conversation       conversation                      = null;

    /**
     * Set only by a successful removal or invite; handleBackKey uses it to choose between
     * returning a result and a plain finish.
     */
    private boolean            conversationChanged               = false;

    /**
     * Read in handleIntentData before addListClickListener runs, so it decides whether the
     * long-press removal listener is installed at all.
     */
    private boolean            isAdmin                           = false;

    /**
     * The same instance is handed to the adapter in onCreate, so it must be cleared and refilled
     * in place and never reassigned.
     */
    private List<ContactPeople> displayedUsers                   = new ArrayList<ContactPeople>();
    /**
     * Current search result, or every member when the search text is empty; prepareViewData copies
     * it into displayedUsers.
     */
    private List<ContactPeople> filteredUsers                    = new ArrayList<ContactPeople>();
    /**
     * Every member of the conversation, in intent order followed by invited members; its size is
     * shown in the title.
     */
    private List<ContactPeople> allUsers                         = new ArrayList<ContactPeople>();
    /**
     * Member ids as strings; invites use it to skip people who are already members. It must stay
     * an ArrayList because the invite button casts it to one.
     */
    private List<String> selectedUserIds                         = new ArrayList<String>();
    /**
     * Key is name|id, then short pinyin and pinyin when present. Concurrent because search tasks
     * iterate it on pool threads while the UI thread adds and removes entries. Two members with an
     * identical key share one entry, the later one winning.
     */
    private Map<String, ContactPeople> userByKey                  = new ConcurrentHashMap<String, ContactPeople>();

    private ListView           listView                          = null;
    private EditText           searchView                        = null;
    private ImageButton        leftbutton                        = null;
    private ImageButton        rightButton                       = null;

    private ImageView          removeIcon                        = null;
    private ImageView          nodata                            = null;

    /**
     * Becomes RESULT_OK only in finishWithResult; a plain finish leaves the caller with the
     * platform's default RESULT_CANCELED.
     */
    private int                resultCode                        = RESULT_CANCELED;
    private Intent             resultIntent                      = new Intent();

    private Handler            searchHandler                     = null;
    private Handler            searchResultHandler               = null;

    private ConversationUserAdapter userAdapter                  = null;
    private ConversationService service                          = null;

    /**
     * Up to ten searches can run at once; a result that no longer matches the search box is
     * discarded by searchResultHandler, so their finishing order does not matter.
     */
    private ExecutorService    searchExecutor                    = Executors.newFixedThreadPool(10);

    private final static int REQUEST_CODE_INVITE_USERS = 1010;

    /**
     * Drops the first member with userId from allUsers, then rebuilds the comma-separated id
     * string without that id. For array {"3","7","9"} and userId 7 the result is "3,9"; if 7 was
     * the only id, the buffer stays empty and "" is returned.
     */
    private String removeUserFromIds(String[] array, int userId) {

        for (int i = 0; i < allUsers.size(); i++) {
            if (allUsers.get(i).getPerson_id() == userId) {
                allUsers.remove(i);
                break;
            }
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (userId != Integer.parseInt(array[i])) {
                sb.append(array[i]).append(",");
            }
        }

        String ids = sb.toString();
        // Every kept id is followed by a comma, so when anything was kept the last character is a
        // trailing comma to cut; an empty string has no comma and is returned unchanged.
        if (ids.indexOf(",") != -1) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Used only when membership changed; it puts the current conversation into the result intent
     * under EXTRA_CONVERSATION_RESULT_KEY before finishing.
     */
    private void finishWithResult() {
        resultCode = RESULT_OK;
        resultIntent.putExtra(EXTRA_CONVERSATION_RESULT_KEY, conversation);
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * A tap opens the member's profile. When isAdmin is set, a long press asks for confirmation
     * and then removes the member on the server.
     */
    private void addListClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long index) {

                // 列表底部的分隔视图不响应点击
                if (position != displayedUsers.size()) {
                    ContactPeople p = displayedUsers.get(position);
                    AppUtils.viewPersonInfo(ConversationSettingAllUserActivity.this, p.getPerson_id());
                }
            }
        });

        if (isAdmin) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer row sits at index displayedUsers.size(); returning false leaves
                    // that press unconsumed instead of reading past the list.
                    if (position == displayedUsers.size()) {
                        return false;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ConversationSettingAllUserActivity.this);
                        final ContactPeople people = displayedUsers.get(position);
                        builder.setMessage(R.string.mx_message_setting_alluser_ask_delete);
                        builder.setPositiveButton(R.string.mx_ok, (dialog, which) -> {
                            dialog.dismiss();
                            // The callback is built with a progress dialog ("提示" / "正在处理"); local
                            // state is touched only in success, so a failed call leaves the list
                            // unchanged.
                            service.removeConversationUser(conversation.getConversation_id(),
                                    people.getPerson_id(), new ApiCallback(ConversationSettingAllUserActivity.this,
                                    true,
                                    "提示", "正在处理") {

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                                @Override
                                public void success(Object arg0) {
                                    conversationChanged = true;
                                    // Rewrites the conversation's comma-separated member ids with
                                    // the removed id left out, and also drops the member from
                                    // allUsers through removeUserFromIds.
                                    String[] array = conversation.getInterlocutor_user_ids().split(",");
                                    selectedUserIds.remove(String.valueOf(people.getPerson_id()));
                                    conversation.setInterlocutor_user_ids(removeUserFromIds(array,
                                            people.getPerson_id()));

                                    conversation.convertInterlocutor_user_name(mContext);

                                    // Must rebuild the key exactly as handleIntentData built it,
                                    // or the entry stays in userByKey and the removed member keeps
                                    // showing up in searches. For name "Li", id 42, short pinyin
                                    // "l" and pinyin "li", the key is "Li|42|l|li".
                                    String key = people.getPerson_name() + "|" + people.getPerson_id();
                                    if (people.getShort_pinyin() != null && !"".equals(people.getShort_pinyin()))
                                        key += "|" + people.getShort_pinyin();

                                    if (people.getPinyin() != null && !"".equals(people.getPinyin()))
                                        key += "|" + people.getPinyin();

                                    userByKey.remove(key);
                                    // Resets to the full member list, so an active search result
                                    // is replaced even though the search box keeps its text.
                                    filteredUsers.clear();
                                    filteredUsers.addAll(allUsers);
                                    ((TextView) findViewById(R.id.title_name)).setText(String.format(getString(R.string.mx_message_setting_alluser_title),
                                            allUsers.size()));

                                    prepareViewData();
                                }
                            });
                        });

                        builder.setNegativeButton(R.string.mx_cancel, (dialog, which) -> {
                            dialog.dismiss();
                        });
                        builder.create().show();
                        return true;
                    }
                }
            });
        }
    }

    /**
     * Runs on a search pool thread. It is a case-sensitive substring test over the whole key, so
     * keyword "42" matches "Li|42|l|li", and so does any keyword that appears in the name, the id
     * or either pinyin. The order of the hits follows the map's iteration order, not allUsers.
     */
    private List<ContactPeople> findUsersByKeyword(String keyword) {
        List<ContactPeople> users = new ArrayList<ContactPeople>();
        for (Map.Entry<String, ContactPeople> entry : userByKey.entrySet()) {
            if (entry.getKey().contains(keyword)) {
                users.add(entry.getValue());
            }
        }
        return users;
    }

    /**
     * Shared by the hardware back key and the title's left button; it always reports the key as
     * handled.
     */
    private boolean handleBackKey() {
        if (conversationChanged) {
            finishWithResult();
        } else {
            finish();
        }
        return true;
    }

    /**
     * Must run before initView, because initSystemTitle writes allUsers.size() into the title.
     * Null entries in the list are skipped, and each remaining user goes into all four
     * collections.
     */
    private void handleIntentData() {
        isAdmin = getIntent().getBooleanExtra(EXTRA_CONVERSATION_IS_ADMIN, false);
        Serializable usersExtra = getIntent().getSerializableExtra(EXTRA_CONVERSATION_USERS_KEY);
        if (usersExtra != null) {
            // Unchecked cast; the extra is expected to be a serialized List of ContactPeople.
            List<ContactPeople> users = (List<ContactPeople>) usersExtra;
            if (users != null && !users.isEmpty()) {
                for (ContactPeople user : users) {
                    if (user != null) {
                        // Same key format as the removal and invite paths, so that
                        // userByKey.remove can find the entry later.
                        String key = user.getPerson_name() + "|" + user.getPerson_id();
                        if (user.getShort_pinyin() != null && !"".equals(user.getShort_pinyin()))
                            key += "|" + user.getShort_pinyin();

                        if (user.getPinyin() != null && !"".equals(user.getPinyin()))
                            key += "|" + user.getPinyin();

                        userByKey.put(key, user);
                        allUsers.add(user);
                        selectedUserIds.add(String.valueOf(user.getPerson_id()));
                        filteredUsers.add(user);
                    }
                }
            }
        }
        conversation = (Conversation) getIntent().getSerializableExtra(EXTRA_CONVERSATION_KEY);
    }

    /**
     * Sets the title to the member count, wires the left button to handleBackKey, and wires the
     * right button to open the contacts picker in multi-choice invite mode.
     */
    private void initSystemTitle() {
        ((TextView) findViewById(R.id.title_name)).setText(
                String.format(getString(R.string.mx_message_setting_alluser_title), allUsers.size()));
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackKey();
            }
        });

        rightButton = (ImageButton) findViewById(R.id.right_btn_new_public_account);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationSettingAllUserActivity.this, MXContactsActivity.class);
                intent.putExtra("contactType", MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE);
                intent.putExtra("is_new_conversation", true);
                intent.putExtra("is_invite_conversation", true);
                // Passes the current member ids to the picker under contact_select_persons; the
                // picked people come back in onActivityResult under REQUEST_CODE_INVITE_USERS.
                intent.putStringArrayListExtra("contact_select_persons", (ArrayList<String>) selectedUserIds);
                startActivityForResult(intent, REQUEST_CODE_INVITE_USERS);
            }
        });
    }

    /**
     * Registers the text watcher before removeIcon and searchHandler are assigned; this works
     * because no text changes until after initView returns.
     */
    private void initView() {
        setContentView(R.layout.mx_conversation_at_people);
        nodata = (ImageView) findViewById(R.id.nodata);
        listView = (ListView) findViewById(R.id.contact_list);
        searchView = (EditText) findViewById(R.id.searchName);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {
                    removeIcon.setVisibility(View.GONE);
                } else {
                    removeIcon.setVisibility(View.VISIBLE);
                }
                // The trimmed text is posted, not handled inline, so every keystroke is queued in
                // order on searchHandler.
                Message msg = searchHandler.obtainMessage(0, s.toString().trim());
                searchHandler.sendMessage(msg);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        removeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchView.setText("");

            }
        });

        // Runs on the UI thread. filteredUsers is cleared right away, but for a non-empty keyword
        // the list on screen stays as it was until a result arrives.
        searchHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                filteredUsers.clear();
                final String keyword = (String) msg.obj;
                // An empty or blank keyword restores the full list synchronously, with no pool
                // task.
                if (keyword == null || keyword.trim().length() == 0) {
                    filteredUsers.addAll(allUsers);
                    prepareViewData();
                } else {
                    // The keyword is final and is also stored in the result message's data, so the
                    // result handler can tell which query produced it.
                    searchExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<ContactPeople> users = findUsersByKeyword(keyword);
                                if (users != null) {
                                    Message msg = searchResultHandler.obtainMessage(0, users);
                                    msg.getData().putString("keyword", keyword);
                                    searchResultHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        // Drops stale results. If "li" is typed and then "lil", and the "li" search finishes after
        // the box already reads "lil", the keyword check fails and that result is ignored.
        searchResultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<ContactPeople> users = (List<ContactPeople>) msg.obj;
                String keyword = msg.getData().getString("keyword");
                if (!searchView.getText().toString().trim().equals(keyword)) {
                    return;
                }
                filteredUsers.clear();
                filteredUsers.addAll(users);
                prepareViewData();
            }
        };
        initSystemTitle();
    }

    /**
     * The only place the adapter is notified; filteredUsers is copied into displayedUsers, and the
     * empty-state image is shown when nothing matches.
     */
    private void prepareViewData() {
        displayedUsers.clear();
        if (!filteredUsers.isEmpty()) {
            nodata.setVisibility(View.GONE);
            displayedUsers.addAll(filteredUsers);
        } else {
            nodata.setVisibility(View.VISIBLE);
        }

        userAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the picker's result. Only people whose id is not yet in selectedUserIds are sent to
     * addConversationUsers, and nothing is called when none are new.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_INVITE_USERS: {
                    // The picker returns WBPersonPO objects, which are turned into ContactPeople
                    // only after the server accepts the invite.
                    List<WBPersonPO> personPOs = (List<WBPersonPO>) data.getSerializableExtra("multiChoicePersonResult");

                    List<String> ids = new ArrayList<>();
                    for (int i = 0; i < personPOs.size(); i++) {
                        String userId = String.valueOf(personPOs.get(i).getId());
                        if (!selectedUserIds.contains(userId)) {
                            ids.add(userId);
                        }
                    }
                    if (!ids.isEmpty()) {
                        service.addConversationUsers(conversation.getConversation_id(), ids,
                                new ApiCallback(ConversationSettingAllUserActivity.this, true, "提示", "正在处理") {
                            @Override
                            public void failure(MXError e) {
                                super.failure(e);
                            }
                            @Override
                            public void success(Object result) {
                                if (result != null) {
                                    Conversation newConversation = (Conversation) result;
                                    conversationChanged = true;
                                    // 保留原会话的提醒、置顶和状态设置
                                    newConversation.setNotify(conversation.getNotify());
                                    newConversation.setTop_at(conversation.getTop_at());
                                    newConversation.setState(conversation.getState());
                                    conversation = newConversation;

                                    // selectedUserIds is not updated until after this loop, so the
                                    // contains check here picks out exactly the people collected
                                    // in ids earlier.
                                    for (int i = 0; i < personPOs.size(); i++) {
                                        String userId = String.valueOf(personPOs.get(i).getId());
                                        if (!selectedUserIds.contains(userId)) {
                                            ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                                            people.setPerson_id(personPOs.get(i).getId());
                                            people.setPerson_name(personPOs.get(i).getName());
                                            people.setLogin_name(personPOs.get(i).getLogin_name());
                                            people.setAvatar_url(personPOs.get(i).getAvatar_urlForDB());
                                            people.setPinyin(personPOs.get(i).getPinyin());
                                            people.setShort_pinyin(personPOs.get(i).getShort_pinyin());

                                            String key = people.getPerson_name() + "|" + people.getPerson_id();
                                            if (people.getShort_pinyin() != null && !"".equals(people.getShort_pinyin()))
                                                key += "|" + people.getShort_pinyin();

                                            if (people.getPinyin() != null && !"".equals(people.getPinyin()))
                                                key += "|" + people.getPinyin();

                                            userByKey.put(key, people);
                                            allUsers.add(people);
                                        }
                                    }
                                    // Added after the loop so the loop's membership test is not
                                    // affected by the new ids.
                                    selectedUserIds.addAll(ids);

                                    filteredUsers.clear();
                                    filteredUsers.addAll(allUsers);

                                    // 更新界面显示的成员数量
                                    ((TextView) findViewById(R.id.title_name))
                                            .setText(String.format(getString(R.string.mx_message_setting_alluser_title), allUsers.size()));

                                    prepareViewData();

                                    // The conversation now holds the server's copy, so the cached
                                    // image at server host plus its avatar URL is dropped and
                                    // fetched again on next display.
                                    AppUtils.clearImageCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                                }
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Order matters: intent data before initView (the title needs the member count), and the
     * adapter before prepareViewData, which notifies it. The footer is added before setAdapter,
     * which older platform versions require.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handleIntentData();
        initView();
        service = new ConversationService();
        userAdapter = new ConversationUserAdapter(this, displayedUsers);
        // FOOTER
        View footer = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
        // The footer sits at position displayedUsers.size(). The click handlers check for that
        // position so it never indexes the list.
        listView.addFooterView(footer);

        // The adapter reads displayedUsers, which stays empty until prepareViewData fills it on
        // the next line.
        listView.setAdapter(userAdapter);
        // 根据搜索的内容， 更新显示效果
        prepareViewData();
        // 增加点击事件
        addListClickListener();
    }

    /**
     * Back goes through handleBackKey, so a membership change reaches the caller however the
     * screen is left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBackKey();
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes queued search messages and interrupts running search tasks before the activity goes
     * away.
     */
    @Override
    protected void onDestroy() {
        if (searchHandler != null) {
            searchHandler.removeCallbacksAndMessages(null);
        }
        searchExecutor.shutdownNow();
        super.onDestroy();
    }

}
