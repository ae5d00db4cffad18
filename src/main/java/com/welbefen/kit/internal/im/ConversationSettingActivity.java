/*
 * Shows and edits the settings of one chat conversation: members, name, QR code, pin-to-top,
 * notifications, the add-to-contacts flag and the people the user follows in it. A read-only mode
 * instead shows a button to enter the group. onCreate reads the intent into member and follow
 * lists, builds the views, then binds memberList and vipShowList to grid adapters that report taps
 * back through SettingHandler messages. Taps either call ConversationService or open other screens
 * whose results return in onActivityResult. Both paths update the shared conversation, id lists
 * and display lists, save to the local database and set the changed flag. Leaving by the back key
 * or the title button returns a changed conversation as the result and sends a list-refresh
 * broadcast.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.PersonCache;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.ConversationService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.MemberGridAdapter;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话设置UI
 *
 */
@SuppressLint("UseSparseArrays")
public class ConversationSettingActivity extends BaseActivity {

	/**
	 * Intent extra keys read in handleIntentData. The people list and the conversation are used
	 * without a null check, and so is the follow list unless the read-only flag is true, so
	 * callers must supply them. The read-only flag defaults to false.
	 */
	public static final String EXTRA_ORG_PEOPLES = "setting_org_peoples";
	public static final String EXTRA_VIP_PEOPLES = "setting_vip_peoples";
	public static final String EXTRA_ORG_CONVERSATION = "setting_org_conversation";
	public static final String EXTRA_READONLY = "setting_readonly";

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to tell apart
	 * results from the name editor, the follow picker, the full member list and the contact
	 * picker.
	 */
	private static final int REQUEST_CONVERSATION_NAME = 1007;
	private static final int REQUEST_VIP_PERSON = 1008;
	private static final int REQUEST_ALL_USERS = 1009;
	private static final int REQUEST_INVITE_CONTACTS = 1006;

	// 表格中添加/删除按钮所用的占位人员ID
	public static int ADD_MEMBER_ID = -10001;
	public static int REMOVE_MEMBER_ID = -10002;
	public static int ADD_VIP_ID = -10003;
	public static int REMOVE_VIP_ID = -10004;

	private ConversationSettingGridView memberGridView = null; // 显示群成员
	private ImageButton leftbutton = null;
	private TextView system_titleName = null;
	private LinearLayout allUserLayout = null; // 用户列表
	private TextView allUserLabel = null;
	private LinearLayout nameChangeLayout = null; // 名称设置
	private TextView nameText = null;
	private LinearLayout qrCodeLayout = null;
	private LinearLayout settingOneLayout = null;
	private LinearLayout settingTwoLayout = null;
	private LinearLayout topLayout = null; // 置顶
	private Switch topSwitch = null;
	private LinearLayout notifyLayout = null; // 通知
	private Switch notifySwitch = null;
	private ConversationSettingGridView vipGridView = null; // 关注
	private TextView vipGridLabel = null; // 关注
	private LinearLayout addContactLayout = null;
	private Switch addContactSwitch = null;
	private LinearLayout exitLayout = null; // 退出群组
	private TextView exitButton = null;
	private Button enterGroupButton = null; // 进入群聊
	/**
	 * Cells of the member grid, at most 40. They are the first members followed by the add
	 * placeholder and, for the creator, the remove placeholder.
	 */
	private List<ContactPeople> memberList = new ArrayList<ContactPeople>(); // 显示成员的数据
	/**
	 * Full member list from the intent. It is kept in step after removals, invites and member-list
	 * results, and is passed to the member list and follow picker screens.
	 */
	private List<ContactPeople> orgPeoples = null;
	/**
	 * Member ids as strings, used for contains checks and sent to the contact picker as already
	 * selected. It must stay an ArrayList because SettingHandler casts it to one.
	 */
	private List<String> memberIds = new ArrayList<String>();
	/**
	 * Cells of the follow grid: vipPeoples, then the add placeholder, then the remove placeholder
	 * when at least one person is followed.
	 */
	private List<ContactPeople> vipShowList = new ArrayList<ContactPeople>();
	/**
	 * People followed in this conversation, limited in handleIntentData to current members. It is
	 * only read from the intent when not read-only, so it stays null in read-only mode.
	 */
	private List<ContactPeople> vipPeoples = null;
	/**
	 * Ids of vipPeoples as strings. They are checked before addVip so a person is not followed
	 * twice.
	 */
	private List<String> vipIds = new ArrayList<String>();

	private MemberGridAdapter memberAdapter = null;
	private MemberGridAdapter vipAdapter = null;
	private ConversationService service = null;
	private boolean readOnly = false; // 只读
	/**
	 * Set by every local or server change made here. It decides whether leaving returns the
	 * conversation with RESULT_OK or simply finishes.
	 */
	private boolean changed = false; // 表示是否修改过

	private Conversation conversation = null;
	private int currentUserID = -999;
	private int resultCode = RESULT_CANCELED;
	private Intent resultIntent = new Intent();

	/**
	 * Removes the first orgPeoples entry with personId and returns the other ids joined by commas.
	 * For example, ids 3, 7, 9 with personId 7 give 3,9. The trailing comma is trimmed only when
	 * something was appended. Each id goes through Integer.parseInt, so a non-numeric id throws
	 * NumberFormatException.
	 */
	private String removePersonId(String[] ids, int personId) {
		// 将该人员从orgPeoples中移除
		for (int i = 0; i < orgPeoples.size(); i++) {
			if (orgPeoples.get(i).getPerson_id() == personId) {
				orgPeoples.remove(i);
				break;
			}
		}
		StringBuffer idsb = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			if (personId != Integer.parseInt(ids[i])) {
				idsb.append(ids[i]).append(",");
			}
		}
		String idStr = idsb.toString();
		if (idStr.indexOf(",") != -1) {
			idStr = idStr.substring(0, idStr.length() - 1);
		}
		return idStr;
	}

	/**
	 * Sets the title to the title text followed by the count and the people label in parentheses,
	 * and formats the all-users label with the same count. It is called after membership changes
	 * in group chats.
	 */
	private void updateTitleCount(int count) {
		StringBuffer titleStr = new StringBuffer(
				getString(R.string.mx_message_setting_title));
		titleStr.append("(")
				.append(count)
				.append(getString(R.string.mx_label_count_people) + ")");
		system_titleName.setText(titleStr.toString());
		allUserLabel.setText(String.format(
				getString(R.string.mx_message_setting_alluser_label), count));
	}

	/**
	 * Same steps as removePersonId, applied to vipPeoples. handleIntentData passes -1 here as an
	 * id expected to match nobody, so that call only joins the remaining ids.
	 */
	private String removeVipId(String[] vipIdArray, int personId) {
		// 将该人员从vipPeoples中移除
		for (int i = 0; i < vipPeoples.size(); i++) {
			if (vipPeoples.get(i).getPerson_id() == personId) {
				vipPeoples.remove(i);
				break;
			}
		}
		StringBuffer vipIdsb = new StringBuffer();
		for (int i = 0; i < vipIdArray.length; i++) {
			if (personId != Integer.parseInt(vipIdArray[i])) {
				vipIdsb.append(vipIdArray[i]).append(",");
			}
		}
		String vipIdStr = vipIdsb.toString();
		if (vipIdStr.indexOf(",") != -1) {
			vipIdStr = vipIdStr.substring(0, vipIdStr.length() - 1);
		}
		return vipIdStr;
	}

	/**
	 * Turns a comma-separated id string into ContactPeople built from PersonCache entries, keeping
	 * the input order. A null or empty string gives null rather than an empty list. An id with no
	 * cached person adds a null at its position.
	 */
	private List<ContactPeople> toContactPeoples(String persS) {
		List<ContactPeople> results = null;
		if (persS != null && !"".equals(persS)) {
			results = new ArrayList<ContactPeople>();
			String[] perIds = persS.split(",");
			for (int i = 0; i < perIds.length; i++) {
				CachePerson p = PersonCache.getInstance().getPersonByKey(this,
						perIds[i]);
				ContactPeople contactPeople = null;
				if (p != null) {
					contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
					contactPeople.setAvatar_url(p.getAvatarUrlForDB());
					contactPeople.setPerson_id(p.getPersonID());
					contactPeople.setPerson_name(p.getName());
				}
				results.add(contactPeople);
			}
		}

		return results;
	}

	/**
	 * Marks the conversation changed, toggles the stored top flag, then flips the switch to match.
	 */
	private void toggleTop() {
		this.changed = true;
		DBStoreHelper.getInstance(this).toggleTop(this.conversation);
		this.topSwitch.setChecked(!this.topSwitch.isChecked());
	}

	/**
	 * Fills the shared lists and the conversation from the intent. It must run before initView,
	 * which reads conversation, readOnly, memberIds and vipShowList.
	 */
	@SuppressWarnings("unchecked")
	private void handleIntentData() {

		// The current identity id decides creator rights and blocks removing oneself.
		currentUserID = DataCache.getInstance().getCurrentUser()
				.getCurrentIdentity().getId();
		orgPeoples = (List<ContactPeople>) getIntent().getSerializableExtra(
				EXTRA_ORG_PEOPLES);

		for (int i = 0; i < orgPeoples.size(); i++) {
			ContactPeople contactPeople = orgPeoples.get(i);
			if (contactPeople != null) {
				memberIds.add(String.valueOf(contactPeople.getPerson_id()));
			}
		}

		// At most 40 members are shown. With 45 members, the first 40 are taken here.
		if (orgPeoples.size() >= 40) {
			memberList.addAll(orgPeoples.subList(0, 40));
		} else {
			memberList.addAll(orgPeoples);
		}

		conversation = (Conversation) getIntent().getSerializableExtra(
				EXTRA_ORG_CONVERSATION);
		readOnly = getIntent().getBooleanExtra(EXTRA_READONLY, false);

		if (!readOnly) {

			// Collects followed people who are no longer members. They are removed after the loop
			// so vipPeoples is not changed while it is being indexed.
			List<ContactPeople> del = new ArrayList<ContactPeople>();
			boolean needUpdate = false;
			vipPeoples = (List<ContactPeople>) getIntent()
					.getSerializableExtra(EXTRA_VIP_PEOPLES);

			for (int i = 0; i < vipPeoples.size(); i++) {
				ContactPeople contactPeople = vipPeoples.get(i);
				if (contactPeople != null) {
					if (memberIds.contains(String.valueOf(contactPeople
							.getPerson_id()))) {
						vipIds.add(String.valueOf(contactPeople.getPerson_id()));
					} else {
						del.add(contactPeople);
						needUpdate = true;
					}
				}
			}

			vipPeoples.removeAll(del);

			vipShowList.addAll(vipPeoples);

			ContactPeople ad = new ContactPeople(IContact.ContactType.PEOPLE);
			ad.setPerson_id(ADD_MEMBER_ID);

			// Trace with 45 members: memberList holds 40, so index 39 is dropped and the add
			// placeholder makes 40 again. For the creator, index 38 is then dropped and the remove
			// placeholder added, leaving 38 people and two buttons.
			if (memberList.size() == 40) {
				memberList.remove(39);
			}
			memberList.add(ad);

			// The size already includes the add placeholder, so the remove button appears only for
			// the creator and only when at least two members are shown.
			if (memberList.size() > 2
					&& conversation.getCreator_id() == currentUserID) {

				if (memberList.size() == 40) {
					memberList.remove(38);
				}

				ContactPeople del_ad = new ContactPeople(IContact.ContactType.PEOPLE);
				del_ad.setPerson_id(REMOVE_MEMBER_ID);
				memberList.add(del_ad);
			}

			ContactPeople vip_ad = new ContactPeople(IContact.ContactType.PEOPLE);
			vip_ad.setPerson_id(ADD_VIP_ID);
			vipShowList.add(vip_ad);

			// More than one entry means at least one followed person besides the add placeholder.
			if (vipShowList.size() > 1) {
				ContactPeople vip_del_ad = new ContactPeople(IContact.ContactType.PEOPLE);
				vip_del_ad.setPerson_id(REMOVE_VIP_ID);
				vipShowList.add(vip_del_ad);
			}

			// When followed people who left were dropped, the stored vip ids are rewritten from
			// vipIds and the conversation is saved without the second-argument flag set.
			if (needUpdate) {
				this.changed = true;
				String[] vipIdArray = vipIds.toArray(new String[vipIds.size()]);
				conversation.setVip_ids(removeVipId(vipIdArray, -1));
				DBStoreHelper.getInstance(this).saveConversation(conversation,
						false);
			}
		}
	}

	/**
	 * Inflates the layout and shows only the sections allowed by the conversation type and the
	 * read-only flag. Group chats get the member and name rows, editable mode gets the editing
	 * rows, and only non-draft conversations get the top, notify and follow rows.
	 */
	private void initView() {

		setContentView(R.layout.mx_conversation_message_setting);

		memberGridView = (ConversationSettingGridView) findViewById(R.id.mx_gridview);

		leftbutton = (ImageButton) findViewById(R.id.title_left_button);
		leftbutton.setVisibility(View.VISIBLE);
		// Behaves like the back key in onKeyDown: it returns the conversation only when something
		// changed.
		leftbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (changed) {
					ConversationSettingActivity.this
							.finishWithResult(conversation);
				} else {
					finish();
				}
			}
		});

		system_titleName = (TextView) findViewById(R.id.title_name);

		allUserLayout = (LinearLayout) findViewById(R.id.conversatin_alluser_layout);
		allUserLabel = (TextView) findViewById(R.id.conversatin_alluser_label);
		// Group chats get a row that opens the full member list. Its result returns as
		// REQUEST_ALL_USERS, and admin rights are passed as whether the current user created the
		// conversation.
		if (conversation.isMultiUser()) {

			StringBuffer titleStr = new StringBuffer(
					getString(R.string.mx_message_setting_title));
			system_titleName.setText(titleStr.toString());
			allUserLabel.setText(String.format(
					getString(R.string.mx_message_setting_alluser_label),
					memberIds.size()));

			allUserLayout.setVisibility(View.VISIBLE);
			allUserLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View arg0) {

					Intent intent = new Intent(
							ConversationSettingActivity.this,
							ConversationSettingAllUserActivity.class);
					intent.putExtra("conversation_users_key",
							(Serializable) orgPeoples);
					intent.putExtra("conversation_key", conversation);
					intent.putExtra("conversation_is_admin",
							conversation.getCreator_id() == currentUserID);

					ConversationSettingActivity.this.startActivityForResult(
							intent, REQUEST_ALL_USERS);
				}
			});
		} else {
			system_titleName.setText(R.string.mx_message_setting_title);
			allUserLayout.setVisibility(View.GONE);
		}

		if (conversation.isMultiUser() && !readOnly) {

			nameChangeLayout = (LinearLayout) findViewById(R.id.conversatin_name_change_layout);
			nameChangeLayout.setVisibility(View.VISIBLE);
			nameText = (TextView) findViewById(R.id.conversatin_name);

			// An unnamed group shows the unnamed label instead of an empty field.
			if (conversation.getConversation_name() != null) {
				nameText.setText(conversation.getConversation_name());
			} else {
				nameText.setText(getString(R.string.mx_work_circle_setting_unname));
			}
			nameChangeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View arg0) {
					Intent i = new Intent(ConversationSettingActivity.this,
							ConversationSettingChangeNameActivity.class);
					if (conversation.getConversation_name() != null) {
						i.putExtra("Conversation_name",
								conversation.getConversation_name());
					}
					i.putExtra("Conversation_id",
							conversation.getConversation_id());
					ConversationSettingActivity.this.startActivityForResult(i,
							REQUEST_CONVERSATION_NAME);
				}
			});

			settingOneLayout = (LinearLayout) findViewById(R.id.mx_view_conversation_setting_one);
			settingOneLayout.setVisibility(View.VISIBLE);

			settingTwoLayout = (LinearLayout) findViewById(R.id.mx_view_conversation_setting_two);
			settingTwoLayout.setVisibility(View.VISIBLE);

			qrCodeLayout = (LinearLayout) findViewById(R.id.conversatin_qrcode_layout);
			qrCodeLayout.setVisibility(View.VISIBLE);
			qrCodeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final Intent i = new Intent(
							ConversationSettingActivity.this,
							ConversationSettingQRCodeActivity.class);

					// Without a group name, the QR screen gets the interlocutor user name as its
					// title.
					if (conversation.getConversation_name() != null) {
						i.putExtra("Conversation_name",
								conversation.getConversation_name());
					} else {
						i.putExtra("Conversation_name",
								conversation.getInterlocutor_user_name());
					}

					i.putExtra("Conversation_avatar",
							conversation.getAvatar_url());

					i.putExtra("Conversation_id",
							conversation.getConversation_id());
					ConversationSettingActivity.this.startActivity(i);
				}
			});

			exitLayout = (LinearLayout) findViewById(R.id.exit_btn_layout);
			exitLayout.setVisibility(View.VISIBLE);
			exitButton = (TextView) findViewById(R.id.exit_btn);
			exitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					// On success the user goes to the main screen instead of back here. Failure
					// only runs the ApiCallback default.
					service.quitConversation(conversation,
							new ApiCallback(
									ConversationSettingActivity.this, true,
									getResources().getString(
											R.string.mx_warning_dialog_title),
									getResources().getString(
											R.string.mx_warning_dialog_in_progress)) {
								@Override
								public void failure(MXError error) {
									super.failure(error);
								}

								@Override
								public void success(Object result) {
									MXKit.getInstance()
											.switchToMainScreen(mContext);
								}
							});
				}
			});
		}

		// Read-only mode shows only an enter-group button, which opens the chat screen for this
		// conversation.
		if (readOnly) {
			enterGroupButton = (Button) findViewById(R.id.enter_group_conversation);
			(
					(LinearLayout) findViewById(R.id.enter_group_conversation_container)).setVisibility(View.VISIBLE);
			enterGroupButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					openConversation(conversation);
				}
			});

		} else {
			topLayout = (LinearLayout) findViewById(R.id.conversatin_top_layout);
			notifyLayout = (LinearLayout) findViewById(R.id.conversatin_notify_layout);

			if (conversation.isDraft()) {
				// 草稿不支持置顶跟免打扰
				topLayout.setVisibility(View.GONE);
				notifyLayout.setVisibility(View.GONE);
			} else {
				topLayout.setVisibility(View.VISIBLE);

				topSwitch = (Switch) findViewById(R.id.conversatin_top_check);

				// The initial state is set before the listener is attached, so startup does not
				// toggle the stored flag. After that, each change toggles the stored value rather
				// than writing isChecked.
				if (conversation.isTop()) {
					topSwitch.setChecked(true);
				}
				topSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									final CompoundButton buttonView,
									final boolean isChecked) {
								ConversationSettingActivity.this.changed = true;
								DBStoreHelper.getInstance(
										ConversationSettingActivity.this)
										.toggleTop(
												ConversationSettingActivity.this.conversation);
							}
						});

				notifyLayout.setVisibility(View.VISIBLE);
				notifySwitch = (Switch) findViewById(R.id.conversatin_notify_check);
				// Set before the listener below is attached, so the initial value sends nothing to
				// the server.
				notifySwitch.setChecked(conversation.isNotify());

				vipGridView = (ConversationSettingGridView) findViewById(R.id.vip_grid);
				vipGridLabel = (TextView) findViewById(R.id.vip_grid_label);
				// The follow adapter is created here and the member adapter in onCreate. Both send
				// their events to a SettingHandler.
				vipAdapter = new MemberGridAdapter(this, vipShowList);
				vipAdapter.setHandler(new SettingHandler());
				vipAdapter.setVipMode(true);
				vipGridView.setAdapter(vipAdapter);
				vipAdapter.notifyDataSetChanged();

				notifySwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									final CompoundButton buttonView,
									final boolean isChecked) {
								// Without a network only a toast is shown, and nothing is stored
								// or sent.
								if (!AppUtils
										.isNetworkAvailable(ConversationSettingActivity.this)) {
									AppUtils.showToast(
											ConversationSettingActivity.this,
											R.string.mx_error_no_network,
											Toast.LENGTH_SHORT);
								} else {
									ConversationSettingActivity.this.changed = true;
									// values is "true" or "false". Turning notifications off in a
									// group chat shows the follow grid, and any other state hides
									// it.
									final String values = String
											.valueOf(notifySwitch.isChecked());
									if (!Boolean.parseBoolean(values)
											&& conversation.isMultiUser()) {
										vipGridView.setVisibility(View.VISIBLE);
										vipGridLabel
												.setVisibility(View.VISIBLE);
									} else {
										vipGridView.setVisibility(View.GONE);
										vipGridLabel.setVisibility(View.GONE);
									}

									// The local store and cache are updated before the server
									// call. The server result only reaches a plain ApiCallback.
									conversation.setNotify(values);
									DBStoreHelper.getInstance(
											ConversationSettingActivity.this)
											.updateNotify(conversation);
									CacheCleaner.getInstance().clean();

									service.setConversationNotify(values, conversation
											.getConversation_id(),
											new ApiCallback(
													ConversationSettingActivity.this));
								}
							}
						});

				if (conversation.isMultiUser()
						&& MXKit.getInstance().getKitConfiguration()
								.isContactMultiChat()) {
					addContactLayout = (LinearLayout) findViewById(R.id.conversatin_add_contact_layout);
					addContactLayout.setVisibility(View.VISIBLE);

					addContactSwitch = (Switch) findViewById(R.id.conversatin_add_contact_check);
					// A state above 1 counts as enabled. The listener writes 3 for on and 1 for
					// off, sends the flag to the server, then stores the state locally.
					addContactSwitch
							.setChecked(conversation.getState() > 1);
					addContactSwitch
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										final CompoundButton buttonView,
										final boolean isChecked) {
									if (!AppUtils
											.isNetworkAvailable(ConversationSettingActivity.this)) {
										AppUtils.showToast(
												ConversationSettingActivity.this,
												R.string.mx_error_no_network,
												Toast.LENGTH_SHORT);
									} else {
										ConversationSettingActivity.this.changed = true;
										if (isChecked) {
											conversation.setState(3);
											service.setAddToContact(
													true,
													conversation.getConversation_id(),
													new ApiCallback(
															ConversationSettingActivity.this));
										} else {
											conversation.setState(1);
											service.setAddToContact(
													false,
													conversation.getConversation_id(),
													new ApiCallback(
															ConversationSettingActivity.this));
										}
										DBStoreHelper.getInstance(
												ConversationSettingActivity.this)
												.updateConversationState(
														conversation);
									}
								}
							});

				}

				// Initial VIP grid visibility follows the notify switch rule, shown when
				// notifications are off in a multi-user chat.
				if (conversation.isMultiUser() && !conversation.isNotify()) {
					vipGridView.setVisibility(View.VISIBLE);
					vipGridLabel.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void loadPersonDetail(int person_id) {
		AppUtils.showPersonDetail(this, person_id);
	}

	/**
	 * Puts the conversation into the shared resultIntent with RESULT_OK and broadcasts the
	 * conversation-list refresh action before finishing. It is used whenever changed is set.
	 */
	private void finishWithResult(Conversation conversation) {

		resultCode = RESULT_OK;
		resultIntent.putExtra("conversation_object", conversation);
		setResult(resultCode, resultIntent);

		Intent intent = new Intent(
				"com.welbefen.action.conversationList.refresh");
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Opens the chat screen with FLAG_ACTIVITY_CLEAR_TOP, so if that screen already exists in the
	 * task, the activities above it are closed. The conversation is passed both through
	 * prepareConversationIntent and as an extra.
	 */
	private void openConversation(Conversation conversation) {

		Intent intent = new Intent(this, ConversationActivity.class);
		AppUtils.prepareConversationIntent(this, conversation, intent);
		intent.putExtra("conversation_object", conversation);
		intent.putExtra("conversation_back", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * A result with no data intent is ignored for every request. Only REQUEST_ALL_USERS also
	 * checks the result code.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			switch (requestCode) {
			case REQUEST_INVITE_CONTACTS:

				List<WBPersonPO> listPerson = (List<WBPersonPO>) data
						.getSerializableExtra("multiChoicePersonResult");

				// Keeps only picked people who are not already members. For members 1 and 2 with
				// picks 2 and 5, diffIds holds just 5.
				List<String> diffIds = new ArrayList<String>();

				for (int i = 0; i < listPerson.size(); i++) {
					String personId = String.valueOf(listPerson.get(i).getId());
					if (!memberIds.contains(personId)) {
						diffIds.add(personId);
					}
				}

				if (!diffIds.isEmpty()) {
					// For a draft, a new conversation is created from the current user id followed
					// by the new and existing ids. For example, user 1, member 2 and new pick 5
					// give 1,5,2.
					if (conversation.isDraft()) {
						diffIds.addAll(memberIds);
						StringBuffer personIds = new StringBuffer(
								String.valueOf(currentUserID));

						for (String i : diffIds) {
							personIds.append(",").append(i);
						}

						service.createConversation(
								personIds.toString(),
								null,
								new ApiCallback(
										ConversationSettingActivity.this, true,
										getString(R.string.mx_warning_dialog_title),
										getString(R.string.mx_dialog_group_chat_creating)) {
									@Override
									public void failure(final MXError error) {
										super.failure(error);
									}

									@Override
									public void success(final Object result) {
										// A null result shows a failure toast. A result with a
										// different id is saved and opened.
										if (result == null) {
											AppUtils.showToastMessage(
													ConversationSettingActivity.this,
													ConversationSettingActivity.this.getString(R.string.mx_dialog_group_chat_creat_fail_warnning),
													Toast.LENGTH_SHORT);
										} else {
											Conversation newConversation = (Conversation) result;
											if (newConversation
													.getConversation_id() != conversation
													.getConversation_id()) {
												DBStoreHelper
														.getInstance(mContext)
														.saveConversation(
																newConversation,
																true);
												openConversation(newConversation);
											}
										}
									}
								});

					} else {
						// A result whose id differs from the current conversation is saved and
						// opened. The same id replaces the local conversation in place.
						service.inviteMembers(
								conversation.getConversation_id(),
								diffIds,
								new ApiCallback(
										ConversationSettingActivity.this, true,
										getResources().getString(
												R.string.mx_warning_dialog_title),
										getResources().getString(
												R.string.mx_warning_dialog_in_progress)) {
									@Override
									public void failure(final MXError error) {
										super.failure(error);
									}

									@Override
									public void success(final Object result) {

										if (result != null) {
											Conversation newConversation = (Conversation) result;
											if (newConversation
													.getConversation_id() != conversation
													.getConversation_id()) {
												DBStoreHelper
														.getInstance(mContext)
														.saveConversation(
																newConversation,
																true);
												openConversation(newConversation);
											} else {
												changed = true;
												// Notify, top time and state are copied from the
												// local object before it is replaced, so these local
												// settings survive the swap.
												newConversation
														.setNotify(conversation
																.getNotify());
												newConversation
														.setTop_at(conversation
																.getTop_at());
												newConversation
														.setState(conversation
																.getState());
												conversation = newConversation;

												List<ContactPeople> newMembers = toContactPeoples(conversation
														.getInterlocutor_user_ids());
												orgPeoples.clear();
												orgPeoples.addAll(newMembers);
												memberList.clear();
												// Taking at most 39 leaves room for the add
												// placeholder. For the creator, index 38 is dropped
												// when 40 entries result, so the grid never exceeds
												// 40 cells.
												if (orgPeoples.size() >= 39) {
													memberList.addAll(orgPeoples
															.subList(0, 39));
												} else {
													memberList
															.addAll(orgPeoples);
												}

												ContactPeople ad = new ContactPeople(
														IContact.ContactType.PEOPLE);
												ad.setPerson_id(ADD_MEMBER_ID);
												memberList.add(ad);

												if (conversation
														.getCreator_id() == currentUserID) {

													if (memberList.size() == 40) {
														memberList.remove(38);
													}

													ContactPeople del_ad = new ContactPeople(
															IContact.ContactType.PEOPLE);
													del_ad.setPerson_id(REMOVE_MEMBER_ID);
													memberList.add(del_ad);
												}

												memberAdapter
														.notifyDataSetChanged();
												if (conversation
														.isMultiUser()) {
													updateTitleCount(newMembers
															.size());
												}
												// memberIds is extended with diffIds rather than
												// rebuilt from the server result.
												memberIds.addAll(diffIds);
											}
											// The cached image at server host plus avatar url is
											// evicted so the group avatar is fetched again.
											AppUtils.evictImageCache(MXKit
													.getInstance()
													.getKitConfiguration()
													.getServerHost()
													+ conversation
															.getAvatar_url());
										}
									}
								});
					}
				}
				break;
			case REQUEST_CONVERSATION_NAME:

				String newName = data.getStringExtra("Conversation_name");
				// A missing or empty name leaves everything unchanged.
				if (newName != null && !"".equals(newName)) {
					nameText.setText(newName);
					this.changed = true;
					conversation.setConversation_name(newName);
				}

				break;
			case REQUEST_VIP_PERSON:

				final ContactPeople selectedPerson = (ContactPeople) data
						.getSerializableExtra("conversation_people_result");
				// A person who is already followed is ignored. Otherwise the local lists change
				// only after the server accepts addVip. The rebuilt grid always gets both
				// placeholders because it now holds at least one person.
				if (!vipIds.contains(String.valueOf(selectedPerson
						.getPerson_id()))) {
					service.addVip(
							conversation.getConversation_id(),
							selectedPerson.getPerson_id(),
							new ApiCallback(ConversationSettingActivity.this, true,
									getResources().getString(
											R.string.mx_warning_dialog_title),
									getResources().getString(
											R.string.mx_warning_dialog_in_progress)) {

								@Override
								public void failure(final MXError error) {
									super.failure(error);
								}

								@Override
								public void success(final Object result) {
									vipPeoples.add(selectedPerson);
									vipShowList.clear();
									vipShowList.addAll(vipPeoples);

									ContactPeople vip_ad = new ContactPeople(
											IContact.ContactType.PEOPLE);
									vip_ad.setPerson_id(ADD_VIP_ID);
									vipShowList.add(vip_ad);

									ContactPeople vip_del_ad = new ContactPeople(
											IContact.ContactType.PEOPLE);
									vip_del_ad.setPerson_id(REMOVE_VIP_ID);
									vipShowList.add(vip_del_ad);

									vipIds.add(String.valueOf(selectedPerson
											.getPerson_id()));
									vipAdapter.notifyDataSetChanged();

									ConversationSettingActivity.this.changed = true;
									conversation.addVip(String
											.valueOf(selectedPerson
													.getPerson_id()));
									DBStoreHelper.getInstance(mContext)
											.saveConversation(conversation,
													false);
								}
							});
				}
				break;

			case REQUEST_ALL_USERS:
				// Acts only on RESULT_OK. It takes the returned conversation when present, then
				// rebuilds orgPeoples, memberIds, the grid and the title from its interlocutor
				// ids.
				if (resultCode == RESULT_OK) {
					changed = true;
					Serializable resultConv = data
							.getSerializableExtra("conversation_result_key");
					if (resultConv != null) {
						this.conversation = (Conversation) resultConv;
					}

					List<ContactPeople> newMembers = toContactPeoples(conversation
							.getInterlocutor_user_ids());
					orgPeoples.clear();
					orgPeoples.addAll(newMembers);
					memberIds.clear();
					for (ContactPeople member : orgPeoples) {
						if (member != null) {
							memberIds.add(String.valueOf(member.getPerson_id()));
						}
					}
					memberList.clear();
					// Same 39-plus-placeholders limit as the invite path, keeping the grid at 40
					// cells or fewer.
					if (orgPeoples.size() >= 39) {
						memberList.addAll(orgPeoples.subList(0, 39));
					} else {
						memberList.addAll(orgPeoples);
					}

					ContactPeople ad = new ContactPeople(IContact.ContactType.PEOPLE);
					ad.setPerson_id(ADD_MEMBER_ID);
					memberList.add(ad);

					if (conversation.getCreator_id() == currentUserID) {

						if (memberList.size() == 40) {
							memberList.remove(38);
						}

						ContactPeople del_ad = new ContactPeople(
								IContact.ContactType.PEOPLE);
						del_ad.setPerson_id(REMOVE_MEMBER_ID);
						memberList.add(del_ad);
					}

					memberAdapter.notifyDataSetChanged();
					if (conversation.isMultiUser()) {
						updateTitleCount(newMembers.size());
					}
				}
				break;

			default:

				break;
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		service = new ConversationService();

		handleIntentData();
		initView();
		memberAdapter = new MemberGridAdapter(this, memberList);
		memberAdapter.setHandler(new SettingHandler());
		memberGridView.setAdapter(memberAdapter);
		memberAdapter.notifyDataSetChanged();

		CacheCleaner.getInstance().clean();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (changed) {
				this.finishWithResult(conversation);
			} else {
				this.finish();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Receives grid events from both MemberGridAdapters. msg.what 0 invites contacts, 1 opens a
	 * person, 2 removes a member, 3 adds a followed person and 4 unfollows one. For 1, 2 and 4,
	 * obj holds the person id as a String.
	 */
	class SettingHandler extends Handler {

		private SettingHandler() {
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(ConversationSettingActivity.this,
						MXContactsActivity.class);
				// Opens the multi-choice contact picker with current members preselected. Its
				// result returns as REQUEST_INVITE_CONTACTS.
				intent.putExtra("contactType", MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE);
				intent.putExtra("is_new_conversation", true);
				intent.putExtra("is_invite_conversation", true);
				intent.putStringArrayListExtra("contact_select_persons",
						(ArrayList<String>) memberIds);
				startActivityForResult(intent, REQUEST_INVITE_CONTACTS);
				break;
			// 点击memberGrid 加载人员详细信息
			case 1:
				int person_id = Integer.parseInt((String) msg.obj);
				loadPersonDetail(person_id);
				break;
			// 删除某人
			case 2:

				final int deletePersonId = Integer.parseInt((String) msg.obj);
				// Removing oneself is refused with a toast, and no request is sent.
				if (deletePersonId == currentUserID) {
					AppUtils.showToastMessage(ConversationSettingActivity.this,
							getString(R.string.mx_toast_cannot_remove_self),
							Toast.LENGTH_SHORT);
				} else {
					// 发送请求
					service.removeMember(
							conversation.getConversation_id(),
							deletePersonId,
							new ApiCallback(
									ConversationSettingActivity.this, true,
									getString(R.string.mx_warning_dialog_title),
									getString(R.string.mx_warning_dialog_in_progress)) {

								@Override
								public void failure(final MXError error) {
									super.failure(error);
								}

								@Override
								public void success(final Object result) {
									ConversationSettingActivity.this.changed = true;
									// The ids are read before removePersonId runs. That call also
									// drops the person from orgPeoples, so the rebuilt memberList
									// no longer shows them.
									String[] ids = conversation
											.getInterlocutor_user_ids().split(
													",");
									memberIds.remove(String
											.valueOf(deletePersonId));
									conversation.setInterlocutor_user_ids(removePersonId(
											ids, deletePersonId));
									conversation
											.convertInterlocutor_user_name(mContext);
									updateTitleCount(memberIds.size());
									memberList.clear();
									// Rebuilds the grid with at most 39 members plus placeholders,
									// as in onActivityResult.
									if (orgPeoples.size() >= 39) {
										memberList.addAll(orgPeoples
												.subList(0, 39));
									} else {
										memberList.addAll(orgPeoples);
									}

									ContactPeople ad = new ContactPeople(
											IContact.ContactType.PEOPLE);
									ad.setPerson_id(ADD_MEMBER_ID);
									memberList.add(ad);

									if (conversation.getCreator_id() == currentUserID) {

										if (memberList.size() == 40) {
											memberList.remove(38);
										}

										ContactPeople del_ad = new ContactPeople(
												IContact.ContactType.PEOPLE);
										del_ad.setPerson_id(REMOVE_MEMBER_ID);
										memberList.add(del_ad);
									}

									memberAdapter.notifyDataSetChanged();

									AppUtils.evictImageCache(MXKit
											.getInstance()
											.getKitConfiguration()
											.getServerHost()
											+ conversation.getAvatar_url());

									// 关注删除
									if (vipIds.contains(String
											.valueOf(deletePersonId))) {
										// A removed member who was followed is also unfollowed
										// locally. removeVipId drops them from vipPeoples before
										// vipShowList is rebuilt, and the conversation is then
										// saved.
										vipIds.remove(String
												.valueOf(deletePersonId));
										String[] vipIdArray = vipIds
												.toArray(new String[vipIds.size()]);
										conversation
												.setVip_ids(removeVipId(
														vipIdArray,
														deletePersonId));

										ContactPeople del = new ContactPeople(
												IContact.ContactType.PEOPLE);
										del.setPerson_id(deletePersonId);
										vipPeoples.remove(del);

										vipShowList.clear();
										vipShowList.addAll(vipPeoples);

										ContactPeople vip_ad = new ContactPeople(
												IContact.ContactType.PEOPLE);
										vip_ad.setPerson_id(ADD_VIP_ID);
										vipShowList.add(vip_ad);

										if (vipShowList.size() > 1) {

											ContactPeople vip_del_ad = new ContactPeople(
													IContact.ContactType.PEOPLE);
											vip_del_ad
													.setPerson_id(REMOVE_VIP_ID);
											vipShowList.add(vip_del_ad);
										}

										vipAdapter.notifyDataSetChanged();
										DBStoreHelper
												.getInstance(mContext)
												.saveConversation(
														conversation, false);
									}
								}
							});
				}
				break;

			// 添加关注
			case 3:
				// The follow picker lists the current members. The chosen person returns as
				// REQUEST_VIP_PERSON.
				Intent i = new Intent(ConversationSettingActivity.this,
						ConversationAtPersonActivity.class);
				i.putExtra("contact_peoples",
						(Serializable) orgPeoples);
				i.putExtra("contact_peoples_title",
						getString(R.string.mx_title_add_attention));
				startActivityForResult(i, REQUEST_VIP_PERSON);
				break;

			// 删除关注
			case 4:

				final int atPersonId = Integer.parseInt((String) msg.obj);
				if (atPersonId == currentUserID) {
					AppUtils.showToastMessage(ConversationSettingActivity.this,
							getString(R.string.mx_toast_cannot_remove_self),
							Toast.LENGTH_SHORT);
				} else {

					service.removeVip(
							conversation.getConversation_id(),
							atPersonId,
							new ApiCallback(
									ConversationSettingActivity.this, true,
									getString(R.string.mx_warning_dialog_title),
									getString(R.string.mx_warning_dialog_in_progress)) {

								@Override
								public void failure(final MXError error) {
									super.failure(error);
								}

								@Override
								public void success(final Object result) {

									ConversationSettingActivity.this.changed = true;
									// The array is taken before the id is removed from vipIds.
									// removeVipId drops atPersonId from the joined string and from
									// vipPeoples, which must happen before vipShowList is rebuilt
									// from vipPeoples.
									String[] vipIdArray = vipIds
											.toArray(new String[vipIds.size()]);

									vipIds.remove(String.valueOf(atPersonId));
									conversation.setVip_ids(removeVipId(
											vipIdArray, atPersonId));

									vipShowList.clear();
									vipShowList.addAll(vipPeoples);

									ContactPeople vip_ad = new ContactPeople(
											IContact.ContactType.PEOPLE);
									vip_ad.setPerson_id(ADD_VIP_ID);
									vipShowList.add(vip_ad);

									if (vipShowList.size() > 1) {

										ContactPeople vip_del_ad = new ContactPeople(
												IContact.ContactType.PEOPLE);
										vip_del_ad.setPerson_id(REMOVE_VIP_ID);
										vipShowList.add(vip_del_ad);
									}

									vipAdapter.notifyDataSetChanged();
									DBStoreHelper
											.getInstance(mContext)
											.saveConversation(conversation,
													false);
								}
							});
				}
				break;
			}
		}
	}
}
