/*
 * Shows a contacts screen that works either as a plain directory or as a single- or multi-choice
 * picker, chosen by the int extra read into currentType, and hands picks back to the caller
 * through resultIntent and setResult before finishing. A stack of CONTACT_STATE values decides
 * which data fills allData: MAIN gives option rows plus personal contacts, COMPANY gives
 * department members loaded page by page, RECENT gives recent people. After each push or pop,
 * initDataByCurrentState, prepareViewData and handleViewStateChange run in that order so the list,
 * click listeners, header and letter index all match the top state. Multi-choice keeps
 * selectedContacts, selectedViews and the bottom chip row in step, keyed by "user" or "department"
 * plus the id. In share mode the picked person or new conversation receives the shared text,
 * images, link or forwarded message, and one send callback counts finished sends before it
 * confirms or finishes.
 */
package com.welbefen.kit.ui.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomContactOption;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.CachePersonManager;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.ShortPinyinComparator;
import com.welbefen.kit.StringUtils;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ContactCallMenuPopup;
import com.welbefen.kit.ContactMailMenuPopup;
import com.welbefen.kit.ContactSmsMenuPopup;
import com.welbefen.kit.ContactAdapter;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.PreferenceHelper;
import com.welbefen.kit.ContactService;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.MessageSendManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.SerializableMap;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.ContactSearchActivity;
import com.welbefen.kit.internal.contact.GroupContactActivity;
import com.welbefen.kit.internal.contact.VipContactActivity;
import com.welbefen.kit.UploadFileInfo;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.chat.ChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executor and searchRefCount are static, so every instance of this screen in the process
 * shares them, while the stacks, lists and selection maps belong to one instance.
 */
@SuppressLint("UseSparseArrays")
public class MXContactsActivity extends BaseActivity {

    /**
     * Intent extra holding one of the TYPE_CONTACT_* values; handleIntentData falls back to
     * TYPE_CONTACT_NORMAL when the extra is absent, and that value drives the title, the click
     * listeners and whether the bottom selection bar appears.
     */
    public final static String CONTACT_TYPE_KEY = "contactType";

    /**
     * Values for the INTENT_CONTACT_SELECT_MODE extra; handleIntentData turns department selection
     * on only for the ENABLE value, and any other number, or a missing extra, leaves it off.
     */
    public static final int CONTACT_SELECT_MODE_DEPARTMENT_SELECT_DISABLE = 0;
    /**
     * Only this value sets departmentSelectEnable, which makes addListClickListener install the
     * adapter's department select listener and makes sendMultiResult add the department list to
     * the result.
     */
    public static final int CONTACT_SELECT_MODE_DEPARTMENT_SELECT_ENABLE = 1;
    public static final String INTENT_CONTACT_SELECT_MODE = "contact_select_mode";
    /**
     * String list of person ids copied into disablePersonIDs; the MAIN single- and multi-choice
     * clicks and the COMPANY multi-choice clicks skip a person whose id, as a decimal string, is
     * in it.
     */
    public static final String CONTACT_SELECT_PERSONS = "contact_select_persons";// 已经选中或者不可以选中的联系人

    /**
     * Extra read into multiSelectAllEnable; only CONTACT_SELECT_ALL_ENABLE, which is also the
     * default when the extra is missing, lets initSystemTitle look up the select-all button.
     */
    public static final String INTENT_CONTACT_SELECT_ALL_FLAG = "contact_select_all_flag";
    public static final int CONTACT_SELECT_ALL_ENABLE = 0;
    public static final int CONTACT_SELECT_ALL_DISABLE = 1;
    /**
     * 普通的联系人模式
     */
    public static final int TYPE_CONTACT_NORMAL = 0;
    /**
     * 单选联系人模式
     */
    public static final int TYPE_CONTACT_SINGLE_CHOICE = 1;
    /**
     * 多选联系人模式
     */
    public static final int TYPE_CONTACT_MULTI_CHOICE = 2;
    /**
     * 分享文件模式
     */
    public static final int TYPE_CONTACT_MULTI_CHOICE_FORSHARE = 3;
    /**
     * 创建群组模式
     */
    public static final int TYPE_CONTACT_MULTI_CHOICE_FORGROUP = 4;

    /**
     * 创建发送邮件的联系人模式。
     */
    public static final int TYPE_CONTACT_MULTI_CHOICE_FORMAIL = 5;

    /**
     * 搜索联系人模式
     */
    public static final int TYPE_CONTACT_SEARCH_USER = 6;

    /**
     * Request code used when opening ContactSearchActivity from the search bar; onActivityResult
     * reacts only to this code, then reads the search page's result code.
     */
    public static final int START_CONTACT_SEARCH_REQUEST_CODE = 1000;

    /**
     * 正在进行中的搜索请求数
     */
    private static int searchRefCount = 0;

    /**
     * 邀请成员进入会话
     */
    public static final String SELECT_PEOPLE_FOR_CONVERSATION_INVITE_KEY = "is_invite_conversation";

    /**
     * 从联系人选择人
     */
    public static final String SELECT_PEOPLE_FOR_CONVERSATION_KEY = "is_new_conversation";
    /**
     * In conversation mode this key tells the caller which result key holds the answer:
     * SINGLE_CHOICE_RESULT_PERSON_KEY when exactly one person was picked,
     * MULTI_CHOICE_RESULT_PERSON_KEY when a conversation was created.
     */
    public static final String SELECT_PEOPLE_FOR_CONVERSATION_RESULT_TYPE_KEY = "select_result_type";
    /**
     * Holds a WBPersonPO copy of the picked person, filled by cloneContactToWBPerson, for single
     * choice and for the one-person conversation case.
     */
    public static final String SINGLE_CHOICE_RESULT_PERSON_KEY = "singleChoicePersonResult";
    /**
     * Holds the picked ContactDepartment when the adapter reports a single department selection.
     */
    public static final String SINGLE_CHOICE_RESULT_DEPARTMENT_KEY = "singleChoiceDepartmentResult";
    /**
     * In plain multi-choice this key carries a List of WBPersonPO, which may be empty; in
     * conversation mode it carries the Conversation the server created.
     */
    public static final String MULTI_CHOICE_RESULT_PERSON_KEY = "multiChoicePersonResult";
    /**
     * Carries the List of picked ContactDepartment, added only when departmentSelectEnable is
     * true.
     */
    public static final String MULTI_CHOICE_RESULT_DEPARTMENT_KEY = "multiChoiceDepartmentResult";
    /**
     * Carries the untrimmed text of the group name field; written only in
     * TYPE_CONTACT_MULTI_CHOICE_FORGROUP mode, the only mode in which that field is looked up.
     */
    public static final String NEW_GROUP_NAME_RESULT_KEY = "newGroupNameResult";

    /**
     * 是否加载全部部门
     */
    public static final String SELECT_USER_ALL_DEPT = "select_user_all";

    /**
     * 自定义的标题
     */
    public static final String SELECT_USER_TITLE = "select_user_title";

    /*******************************************
     * 联系人的手机、邮箱弹出菜单 start
     *******************************************/
    private ContactCallMenuPopup callPopMenu = null;
    /**
     * ContactListHandler builds a new popup on each tap and keeps it here only to ask isShowing
     * before it is shown.
     */
    private ContactSmsMenuPopup smsPopMenu = null;
    private ContactMailMenuPopup emailPopMenu = null;

    /*******************************************
     * 联系人的手机、邮箱弹出菜单 end
     *******************************************/

    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Taken from MXUIEngine in onCreate; supplies the host's settings (input search, header view,
     * option order, custom options) and listeners, and is attached to this activity in onResume
     * and detached in onPause.
     */
    private ContactManager contactManager;

    /**
     * 当前登陆的用户信息
     */
    private UserAccount currentUserInfo;

    /**
     * Holds the host-supplied header view; showCustomHeader and showDefaultHeader always make
     * exactly one of these two headers visible.
     */
    private RelativeLayout customHeader;
    private RelativeLayout defaultHeaderView;

    /**
     * 已选中的人
     */
    private Map<String, IContact> selectedContacts = new LinkedHashMap<String, IContact>();

    /**
     * Bottom chip view for each selected entry, under the same key as selectedContacts ("user"
     * plus person_id or "department" plus dept_id), so deselecting can remove the matching chip.
     */
    private Map<String, View> selectedViews = new HashMap<String, View>();

    /**
     * 当前页面中的全部数据，包含一级页面的Option和人员，以及二级页面中的所有人员。和部门，始终对应listbox
     */
    private List<IContact> allData = new ArrayList<IContact>();

    /**
     * Option rows shown on MAIN, rebuilt by initOptionData and sorted by their order value before
     * prepareViewData puts them ahead of the personal contacts.
     */
    private List<ContactOption> optionData = new ArrayList<ContactOption>();

    /**
     * 一级页面中人员数据
     */
    private List<ContactPeople> personalPeopleData = new ArrayList<ContactPeople>();

    /**
     * 组织架构中的所有人员数据
     */
    private List<IContact> companyData = new ArrayList<IContact>();

    /**
     * 最近联系人
     */
    private List<ContactPeople> recentPeopleData = new ArrayList<ContactPeople>();

    /*********************************************
     * 容器
     *********************************************/
    /**
     * 记录部门的栈，用戶第二層返回后，從這里讀到上一部門信息重新刷新數據和顯示部門全稱
     */
    private Stack<ContactDepartment> deptStack = new Stack<ContactDepartment>();

    /**
     * 进入联系人模块的状态，即在哪个页面
     */
    private Stack<CONTACT_STATE> stateStack = new Stack<CONTACT_STATE>();

    /**
     * 联系人Layout类型状态 start
     */
    public static enum CONTACT_STATE implements Serializable{
        /**
         * MAIN is the first-level list, COMPANY the department tree, RECENT the recent people; the
         * enum is Serializable so the top state can go into the Bundle sent to the search page.
         */
        MAIN, COMPANY, RECENT
    }

    /*********************************************
     * 处理UI界面及里面实例
     *********************************************/
    private ListView listView = null;
    /**
     * Its text is checked by handleBackKey, which clears a non-blank query before it navigates,
     * and handleViewStateChange clears it after every state change.
     */
    private EditText searchView = null;
    private LinearLayout mx_search_parent = null;
    private ImageButton leftbutton = null;
    /**
     * Finish button of the multi-choice bar; refreshContactSelectedButton writes the selected
     * count into its label and turns it off when nothing is selected.
     */
    private Button address_select_finish_btn = null;
    private ImageView removeIcon = null;
    private LinearLayout search_layout = null;
    private TextView companySearchBtn = null;
    /**
     * Empty-state image; initDataByCurrentState hides it first, and only the COMPANY and RECENT
     * loaders show it again.
     */
    private ImageView nodata = null;
    /**
     * Progress bar shown for each server call (search, department page, personal refresh,
     * conversation create, join department) and hidden in that call's callbacks.
     */
    private ProgressBar firstloading = null;
    /**
     * Anchor for the call, SMS and mail popups, and initSystemTitle gives it a top margin below
     * the default header.
     */
    private RelativeLayout searchbar_and_contact_list = null;
    /**
     * Shows the full name of the department on top of deptStack, only when the user is below the
     * root department.
     */
    private TextView deptTitle = null;
    private RelativeLayout rootLayout;
    private LinearLayout indexBar = null;
    /**
     * The three group-name views are looked up only in TYPE_CONTACT_MULTI_CHOICE_FORGROUP mode and
     * stay null otherwise; only code running in that mode reads new_group_name.
     */
    private LinearLayout new_group_layout = null;
    private EditText new_group_name = null;
    private TextView new_group_hint = null;
    private LinearLayout contact_select_layout = null;
    /**
     * Row of selected chips; each new chip is added at the index equal to the number of entries
     * already selected, so chips keep selection order.
     */
    private LinearLayout address_selectd_avatar = null;
    /**
     * Scroll view around the chip row; scrollToEnd moves it so the newest chip is visible.
     */
    private HorizontalScrollView address_selectd_scroll = null;

    /**
     * 用于启动此Activity的类型。
     */
    private int currentType = 0;

    /**
     * 标识是否加载全部部门
     */
    private boolean isAllDept = false;

    /**
     * 标识自定义的标题
     */
    private String selectUserTitle = null;

    /**
     * Stays RESULT_CANCELED until a pick or submit sets RESULT_OK, and every setResult call passes
     * this field, so backing out returns a cancel.
     */
    private int resultCode = Activity.RESULT_CANCELED;

    /**
     * One intent collects every result extra; each send path adds its keys and then calls
     * setResult with it.
     */
    private Intent resultIntent = new Intent();

    /**
     * Receives a keyword as msg.obj; blank text restores the current state's data, and other text
     * starts a company search only when input search is on.
     */
    private Handler searchHandler = null;
    private long searchTimestamp = 0;

    /**
     * Does both the local contact queries and the server calls; created in onCreate after initView
     * and before any data is loaded.
     */
    private ContactService service = null;

    /**
     * 列表适配器
     */
    private ContactAdapter adapter = null;

    /**
     * 当前选中网络Id
     */
    private int currentNetId = -999;

    /**
     * 输入框是否已触发搜索动作标识。
     */
    private boolean isNeedPerformSearch = true;

    /**
     * True once the personal contacts have been refreshed from the server, or once no refresh was
     * needed; loadMainPeopleData checks it so the refresh is requested at most once until
     * netWorkChange resets it.
     */
    private boolean isInitLoaded = false;

    /**
     * 是否需要继续填充部门数据。
     */
    private boolean isNeedContinueLoad = false;

    /**
     * 标识是否为选取对象创建单聊或群聊
     */
    private boolean isForConversation = false;

    /**
     * 标识是否为邀请用户进入会话
     */
    private boolean isInviteConversation = false;

    /**
     * 列表右边用字母显示索引
     */
    private String[] indexData = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * 每一个索引字母显示的高度
     */
    private int indexHeight = 0;
    /**
     * Maps an index letter to the first position in allData whose person starts with it;
     * handleViewStateChange rebuilds it for MAIN in normal mode, and the index bar's touch handler
     * reads it.
     */
    private Map<String, Integer> indexSelector = new HashMap<String, Integer>();
    /**
     * Overlay showing the touched letter while a finger is on the index bar; hidden again on
     * ACTION_UP.
     */
    private LinearLayout indexContainer = null;
    private TextView show_head_toast_text = null;

    /*==========处理分享相关参数和变量==========*/
    /**
     * 分享时的标志位
     */
    private boolean isSendingShare = false;

    /**
     * 分享内容的类型。
     */
    private int shareContentType = -1;

    /**
     * 标识是否需要分享后提示弹出框
     */
    private boolean isNeedShareConfirm = true;

    /**
     * 用于分享Graph链接
     */
    private ShareLink link = null;

    /**
     * 分享时内容的载体对话。
     */
    private Conversation mShareConversation = null;

    /**
     * 用于转发的消息
     */
    private ConversationMessage forwardMessage = null;
    /**
     * One callback serves every share or forward send on this page; onCreate also makes it
     * MessageSendManager's global listener, and onDestroy removes it.
     */
    private MessageSendManager.SendCallback shareMessageCallbBack = null;
    /**
     * Number of messages the current share expects; sendShareMessage sets it before sending, and
     * sendShareImageContent lowers it for an image it will not send.
     */
    private int shareMessageCount = 0;
    /**
     * Number of sends confirmed so far; when it equals shareMessageCount the share is done. With
     * three images, the third success makes it 3, which equals the count and ends the share.
     */
    private int shareMessageSum = 0;

    /**
     * 是否直接从主屏搜索了
     */
    private boolean isDirectCompanySearch = false;

    /**
     * 监听时候刷新联系人
     */
    private BroadcastReceiver refreshBroadcastReceiver;

    /**
     * 选人页面，已经选择或不能选择的联系人集合
     */
    private ArrayList<String> disablePersonIDs = new ArrayList<String>();// 不可选联系人id集合

    private LayoutInflater mLayoutInflater = null;// 用于加载布局xml
    /**
     * Read from contactManager in onCreate; every chip-building method uses it to show or hide the
     * name under the avatar.
     */
    private boolean isShowSelectedName; // 是否展示已经选中的人的名字
    /**
     * Set in handleIntentData from INTENT_CONTACT_SELECT_MODE and passed to the adapter; it also
     * gates the department listener and the department list in the multi result.
     */
    private boolean departmentSelectEnable = false;// 是否能选择部门

    /**
     * When false, selectAllBtn is never looked up and stays null, so refreshSelectAllButton does
     * nothing.
     */
    private boolean multiSelectAllEnable = true;
    /**
     * Looked up only in the multi-choice modes of initSystemTitle; refreshSelectAllButton checks
     * for null before it uses it.
     */
    private Button selectAllBtn = null;
    /**
     * Select-all state on MAIN, flipped by each press of select-all while MAIN is on top.
     */
    private boolean isMainSelectedAll = false;

    /**
     * Stops a second submit: the finish button and multiSelectedComfirm set it false, and only the
     * paths that stay on the page (empty group name, no network, failed or empty conversation
     * create) set it true again.
     */
    private boolean isSelectBtnEnable = true; // 确定按钮是否可响应
    /**
     * Select-all state of each department by dept_id; a missing key reads as off in both
     * checkDepartmentSelectAll and refreshSelectAllButton.
     */
    private Map<Integer, Boolean> departmentSelectAllHash = new HashMap<Integer, Boolean>();

    /**
     * Setup order matters: the intent is read before the stacks and views because both depend on
     * currentType, and the adapter is built only after initView has found listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
        contactManager = MXUIEngine.getInstance().getContactManager();
        // Android needs window features requested before content is set, so this runs before
        // initView calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Read before handleIntentData, which takes the network id from this user's current
        // identity.
        currentUserInfo = DataCache.getInstance().getCurrentUser();
        // 设置展示已经选中联系人名称
        isShowSelectedName = contactManager.isIsShowSelectedName();
        handleIntentData();
        initStack();
        initView();
        service = new ContactService();
        // Gets allData and selectedContacts, which this page changes in place and follows with
        // notifyDataSetChanged, so the rows and check marks follow the page's state.
        adapter = new ContactAdapter(this, allData, currentType, selectedContacts);
        adapter.setForConversation(isForConversation);
        // Row buttons post to this handler with what 0 for call, 1 for SMS and 2 for mail, and the
        // row index in allData as a string.
        adapter.setHandler(new ContactListHandler());
        // adater 中加入已选或不能选中联系人
        adapter.setDisabledIds(disablePersonIDs);
        adapter.setDepartmentSelectEnable(departmentSelectEnable);
        listView.setAdapter(adapter);
        //把再次进入联系人的默认栈都清掉，通过初始化数据的handleViewStateChange()根据栈顶的状态，确定显示哪个listbox
        deptStack.clear();
        handleDepartmentTitle();
        initDataByCurrentState();
        handleViewStateChange();

        // A refresh action lets other screens force this page back to a freshly loaded MAIN.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.refresh.contact");
        refreshBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                // Acts only while MAIN is on top, so a broadcast does not throw away a department
                // drill-down or the recent list.
                if (intent.getAction().equals("com.welbefen.refresh.contact")
                        && stateStack.peek() == CONTACT_STATE.MAIN){
                    // Same reset sequence as onResume's refresh: leave direct-search results, keep
                    // MAIN as the only state, empty the department path, then reload and rebuild
                    // the listeners.
                    isDirectCompanySearch = false;
                    stateStack.clear();
                    stateStack.push(CONTACT_STATE.MAIN);
                    deptStack.clear();
                    handleDepartmentTitle();
                    initDataByCurrentState();
                    handleViewStateChange();
                }
            }
        };
        // Registered with the kit's signature permission, so Android delivers only broadcasts from
        // senders that hold it.
        registerReceiver(refreshBroadcastReceiver, filter, MXKit
                .getInstance().getAppSignaturePermission(), null);

        // onMessageReplySuccess and onNewConversationSuccess apply the same counting rules; only
        // the types 4 and 5 branch differs, where the first one also sets RESULT_OK.
        shareMessageCallbBack = new MessageSendManager.FileSendCallback(){
            @Override
            public void onMessageReplySuccess(){
                CacheCleaner.getInstance().notifyConversationChanged();
                // Type 5 is the forward path in sendShareMessage, so it gets the forward toast;
                // every other type gets the share toast.
                if (shareContentType == 5){
                    AppUtils.showToast(MXContactsActivity.this, getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
                } else{
                    AppUtils.showToast(MXContactsActivity.this, getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
                }
                // Types 4 and 5 send a single message, so the first success ends the page with
                // RESULT_OK without using the counters.
                if (shareContentType == 4
                        || shareContentType == 5){
                    // share message finished.
                    setResult(RESULT_OK);
                    finish();
                } else{
                    // Other types count successes. With shareMessageCount 2, the first success
                    // makes the sum 1 and nothing happens; the second makes it 2 and ends the
                    // share.
                    shareMessageSum++;
                    if (shareMessageSum == shareMessageCount){
                        // need callback the other listener while sending multi messages
                        isSendingShare = false;
                        // The is_need_share_confirm extra, true by default, chooses between the
                        // stay-or-return dialog and closing at once.
                        if (isNeedShareConfirm){
                            confirmSharedMessageDialog();
                        } else{
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onMessageSendFail(MXError error){
                // Only a non-blank error message is shown; a null error or blank text fails
                // without a toast.
                if (error != null && error.getMessage() != null
                        && error.getMessage().trim().length() > 0){
                    AppUtils.showToast(MXContactsActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
                }
                // Any failure resets both counters and closes the page, so the rest of a
                // multi-image share is given up.
                isSendingShare = false;
                shareMessageSum = 0;
                shareMessageCount = 0;
                finish();
            }

            @Override
            public void onNewConversationSuccess(Conversation newConversation){
                // The conversation the server created becomes the share target for any send that
                // follows.
                mShareConversation = newConversation;
                CacheCleaner.getInstance().notifyConversationChanged();
                if (shareContentType == 5){
                    AppUtils.showToast(MXContactsActivity.this, getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
                } else{
                    AppUtils.showToast(MXContactsActivity.this, getString(R.string.mx_toast_share_success), Toast.LENGTH_SHORT);
                }
                // Same counting as onMessageReplySuccess, except that types 4 and 5 finish here
                // without setResult, so the result code is whatever was set before.
                if (shareContentType == 4
                        || shareContentType == 5){
                    // share message finished.
                    finish();
                } else{
                    shareMessageSum++;
                    if (shareMessageSum == shareMessageCount){
                        // need callback the other listener while sending
                        // multi messages
                        isSendingShare = false;
                        if (isNeedShareConfirm){
                            confirmSharedMessageDialog();
                        } else{
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFileProgressUpdate(ConversationMessage message, UploadFileInfo uploadInfo){
            }
        };
        // The cast is needed because the field's declared type is the wider SendCallback; the
        // object was created as a FileSendCallback.
        MessageSendManager.getInstance().setListener((MessageSendManager.FileSendCallback) shareMessageCallbBack);
    }

    /**
     * 处理选人返回的结果
     */
    private void sendMultiResult(Map<String, IContact> selectedUsers){
        // Splits the selection into people and departments; people become WBPersonPO copies and go
        // into the person cache, departments are kept as they are.
        List<WBPersonPO> selectedPersons = new ArrayList<WBPersonPO>();
        List<ContactDepartment> selectDepartments = new ArrayList<ContactDepartment>();
        // The id list starts with the current user's id so a created conversation includes them. A
        // user with id 7 who picks 12 and 15 gives "7,12,15".
        StringBuffer ids = new StringBuffer(String.valueOf(currentUserInfo.getCurrentIdentity().getId()));
        // Department ids are each followed by a comma, so departments 3 and 9 give "3,9," with a
        // trailing comma.
        StringBuffer dept_ids = new StringBuffer();
        for (Map.Entry<String, IContact> selected : selectedUsers.entrySet()){
            IContact contact = selected.getValue();
            if (contact.getContactType() == IContact.ContactType.PEOPLE){
                ContactPeople people = (ContactPeople) contact;
                WBPersonPO personPO = new WBPersonPO();
                cloneContactToWBPerson(people, personPO);
                selectedPersons.add(personPO);
                ids.append(",").append(personPO.getId());
                // Each picked person is saved in CachePersonManager before the result is built.
                CachePersonManager.getInstance(this).savePerson(people);
            } else if (contact.getContactType() == IContact.ContactType.DEPARTMENT){
                // 处理选择部门情况
                ContactDepartment selectDept = (ContactDepartment) contact;
                selectDepartments.add(selectDept);
                dept_ids.append(selectDept.getDept_id()).append(",");
            }
        }
        // Conversation mode, except invitations, creates or opens a chat here; invitations and
        // plain pickers fall through to return the selection as it stands.
        if (isForConversation && !isInviteConversation){
            // Exactly one person and no department returns that person to the caller without
            // creating a conversation on the server.
            if (selectedPersons.size() == 1 && selectDepartments.isEmpty()){
                resultIntent.putExtra(SELECT_PEOPLE_FOR_CONVERSATION_RESULT_TYPE_KEY, SINGLE_CHOICE_RESULT_PERSON_KEY);
                resultIntent.putExtra(SINGLE_CHOICE_RESULT_PERSON_KEY, selectedPersons.get(0));
                setResult(resultCode, resultIntent);
                finish();
            } else{
                // Offline: shows a toast and turns the finish guard back on so the user can try
                // again.
                if (!AppUtils.isNetworkAvailable(this)){
                    AppUtils.showToast(this, getString(R.string.mx_toast_network_unavaliable_pls_try_later), Toast.LENGTH_SHORT);
                    isSelectBtnEnable = true;
                } else{
                    String personIds = ids.toString();
                    String deptIds = dept_ids.toString();
                    firstloading.setVisibility(View.VISIBLE);
                    // Creates a group conversation from the joined id lists; the page stays open
                    // until success or failure.
                    new ConversationService().createConversation(personIds, deptIds, new ApiCallback(this){
                        @Override
                        public void failure(MXError error){
                            super.failure(error);
                            firstloading.setVisibility(View.GONE);
                            isSelectBtnEnable = true;
                        }

                        @Override
                        public void success(Object data){
                            // A null result counts as a failed create: toast, hide progress, turn
                            // the guard back on.
                            if (data == null){
                                AppUtils.showToast(MXContactsActivity.this, getString(R.string.mx_toast_conversation_creat_fail),
                                        Toast.LENGTH_SHORT);
                                firstloading.setVisibility(View.GONE);
                                isSelectBtnEnable = true;
                                return;
                            }
                            // In share mode the new conversation becomes the share target and
                            // sending starts; the send callback ends the page later.
                            if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORSHARE){
                                mShareConversation = (Conversation) data;
                                isSendingShare = true;
                                sendShareMessage();
                            } else{
                                // return object to supervisor.
                                resultIntent.putExtra(SELECT_PEOPLE_FOR_CONVERSATION_RESULT_TYPE_KEY, MULTI_CHOICE_RESULT_PERSON_KEY);
                                // Otherwise the created Conversation is returned to the caller,
                                // and the conversation list is told it changed before finishing.
                                resultIntent.putExtra(MULTI_CHOICE_RESULT_PERSON_KEY, (Conversation) data);
                                setResult(resultCode, resultIntent);
                                CacheCleaner.getInstance().notifyConversationChanged();
                                finish();
                                firstloading.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        } else{
            // The person list is always added here, even when empty, for example when only
            // departments were picked.
            resultIntent.putExtra(MULTI_CHOICE_RESULT_PERSON_KEY, (Serializable) selectedPersons);
            // The caller's callbackIndex is echoed back when it is present and non-empty, so the
            // caller can match the result to its request.
            String intentCallbackIndex = getIntent().getStringExtra("callbackIndex");
            if (intentCallbackIndex != null && !"".equals(intentCallbackIndex)){
                // 回传调用方的回调索引
                resultIntent.putExtra("callbackIndex", intentCallbackIndex);
            }
            // Group mode also returns the entered group name; the finish button has already
            // refused a blank one.
            if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORGROUP){
                resultIntent.putExtra(NEW_GROUP_NAME_RESULT_KEY, new_group_name.getText().toString());
            }
            if (departmentSelectEnable){
                resultIntent.putExtra(MULTI_CHOICE_RESULT_DEPARTMENT_KEY, (Serializable) selectDepartments);
            }
            setResult(resultCode, resultIntent);
            finish();
        }
    }

    /**
     * 点击联系人显示详细信息
     *
     * @param person_id
     */
    private void loadPersonDetail(int person_id){
        AppUtils.viewPersonDetail(this, person_id);
    }

    /**
     * 将ContactPeople属性填充到人员PO里
     */
    private void cloneContactToWBPerson(ContactPeople people, WBPersonPO personPO){
        // The avatar comes from getAvatar_urlForDB rather than getAvatar_url, and the department
        // id from getParentDeptID.
        personPO.setId(people.getPerson_id());
        personPO.setName(people.getPerson_name());
        personPO.setAvatar_url(people.getAvatar_urlForDB());
        personPO.setPinyin(people.getPinyin());
        personPO.setRole_code(people.getRole_code());
        personPO.setShort_pinyin(people.getShort_pinyin());
        personPO.setEmail(people.getEmail());
        personPO.setLogin_name(people.getLogin_name());
        personPO.setDept_id(people.getParentDeptID());
        personPO.setDept_name(people.getDept_name());
        personPO.setDept_code(people.getDept_code());
    }

    /**
     * 发送单选人员时的结果。
     */
    private void sendSingleResult(ContactPeople people){
        // Returns one person as a WBPersonPO with the caller's callbackIndex, caches the person,
        // and finishes using the resultCode the caller has set, which every shown caller sets to
        // RESULT_OK.
        WBPersonPO personPO = new WBPersonPO();
        cloneContactToWBPerson(people, personPO);
        resultIntent.putExtra(SINGLE_CHOICE_RESULT_PERSON_KEY, personPO);
        String intentCallbackIndex = getIntent().getStringExtra("callbackIndex");
        if (intentCallbackIndex != null && !"".equals(intentCallbackIndex)){
            // 回传调用方的回调索引
            resultIntent.putExtra("callbackIndex", intentCallbackIndex);
        }
        CachePersonManager.getInstance(this).savePerson(people);
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * 发送单选部门时的结果。
     */
    private void sendSingleResult(final ContactDepartment dept){
        // Department picks carry only the department, without the callbackIndex echo that person
        // results get.
        resultIntent.putExtra(SINGLE_CHOICE_RESULT_DEPARTMENT_KEY, dept);
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * 底部已选人员集合重新加载。
     */
    private void againFileBottom(Map<String, IContact> contacts){
        // The given map replaces selectedContacts, and every chip is rebuilt from it. Every value
        // is a ContactPeople or a ContactDepartment.
        selectedContacts.clear();
        // 重新赋值内存中的已选择对象集合
        selectedContacts = contacts;
        // 清除已选择view对象的缓存
        selectedViews.clear();
        // 清除界面中已选择的view对象
        address_selectd_avatar.removeAllViews();
        // 更改已选择人员集合后，刷新列表界面是否已选中状态
        adapter.notifyDataSetChanged();
        // Builds one chip per entry in map order; departments get the fixed department icon and
        // people get their avatar loaded by ImageLoader.
        for (String id : contacts.keySet()){
            final IContact contact = contacts.get(id);
            // 底部选择人员列表项布局xml对象Layout
            LinearLayout selected_item = (LinearLayout) View.inflate(this, R.layout.mx_contact_list_selected_item, null);
            // 获取底部列表项布局中的头像
            ImageView avatar_url = (ImageView) selected_item.findViewById(R.id.seleced_avatar);
            // 获取底部列表项布局中的姓名
            TextView person_name = (TextView) selected_item.findViewById(R.id.seleced_name);
            // The name label under each chip follows isShowSelectedName.
            if (isShowSelectedName){
                person_name.setVisibility(View.VISIBLE);
            } else{
                person_name.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Inside this loop the map always has at least one entry, so every rebuilt chip gets a
            // margin of 10 on both sides.
            if (contacts.size() > 0){
                layoutParams.setMargins(10, 0, 10, 0);
            } else{
                layoutParams.setMargins(0, 0, 10, 0);
            }
            selected_item.setLayoutParams(layoutParams);
            address_selectd_avatar.addView(selected_item);
            // A department chip is registered under "department" plus dept_id, matching the keys
            // handleSelectedView uses, and the loop moves on without touching the person branch.
            if (contact.getContactType() == IContact.ContactType.DEPARTMENT){
                final ContactDepartment department = (ContactDepartment) contact;
                avatar_url.setImageResource(R.drawable.mx_icon_department);
                person_name.setText(department.getShort_name());
                selected_item.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v){
                        handleSelectedView(false, department);
                        adapter.notifyDataSetChanged();
                    }
                });
                selectedViews.put("department" + String.valueOf((department.getDept_id())), selected_item);
                scrollToEnd();
                continue;
            }
            // Every other entry is treated as a ContactPeople, so the map may hold only people and
            // departments.
            final ContactPeople people = (ContactPeople) contact;
            // 显示头像
            ImageLoader.getInstance().displayImage(people.getAvatar_url(), avatar_url,
                    MXKit.getInstance().getAvatarDisplayImageOptions(),
                    AppConstants.IMAGE_LOADING_LISTENER);
            // 显示姓名
            person_name.setText(people.getPerson_name());
            // 点击底部已选择人员时取消选择
            selected_item.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    handleSelectedView(false, people);
                    // 更改已选择人员后，刷新列表界面是否已选中状态
                    adapter.notifyDataSetChanged();
                }
            });
            // 缓存当前选择项的view
            selectedViews.put("user" + String.valueOf((people.getPerson_id())), selected_item);
            // 将滚动条滚动到到末尾
            scrollToEnd();
        }
        // Runs after all chips exist, so the finish button shows the size of the new map.
        refreshContactSelectedButton();
    }

    /**
     * 处理人员列表项选择后，底部选择对象列表操作（选中person后，产生view在底部展示）
     */
    private void handleSelectedView(boolean tobeSelected, final ContactPeople people){
        // Selecting inflates a chip, fills it, and registers it in both maps; deselecting removes
        // the map entry and the chip if one was recorded.
        if (tobeSelected){
            LinearLayout selected_item = (LinearLayout) mLayoutInflater
                    .inflate(R.layout.mx_contact_list_selected_item, null);
            ImageView avatar_url = (ImageView) selected_item.findViewById(R.id.seleced_avatar);
            TextView person_name = (TextView) selected_item.findViewById(R.id.seleced_name);
            if (isShowSelectedName){
                person_name.setVisibility(View.VISIBLE);
            } else{
                person_name.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first chip, added while the map is empty, has no left margin; later chips have
            // 10 on each side.
            if (selectedContacts.size() > 0){
                layoutParams.setMargins(10, 0, 10, 0);
            } else{
                layoutParams.setMargins(0, 0, 10, 0);
            }
            selected_item.setLayoutParams(layoutParams);
            // The chip goes in at the index equal to the current selection count, which is the end
            // of the row; with two chips already shown it goes in at index 2.
            address_selectd_avatar.addView(selected_item, selectedContacts.size());
            // 获取已经被选择的联系人头像地址
            ImageLoader.getInstance().displayImage(people.getAvatar_url(), avatar_url,
                    MXKit.getInstance().getAvatarDisplayImageOptions(),
                    AppConstants.IMAGE_LOADING_LISTENER);
            // 将图像和用户名绑定到已选中view中
            person_name.setText(people.getPerson_name());
            selected_item.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    handleSelectedView(false, people);
                    adapter.notifyDataSetChanged();
                }
            });
            // Both maps are written only after addView, because addView used the count before this
            // person was added as its index.
            selectedContacts.put("user" + String.valueOf((people.getPerson_id())), people);
            selectedViews.put("user" + String.valueOf((people.getPerson_id())), selected_item);
            scrollToEnd();
        } else{
            // Deselecting a person with no chip, for example one never added through this page,
            // just removes the map entry.
            selectedContacts.remove("user" + String.valueOf((people.getPerson_id())));
            View selectedView = selectedViews.get("user" + String.valueOf((people.getPerson_id())));
            if (selectedView != null){
                address_selectd_avatar.removeView(selectedView);
                selectedViews.remove("user" + people.getPerson_id());
            }
        }
        // 收起软键盘
        if (getCurrentFocus() != null){
            // After each toggle the soft keyboard is hidden if a view has focus, so the bottom bar
            // and list are not covered.
            InputMethodManager imm = (InputMethodManager) getSystemService(MXContactsActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // Updates the finish button count and enabled state after either change.
        refreshContactSelectedButton();
    }

    /**
     * 处理部门列表项选择后，底部选择对象列表操作（选中department后，产生view在底部展示）
     */
    private void handleSelectedView(boolean tobeSelected, final ContactDepartment department){
        // Same steps as the person version, but the chip shows the fixed department icon and short
        // name and uses the "department" key.
        if (tobeSelected){
            LinearLayout selected_item = (LinearLayout) mLayoutInflater
                    .inflate(R.layout.mx_contact_list_selected_item, null);
            ImageView avatar_url = (ImageView) selected_item.findViewById(R.id.seleced_avatar);
            TextView person_name = (TextView) selected_item.findViewById(R.id.seleced_name);
            if (isShowSelectedName){
                person_name.setVisibility(View.VISIBLE);
            } else{
                person_name.setVisibility(View.GONE);

            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // As with people, the first department chip gets no left margin and later ones get 10.
            if (selectedContacts.size() > 0){
                layoutParams.setMargins(10, 0, 10, 0);
            } else{
                layoutParams.setMargins(0, 0, 10, 0);
            }
            selected_item.setLayoutParams(layoutParams);
            // Appends at the current selection count so the chip lands at the end of the row.
            address_selectd_avatar.addView(selected_item, selectedContacts.size());
            // 部门使用固定图标
            avatar_url.setImageResource(R.drawable.mx_icon_department);
            // 将部门名称绑定到已选中view中
            person_name.setText(department.getShort_name());
            selected_item.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    handleSelectedView(false, department);
                    adapter.notifyDataSetChanged();
                }
            });
            // Keys begin with "department" so a department and a person with the same numeric id
            // never collide.
            selectedContacts.put("department" + String.valueOf((department.getDept_id())), department);
            selectedViews.put("department" + String.valueOf((department.getDept_id())), selected_item);
            scrollToEnd();
        } else{
            // Removing the map entry first keeps selectedContacts right even when no chip was
            // recorded.
            selectedContacts.remove("department" + String.valueOf((department.getDept_id())));
            View selectedView = selectedViews.get("department" + String.valueOf((department.getDept_id())));
            if (selectedView != null){
                address_selectd_avatar.removeView(selectedView);
                selectedViews.remove("department" + department.getDept_id());
            }
        }
        // 收起软键盘
        if (getCurrentFocus() != null){
            // Hides the keyboard the same way as for people.
            InputMethodManager imm = (InputMethodManager) getSystemService(MXContactsActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // Updates the finish button count after the department change.
        refreshContactSelectedButton();
    }

    /**
     * 处理列表项中拨号、短信、邮件按钮的消息
     */
    class ContactListHandler extends Handler {
        /**
         * Each case reads the row index string from msg.obj and looks up that row in allData, so
         * the message must name a row holding a ContactPeople.
         */
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                // Call: numbers in call_phones are separated by ';'. Several numbers always open
                // the call popup; one number either opens the popup or dials at once.
                case 0:
                    // 点击通话按钮
                    String index = (String) msg.obj;

                    // A non-numeric index makes parseInt throw, so senders must post a decimal
                    // string.
                    int i = Integer.parseInt(index);
                    ContactPeople people = (ContactPeople) allData.get(i);
                    String call_phones = people.getCall_phones();
                    if (call_phones != null && !"".equals(call_phones)){
                        // A single number with no ';' gives an array of length 1.
                        String[] phones = call_phones.split(";");
                        if (phones.length == 1){
                            // When the dial-plus string is non-empty and the number passes
                            // isChinesePhoneNumber, even a single number goes through the popup.
                            String plus = getString(R.string.mx_config_dial_plus);
                            if (plus != null && !"".equals(plus) && StringUtils.isChinesePhoneNumber(phones[0])){
                                callPopMenu = new ContactCallMenuPopup(MXContactsActivity.this, people.getPerson_name(), people.getAvatar_url(), phones);
                                if (!callPopMenu.isShowing()){
                                    callPopMenu.showAtLocation(searchbar_and_contact_list, Gravity.BOTTOM, 0, AppUtils.getPopupOffsetY(MXContactsActivity.this));
                                }
                            } else{// 默认直接拨打
                                /**
                                 * 调用者指定如何拨打电话了吗
                                 */
                                ContactManager.ContactDialListener listener = MXUIEngine.getInstance().getContactManager().getDialListener();
                                // A host-supplied dial listener takes over dialing; without one
                                // AppUtils.dialPhone is used with the first number.
                                if (listener != null){
                                    listener.onDial(MXContactsActivity.this, people.getPerson_name(), people.getAvatar_url(), phones[0]);
                                } else{
                                    AppUtils.dialPhone(MXContactsActivity.this, phones[0]);
                                }
                            }
                        } else if (phones.length > 1){
                            // With two or more numbers the popup lists them all.
                            callPopMenu = new ContactCallMenuPopup(MXContactsActivity.this, people.getPerson_name(), people.getAvatar_url(), phones);
                            if (!callPopMenu.isShowing()){
                                callPopMenu.showAtLocation(searchbar_and_contact_list, Gravity.BOTTOM, 0, AppUtils.getPopupOffsetY(MXContactsActivity.this));
                            }
                        }
                    }
                    break;
                // SMS: one number opens the system composer through an smsto URI; several open a
                // chooser popup.
                case 1:
                    // 点击短信按钮
                    String smsIndex = ((String) msg.obj);
                    // Same row lookup as the call case, reusing i and people.
                    i = Integer.parseInt(smsIndex);
                    people = (ContactPeople) allData.get(i);
                    call_phones = people.getCall_phones();
                    if (call_phones != null && !"".equals(call_phones)){
                        String[] phones = call_phones.split(";");
                        if (phones.length == 1){
                            // The number is trimmed before it goes into the URI, so spaces around
                            // it are dropped.
                            Uri uri = Uri.parse("smsto:" + phones[0].trim());
                            Intent intentMsg = new Intent(Intent.ACTION_SENDTO, uri);
                            startActivity(intentMsg);
                        } else if (phones.length > 1){
                            // Several numbers go to the SMS popup, which gets only the numbers.
                            smsPopMenu = new ContactSmsMenuPopup(MXContactsActivity.this, phones);
                            if (!smsPopMenu.isShowing()){
                                smsPopMenu.showAtLocation(searchbar_and_contact_list, Gravity.BOTTOM, 0, AppUtils.getPopupOffsetY(MXContactsActivity.this));
                            }
                        }
                    }
                    break;
                // Mail: the addresses are collected and checked first, then one address opens a
                // composer and several open a popup.
                case 2:
                    String mailIndex = (String) msg.obj;
                    i = Integer.parseInt(mailIndex);
                    people = (ContactPeople) allData.get(i);
                    // When extra addresses are present the primary one is ignored; the primary is
                    // used only when email_ext is null or empty.
                    String email = people.getEmail();//主邮箱
                    String email_ext = people.getEmail_exts();//其它邮箱

                    List<String> emails = new ArrayList<String>();
                    if (email_ext != null && !"".equals(email_ext)){
                        String[] emailStrs = email_ext.split(";");
                        if (emailStrs.length > 0){
                            //对返回的所有邮箱地址做验证
                            for (int j = 0; j < emailStrs.length; j++){
                                if (StringUtils.isEmail(emailStrs[j])){
                                    emails.add(emailStrs[j]);
                                }
                            }
                        }
                    } else if (email != null && !"".equals(email) && StringUtils.isEmail(email)){
                        emails.add(email);
                    }
                    // With no valid address the tap does nothing.
                    if (!emails.isEmpty()){
                        if (emails.size() == 1){
                            Uri uri = Uri.parse("mailto:" + emails.get(0));
                            // resolveActivity checks that some app can handle the mailto intent
                            // before it is launched.
                            PackageManager pm = getPackageManager();
                            Intent intentMsg = new Intent(Intent.ACTION_SENDTO, uri);
                            intentMsg.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                            ResolveInfo info = pm.resolveActivity(intentMsg, 0);
                            // No handler found: a toast asks for a mail app instead of starting
                            // the intent.
                            if (info == null){
                                AppUtils.showToast(MXContactsActivity.this, getString(R.string.mx_toast_please_install_mail_app),
                                        Toast.LENGTH_SHORT);
                            } else{
                                // When in-app mail is turned on and available, the same mailto
                                // intent is pointed at MessageCompose, keeping its data URI.
                                if (PreferenceHelper.getInstance(MXContactsActivity.this).isMailEnabled()
                                        && MXMail.isMailAppEnable(MXContactsActivity.this)){
                                    intentMsg.setClass(MXContactsActivity.this, MessageCompose.class);
                                }
                                startActivity(intentMsg);
                            }
                        } else{
                            // Several valid addresses go to the mail popup so the user can choose
                            // one.
                            emailPopMenu = new ContactMailMenuPopup(MXContactsActivity.this, emails);
                            if (!emailPopMenu.isShowing()){
                                emailPopMenu.showAtLocation(searchbar_and_contact_list,
                                        Gravity.BOTTOM, 0, AppUtils.getPopupOffsetY(MXContactsActivity.this));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads every launch option once; the fields set here are then only read by onCreate's later
     * steps and the listeners.
     */
    private void handleIntentData(){
        // 获取intent过来的数据，用于判断Act的显示方式，目前组织架构、选择单人、多人、群建群、转发
        currentType = getIntent().getIntExtra(CONTACT_TYPE_KEY, TYPE_CONTACT_NORMAL);
        // When true, department loads ask the service for all departments.
        isAllDept = getIntent().getBooleanExtra(SELECT_USER_ALL_DEPT, false);
        selectUserTitle = getIntent().getStringExtra(SELECT_USER_TITLE);
        // Stored so onResume can tell when the identity's network has changed while the page was
        // in the background.
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        isForConversation = getIntent().getBooleanExtra(SELECT_PEOPLE_FOR_CONVERSATION_KEY, false);
        // Chooses the branch in sendShareMessage; the default 0 is the plain-text share.
        shareContentType = getIntent().getIntExtra("app2app_data_type", 0);
        // The forwarded message used by share type 5; may be null, in which case type 5 sends
        // nothing.
        forwardMessage = (ConversationMessage) getIntent().getSerializableExtra("forward_message");
        // The link shared by type 4.
        link = (ShareLink) getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");
        isInviteConversation = getIntent().getBooleanExtra(SELECT_PEOPLE_FOR_CONVERSATION_INVITE_KEY, false);
        // Defaults to true, so a finished share asks the user unless the caller turned the dialog
        // off.
        isNeedShareConfirm = getIntent().getBooleanExtra("is_need_share_confirm", true);
        // 取不可选择联系人id集合
        if (getIntent().getExtras() != null){
            // getStringArrayList returns null when the key is missing, which the next check
            // replaces with an empty list.
            disablePersonIDs = getIntent().getExtras().getStringArrayList(CONTACT_SELECT_PERSONS);
        }
        // Guarantees a non-null list for the adapter and every contains check.
        if (disablePersonIDs == null){
            disablePersonIDs = new ArrayList<String>();
        }
        // Any value other than ENABLE, including a missing extra, keeps departments unselectable.
        int flag = getIntent().getIntExtra(INTENT_CONTACT_SELECT_MODE,
                CONTACT_SELECT_MODE_DEPARTMENT_SELECT_DISABLE);
        // 是否允许联系人选择中展示部门
        if (flag == CONTACT_SELECT_MODE_DEPARTMENT_SELECT_ENABLE){
            departmentSelectEnable = true;
        } else{
            departmentSelectEnable = false;
        }
        // 是否允许全选操作
        int intent_flag = getIntent().getIntExtra(INTENT_CONTACT_SELECT_ALL_FLAG, CONTACT_SELECT_ALL_ENABLE);
        // Only the ENABLE value, which is also the default, allows select-all.
        if (intent_flag == CONTACT_SELECT_ALL_ENABLE){
            multiSelectAllEnable = true;
        } else{
            multiSelectAllEnable = false;
        }
    }

    /**
     * 设置初始的状态，进入组织结构列表都是先显示第一层数据
     */
    private void initStack(){
        // Search-user mode starts with COMPANY as the only state, so going back past the root
        // department closes the page instead of showing MAIN.
        stateStack.clear();
        // Every other mode starts on MAIN.
        if (currentType == TYPE_CONTACT_SEARCH_USER){
            // 如果是搜索用户跳转过来的，初始状态直接搜索组织架构
            stateStack.push(CONTACT_STATE.COMPANY);
        } else{
            stateStack.push(CONTACT_STATE.MAIN);
        }
    }

    private void initView(){
        // Inflated by hand so rootLayout keeps a reference used later to find the custom header.
        rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_tab_contacts,
                null);
        // Every findViewById below depends on this content view being set first.
        setContentView(rootLayout);
        searchbar_and_contact_list = (RelativeLayout) findViewById(R.id.searchbar_and_contact_list);
        nodata = (ImageView) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        listView = (ListView) findViewById(R.id.contact_list);
        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        // 底部已选人员布局
        contact_select_layout = (LinearLayout) findViewById(R.id.contact_select_layout);
        address_selectd_avatar = (LinearLayout) findViewById(R.id.address_selectd_avatar);
        address_selectd_scroll = (HorizontalScrollView) findViewById(R.id.address_selectd_scroll);

        // 开启输入即搜索时隐藏搜索按钮
        if (contactManager.isInputSearchEnable()){
            // With input search on the button is hidden, because typed text goes through
            // searchHandler; it is still found in both branches since listeners are attached to
            // it.
            companySearchBtn = (TextView) findViewById(R.id.search_btn);
            companySearchBtn.setVisibility(View.GONE);
        } else{
            companySearchBtn = (TextView) findViewById(R.id.search_btn);
            companySearchBtn.setVisibility(View.VISIBLE);
        }
        // 部门标题
        deptTitle = (TextView) findViewById(R.id.deptTitle);

        // 右侧字母索引
        indexBar = (LinearLayout) findViewById(R.id.index_bar);
        indexContainer = (LinearLayout) findViewById(R.id.index);
        show_head_toast_text = (TextView) findViewById(R.id.show_head_toast_text);
        searchView = (EditText) findViewById(R.id.searchName);

        // Looked up from rootLayout, the same tree set as content.
        customHeader = (RelativeLayout) rootLayout.findViewById(R.id.custom_header);

        defaultHeaderView = (RelativeLayout) findViewById(R.id.default_header);

        // 点击搜索栏进入搜索页面
        mx_search_parent = (LinearLayout) findViewById(R.id.mx_search_parent);
        // The search bar opens ContactSearchActivity, passing the mode, current department,
        // disabled ids, top state and a copy holder of the selection; its answer arrives in
        // onActivityResult.
        mx_search_parent.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v){
                Intent intent = new Intent(MXContactsActivity.this,
                        ContactSearchActivity.class);
                Bundle bundle = new Bundle();

                // At the root the search is not scoped to a department and -1 is sent.
                int dept_id = -1;
                // A stack of size 1 holds only the root, so only a deeper department is sent as
                // the parent.
                if (deptStack.size() > 1){
                    dept_id = deptStack.peek().getDept_id();
                }
                // The selection map is wrapped in SerializableMap so it can go into the Bundle.
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setMap(selectedContacts);

                bundle.putInt("parentDeptID", dept_id);
                bundle.putInt("currentType", currentType);
                bundle.putBoolean("isForConversation", isForConversation);
                //是否可以选择部门
                bundle.putBoolean("departmentSelectEnable", departmentSelectEnable);
                bundle.putStringArrayList("disablePersonIDs", disablePersonIDs);
                // Only the top state is passed, not the whole stack.
                bundle.putSerializable("stateStack", stateStack.peek());
                bundle.putSerializable("selectedContacts", serializableMap);
                intent.putExtras(bundle);

                // Started for result under START_CONTACT_SEARCH_REQUEST_CODE, which
                // onActivityResult checks for.
                startActivityForResult(intent, START_CONTACT_SEARCH_REQUEST_CODE);
            }
        });

        // 搜索按钮
        companySearchBtn.setOnClickListener(new OnClickListener(){

            // Searches on the trimmed text; a blank query does nothing.
            @Override
            public void onClick(View v){
                //判断搜索文字，防空
                if (searchView.getText().toString() != null && !"".equals(searchView
                        .getText().toString().trim())){
                    // Searching from MAIN sets isDirectCompanySearch, so prepareViewData shows
                    // company results in place of the MAIN list.
                    if (stateStack.peek() == CONTACT_STATE.MAIN){
                        isDirectCompanySearch = true;
                    }
                    //禁止使用搜索,触发一次限制后，需要一次请求结束，才能有下次
                    companySearchBtn.setEnabled(false);
                    // Every search raises the shared counter and each callback lowers it; progress
                    // and the button come back only at zero. Two overlapping searches take it to
                    // 2, the first reply to 1, and only the second reply hides progress.
                    searchRefCount++;
                    // Old results are dropped at once so paging cannot append to them.
                    companyData.clear();
                    firstloading.setVisibility(View.VISIBLE);
                    // Scoped to the top department when below the root, otherwise -1.
                    int findDeptID = -1;
                    if (deptStack.size() > 1){
                        findDeptID = deptStack.peek().getDept_id();
                    }
                    //搜索用户,通过当前单位，查询
                    service.searchContacts(searchView.getText().toString().trim(),
                            findDeptID, new ApiCallback(MXContactsActivity.this){

                        // A failure lowers the counter in the same way, so the button is not left
                        // disabled.
                        @Override
                        public void failure(MXError error){
                            super.failure(error);
                            // Lowered before the zero check so the last reply to arrive restores
                            // the UI.
                            searchRefCount--;
                            // While other searches are still running, progress stays and the
                            // button stays off.
                            if (searchRefCount == 0){
                                firstloading.setVisibility(View.GONE);
                                // Only turns the button on if it is currently off.
                                if (companySearchBtn.isEnabled() == false){
                                    companySearchBtn.setEnabled(true);
                                }
                            }
                        }

                        // Results replace companyData completely.
                        @Override
                        public void success(Object data){
                            // 刷新listview
                            searchRefCount--;
                            if (searchRefCount == 0){
                                firstloading.setVisibility(View.GONE);
                                if (companySearchBtn.isEnabled() == false){
                                    companySearchBtn.setEnabled(true);
                                }
                            }
                            // The service returns a List of IContact for a search.
                            List<IContact> people = (List<IContact>) data;
                            // Cleared again because paging or another reply may have filled it
                            // since the search began.
                            companyData.clear();
                            companyData.addAll(people);
                            // 显示默认标题栏
                            showDefaultHeader();
                            // The empty image is shown only in COMPANY; an empty direct search
                            // from MAIN just shows an empty list.
                            if (companyData.isEmpty()){
                                // On MAIN the empty result is left without the image.
                                if (stateStack.peek() == CONTACT_STATE.COMPANY){
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            } else{
                                nodata.setVisibility(View.GONE);
                            }
                            // Search results are not paged, so the scroll listener must not ask
                            // for more.
                            isNeedContinueLoad = false;
                            // Passing true makes the adapter show department names, since results
                            // come from several departments.
                            prepareViewData(true);
                        }
                    });
                }
            }
        });
        // 处理输入内容触发的搜索
        searchHandler = new Handler(){
            // Handles typed searches with the same counter rules as the search button.
            @Override
            public void handleMessage(Message msg){
                // Final so the nested runnables can use it.
                final String keyword = (String) msg.obj;
                //取消搜索的时候 监测文字是否为空
                if (keyword == null || keyword.trim().length() == 0){
                    // 显示第一层数据
                    initDataByCurrentState();
                    // A blank keyword ends the search: the current state's normal data is loaded
                    // instead.
                    return;
                }
                // Typed text searches only when the host has input search turned on.
                if (contactManager.isInputSearchEnable()){
                    // The single-thread executor hands the work straight back to the UI thread, so
                    // every field and view is still touched only on the main thread.
                    mExecutor.submit(new Runnable(){
                        @Override
                        public void run(){
                            try{
                                // Everything from here runs on the main thread, including the
                                // counter change.
                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run(){
                                        // As with the button, a search begun on MAIN shows its
                                        // results in MAIN.
                                        if (stateStack.peek() == CONTACT_STATE.MAIN){
                                            isDirectCompanySearch = true;
                                        }
                                        // Raised for each typed search, so quick typing can have
                                        // several requests in flight.
                                        searchRefCount++;
                                        companyData.clear();
                                        firstloading.setVisibility(View.VISIBLE);
                                        int findDeptID = -1;
                                        if (deptStack.size() > 1){
                                            findDeptID = deptStack.peek().getDept_id();
                                        }
                                        // Typed searches use the untrimmed keyword, unlike the
                                        // button, which trims it.
                                        service.searchContacts(keyword, findDeptID,
                                                new ApiCallback(MXContactsActivity.this){
                                                    @Override
                                                    public void failure(MXError error){
                                                        super.failure(error);
                                                        searchRefCount--;
                                                        if (searchRefCount == 0){
                                                            firstloading.setVisibility(View.GONE);
                                                            if (companySearchBtn.isEnabled() == false){
                                                                companySearchBtn.setEnabled(true);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void success(Object data){
                                                        // 刷新listview
                                                        searchRefCount--;
                                                        if (searchRefCount == 0){
                                                            firstloading.setVisibility(View.GONE);
                                                            if (companySearchBtn.isEnabled() == false){
                                                                companySearchBtn.setEnabled(true);
                                                            }
                                                        }
                                                        // Same handling as the button's results: replace
                                                        // companyData, show the default header, set the
                                                        // empty state, turn paging off.
                                                        List<IContact> people = (List<IContact>) data;
                                                        companyData.clear();
                                                        companyData.addAll(people);
                                                        showDefaultHeader();
                                                        if (companyData.isEmpty()){
                                                            if (stateStack.peek() == CONTACT_STATE.COMPANY){
                                                                nodata.setVisibility(View.VISIBLE);
                                                            }
                                                        } else{
                                                            nodata.setVisibility(View.GONE);
                                                        }
                                                        // Search results have no further pages.
                                                        isNeedContinueLoad = false;
                                                        prepareViewData(true);
                                                    }
                                                });
                                    }
                                });
                            } catch (Exception e){
                                // Any exception thrown while posting is only printed.
                                e.printStackTrace();
                            }
                        }
                    });


                }
            }
        };

        // 标题
        if (currentType == TYPE_CONTACT_NORMAL
                && stateStack.peek() == CONTACT_STATE.MAIN){
            // Normal mode on MAIN shows the host header; every other mode or state uses the
            // default title bar.
            showCustomHeader();
        } else{
            // initSystemTitle also wires the back button and, in multi-choice modes, the finish
            // and select-all buttons.
            initSystemTitle();
        }


        //该输入框只有在创建群的时候才有
        if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORGROUP){
            // Group creation shows a name field above the list; new_group_name is later read by
            // the finish paths in this mode.
            new_group_layout = (LinearLayout) findViewById(R.id.new_group_layout);
            new_group_layout.setVisibility(View.VISIBLE);
            new_group_name = (EditText) findViewById(R.id.new_group_name);
            new_group_hint = (TextView) findViewById(R.id.new_group_hint);
            new_group_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化标头操作
     */
    private void initSystemTitle(){
        // Shows the default header first, so findViewById for the title and back button finds live
        // views.
        showDefaultHeader();
        // Group mode always uses the new-group title.
        if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORGROUP){
            ((TextView) findViewById(R.id.title)).setText(R.string.mx_contact_new_group_title);
        } else if (currentType == TYPE_CONTACT_MULTI_CHOICE
                || currentType == TYPE_CONTACT_MULTI_CHOICE_FORMAIL
                || currentType == TYPE_CONTACT_MULTI_CHOICE_FORSHARE
                || currentType == TYPE_CONTACT_SINGLE_CHOICE){
            // The picker modes use the caller's title when it is non-empty, otherwise the generic
            // choose title; remaining modes use the plain contact title.
            if (selectUserTitle != null && !"".equals(selectUserTitle)){
                ((TextView) findViewById(R.id.title)).setText(selectUserTitle);
            } else{
                ((TextView) findViewById(R.id.title)).setText(R.string.mx_contact_choice);
            }
        } else{
            ((TextView) findViewById(R.id.title)).setText(R.string.mx_contact);
        }

        // 设置搜索栏和列表的上边距
        int pMarginTop = (int) getResources().getDimension(
                R.dimen.mx_contact_searchbar_space_margin_top);
        // The search bar and list are moved down by a dimension resource so they sit under the
        // default header.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Only the top margin is set; the other sides stay at zero.
        layoutParams.setMargins(0, pMarginTop, 0, 0);
        // Replaces the list area's layout params, so it fills the width and wraps its height.
        searchbar_and_contact_list.setLayoutParams(layoutParams);

        //从标题中，获取返回按钮
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        //通过返回按钮 做返回的处理
        leftbutton.setOnClickListener(new OnClickListener(){
            // The title back button goes through the same handleBackKey as the hardware key.
            @Override
            public void onClick(View v){
                handleBackKey();
            }
        });
        //完成按钮的点击事件
        address_select_finish_btn = (Button) findViewById(R.id.address_select_finish_btn);

        // 多选模式下显示底部已选栏和完成按钮
        switch (currentType){
            // The four multi-choice modes show the bottom bar; single choice and normal mode do
            // not.
            case TYPE_CONTACT_MULTI_CHOICE:
            case TYPE_CONTACT_MULTI_CHOICE_FORSHARE:
            case TYPE_CONTACT_MULTI_CHOICE_FORGROUP:
            case TYPE_CONTACT_MULTI_CHOICE_FORMAIL:
                // The bar holds the chips and the finish button.
                contact_select_layout.setVisibility(View.VISIBLE);
                // Sets the label to "0" selected and turns the button off, except in group mode.
                refreshContactSelectedButton();
                //对完成按钮的监听
                address_select_finish_btn.setOnClickListener(new OnClickListener(){
                    // Submits the current selection, guarded by isSelectBtnEnable against double
                    // taps.
                    @Override
                    public void onClick(View v){
                        // Taps while a submit is in progress are ignored.
                        if (isSelectBtnEnable == true){
                            // Set false before any work; only the paths that stay on the page set
                            // it true again.
                            isSelectBtnEnable = false;
                            // Group mode needs a name but allows an empty selection, since the
                            // button stays enabled in this mode.
                            if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORGROUP){
                                // A blank name after trimming is refused with a toast.
                                if ("".equals(new_group_name.getText().toString().trim())){
                                    // Toast only; the page stays open.
                                    AppUtils.showToastRes(MXContactsActivity.this, R.string.mx_message_group_name_null, Toast.LENGTH_SHORT);
                                    isSelectBtnEnable = true;
                                } else{
                                    // sendMultiResult passes this code to setResult.
                                    resultCode = Activity.RESULT_OK;
                                    // 处理添加新群情况
                                    sendMultiResult(selectedContacts);
                                }

                            } else{
                                // The button is off whenever the count is 0 outside group mode, so
                                // an empty selection should not reach here.
                                if (selectedContacts.isEmpty()){
                                    // Nothing else happens for an empty selection.
                                    return;
                                }
                                //分享时只选了一个人，直接在本页面发送
                                if (selectedContacts.size() == 1
                                        && selectedContacts.entrySet().iterator().next()
                                        .getValue().getContactType() == IContact.ContactType.PEOPLE
                                        && currentType == TYPE_CONTACT_MULTI_CHOICE_FORSHARE){
                                    // Sharing to exactly one person sends from this page, with no
                                    // conversation creation and no returned result.
                                    isSendingShare = true;
                                    // handleShareContent finds or creates the one-to-one
                                    // conversation and sends.
                                    handleShareContent();
                                } else{
                                    // Any other selection goes through sendMultiResult, which may
                                    // create a group conversation for sharing.
                                    resultCode = Activity.RESULT_OK;
                                    // 处理添加多个人情况
                                    sendMultiResult(selectedContacts);
                                }
                            }
                        }
                    }
                });

                //全选按钮
                if (multiSelectAllEnable){
                    // Looked up only when select-all is allowed; otherwise the field stays null.
                    selectAllBtn = (Button) findViewById(R.id.select_all_btn);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The argument is not read; the new network is taken from the current identity, then the
     * personal refresh flags are reset and the current state reloads.
     */
    protected void netWorkChange(int net_id){
        // The current user is fetched again, since the identity may have changed.
        currentUserInfo = DataCache.getInstance().getCurrentUser();
        // Without an identity nothing is changed.
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null){
            // Saved so a later onResume compares against the new network.
            currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
            // Lets loadMainPeopleData request the personal contacts from the server again.
            isInitLoaded = false;
            // Resets the contact refresh flag in CacheCleaner.
            CacheCleaner.getInstance().resetContactNeedRefresh();
            // Leaves any direct-search results so the MAIN list shows again.
            isDirectCompanySearch = false;
            // Reloads whatever state is on top.
            initDataByCurrentState();
        }
    }

    /**
     * Turns a shared image URI into a file path, then either queues an image message or drops it
     * from the expected count.
     */
    private void sendShareImageContent(Uri shareUri){
        String filePath = null;
        //分享图片接收后处理
        if (shareUri.toString().startsWith("file://")){
            filePath = AppUtils.resolveImagePath(shareUri.toString().replaceAll("file://",
                    ""));
        } else if (shareUri.toString().startsWith("content://")){
            Cursor cursor = managedQuery(Uri.parse(shareUri.toString()),
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            // Stays null if the cursor has no first row.
            String filename = null;
            // Only the first row is read.
            if (cursor.moveToFirst()){
                filename = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            }
            // A null or empty DATA value leaves filePath null.
            if (filename != null && !"".equals(filename)){
                filePath = AppUtils.resolveImagePath(filename);
            }
        }

        // No path ends the share flag without sending. An oversized file shows a toast and is not
        // sent. Either way the image is no longer counted as a message to send.
        if (filePath != null){
            // The size limit is checked before a message is built.
            if (!AppUtils.isFileSizeAllowed(MXContactsActivity.this, filePath)){
                AppUtils.showToastResWithFlag(MXContactsActivity.this,
                        R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
                // With three images and one too large, the count drops to 2, so the two remaining
                // successes still end the share.
                shareMessageCount--;
                // Once nothing is left to send, the sending flag is cleared so back works again.
                if (shareMessageCount <= 0){
                    isSendingShare = false;
                }
            } else{
                // Builds an image message whose thumbnail is the local file and whose single
                // upload is that file.
                ConversationMessage share_message = new ConversationMessage();
                share_message.setThumbnail_url("file://" + filePath);
                List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
                // The upload wraps the resolved file path.
                UploadFile uploadFile = new UploadFile(new File(filePath));
                // The upload is named with the current time in milliseconds plus ".jpg", whatever
                // the source file is called.
                uploadFile.setFileName(System.currentTimeMillis() + ".jpg");
                uploadFiles.add(uploadFile);
                share_message.setUploadFiles(uploadFiles);
                share_message
                        .setMessage_type("image");
                // insert message to local database
                if (mShareConversation != null){
                    // Stored locally first so the message has a row and a conversation link before
                    // the upload.
                    handleSendMessage(share_message,
                            mShareConversation);
                    // Starts the upload; the global send callback set in onCreate counts it when
                    // it completes.
                    MessageSendManager.getInstance().retryFileUpload(MXContactsActivity.this, mShareConversation, share_message);
                }
            }
        } else{
            // With no path the image is not counted and sharing is marked over, even when other
            // images of a batch are still pending.
            shareMessageCount--;
            isSendingShare = false;
        }
    }


    /**
     * Shares to the only selected person, ignoring any departments; the callers reach it only when
     * exactly one person is selected.
     */
    private void handleShareContent(){
        // Only people are collected; departments in the selection are left out.
        List<WBPersonPO> selectedPersons = new ArrayList<WBPersonPO>();
        // Each person is copied into a WBPersonPO and saved to the person cache.
        for (Map.Entry<String, IContact> selected : selectedContacts.entrySet()){
            IContact contact = selected.getValue();
            // Department entries are skipped.
            if (contact.getContactType() == IContact.ContactType.PEOPLE){
                ContactPeople people = (ContactPeople) contact;
                WBPersonPO personPO = new WBPersonPO();
                cloneContactToWBPerson(people, personPO);
                selectedPersons.add(personPO);
                // Same caching as in sendMultiResult.
                CachePersonManager.getInstance(this).savePerson(people);
            }
        }

        // With any other number of people nothing is sent.
        if (selectedPersons.size() == 1){
            // 处理单人情况,优先到一对一会话里查找会话
            mShareConversation = DBStoreHelper.getInstance(this).findConversationByGraph(selectedPersons.get(0).getId(), currentUserInfo.getCurrentIdentity().getId(), null);
            // No existing one-to-one conversation: a local draft conversation with this person is
            // built and stored.
            if (mShareConversation == null){// 如果未找到则创建
                // A new local conversation object stands in for the one-to-one chat.
                mShareConversation = new Conversation();
                mShareConversation.setDraft("true");
                mShareConversation.setTop_at("");
                mShareConversation.setInterlocutor_user_ids(String
                        .valueOf(selectedPersons.get(0).getId()));
                mShareConversation.setMulti_user("false");
                mShareConversation.setCreator_id(currentUserInfo.getCurrentIdentity().getId());
                mShareConversation
                        .setUpdate_at(String.valueOf(System.currentTimeMillis()));
                mShareConversation.setCurrent_user_id(currentUserInfo.getCurrentIdentity().getId());
                // The conversation id comes from the object's hashCode.
                mShareConversation.setConversation_id(mShareConversation.hashCode());
                // save conversation's information to db
                int row = DBStoreHelper.getInstance(this)
                        .insertConversation(mShareConversation);
                // The database row id returned by insertConversation becomes the local id.
                mShareConversation.setId(row);
                CacheCleaner.getInstance().notifyConversationChanged();
            }
            // Sends the shared content into mShareConversation, found or newly created.
            sendShareMessage();
        }
    }

    /**
     * 按分享内容类型发送消息
     */
    private void sendShareMessage(){
        // The share type picks both where the content comes from and how it is sent: 0 text, 1 one
        // image URI, 2 a list of image URIs (all from CacheCleaner's share data), 4 the intent's
        // link, 5 the forwarded message.
        switch (shareContentType){
            // Text share: one draft text message.
            case 0:
                // The cached share data must be a String for this type.
                String message_body = (String) CacheCleaner.getInstance().getShareData();
                ConversationMessage message = new ConversationMessage();
                message.setBody_text(message_body);
                message.setMessage_type("text_message");
                // the handle local message while do inserting in database
                handleSendMessage(message, mShareConversation);
                // 初始化发送的列表， 此处因为图片可能会一次性传多个，所以需要在此初始化
                shareMessageCount = 1;
                // Count 1 and sum 0 are set before sending, so the callback's comparison uses this
                // share's numbers.
                shareMessageSum = 0;
                // The draft send reports back through shareMessageCallbBack.
                MessageSendManager.getInstance().sendDraftMessage(this, mShareConversation, message, shareMessageCallbBack);
                break;
            // Single-image share.
            case 1:
                // The cached share data must be a Uri for this type.
                Uri shareUri = (Uri) CacheCleaner.getInstance().getShareData();
                // One image is expected; sendShareImageContent lowers it if the image is skipped.
                shareMessageCount = 1;
                shareMessageSum = 0;
                // Builds and queues the image message, or drops it.
                sendShareImageContent(shareUri);
                break;
            // Multi-image share.
            case 2:
                // The cached share data must be a List of Uri for this type.
                List<Uri> list = (List<Uri>) CacheCleaner.getInstance().getShareData();
                // The count is set to the full list size before any send starts, so the share ends
                // only after every image succeeds or is skipped.
                shareMessageCount = list.size();
                shareMessageSum = 0;
                // Each image is handled in list order.
                for (int listIndex = 0; listIndex < list.size(); listIndex++){
                    sendShareImageContent(list.get(listIndex));
                }
                break;
            // Link share; the counters are not set, because the callback ends type 4 on its first
            // success.
            case 4:
                ConversationMessage share_message = new ConversationMessage();
                share_message.setShareLink(link);
                // Converts the link into the message's graph JSON before it is stored and sent.
                share_message.convertShareGraphJson();
                share_message.setMessage_type("share_link");
                handleSendMessage(share_message, mShareConversation);
                // Sent with resendMessage instead of the draft send used for text.
                MessageSendManager.getInstance().resendMessage(MXContactsActivity.this, mShareConversation, share_message, shareMessageCallbBack);
                break;
            // Forward: each message type is re-stamped for this conversation and sent the way its
            // type needs.
            case 5:
                // No forwarded message means nothing is sent and the page stays.
                if (forwardMessage != null){
                    String message_type = forwardMessage.getMessage_type();
                    // Text and plugin messages are sent like a new draft.
                    if (message_type.equals("text_message")
                            || message_type.equals("plugin_message")){
                        // forward text message,then use normal method to send
                        // message
                        if (message_type.equals("text_message")){
                            // Forwarded text has its HTML turned into plain text before sending.
                            message_body = StringUtils.htmlToPlainText(forwardMessage
                                    .getBody_text());
                            forwardMessage.setBody_text(message_body);
                        }
                        // Stored locally under the share conversation before sending.
                        handleSendMessage(forwardMessage, mShareConversation);
                        // The draft send path, the same one used for type 0.
                        MessageSendManager.getInstance().sendDraftMessage(this, mShareConversation, forwardMessage, shareMessageCallbBack);
                    } else if (message_type.equals("voice_file")){
                        // forward audio message
                        forwardMessage.setLocalAttach_json(String.format("voice_file:%d",
                                Integer.valueOf(forwardMessage.getFile_id())));
                        // The voice message's local attach JSON is set to "voice_file:" plus its
                        // file id, so a file id of 42 gives "voice_file:42", and it then goes
                        // through sendOrRetry.
                        handleSendMessage(forwardMessage, mShareConversation);
                        // Voice, file, image and video forwards all use sendOrRetry.
                        MessageSendManager.getInstance().sendOrRetry(this, mShareConversation, forwardMessage, shareMessageCallbBack);
                    } else if (forwardMessage.getMessageMode() == ConversationMessage.Mode.SENDER_FILE
                            || forwardMessage.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE){
                        // forward file message
                        forwardMessage.setLocalAttach_json(String.format("uploaded_file:%d",
                                Integer.valueOf(forwardMessage.getFile_id())));
                        handleSendMessage(forwardMessage, mShareConversation);
                        MessageSendManager.getInstance().sendOrRetry(this, mShareConversation, forwardMessage, shareMessageCallbBack);
                    } else if (message_type.equals("image")){
                        // forward picture
                        if (forwardMessage.isOriginal_image()){
                            // An original image is tagged "original_image:" plus its id; a plain
                            // image uses "uploaded_file:" like files and video.
                            forwardMessage.setLocalAttach_json(String.format("original_image:%d",
                                    Integer.valueOf(forwardMessage.getFile_id())));
                        } else{
                            forwardMessage.setLocalAttach_json(String.format("uploaded_file:%d",
                                    Integer.valueOf(forwardMessage.getFile_id())));
                        }
                        handleSendMessage(forwardMessage, mShareConversation);
                        MessageSendManager.getInstance().sendOrRetry(this, mShareConversation, forwardMessage, shareMessageCallbBack);
                    } else if (message_type.equals("video")){
                        // forward video
                        forwardMessage.setLocalAttach_json(String.format("uploaded_file:%d",
                                Integer.valueOf(forwardMessage.getFile_id())));
                        handleSendMessage(forwardMessage, mShareConversation);
                        MessageSendManager.getInstance().sendOrRetry(this, mShareConversation, forwardMessage, shareMessageCallbBack);
                    } else if (message_type.equals("share_link")){
                        // forward weblink
                        forwardMessage.convertShareGraphJson();
                        handleSendMessage(forwardMessage, mShareConversation);
                        MessageSendManager.getInstance().resendMessage(this, mShareConversation, forwardMessage, shareMessageCallbBack);
                    } else{
                        // Any other type only gets a toast; nothing is sent and the page stays
                        // open.
                        AppUtils.showToast(this,
                                getString(R.string.mx_toast_msg_type_not_support_forward),
                                Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    /**
     * Local message handler
     */
    private void handleSendMessage(ConversationMessage sendMessage, Conversation conversation){
        // Needs both a message and a conversation; with either missing nothing is stored.
        if (sendMessage == null || conversation == null){
            return;
        }
        // Ties the message to the conversation and to its current user.
        sendMessage.setConversation_id(conversation
                .getConversation_id());
        sendMessage.setCurrent_user_id(conversation
                .getCurrent_user_id());
        // The current user of the conversation is the sender.
        sendMessage.setSender_id(conversation.getCurrent_user_id());
        // Created time is now in milliseconds, as a string.
        sendMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
        // The message is marked with send state 1 before it is stored.
        sendMessage
                .setMessageSendState(1);
        // The message id comes from the object's hashCode.
        sendMessage.setMessage_id(sendMessage.hashCode());
        // Stores the message and updates the conversation's last message.
        handleLocalMessage(sendMessage, conversation);
    }

    /**
     * Local message to save in DB
     */
    private void handleLocalMessage(ConversationMessage msg,
                                    Conversation conversation){
        // Inserts the message, keeps its row id, and updates the conversation's last message for
        // the current identity.
        DBStoreHelper helper = DBStoreHelper.getInstance(this);
        // The row id returned by the insert becomes the message's local id.
        int messageId = helper.insertMessageReturnId(msg);
        msg.setId(messageId);
        // The last message is updated under the current identity's id.
        helper.updateLastMessage(msg, conversation.getConversation_id(),
                currentUserInfo.getCurrentIdentity().getId());
        // A conversation in state 2 is moved to state 3 and that change is saved.
        if (conversation.getState() == 2){
            conversation.setState(3);
            helper.updateConversationState(conversation);
        }
    }


    /**
     * Shown after a multi-send share completes when confirmation is wanted; both buttons clear
     * isSendingShare and close the page.
     */
    private void confirmSharedMessageDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog text is the share-success string.
        builder.setMessage(getString(R.string.mx_share_message_success));
        // Return closes only this page.
        builder.setPositiveButton(R.string.mx_share_message_success_return,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dlg, int which){
                        // Cleared in case back handling checks it before finish takes effect.
                        isSendingShare = false;
                        finish();
                        dlg.dismiss();
                    }
                });

        // Stay switches to the kit's main screen and tells the chat manager's share listener, if
        // any, before closing.
        builder.setNegativeButton(R.string.mx_share_message_success_stay,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dlg, int which){
                        // Cleared before the screen switch.
                        isSendingShare = false;
                        // 返回主界面
                        MXKit.getInstance().switchToMainScreen(MXContactsActivity.this);
                        // 共享消息完成
                        ChatManager.ShareListener listener = MXUIEngine.getInstance().getChatManager().getShareListener();
                        // The share listener is optional; without one it is skipped.
                        if (listener != null){
                            listener.onSuccess();
                        }
                        finish();
                        dlg.dismiss();
                    }
                });
        // Built once and shown here.
        AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Loads the next page of the current department, using the last loaded row as the cursor;
     * synchronized so two calls on this instance do not overlap.
     */
    private synchronized void continueLoadCompanyData(){
        // Only one of the two cursor ids is set: the one matching the type of the last row, while
        // the other stays -1. A last row that is person 88 sends (-1, 88).
        int lastDeptID = -1;
        int lastPersonID = -1;
        // 取当前已加载数据的最后一项
        //部门
        if (!companyData.isEmpty()){
            // The last row of companyData is the paging cursor.
            IContact contact = companyData.get(companyData.size() - 1);
            if (contact.getContactType() == IContact.ContactType.DEPARTMENT){
                ContactDepartment dept = (ContactDepartment) contact;
                lastDeptID = dept.getDept_id();
            } else{
                //人
                ContactPeople people = (ContactPeople) contact;
                lastPersonID = people.getPerson_id();
            }
        }
        // Nothing is loaded without a department, or while a search is running, because
        // companyData then holds search results.
        if (deptStack.isEmpty() || searchRefCount > 0){
            return;
        }
        //显示加载进度
        firstloading.setVisibility(View.VISIBLE);
        // Asks for rows after the cursor within the department on top of deptStack.
        service.loadDepartmentContacts(lastDeptID, lastPersonID, deptStack.peek().getDept_id(), isAllDept, new ApiCallback(
                MXContactsActivity.this){

            @Override
            public void failure(MXError error){
                // After a failure paging stops until the department is loaded again.
                isNeedContinueLoad = false;
                super.failure(error);
                firstloading.setVisibility(View.GONE);
            }

            @Override
            public void success(Object data){
                // Progress is hidden first, whichever branch follows.
                firstloading.setVisibility(View.GONE);
                // searchRefCount != 0 表示当前界面在查看搜索结果，不应该处理刷新列表的请求。
                if (data == null || searchRefCount != 0){
                    isNeedContinueLoad = false;
                    return;
                }
                // The page is a List of IContact.
                List<IContact> contactCompany = (List<IContact>) data;
                // An empty page means the department is fully loaded, so paging stops.
                if (contactCompany.isEmpty()){
                    isNeedContinueLoad = false;
                    return;
                }

                // 刷新listview
                companyData.addAll(contactCompany);
                // companyData cannot be empty after a non-empty page is added, so this branch
                // hides the empty image.
                if (companyData.isEmpty()){
                    if (stateStack.peek() == CONTACT_STATE.COMPANY){
                        nodata.setVisibility(View.VISIBLE);
                    }
                } else{
                    nodata.setVisibility(View.GONE);
                }
                // false: rows do not show department names inside one department.
                prepareViewData(false);
                // Paging is turned back on, since the scroll listener turns it off when it starts
                // a load.
                isNeedContinueLoad = true;
            }
        });
    }

    /**
     * 当===处理状态变化===的时候去刷新数据
     */
    private void initDataByCurrentState(){
        // Hidden first; each state's loader shows it again when its data is empty.
        nodata.setVisibility(View.GONE);
        // Dispatch on the top state; each branch fills the source list that prepareViewData reads.
        switch (stateStack.peek()){
            // MAIN: options are rebuilt and the personal contacts are read from local storage,
            // with a possible server refresh.
            case MAIN:
                initOptionData();
                loadMainPeopleData();
                break;
            // COMPANY starts again from the root department.
            case COMPANY:
                // The load is asynchronous, so prepareViewData below shows whatever companyData
                // holds until the reply replaces it.
                initPeopleAndDeptList();
                break;
            // RECENT refills recentPeopleData.
            case RECENT:
                loadRecentData();
                break;
            default:
                break;
        }
        // Rebuilds allData from the source list chosen by the top state.
        prepareViewData(false);
        // Rebuilds click listeners, search bar visibility, header and index for the new state.
        handleViewStateChange();
    }

    /**
     * 处理======状态变化=====产生的相关提示
     */
    private void handleViewStateChange(){
        // Listeners are replaced on every state change because click meaning depends on the top
        // state.
        addListClickListener();
        // RECENT hides the search bar; every other state shows it.
        if (stateStack.peek() == CONTACT_STATE.RECENT){
            search_layout.setVisibility(View.GONE);
        } else{
            search_layout.setVisibility(View.VISIBLE);
        }
        // Entering COMPANY leaves any direct-search results shown on MAIN.
        if (stateStack.peek() == CONTACT_STATE.COMPANY){
            isDirectCompanySearch = false;
        }

        //* 动态创建indexbar.
        if (currentType == TYPE_CONTACT_NORMAL){
            // Only normal mode on MAIN builds the letter index.
            if (stateStack.peek() == CONTACT_STATE.MAIN){

                //动态添加header
                if (contactManager.getHeaderView() != null){
                    // The host header is used when the host gives one, otherwise the default
                    // header.
                    showCustomHeader();
                } else{
                    showDefaultHeader();
                }

                // 记录每个索引字母首次出现的位置
                indexSelector.clear();
                // Records the first position of each letter. If getFirstLetter gives "L" for rows
                // 2 and 3 and "W" for row 4, then L maps to 2 and W to 4.
                for (int i = 0; i < allData.size(); i++){
                    IContact contact = allData.get(i);
                    String pinyin = null;
                    switch (contact.getContactType()){
                        case PEOPLE:
                            ContactPeople people = (ContactPeople) contact;
                            // Only person rows produce a letter, taken from their short pinyin.
                            pinyin = StringUtils.getFirstLetter(people.getShort_pinyin());
                            break;
                    }
                    // Non-person rows leave pinyin null, so the first of them is stored under a
                    // null key that the touch handler never reads.
                    if (!indexSelector.keySet().contains(pinyin)){
                        indexSelector.put(pinyin, i);
                    }
                }
                // 显示indexBar
                showIndexBar();
            } else{
                // Normal mode away from MAIN uses the default header, which has a back button.
                showDefaultHeader();
            }
        }
        // The search text is cleared after each state change.
        if (searchView != null){
            // Set false before the text is cleared.
            isNeedPerformSearch = false;
            // Clearing the field leaves an empty search box in the new state.
            searchView.setText("");
        }
        // Posted so the jump to the top happens after the list has taken the new data.
        new Handler().post(new Runnable(){
            @Override
            public void run(){
                listView.setSelection(0);
            }
        }); //show at top when load data.
    }

    /**
     * 获取右边index,为每个索引字母设定点击事件
     */
    private void getIndexView(){
        // Rebuilds the letter column and sets the touch mapping; it needs indexHeight already
        // measured by showIndexBar.
        if (indexData != null){
            // 清空操作
            indexBar.removeAllViews();
            // 高度对应按钮高度， 宽度wrap_content
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, indexHeight);
            // One TextView per letter, each exactly indexHeight tall, so letter i fills the band
            // from i times indexHeight to (i+1) times indexHeight.
            for (int i = 0; i < indexData.length; i++){
                // 创建按钮对象
                TextView indexChar = new TextView(this);
                // 设置布局
                indexChar.setLayoutParams(params);
                indexChar.setPadding(0, 0, 0, 0);
                // Sizes are in pixels from a dimension resource, so the letters follow that
                // resource.
                indexChar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R
                        .dimen.mx_contact_sidebar_font_size));
                // 获取当前按钮对应的索引字母
                indexChar.setText(indexData[i]);
                // 添加进布局中
                indexBar.addView(indexChar);
            }
            // 为右边索引设置触摸滑动事件(索引条滚动跳转到对应首字母列表项的位置)
            indexBar.setOnTouchListener(new OnTouchListener(){

                // Every touch, down, move or up, is mapped to a letter.
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    // 获取触摸Y轴坐标
                    float eventY = event.getY();
                    // 由触摸位置计算对应的索引下标
                    int selectorIndex = (int) Math.floor(eventY / indexHeight);
                    // Touches above or below the column match no letter, but the background
                    // handling below still runs.
                    if (selectorIndex > -1 && selectorIndex < indexData.length){
                        // 找到当前触摸索引位置对应的字母
                        String key = indexData[selectorIndex];
                        // 判断索引字典里是否包含该字母索引
                        if (indexSelector.containsKey(key)){
                            // 取到当前索引定位的位置
                            int pos = indexSelector.get(key);
                            // 实现listview滚动到对应位置
                            if (listView.getHeaderViewsCount() > 0){
                                // Header rows come before the data, so the position is moved down
                                // by their count.
                                listView.setSelectionFromTop(pos + listView.getHeaderViewsCount()
                                        ,0);
                            } else{
                                listView.setSelectionFromTop(pos,
                                        0);
                            }
                        }
                        // 对字母为#的特殊处理
                        else if (key.equals("#")){
                            // 首条列表项定位，到置顶位置
                            listView.setSelectionFromTop(0, 0);
                        }
                        // 显示当前索引定位位置的字母（索引列的字母）
                        indexContainer.setVisibility(View.VISIBLE);
                        // Shows the touched letter in the overlay even when no row starts with it.
                        show_head_toast_text.setText(indexData[selectorIndex]);
                    }
                    // 手指触摸屏幕事件
                    switch (event.getAction()){
                        // Down highlights the column.
                        case MotionEvent.ACTION_DOWN:
                            // 触摸屏幕时，设置背景颜色
                            indexBar.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.mx_contact_sidebar));
                            break;
                        // Up clears the highlight and hides the overlay.
                        case MotionEvent.ACTION_UP:
                            // 手指离开屏幕时，清除背景色
                            indexBar.setBackgroundResource(0);
                            indexContainer.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    // Returns true so the column receives the whole gesture.
                    return true;
                }
            });

        }
    }

    /**
     * 隐藏右边索引indexBar
     */
    private void hiddenIndexBar(){
        // Company, recent and search lists have no letter index.
        indexBar.setVisibility(View.GONE);
    }

    /**
     * 显示右边索引indexBar，尚未完成布局时稍后重试
     */
    private void showIndexBar(){
        // INVISIBLE keeps the column in the layout so its height can be measured while nothing is
        // drawn.
        indexBar.setVisibility(View.INVISIBLE);
        // Height per letter is the column height over 27 letters; a 540 px column gives 20 px.
        indexHeight = indexBar.getHeight() / indexData.length;
        // A zero height means layout is not done yet.
        if (indexHeight > 0){
            indexBar.setVisibility(View.VISIBLE);
            getIndexView();
        } else{
            // Tries again every second until the column has a height.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    showIndexBar();
                }
            }, 1000);
        }
    }

    /**
     * 刷新是否全选已选状态
     */
    private void refreshSelectAllButton(){
        // Only present in multi-choice modes with select-all allowed.
        if (selectAllBtn != null){
            // On MAIN the label is kept current but the button stays hidden.
            if (stateStack.peek() == CONTACT_STATE.MAIN){
                if (isMainSelectedAll){
                    selectAllBtn.setText(R.string.mx_cancel);
                } else{
                    selectAllBtn.setText(R.string.mx_contact_header_select_all);
                }
                // Hidden on MAIN.
                selectAllBtn.setVisibility(View.GONE);
            } else if (stateStack.peek() == CONTACT_STATE.COMPANY){
                // COMPANY always has at least the root on deptStack, so peek has a department to
                // read.
                int dept_id = deptStack.peek().getDept_id();
                // Shows "cancel" only when this department's select-all is on.
                if (departmentSelectAllHash.containsKey(dept_id)){
                    if (departmentSelectAllHash.get(dept_id)){
                        selectAllBtn.setText(R.string.mx_cancel);
                    } else{
                        selectAllBtn.setText(R.string.mx_contact_header_select_all);
                    }
                } else{
                    selectAllBtn.setText(R.string.mx_contact_header_select_all);
                }
                // Shown in COMPANY; RECENT leaves its visibility as it was.
                selectAllBtn.setVisibility(View.VISIBLE);
            }
            // The listener is attached again on every refresh.
            addSelectAllListener();
        }
    }

    /**
     * 刷新底部已选择人员列表，将其滚动到末尾
     */
    private void scrollToEnd(){
        // Delayed 10 ms so a newly added chip has been measured before the scroll distance is
        // computed.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                try{
                    // Content wider than the view by 300 px (900 against 600) scrolls 300 px,
                    // showing the last chip.
                    int offset = address_selectd_avatar.getMeasuredWidth()
                            - address_selectd_scroll.getWidth();
                    // Content narrower than the view would give a negative offset, so it stays at
                    // 0.
                    if (offset < 0){
                        offset = 0;
                    }
                    // Scrolls horizontally only.
                    address_selectd_scroll.scrollTo(offset, 0);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    /**
     * 刷新确定按钮显示已选中数量
     */
    private void refreshContactSelectedButton(){
        // @列表中已选择的成员数量
        int store_confirm_num = selectedContacts.size();
        // The label shows the count through the mx_ok_number format.
        address_select_finish_btn.setText(String.format(getString(R.string.mx_ok_number),
                selectedContacts.size()));
        // Outside group mode the button is off when nothing is selected, which is what stops empty
        // submits.
        if (store_confirm_num == 0){
            address_select_finish_btn.setEnabled(false);
        } else{
            address_select_finish_btn.setEnabled(true);
        }
        //@ 创建群，不管有没有人，都可以完成组建群聊
        if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORGROUP){
            // Group mode can be finished with no members.
            address_select_finish_btn.setEnabled(true);
        }
    }


    /**
     * 根据当前状态和模式设置列表的点击事件
     */
    private void addListClickListener(){
        // Click and long-press meaning depends on both the top state and the launch mode; this
        // rebuilds them together.
        switch (stateStack.peek()){
            // MAIN long-press deletes personal contacts; the click depends on the mode.
            case MAIN:
                // 如果是一级主页面选项中的个人项添加长按菜单功能
                listView.setLongClickable(true);
                //长按弹出 个人的删除菜单
                listView.setOnItemLongClickListener(new OnItemLongClickListener(){

                    // Returns true only when it handled the press.
                    @Override
                    public boolean onItemLongClick(
                            AdapterView<?> arg0, View arg1,
                            int position, long arg3){
                        // Only person rows open the delete dialog; option rows return false.
                        boolean flag = false;
                        // A position equal to allData's size is one past the last data row and is
                        // consumed without action.
                        if (position == allData.size()){
                            flag = true;
                        } else{
                            // The builder is only shown in the PEOPLE case.
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(
                                            MXContactsActivity.this);
                            // The row is looked up in allData by list position.
                            IContact contact = allData.get(position);
                            // Only person rows have a delete action.
                            switch (contact.getContactType()){
                                case PEOPLE:
                                    final ContactPeople people
                                            = (ContactPeople) contact;

                                    // 主页面删除联系人，发删除联系人API
                                    builder.setMessage(R.string.mx_ask_delete_person);
                                    // Confirming removes the person on the server first.
                                    builder.setPositiveButton(R.string.mx_ok,
                                            new DialogInterface.OnClickListener(){
                                                public void onClick(
                                                        final DialogInterface dlg,
                                                        int i){

                                                    // Only after the server call succeeds is the local
                                                    // record removed and the list reloaded; a failure
                                                    // leaves both as they were.
                                                    service.updatePersonalContact(false, people.getPerson_id(),
                                                            new ApiCallback(MXContactsActivity.this){
                                                                @Override
                                                                public void success(Object data){
                                                                    //在数据库中删除这个
                                                                    service.removeLocalContact(MXContactsActivity.this,
                                                                            currentUserInfo.getCurrentIdentity().getId(),
                                                                            people.getPerson_id());
                                                                    //删除联系人后，再更新界面
                                                                    initDataByCurrentState();
                                                                }
                                                            });
                                                    // The dialog closes at once, without waiting for the
                                                    // server.
                                                    dlg.dismiss();
                                                }
                                            });
                                    builder.setNegativeButton(R.string.mx_cancel,
                                            new DialogInterface.OnClickListener(){
                                                public void onClick(DialogInterface dlg, int i){
                                                    dlg.dismiss();
                                                }
                                            });
                                    // The dialog is shown and the press counted as handled.
                                    builder.create().show();
                                    flag = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // true when a dialog was shown or the footer position was pressed.
                        return flag;
                    }
                });
                // The click action depends on the mode.
                switch (currentType){
                    // Search-user and normal modes browse: a person opens details, an option opens
                    // its screen or state.
                    case TYPE_CONTACT_SEARCH_USER:
                    case TYPE_CONTACT_NORMAL:
                        // 设置点击联系人事件(查看联系人详情)
                        listView.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent,
                                    View view, int position, long id){
                                // 判断是否超过数据长度范围
                                if (position == allData.size()){
                                    // 超出范围不处理
                                } else{
                                    // 找到点击的列表项对应的IContact类型的对象
                                    IContact contact = allData.get(position);

                                    switch (contact.getContactType()){
                                        // A person opens the detail page; options push a state or
                                        // start another activity.
                                        case PEOPLE:
                                            ContactPeople people = (ContactPeople) contact;
                                            loadPersonDetail(people.getPerson_id());
                                            break;
                                        // Company and recent options push their state and reload.
                                        case OPTION_COMPANY:
                                            stateStack.push(CONTACT_STATE.COMPANY);
                                            initDataByCurrentState();
                                            break;
                                        case OPTION_RECENT:
                                            stateStack.push(CONTACT_STATE.RECENT);
                                            initDataByCurrentState();
                                            break;
                                        // Group chats and VIP contacts open their own activities.
                                        case OPTION_MULTICHAT:
                                            //跳转到群聊 列表
                                            Intent multiIntent = new Intent(
                                                    MXContactsActivity.this,
                                                    GroupContactActivity.class);
                                            startActivity(multiIntent);
                                            break;
                                        case OPTION_VIP:
                                            Intent vipIntent = new Intent(
                                                    MXContactsActivity.this,
                                                    VipContactActivity.class);
                                            startActivity(vipIntent);
                                            break;
                                        // Custom options call the host's listener with the
                                        // option's key; without a listener nothing happens.
                                        case OPTION_CUSTOM:
                                            ContactOption option = (ContactOption) contact;
                                            // The listener comes from contactManager.
                                            ContactManager.CustomOptionClickListener customListener = contactManager.getCustomOptionClickListener();
                                            if (customListener != null){
                                                customListener.onClick(MXContactsActivity.this, option.getCustomKey());
                                            }
                                            break;
                                        // The service option opens the public account grid.
                                        case OPTION_SERVICE:
                                            Intent intent = new Intent(MXContactsActivity.this, ContactPublicGridActivity.class);
                                            startActivity(intent);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                        break;
                    // Single choice on MAIN: a selectable person is returned at once; company and
                    // recent options push their state.
                    case TYPE_CONTACT_SINGLE_CHOICE:
                        listView.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent, View view,
                                    int position, long id){
                                // 判断是否超过数据长度范围
                                if (position == allData.size()){
                                    // 超出范围不处理
                                } else{
                                    // 找到点击的列表项对应的IContact类型的对象
                                    IContact contact = allData.get(position);
                                    switch (contact.getContactType()){
                                        // A person row returns that person unless their id is in
                                        // disablePersonIDs.
                                        case PEOPLE:
                                            ContactPeople people = (ContactPeople) contact;
                                            // 过滤不可选中联系人id
                                            if (!disablePersonIDs.contains(String.valueOf(people.getPerson_id()))){
                                                // Set before sendSingleResult, which passes it to
                                                // setResult.
                                                resultCode = Activity.RESULT_OK;
                                                sendSingleResult(people);
                                            }
                                            break;
                                        case OPTION_COMPANY:
                                            stateStack.push(CONTACT_STATE.COMPANY);
                                            initDataByCurrentState();

                                            break;
                                        case OPTION_RECENT:
                                            stateStack.push(CONTACT_STATE.RECENT);
                                            initDataByCurrentState();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                        break;
                    // Multi-choice on MAIN toggles people and opens company, recent, group and VIP
                    // screens.
                    case TYPE_CONTACT_MULTI_CHOICE_FORGROUP:
                    case TYPE_CONTACT_MULTI_CHOICE:
                    case TYPE_CONTACT_MULTI_CHOICE_FORMAIL:
                    case TYPE_CONTACT_MULTI_CHOICE_FORSHARE:
                        // 设置多选时，列表时间点击(选择多个人员)
                        listView.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(
                                    AdapterView<?> parent,
                                    View view, int position, long id){
                                // 判断是否超过数据长度范围
                                if (position == allData
                                        .size()){
                                    // 超出范围不处理
                                } else{
                                    // 找到点击的列表项对应的IContact类型的对象
                                    IContact contact = allData.get(position);
                                    switch (contact.getContactType()){
                                        case PEOPLE:
                                            // 人名复选框
                                            ImageView select_icon = (ImageView) view.findViewById(R.id.selectIcon);
                                            // Taps on disabled ids and, in conversation mode, on
                                            // the current user do nothing.
                                            ContactPeople people = (ContactPeople) contact;
                                            // 过滤用户自己和不可选中选人id
                                            if (disablePersonIDs.contains(String.valueOf(people.getPerson_id()))
                                                    || (isForConversation
                                                    && people.getPerson_id() == currentUserInfo.getCurrentIdentity().getId())){
                                                // 不做任何处理
                                            } else if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORMAIL && (people.getEmail() == null
                                                    || "".equals(people.getEmail())
                                                    || !StringUtils.isEmail(people.getEmail()))){
                                                // Mail mode refuses people without a valid address
                                                // and shows a toast.
                                                AppUtils.showToast(MXContactsActivity.this,
                                                        getString(R.string.mx_toast_contact_selected_not_set_mail_address_pls_set),
                                                        Toast.LENGTH_SHORT);
                                            } else{
                                                // Toggles using the adapter's view of the selection,
                                                // then updates the tapped row's checkbox directly so
                                                // the whole list need not redraw.
                                                if (adapter.isPersonSelected(people.getPerson_id())){
                                                    handleSelectedView(false, people);
                                                    // Unchecked icon after deselecting.
                                                    select_icon.setImageResource(R.drawable.mx_icon_checkbox_normal);
                                                } else{
                                                    handleSelectedView(true, people);
                                                    select_icon.setImageResource(R.drawable.mx_icon_checkbox_selected);
                                                }
                                            }
                                            break;
                                        case OPTION_COMPANY:
                                            stateStack.push(CONTACT_STATE.COMPANY);
                                            initDataByCurrentState();
                                            break;
                                        case OPTION_RECENT:
                                            stateStack.push(CONTACT_STATE.RECENT);
                                            initDataByCurrentState();
                                            break;
                                        // Group chats are opened with the share flag and the share
                                        // type so sharing can go to a group.
                                        case OPTION_MULTICHAT:
                                            //跳转到群聊 列表
                                            Intent multiIntent = new Intent(
                                                    MXContactsActivity.this,
                                                    GroupContactActivity.class);
                                            // The group list opens in share mode.
                                            multiIntent.putExtra("isSelectForShare", true);
                                            multiIntent.putExtra("app2app_data_type",
                                                    shareContentType);
                                            startActivity(multiIntent);
                                            break;
                                        case OPTION_VIP:
                                            Intent vipIntent = new Intent(
                                                    MXContactsActivity.this,
                                                    VipContactActivity.class);
                                            startActivity(vipIntent);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
                break;
            // COMPANY: long-press a department to join it, scroll to the end to page, tap a
            // department to go into it.
            case COMPANY: //组织架构界面
                // 组织结构列表的部门项添加长按菜单功能
                listView.setLongClickable(true);
                // Long press on a department offers to join it.
                listView.setOnItemLongClickListener(new OnItemLongClickListener(){

                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3){
                        boolean flag = false;
                        // One past the last row, the same footer position as on MAIN.
                        if (position == allData.size()){
                            flag = true;
                        } else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(MXContactsActivity.this);
                            IContact contact = allData.get(position);
                            switch (contact.getContactType()){
                                case DEPARTMENT:
                                    final ContactDepartment dept = (ContactDepartment) contact;

                                    // 组织结构列表添加部门项
                                    builder.setTitle(R.string.mx_ask_add_department_title);
                                    builder.setMessage(R.string.mx_ask_add_department_message);
                                    // Confirm calls the server's join for the current identity and
                                    // shows a toast on success.
                                    builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener(){
                                        public void onClick(final DialogInterface dlg, int i){
                                            firstloading.setVisibility(View.VISIBLE);
                                            // Joins the department with the current identity's id.
                                            service.joinDepartment(currentUserInfo.getCurrentIdentity().getId(),
                                                    dept.getDept_id(),
                                                    new ApiCallback(MXContactsActivity.this){

                                                        @Override
                                                        public void success(Object data){
                                                            firstloading.setVisibility(View.GONE);
                                                            AppUtils.showToast(mContext,
                                                                    getString(R.string.mx_toast_add_success),
                                                                    Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                            dlg.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dlg, int i){
                                            dlg.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    flag = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        return flag;
                    }
                });
                // Loads the next page when scrolling stops at the last row while more rows may
                // follow.
                listView.setOnScrollListener(new OnScrollListener(){
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState){
                        // 当不滚动时
                        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE){
                            // 判断是否滚动到底部
                            if (listView.getLastVisiblePosition() == listView
                                    .getCount() - 1
                                    && isNeedContinueLoad && stateStack.peek() == CONTACT_STATE.COMPANY && searchRefCount == 0){
                                // Runs only when idle at the last item, paging is on, COMPANY is
                                // on top and no search is running.
                                continueLoadCompanyData();
                                // Turned off right after starting the load so repeated idle events
                                // do not start more loads; a page that arrives turns it back on.
                                isNeedContinueLoad = false;
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                    }
                });
                // Department taps go into the department in every mode; person taps depend on the
                // mode.
                switch (currentType){
                    case TYPE_CONTACT_SEARCH_USER:
                    case TYPE_CONTACT_NORMAL:
                        listView.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                                // 判断是否超过数据长度范围
                                if (position == allData.size()){
                                    // 超出范围不处理
                                } else{
                                    // 找到点击的列表项对应的IContact类型的对象
                                    IContact contact = allData.get(position);
                                    if (contact.getContactType() == IContact.ContactType.PEOPLE){
                                        ContactPeople people = (ContactPeople) contact;
                                        loadPersonDetail(people.getPerson_id());
                                    } else{
                                        // Non-person rows here are departments.
                                        final ContactDepartment dept = (ContactDepartment) contact;
                                        // The load is asynchronous, so the department is pushed
                                        // before its reply arrives; the reply checks it against
                                        // the top of deptStack.
                                        loadPersonAndDeptData(-1, -1, dept.getDept_id());
                                        // Pushed so the title, paging and back navigation use this
                                        // department.
                                        deptStack.push(dept);
                                        handleDepartmentTitle();
                                    }
                                }
                            }
                        });
                        break;
                    case TYPE_CONTACT_SINGLE_CHOICE:
                        listView.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                                // 判断是否超过数据长度范围
                                if (position == allData.size()){
                                    // 超出范围不处理
                                } else{
                                    // 找到点击的列表项对应的IContact类型的对象
                                    IContact contact = allData.get(position);
                                    if (contact.getContactType() == IContact.ContactType.PEOPLE){
                                        // Single choice in COMPANY returns the person at once.
                                        ContactPeople people = (ContactPeople) contact;
                                        // Set before sendSingleResult.
                                        resultCode = Activity.RESULT_OK;
                                        sendSingleResult(people);
                                    } else{
                                        // Departments still open in single choice; only people end
                                        // the pick.
                                        final ContactDepartment dept = (ContactDepartment) contact;
                                        loadPersonAndDeptData(-1, -1, dept.getDept_id());
                                        deptStack.push(dept);
                                        handleDepartmentTitle();
                                    }
                                }
                            }
                        });
                        break;
                    case TYPE_CONTACT_MULTI_CHOICE_FORGROUP:
                    case TYPE_CONTACT_MULTI_CHOICE:
                    case TYPE_CONTACT_MULTI_CHOICE_FORMAIL:
                    case TYPE_CONTACT_MULTI_CHOICE_FORSHARE:
                        // Multi-choice in COMPANY: people toggle with the same rules as on MAIN,
                        // departments open.
                        listView.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                                // 判断是否超过数据长度范围
                                if (position == allData.size()){
                                    // 超出范围不处理
                                } else{
                                    // 人名复选框
                                    ImageView select_icon = (ImageView) view.findViewById(R.id.selectIcon);

                                    // 找到点击的列表项对应的IContact类型的对象
                                    IContact contact = allData.get(position);
                                    if (contact.getContactType() == IContact.ContactType.PEOPLE){

                                        //处理选人的情况
                                        ContactPeople people = (ContactPeople) contact;
                                        // Same skip rules as on MAIN: disabled ids, and the
                                        // current user in conversation mode.
                                        if (disablePersonIDs.contains(String.valueOf(people.getPerson_id())) || (isForConversation
                                                && people.getPerson_id() == currentUserInfo
                                                .getCurrentIdentity().getId())){
                                            // 不做任何处理
                                        } else if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORMAIL
                                                && (people.getEmail() == null
                                                || "".equals(people.getEmail())
                                                || !StringUtils.isEmail(people.getEmail()))){
                                            AppUtils.showToast(MXContactsActivity.this,
                                                    getString(R.string.mx_toast_contact_selected_not_set_mail_address_pls_set),
                                                    Toast.LENGTH_SHORT);
                                        } else{
                                            if (adapter.isPersonSelected(people.getPerson_id())){
                                                handleSelectedView(false, people);
                                                select_icon.setImageResource(R.drawable.mx_icon_checkbox_normal);
                                            } else{
                                                handleSelectedView(true, people);
                                                select_icon.setImageResource(R.drawable.mx_icon_checkbox_selected);
                                            }
                                        }

                                    } else{//处理选部门的情况

                                        // A tap on the department row opens it; department
                                        // selection itself goes through the adapter's select
                                        // listener.
                                        final ContactDepartment dept = (ContactDepartment) contact;
                                        loadPersonAndDeptData(-1, -1, dept.getDept_id());
                                        deptStack.push(dept);
                                        handleDepartmentTitle();

                                    }
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
                break;
            // RECENT has only person rows and no long-press action.
            case RECENT:// 最近联系人列表不需要长按菜单功能
                // Long press is turned off for this list.
                listView.setLongClickable(false);
                // Clears any plain long-click listener.
                listView.setOnLongClickListener(null);
                // Clicks in RECENT depend on the mode.
                switch (currentType){
                    case TYPE_CONTACT_SEARCH_USER:
                    case TYPE_CONTACT_NORMAL:
                        // Normal and search modes show details of the tapped person.
                        listView.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                                // 判断是否超过数据长度范围
                                if (position == allData.size()){
                                    // 超出范围不处理
                                } else{
                                    // 找到点击的列表项对应的IContact类型的对象
                                    ContactPeople people = (ContactPeople) allData.get(position);
                                    loadPersonDetail(people.getPerson_id());
                                }
                            }
                        });
                        break;
                    case TYPE_CONTACT_SINGLE_CHOICE:
                        listView.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                                // 判断是否超过数据长度范围
                                if (position == allData.size()){
                                    // 超出范围不处理
                                } else{
                                    // 找到点击的列表项对应的IContact类型的对象
                                    ContactPeople people = (ContactPeople) allData.get(position);
                                    resultCode = Activity.RESULT_OK;
                                    sendSingleResult(people);
                                }
                            }
                        });
                        break;
                    case TYPE_CONTACT_MULTI_CHOICE_FORGROUP:
                    case TYPE_CONTACT_MULTI_CHOICE:
                    case TYPE_CONTACT_MULTI_CHOICE_FORMAIL:
                    case TYPE_CONTACT_MULTI_CHOICE_FORSHARE:
                        // Multi-choice in RECENT toggles people; only the current user in
                        // conversation mode and mail-mode people without an address are refused.
                        listView.setOnItemClickListener(new OnItemClickListener(){

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                                // 找到点击的列表项对应的IContact类型的对象
                                ContactPeople people = (ContactPeople) allData.get(position);
                                // Only the conversation self-check applies here; disabled ids are
                                // not checked in RECENT.
                                if (isForConversation && people.getPerson_id() == currentUserInfo
                                        .getCurrentIdentity().getId()){
                                    // 不做任何处理
                                } else if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORMAIL && (people.getEmail() == null
                                        || "".equals(people.getEmail())
                                        || !StringUtils.isEmail(people.getEmail()))){
                                    AppUtils.showToast(MXContactsActivity.this,
                                            getString(R.string.mx_toast_contact_selected_not_set_mail_address_pls_set),
                                            Toast.LENGTH_SHORT);
                                } else{
                                    // 人名复选框
                                    ImageView select_icon = (ImageView) view.findViewById(R.id.selectIcon);
                                    if (adapter.isPersonSelected(people.getPerson_id())){
                                        handleSelectedView(false, people);
                                        select_icon.setImageResource(R.drawable.mx_icon_checkbox_normal);
                                    } else{
                                        handleSelectedView(true, people);
                                        select_icon.setImageResource(R.drawable.mx_icon_checkbox_selected);
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // 根据参数判断是否允许页面部门选取
        if (departmentSelectEnable){
            // With department selection on, the adapter reports department choices here: single
            // choice returns the department, multi-choice adds or removes its chip.
            adapter.setSelectListener(new ContactAdapter.DepartmentSelectListener(){
                @Override
                public void onSingleSelect(ContactDepartment department){
                    // Set before sending the department result.
                    resultCode = Activity.RESULT_OK;
                    sendSingleResult(department);
                }

                @Override
                public void onMutiSelect(ContactDepartment department){
                    // Adds a department chip and map entry.
                    handleSelectedView(true, department);
                }

                @Override
                public void onMutiDeSelect(ContactDepartment department){
                    // Removes the department chip and map entry.
                    handleSelectedView(false, department);
                }
            });
        }

    }

    /**
     * 显示自定义标题栏
     */
    private void showCustomHeader(){
        // Builds the host header the first time it is shown, then swaps the two headers.
        initHeaderView();
        customHeader.setVisibility(View.VISIBLE);
        defaultHeaderView.setVisibility(View.GONE);
    }

    /**
     * Also rewires the back button, so back works even when initSystemTitle never ran, as in
     * normal mode where MAIN starts with the custom header.
     */
    private void showDefaultHeader(){
        customHeader.setVisibility(View.GONE);
        defaultHeaderView.setVisibility(View.VISIBLE);
        // Found again each time, since this can run before initSystemTitle.
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);

        // Same back handling as the hardware key.
        leftbutton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                handleBackKey();
            }
        });
    }

    /**
     * Adds the host's header view once.
     */
    private void initHeaderView(){
        // Runs only while the container is empty, so later calls keep the view already added.
        if (contactManager.getHeaderView() != null && customHeader.getChildCount() < 1){
            customHeader.removeAllViews();
            View headerView = contactManager.getHeaderView();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An Android view can have only one parent, so the header is detached from any earlier
            // parent before it is added.
            if (headerView.getParent() != null){
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            // The header fills the width and wraps its height.
            customHeader.addView(headerView, layoutParams);
        }
    }

    /**
     * 初始化数据，根据第一层中option的顺序对数据进行排序
     */
    private void initOptionData(){
        // Rebuilt from scratch each time MAIN loads.
        optionData.clear();
        // 如果开关设置为群聊功能打开才去获取群聊
        if (currentType == TYPE_CONTACT_NORMAL
                && MXKit.getInstance().getKitConfiguration().isContactMultiChat()){
            // Group chats, public service accounts and VIP options appear only in normal mode and
            // only when the kit configuration turns them on.
            ContactOption groupsOption = new ContactOption(IContact.ContactType.OPTION_MULTICHAT);
            groupsOption.setName(getResources().getString(R.string.mx_multi_chat));
            // Each option's order comes from contactManager and is used by the sort below.
            groupsOption.setOrder(contactManager.getMultiChatOptionOrder());
            optionData.add(groupsOption);
        }
        //获取公共号
        if (currentType == TYPE_CONTACT_NORMAL
                && MXKit.getInstance().getKitConfiguration().isContactOcu()){
            ContactOption pubSHOption = new ContactOption(IContact.ContactType.OPTION_SERVICE);
            pubSHOption.setName(getResources().getString(R.string.mx_service_contact));
            pubSHOption.setOrder(contactManager.getOcuOptionOrder());
            optionData.add(pubSHOption);
        }


        // 如果开关设置为VIP联系人功能打开才去获取VIP联系人
        if (currentType == TYPE_CONTACT_NORMAL
                && MXKit.getInstance().getKitConfiguration().isContactVip()
                && PreferenceHelper.getInstance(this).isVipContactEnabled()){
            ContactOption vipOption = new ContactOption(IContact.ContactType.OPTION_VIP);
            vipOption.setName(getResources().getString(R.string.mx_vip_contact));
            vipOption.setOrder(contactManager.getVipOptionOrder());
            optionData.add(vipOption);
        }
        //进入包含所有成员的  列表页面
        if (MXKit.getInstance().getKitConfiguration().isContactCompany()){
            // The all-people entry appears in every mode when the configuration allows it, since
            // pickers need it to reach the department tree.
            ContactOption comOption = new ContactOption(IContact.ContactType.OPTION_COMPANY);
            comOption.setName(getResources().getString(R.string.mx_all_person_contact));
            comOption.setOrder(contactManager.getCompanyOptionOrder());
            optionData.add(comOption);
        }

        // Host-defined custom options are added in every mode, each with its own order.
        List<CustomContactOption> customOptions = contactManager.getCustomOptions();
        // A null or empty list adds nothing.
        if (customOptions != null && !customOptions.isEmpty()){
            for (CustomContactOption customOption : customOptions){
                // Each custom option keeps its unique key so a click can report it.
                ContactOption option = new ContactOption(IContact.ContactType.OPTION_CUSTOM);
                option.setName(customOption.getName());
                option.setAvatarUrl(customOption.getAvatar());
                option.setCustomKey(customOption.getUniqueKey());
                // 设置自定义项顺序
                option.setOrder(customOption.getOrder());
                optionData.add(option);
            }
        }

        // 对数据按照分组排序
        Collections.sort(optionData);
    }

    /**
     * 加载第一层的联系人数据
     */
    private void loadMainPeopleData(){//加载最上边的列表
        // The refresh flag is read before the local query, and together with network and
        // isInitLoaded it decides whether the server is asked.
        boolean isContactRefresh = CacheCleaner.getInstance().isContactNeedRefresh();
        // Local personal contacts are shown at once, without waiting for the server.
        List<ContactPeople> personalContacts = service.queryPersonalContacts(this, currentUserInfo.getCurrentIdentity().getId());
        // Replaced in place, so the list prepareViewData reads holds exactly the local result.
        personalPeopleData.clear();
        personalPeopleData.addAll(personalContacts);
        // A server refresh happens only if not yet loaded, online, and the cache says contacts
        // need a refresh.
        if (!isInitLoaded && AppUtils.isNetworkAvailable(this) && isContactRefresh){
            requestPersonalPeopleData(personalContacts);
        } else{
            // Otherwise the local data counts as loaded, so later MAIN loads skip the server.
            isInitLoaded = true;
        }
    }

    /**
     * 从服务端刷新第一层的联系人数据
     */
    private void requestPersonalPeopleData(List<ContactPeople> personalContacts){
            // Shows progress while the server refresh runs.
            firstloading.setVisibility(View.VISIBLE);
        // Sends the ids of the contacts already known locally.
        List<String> person_ids = new ArrayList<String>();
        // A null or empty list sends an empty id list.
        if (personalContacts != null && !personalContacts.isEmpty()){
            for (ContactPeople people : personalContacts){
                person_ids.add(String.valueOf(people.getPerson_id()));
            }
        }
        // 执行请求联系人的操作
        service.refreshPersonalContacts(currentUserInfo.getCurrentIdentity()
                .getId(), person_ids, new ApiCallback(MXContactsActivity.this){

            @Override
            public void failure(MXError error){
                // A failure leaves isInitLoaded false, so the next MAIN load can try again.
                super.failure(error);
                firstloading.setVisibility(View.GONE);
            }

            @Override
            public void success(Object data){
                // Progress hidden on success as well.
                firstloading.setVisibility(View.GONE);
                // The flag is cleared and isInitLoaded set before reloading, so the
                // initDataByCurrentState below does not request the server again.
                CacheCleaner.getInstance().clearContactNeedRefresh();
                // Marks the refresh as done.
                isInitLoaded = true;
                //重新加载刷新后的最新数据
                initDataByCurrentState();
            }
        });
    }

    /**
     * 加载最近联系人
     */
    private void loadRecentData(){
        recentPeopleData.clear();
        if (recentPeopleData.isEmpty()){
            nodata.setVisibility(View.VISIBLE);
        } else{
            nodata.setVisibility(View.GONE);
        }
    }

    /**
     * 开始请求组织架构的数据
     */
    private void initPeopleAndDeptList(){
        // Entering COMPANY always starts from the root department.
        deptStack.clear();
        //根目录，叫 统一组织架构
        ContactDepartment rootDepartment = new ContactDepartment(IContact.ContactType.DEPARTMENT);
        // The root is built locally with only a display name; its dept id is whatever a new
        // ContactDepartment holds.
        rootDepartment.setFull_name(getString(R.string.mx_default_dept_root));
        if (rootDepartment != null){
            // Pushed before the load, so the reply sees a stack of size 1 and is accepted.
            deptStack.push(rootDepartment);
            // -1 and -1 mean the first page of the root department.
            loadPersonAndDeptData(-1, -1, rootDepartment.getDept_id());
            // With only the root on the stack the department title stays hidden.
            handleDepartmentTitle();
        }
    }

    /**
     * 加载一个部门下的人员和子部门数据
     */
    private void loadPersonAndDeptData(int lastDeptId, int lastPersonId, int deptId){
        // Loads the first page of a department, or a later page when cursor ids are given, and
        // replaces companyData if the reply still matches where the user is.
        firstloading.setVisibility(View.VISIBLE);
        // Cursor ids of -1 ask for the start of the department.
        service.loadDepartmentContacts(lastDeptId, lastPersonId, deptId, isAllDept, new ApiCallback(
                MXContactsActivity.this){

            @Override
            public void failure(MXError error){
                // Paging stops after a failure.
                isNeedContinueLoad = false;
                super.failure(error);
                firstloading.setVisibility(View.GONE);
            }

            @Override
            public void success(Object data){
                // Progress is hidden first, whichever branch follows.
                firstloading.setVisibility(View.GONE);
                // The user has left COMPANY since the request, so the reply is dropped.
                if (deptStack.isEmpty()){
                    return;
                }
                // A null reply is handled like an empty department in the else branch.
                if (data != null){
                    List<IContact> contactCompany = (List<IContact>) data;
                    // An empty department clears the list and shows the empty image if COMPANY is
                    // on top.
                    if (contactCompany == null || contactCompany.isEmpty()){
                        companyData.clear();
                        if (stateStack.peek() == CONTACT_STATE.COMPANY){
                            nodata.setVisibility(View.VISIBLE);
                        }
                        prepareViewData(false);
                        isNeedContinueLoad = false;
                    } else{
                        // The reply is used only if its first row belongs to the department now on
                        // top, or the user is at the root. If the user opened department 5 and
                        // went back to 3 before the reply, rows with parent 5 are dropped.
                        int currentDeptId = deptStack.peek().getDept_id();
                        // 只处理当前所在部门的数据
                        if (!deptStack.isEmpty()
                                && currentDeptId
                                == contactCompany.get(0).getParentDeptID()
                                || (!deptStack.isEmpty() && deptStack.size() == 1)){
                            // A matching reply replaces the list rather than adding to it.
                            companyData.clear();
                            companyData.addAll(contactCompany);
                            nodata.setVisibility(View.GONE);
                            prepareViewData(false);
                            // A new department starts at the top.
                            listView.setSelection(0);
                            // More pages may follow.
                            isNeedContinueLoad = true;
                        }
                    }
                } else{
                    // A null reply empties the list.
                    companyData.clear();
                    if (stateStack.peek() == CONTACT_STATE.COMPANY){
                        nodata.setVisibility(View.VISIBLE);
                    }
                    prepareViewData(false);
                    isNeedContinueLoad = false;
                }
            }
        });
    }

    /**
     * Rebuilds allData from the source lists for the top state; isShowDeptName tells the adapter
     * to show each row's department, which only search results use.
     */
    private void prepareViewData(boolean isShowDeptName){
        // allData is the list the adapter shows, so it is cleared and refilled in place.
        allData.clear();
        // Which lists go into allData depends on the top state.
        switch (stateStack.peek()){
            case MAIN:
                // Direct-search results take MAIN's place without the letter index or long-press
                // delete.
                if (isDirectCompanySearch){
                    allData.addAll(companyData);
                    // 隐藏了右边的索引条
                    hiddenIndexBar();
                    // Long press is off while search results are shown.
                    listView.setLongClickable(false);
                } else{
                    // Options always come first, then personal contacts sorted by short pinyin,
                    // which the letter index expects.
                    allData.addAll(optionData);
                    // Sorted here in place, so personalPeopleData keeps this order.
                    Collections.sort(personalPeopleData, new ShortPinyinComparator());
                    allData.addAll(personalPeopleData);
                    // Long press is turned back on for the normal MAIN list.
                    listView.setLongClickable(true);
                }
                break;
            case COMPANY:
                // COMPANY shows companyData as it stands.
                allData.addAll(companyData);
                // 隐藏了右边的索引条
                hiddenIndexBar();
                break;
            case RECENT:
                allData.addAll(recentPeopleData);
                hiddenIndexBar();
                break;
            default:
                break;
        }
        // Direct-search results are drawn as company rows even though MAIN is on top.
        if (isDirectCompanySearch){
            adapter.setContactState(CONTACT_STATE.COMPANY);
        } else{
            adapter.setContactState(stateStack.peek());
        }
        // Only search results pass true.
        adapter.setShowDeptName(isShowDeptName);
        adapter.notifyDataSetChanged();
        // Keeps the select-all label in line with the new list.
        refreshSelectAllButton();
    }

    /**
     * 设置页头标题
     */
    private void handleDepartmentTitle(){
        // The root, alone on the stack, has no title; any deeper department shows its full name.
        if (!deptStack.isEmpty() && deptStack.size() != 1){
            deptTitle.setText(deptStack.peek().getFull_name());
            deptTitle.setVisibility(View.VISIBLE);
        } else{
            deptTitle.setText("");
            deptTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 返回响应事件，会按栈中的状态一层一层返回到第一层数据
     *
     * @return
     */
    private boolean handleBackKey(){
        // Returns whether back was handled; a false from MAIN lets onKeyDown report the key as not
        // handled.
        boolean isBack = false;
        // Each state goes back in its own way.
        switch (stateStack.peek()){
            case MAIN:
                //主页面返回
                if (searchView.getText().toString() != null && !"".equals(searchView
                        .getText().toString().trim())){
                    // A non-blank query is cleared first, before any navigation.
                    searchView.setText("");
                    isBack = true;
                } else if (currentType != TYPE_CONTACT_NORMAL && isSendingShare == false){
                    // Picker modes close from MAIN unless a share send is still running.
                    finish();
                    isBack = true;
                } else{
                    // Normal mode lets the host's back listener decide; without one back is not
                    // handled.
                    ContactManager.HomeScreenBackListener backListener = contactManager.getBackListener();
                    if (backListener != null){
                        // The host listener returns whether it handled back.
                        isBack = backListener.onBack(this);
                    } else{
                        // Without a host listener, back is reported as not handled.
                        isBack = false;
                    }
                }
                break;
            case COMPANY:
                //组织架构界面返回，搜索用户模式下退出组织架构后直接关闭
                if (searchView.getText().toString() != null && !"".equals(searchView
                        .getText().toString().trim())){
                    // A non-blank query is cleared first; the user stays in the department.
                    searchView.setText("");
                } else{
                    // Otherwise goes up one department or leaves COMPANY.
                    handleCompanyBack();
                }
                // In search-user mode leaving the root empties stateStack, which closes the page.
                if (currentType == TYPE_CONTACT_SEARCH_USER && stateStack.size() == 0){
                    finish();
                }
                // Back is always handled while in COMPANY.
                isBack = true;
                break;
            case RECENT:
                // RECENT pops back to the previous state and reloads it.
                stateStack.pop();
                initDataByCurrentState();
                isBack = true;
                break;
            default:
                break;
        }
        return isBack;
    }

    /**
     * 如果组织机构中有多个层级的按层级返回，否则退回到第一层状态
     */
    private void handleCompanyBack(){
        // Below the root, back pops to the parent department and reloads it.
        if (deptStack.size() > 1){
            // The stack still holds at least the root after this pop.
            deptStack.pop();
            // Loads the parent's first page again.
            loadPersonAndDeptData(-1, -1, deptStack.peek().getDept_id());
            handleDepartmentTitle();

        } else{
            // Search-user mode with COMPANY as the only state just empties both stacks;
            // handleBackKey then finishes.
            if (currentType == TYPE_CONTACT_SEARCH_USER && stateStack.size() < 2){
                // Nothing is reloaded because the page is about to close.
                deptStack.clear();
                stateStack.pop();
            } else{
                // Any other case leaves COMPANY: the path is emptied, the title hidden, and the
                // previous state reloaded.
                deptStack.clear();
                handleDepartmentTitle();
                stateStack.pop();
                initDataByCurrentState();
            }
        }

    }

    /**
     * Only the back key is intercepted; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returned to Android as whether the key was handled.
        boolean isBack = false;
        switch (keyCode){
            // Back goes through the state stacks first.
            case KeyEvent.KEYCODE_BACK:
                isBack = handleBackKey();
                break;
            default:
                // Default handling for every other key.
                isBack = super.onKeyDown(keyCode, event);
                break;
        }
        return isBack;
    }

    /**
     * The search page returns its choice through result codes that reuse this class's TYPE
     * constants.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data){
        // Base handling runs first.
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the search page are handled.
        switch (requestCode){
            case START_CONTACT_SEARCH_REQUEST_CODE://搜索页返回的结果码
                switch (resultCode){
                    // TYPE_CONTACT_SINGLE_CHOICE: the search page picked one person, who is
                    // returned at once.
                    case TYPE_CONTACT_SINGLE_CHOICE:
                        // The chosen person comes in the contact_people extra.
                        ContactPeople people = (ContactPeople) data.getSerializableExtra("contact_people");
                        this.resultCode = Activity.RESULT_OK;
                        sendSingleResult(people);
                        break;
                    // TYPE_CONTACT_MULTI_CHOICE: the search page sends its whole selection; only a
                    // "confirm" submits it.
                    case TYPE_CONTACT_MULTI_CHOICE:
                        String multiSelectBack = data.getStringExtra("multiSelectBack");
                        // Any other multiSelectBack value leaves the selection as it was here.
                        if (TextUtils.equals("confirm", multiSelectBack)){
                            SerializableMap serializableMap = (SerializableMap) data.getSerializableExtra("selectedContacts");
                            Map<String, IContact> selectedContacts = serializableMap.getMap();
                            // The chips and both maps are rebuilt from the returned map before
                            // submitting, so they match what gets sent.
                            againFileBottom(selectedContacts);
                            // Submits with the same rules as the finish button.
                            multiSelectedComfirm(selectedContacts);
                        }
                        break;
                    // The search page deleted a contact, so the current state reloads.
                    case ContactSearchActivity.RESULT_PERSON_DELETED://搜索页要求刷新数据
                        initDataByCurrentState();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 搜索页返回，点击确认（符合多选规则后）
     *
     * @param selectedContacts
     */
    private void multiSelectedComfirm(Map<String, IContact> selectedContacts){
        // Same submit rules as the finish button, applied to the map returned by the search page,
        // and guarded by the same flag.
        if (isSelectBtnEnable == true){
            isSelectBtnEnable = false;

            // Group mode needs a non-blank name.
            if (currentType == TYPE_CONTACT_MULTI_CHOICE_FORGROUP){
                if ("".equals(new_group_name.getText().toString().trim())){
                    AppUtils.showToastRes(MXContactsActivity.this,
                            R.string.mx_message_group_name_null,
                            Toast.LENGTH_SHORT);
                    isSelectBtnEnable = true;
                } else{
                    resultCode = Activity.RESULT_OK;
                    // 处理添加新群情况
                    sendMultiResult(selectedContacts);
                }

            } else{
                // An empty map submits nothing.
                if (selectedContacts.isEmpty()){
                    return;
                }
                //处理单人转发
                if (selectedContacts.size() == 1
                        && selectedContacts.entrySet().iterator().next()
                        .getValue().getContactType() == IContact.ContactType.PEOPLE
                        && currentType == TYPE_CONTACT_MULTI_CHOICE_FORSHARE){
                    // Sharing to exactly one person sends from this page.
                    isSendingShare = true;
                    handleShareContent();
                } else{
                    // Any other selection returns or creates a conversation through
                    // sendMultiResult.
                    resultCode = Activity.RESULT_OK;
                    // 处理添加多个人情况
                    sendMultiResult(selectedContacts);
                }
            }
        }
    }

    /**
     * 判断部门是否已全选
     *
     * @return
     */
    private boolean checkDepartmentSelectAll(){
        // Used only in COMPANY, where deptStack holds at least the root.
        int dept_id = deptStack.peek().getDept_id();
        // A department with no entry counts as not selected.
        return departmentSelectAllHash.containsKey(dept_id) ? departmentSelectAllHash.get(dept_id) : false;
    }

    /**
     * 添加全选操作
     */
    private void addSelectAllListener(){
        // On MAIN select-all toggles every person row; in COMPANY it also toggles department rows
        // that are on screen.
        selectAllBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // MAIN: adds every unselected person, or removes every selected one, depending on
                // isMainSelectedAll.
                if (stateStack.peek() == CONTACT_STATE.MAIN){
                    for (int i = 0; i < allData.size(); i++){
                        IContact contact = allData.get(i);
                        if (contact.getContactType() == IContact.ContactType.PEOPLE){
                            ContactPeople people = (ContactPeople) contact;
                            // Only rows whose state differs from the target are toggled, so
                            // existing chips are not duplicated.
                            if (isMainSelectedAll){
                                if (adapter.isPersonSelected(people.getPerson_id())){
                                    handleSelectedView(false, people);
                                }
                            } else{
                                if (!adapter.isPersonSelected(people.getPerson_id())){
                                    handleSelectedView(true, people);
                                }
                            }
                        }
                    }
                    // Flips the MAIN flag after all rows are handled.
                    isMainSelectedAll = !isMainSelectedAll ? true : false;
                    refreshSelectAllButton();
                    adapter.notifyDataSetChanged();
                } else if (stateStack.peek() == CONTACT_STATE.COMPANY){
                    // Read once before the loop, so every row moves toward the same target.
                    boolean isSelectAll = checkDepartmentSelectAll(); // 判断是否已全选
                    for (int i = 0; i < allData.size(); i++){
                        IContact contact = allData.get(i);
                        // People in the department toggle directly through handleSelectedView.
                        if (contact.getContactType() == IContact.ContactType.PEOPLE){
                            ContactPeople people = (ContactPeople) contact;
                            if (isSelectAll){
                                if (adapter.isPersonSelected(people.getPerson_id())){
                                    handleSelectedView(false, people);
                                }
                            } else{
                                if (!adapter.isPersonSelected(people.getPerson_id())){
                                    handleSelectedView(true, people);
                                }
                            }
                        } else if (contact.getContactType() == IContact.ContactType.DEPARTMENT){
                            // Departments are toggled by clicking their row's checkbox, so the
                            // adapter's own department listener does the selecting.
                            ContactDepartment department = (ContactDepartment) contact;
                            if (isSelectAll){
                                if (adapter.isDepartmentSelected(department.getDept_id())){
                                    // The child index is the data index plus header rows minus the
                                    // first visible position; with 0 headers, first visible 10 and
                                    // i 12, child 2 is used.
                                    View rowView = listView.getChildAt(i + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
                                    if (rowView != null){
                                        ImageView imageView = (ImageView) rowView.findViewById(R.id.selectIcon);
                                        if (imageView != null){
                                            // Rows off screen have no child view and are skipped,
                                            // so only visible departments change.
                                            imageView.performClick();
                                        }
                                    }
                                }
                            } else{
                                if (!adapter.isDepartmentSelected(department.getDept_id())){
                                    View rowView = listView.getChildAt(i + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
                                    if (rowView != null){
                                        ImageView imageView = (ImageView) rowView.findViewById(R.id.selectIcon);
                                        if (imageView != null){
                                            imageView.performClick();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Flips the flag for this department only.
                    departmentSelectAllHash.put(deptStack.peek().getDept_id(), !isSelectAll ? true : false);
                    refreshSelectAllButton();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reattaches to contactManager, catches a network change made while away, and applies any
     * pending contact refresh on MAIN.
     */
    @Override
    protected void onResume(){
        super.onResume();
        // Attached on every resume and detached in onPause.
        if (contactManager != null){
            // Gives contactManager this activity.
            contactManager.attachActivity(this);
            // Network switches while visible reload the data through netWorkChange.
            contactManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener(){
                @Override
                public void switchNetwork(int networkId){
                    netWorkChange(networkId);
                }
            });
        }
        // Read again because the user or identity may have changed while the page was in the
        // background.
        currentUserInfo = DataCache.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null){
            // A differing network id means the identity moved to another network while away.
            if (currentNetId != currentUserInfo.getCurrentIdentity().getNetwork_id()){
                // The argument is not used by netWorkChange, which reads the new network itself.
                netWorkChange(currentNetId);
            }
            // 刷新界面 设置主页面才需要刷新动态列表，2、3层不用刷新
            if (stateStack.peek() == CONTACT_STATE.MAIN
                    && PreferenceDatabase.getInstance(this).isContactRefresh(currentUserInfo.getCurrentIdentity().getId())){
                // A pending refresh on MAIN resets to a fresh MAIN, the same way the refresh
                // broadcast does.
                isDirectCompanySearch = false;
                stateStack.clear();
                stateStack.push(CONTACT_STATE.MAIN);
                deptStack.clear();
                handleDepartmentTitle();
                initDataByCurrentState();
                handleViewStateChange();
                // The flag is removed after the reload, so the refresh happens once.
                PreferenceDatabase.getInstance(this).removeContactRefresh(currentUserInfo.getCurrentIdentity().getId());
            }
        }
    }

    @Override
    protected void onPause(){
        // Detaches and drops the network listener so switches are not delivered while the page is
        // paused.
        if (contactManager != null){
            contactManager.detachActivity();
            contactManager.setNetworkSwitchListener(null);
        }
        // Base pause runs after detaching.
        super.onPause();
    }

    /**
     * Releases what onCreate registered.
     */
    @Override
    protected void onDestroy(){
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(refreshBroadcastReceiver);
        // The global send listener is released only while it is still this page's: a newer screen
        // may have set its own since.
        if (MessageSendManager.getInstance().getListener() == shareMessageCallbBack){
            MessageSendManager.getInstance().setListener(null);
        }
        super.onDestroy();
    }
}
