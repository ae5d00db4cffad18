/*
 * Runs a contact search screen: each non-blank edit of the search box asks ContactService for
 * matches under parentDeptId and shows them through a ContactAdapter backed by the contacts list.
 * The launching intent's extras set the contact state and type, and these choose what a row tap
 * does: open a person's detail, return one person, or toggle that person in the selectedContacts
 * map, whose avatars appear in a horizontal strip. selectedContacts and selectedViews use the same
 * keys ("user" plus person id for people) and are edited together by handleSelectedView and the
 * avatar click listeners, which then refresh the confirm button. Rows can also post call, SMS and
 * mail requests to ContactActionHandler, which looks the person up by position in the same
 * contacts list. The caller gets results through setResult with the three RESULT_ codes.
 */
package com.welbefen.kit.internal.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.StringUtils;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ContactCallMenuPopup;
import com.welbefen.kit.ContactMailMenuPopup;
import com.welbefen.kit.ContactSmsMenuPopup;
import com.welbefen.kit.ContactAdapter;
import com.welbefen.kit.PreferenceHelper;
import com.welbefen.kit.ContactService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.SerializableMap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 联系人搜索页面
 */
public class ContactSearchActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {

	/**
	 * Result codes passed to setResult: one person chosen in single-choice mode, leaving a
	 * multi-select session (cancel or confirm), or a person deleted by long press.
	 */
	public static final int RESULT_CONTACT_SELECTED = 0x01;
	public static final int RESULT_MULTI_SELECT_BACK = 0x02;
	public static final int RESULT_PERSON_DELETED = 0x03;

	private TextView titleName;
	private ImageButton titleLeftButton;
	private RelativeLayout rootLayout;
	private ContactAdapter adapter;
	/**
	 * Search results shown by the adapter; every row click handler and ContactActionHandler index
	 * into this list by position, so it must stay in step with what the adapter shows.
	 */
	private List<IContact> contacts;
	private ListView listView;
	private EditText search_input;
	private ImageView remove_icon, nodata;
	private TextView cancel_btn;
	private LinearLayout defaultTipsLayout;

	private ContactCallMenuPopup callPopMenu = null;
	private ContactSmsMenuPopup smsPopMenu = null;
	private ContactMailMenuPopup emailPopMenu = null;

	private LinearLayout contact_select_layout;

	private HorizontalScrollView address_selectd_scroll;

	private LinearLayout address_selectd_avatar;
	private Button address_select_finish_btn;
	/**
	 * Current multi-selection, taken from the launching intent and returned on confirm; people are
	 * stored under "user" plus their person id.
	 */
	private Map<String, IContact> selectedContacts;
	/**
	 * Avatar views in the selection strip, keyed the same way as selectedContacts so that
	 * deselecting can find and remove the right view.
	 */
	private Map<String, View> selectedViews = new HashMap<String, View>();
	/**
	 * Department id passed to every search call; read from the "parentDeptID" extra.
	 */
	private int parentDeptId = 0;
	private UserAccount currentUserInfo;
	private ContactService service = null;
	private int currentType;
	private boolean multiSelect = false;
	/**
	 * Chooses which group of click listeners addListClickListener installs; read from the
	 * "stateStack" extra.
	 */
	private MXContactsActivity.CONTACT_STATE contactState;
	private boolean isForConversation;
	private boolean departmentSelectEnable;
	/**
	 * A single thread, so search tasks submitted by onTextChanged run one at a time in submission
	 * order; shut down in onDestroy.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private boolean isShowSelectedName;
	private ProgressBar firstloading;
	/**
	 * Person ids, as strings, that cannot be selected; they are compared against
	 * String.valueOf(person id).
	 */
	private ArrayList<String> disablePersonIDs;

	private ContactManager contactManager;

	public ContactSearchActivity() {
		contacts = new ArrayList<IContact>();
	}

	/**
	 * Looks up every view used later, then sets the starting state: the default tips are visible
	 * while the no-data image and the result list stay hidden until a search returns.
	 */
	private void initViews() {
		titleName = (TextView) findViewById(R.id.title_name);
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		rootLayout = (RelativeLayout) findViewById(R.id.mx_contact_search_all_parent);
		listView = (ListView) findViewById(R.id.mx_contact_search_list);
		search_input = (EditText) findViewById(R.id.search_input);
		remove_icon = (ImageView) findViewById(R.id.remove_icon);
		cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		nodata = (ImageView) findViewById(R.id.nodata);
		defaultTipsLayout = (LinearLayout) findViewById(R.id.mx_contact_search_default_tips);
		contact_select_layout = (LinearLayout) findViewById(R.id.contact_select_layout);
		address_selectd_avatar = (LinearLayout) findViewById(R.id.address_selectd_avatar);
		address_selectd_scroll = (HorizontalScrollView) findViewById(R.id.address_selectd_scroll);
		address_select_finish_btn = (Button) findViewById(R.id.address_select_finish_btn);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);

		titleName.setText(R.string.mx_common_search);
		cancel_btn.setVisibility(View.VISIBLE);
		defaultTipsLayout.setVisibility(View.VISIBLE);
		nodata.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 初始化多选部分
	 * */
	private void initSelectedLayout() {
		// Only multi-select types show the selection strip; restoreSelectedViews reads
		// isShowSelectedName, so onCreate has to set that before calling here.
		if (multiSelect) {
			contact_select_layout.setVisibility(View.VISIBLE);
			restoreSelectedViews();
			refreshContactSelectedButton();
		} else {
			contact_select_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the avatar views of the contacts that are already selected.
	 */
	private void restoreSelectedViews() {
		// Builds one avatar for each contact already in the incoming selection so the strip
		// matches selectedContacts when the screen opens.
		Iterator<String> keys = selectedContacts.keySet().iterator();
		while (keys.hasNext()) {
			final String topKey = keys.next();
			// Values are ContactPeople or ContactDepartment. Avatars are added in the map's
			// iteration order.
			final IContact contact = selectedContacts.get(topKey);
			LinearLayout avatar = (LinearLayout) View.inflate(this,
					R.layout.mx_contact_list_selected_item, null);
			ImageView seleced_avatar = (ImageView) avatar
					.findViewById(R.id.seleced_avatar);
			TextView seleced_name = (TextView) avatar
					.findViewById(R.id.seleced_name);
			if (isShowSelectedName) {
				seleced_name.setVisibility(View.VISIBLE);
			} else {
				seleced_name.setVisibility(View.GONE);
			}
			// Spacing for the avatar: 10 on both sides while the map is non-empty, otherwise 0 on
			// the left and 10 on the right.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (selectedContacts.size() > 0) {
				layoutParams.setMargins(10, 0, 10, 0);
			} else {
				layoutParams.setMargins(0, 0, 10, 0);
			}
			avatar.setLayoutParams(layoutParams);
			address_selectd_avatar.addView(avatar);
			// Departments need separate handling because they can't go through handleSelectedView,
			// which only accepts ContactPeople; their click listener removes the map entry, the
			// view and the selectedViews entry directly, using the original map key.
			if (contact.getContactType() == IContact.ContactType.DEPARTMENT) {
				// A department shows its icon and short name; tapping it deselects it.
				seleced_avatar.setImageResource(R.drawable.mx_icon_department);
				seleced_name.setText(((ContactDepartment) contact).getShort_name());
				avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The map entry, the strip view and the selectedViews entry are removed
						// together, and the button and list are then refreshed so the count and
						// checkboxes match.
						selectedContacts.remove(topKey);
						address_selectd_avatar.removeView(v);
						selectedViews.remove(topKey);
						refreshContactSelectedButton();
						adapter.notifyDataSetChanged();
					}
				});
				selectedViews.put(topKey, avatar);
				scrollToEnd();
				continue;
			}
			// Anything that isn't a department is cast to ContactPeople, so the map may hold only
			// those two kinds.
			final ContactPeople cp = (ContactPeople) contact;
			ImageLoader.getInstance().displayImage(cp.getAvatar_url(),
					seleced_avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
					AppConstants.IMAGE_LOADING_LISTENER);
			seleced_name.setText(cp.getPerson_name());
			avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleSelectedView(false, cp);
					adapter.notifyDataSetChanged();
				}
			});
			// The view is stored under "user" plus the person id, the same key handleSelectedView
			// builds when it later removes that person.
			selectedViews.put(
					"user" + String.valueOf(cp.getPerson_id()), avatar);
			scrollToEnd();
		}
	}

	private void bindListeners() {
		search_input.addTextChangedListener(this);
		titleLeftButton.setOnClickListener(this);
		remove_icon.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		address_select_finish_btn.setOnClickListener(this);
		addListClickListener();
	}

	/**
	 * Installs the row handlers for the combination of contactState and currentType; a combination
	 * not listed here leaves the list with no item click handler.
	 */
	private void addListClickListener() {
		switch (contactState) {
		case MAIN:
			listView.setLongClickable(true);
			// In the MAIN state, a long press on a person asks for confirmation and then deletes
			// that person.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A position equal to contacts.size() has no entry in contacts, so the press
					// is consumed without doing anything.
					if (position == contacts.size()) {
						return true;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactSearchActivity.this);
					final IContact ct = contacts.get(position);
					switch (ct.getContactType()) {
					case PEOPLE:
						final ContactPeople people = (ContactPeople) ct;
						builder.setMessage(R.string.mx_ask_delete_person);
						builder.setPositiveButton(R.string.mx_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletes on the server first; only when that succeeds is
										// the local copy removed for the current identity, and the
										// screen closes with RESULT_PERSON_DELETED so the caller
										// can reload.
										service.deletePerson(false,
												people.getPerson_id(),
												new ApiCallback(
														ContactSearchActivity.this) {
													@Override
													public void success(
															Object result) {
														service.deleteLocalPerson(
																ContactSearchActivity.this,
																currentUserInfo
																		.getCurrentIdentity()
																		.getId(),
																people.getPerson_id());
														setResult(RESULT_PERSON_DELETED);
														finish();
													}
												});
										dialog.dismiss();
									}
								});
						builder.setNegativeButton(R.string.mx_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
						return true;
					default:
						break;
					}
					// Rows that aren't people return false, so the long press is not consumed.
					return false;
				}
			});
			// In MAIN, normal and user-search types open the person's detail, single choice
			// returns that person, and the four multi-choice types toggle selection.
			switch (currentType) {
			case MXContactsActivity.TYPE_CONTACT_NORMAL:
			case MXContactsActivity.TYPE_CONTACT_SEARCH_USER:
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == contacts.size()) {
							return;
						}

						IContact ct = contacts.get(position);
						switch (ct.getContactType()) {
						case PEOPLE:
							AppUtils.showPersonDetail(ContactSearchActivity.this,
									((ContactPeople) ct).getPerson_id());
							break;
						}

					}
				});
				break;
			case MXContactsActivity.TYPE_CONTACT_SINGLE_CHOICE:
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == contacts.size()) {
							return;
						}
						IContact ct = contacts.get(position);
						switch (ct.getContactType()) {
						case PEOPLE:
							ContactPeople people = (ContactPeople) ct;
							// A disabled person can't be chosen; anyone else is returned to the
							// caller as the "contact_people" extra.
							if (!disablePersonIDs.contains(String.valueOf(people
									.getPerson_id()))) {
								Intent intent = new Intent();
								intent.putExtra("contact_people", people);
								setResult(RESULT_CONTACT_SELECTED, intent);
								finish();
							}
							break;
						}
					}
				});
				break;
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE:
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORSHARE:
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORGROUP:
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL:
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position == contacts.size()) {
							return;
						}
						IContact ct = contacts.get(position);
						switch (ct.getContactType()) {
						case PEOPLE:
							ImageView selectIcon = (ImageView) view
									.findViewById(R.id.selectIcon);

							final ContactPeople cp = (ContactPeople) ct;
							// A person can be toggled only if not in disablePersonIDs and, when
							// the list is for a conversation, not the current user's own identity.
							if (!disablePersonIDs.contains(String.valueOf(cp
									.getPerson_id()))
									&& (!isForConversation || !(cp
											.getPerson_id() == currentUserInfo
											.getCurrentIdentity().getId()))) {
								// The mail variant also needs a non-empty address that
								// StringUtils.isEmail accepts; otherwise a toast explains and the
								// selection stays as it was. Otherwise the person is removed if
								// the adapter already reports them selected and added if not, and
								// the row checkbox icon is updated in place.
								if (MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL == currentType
										&& (cp.getEmail() == null
												|| "".equals(cp.getEmail()) || !StringUtils
												.isEmail(cp.getEmail()))) {
									AppUtils.showToast(
											ContactSearchActivity.this,
											getString(R.string.mx_toast_contact_selected_not_set_mail_address_pls_set),
											Toast.LENGTH_SHORT);
								} else if (adapter.isPersonSelected(cp
										.getPerson_id())) {
									handleSelectedView(false, cp);
									selectIcon
											.setImageResource(R.drawable.mx_icon_checkbox_normal);
								} else {
									handleSelectedView(true, cp);
									selectIcon
											.setImageResource(R.drawable.mx_icon_checkbox_selected);
								}
							}
							break;
						}
					}
				});
				break;
			}
			break;
		// COMPANY has the same three kinds of behavior as MAIN but turns off long press, so people
		// can't be deleted from here.
		case COMPANY:
			listView.setLongClickable(false);
			switch (currentType) {
			case MXContactsActivity.TYPE_CONTACT_NORMAL:
			case MXContactsActivity.TYPE_CONTACT_SEARCH_USER:
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position == contacts.size()) {
							return;
						}

						IContact ct = contacts.get(position);
						switch (ct.getContactType()) {
						case PEOPLE:
							final ContactPeople cp = (ContactPeople) ct;
							AppUtils.showPersonDetail(ContactSearchActivity.this,
									((ContactPeople) ct).getPerson_id());
							break;
						}

					}
				});
				break;
			case MXContactsActivity.TYPE_CONTACT_SINGLE_CHOICE:
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == contacts.size()) {
							return;
						}
						IContact ct = contacts.get(position);
						// Unlike the MAIN branch, single choice here returns any person row
						// without checking disablePersonIDs.
						if (ct.getContactType() == IContact.ContactType.PEOPLE) {
							Intent intent = new Intent();
							intent.putExtra("contact_people",
									(ContactPeople) ct);
							setResult(RESULT_CONTACT_SELECTED, intent);
							finish();
						}
					}
				});
				break;
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE:
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORSHARE:
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORGROUP:
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL:
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position == contacts.size()) {
							return;
						}
						ImageView selectIcon = (ImageView) view
								.findViewById(R.id.selectIcon);
						IContact ct = contacts.get(position);
						if (ct.getContactType() == IContact.ContactType.PEOPLE) {
							final ContactPeople cp = (ContactPeople) ct;
							if (!disablePersonIDs.contains(String.valueOf(cp
									.getPerson_id()))
									&& (!isForConversation || !(cp
											.getPerson_id() == currentUserInfo
											.getCurrentIdentity().getId()))) {
								if (MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL == currentType
										&& (cp.getEmail() == null
												|| "".equals(cp.getEmail()) || !StringUtils
												.isEmail(cp.getEmail()))) {
									AppUtils.showToast(
											ContactSearchActivity.this,
											getString(R.string.mx_toast_contact_selected_not_set_mail_address_pls_set),
											Toast.LENGTH_SHORT);
								} else if (adapter.isPersonSelected(cp
										.getPerson_id())) {
									handleSelectedView(false, cp);
									selectIcon
											.setImageResource(R.drawable.mx_icon_checkbox_normal);
								} else {
									handleSelectedView(true, cp);
									selectIcon
											.setImageResource(R.drawable.mx_icon_checkbox_selected);
								}
							}
						}
					}
				});
				break;
			}
			break;
		// In RECENT, every row is cast straight to ContactPeople, so this list must hold only
		// people.
		case RECENT:
			listView.setLongClickable(false);
			listView.setOnLongClickListener(null);
			switch (currentType) {
			case MXContactsActivity.TYPE_CONTACT_NORMAL:
			case MXContactsActivity.TYPE_CONTACT_SEARCH_USER:
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position == contacts.size()) {
							return;
						}
						AppUtils.showPersonDetail(ContactSearchActivity.this,
								((ContactPeople) contacts.get(position))
										.getPerson_id());
					}
				});
				break;
			case MXContactsActivity.TYPE_CONTACT_SINGLE_CHOICE:
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == contacts.size()) {
							return;
						}
						ContactPeople contactPeople = (ContactPeople) contacts
								.get(position);
						Intent intent = new Intent();
						intent.putExtra("contact_people", contactPeople);
						setResult(RESULT_CONTACT_SELECTED, intent);
						finish();
					}
				});
				break;
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE:
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORSHARE:
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORGROUP:
			case MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL:
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The toggle rules match the other multi-choice branches except that
						// disablePersonIDs is not checked and positions are not bounds-tested
						// before the list lookup.
						ContactPeople cp = (ContactPeople) contacts
								.get(position);
						if (!isForConversation
								|| cp.getPerson_id() != currentUserInfo
										.getCurrentIdentity().getId()) {
							if (MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL == currentType
									&& (cp.getEmail() == null
											|| "".equals(cp.getEmail()) || !StringUtils
											.isEmail(cp.getEmail()))) {
								AppUtils.showToast(
										ContactSearchActivity.this,
										getString(R.string.mx_toast_contact_selected_not_set_mail_address_pls_set),
										Toast.LENGTH_SHORT);
							} else {
								ImageView selectIcon = (ImageView) view
										.findViewById(R.id.selectIcon);
								if (adapter.isPersonSelected(cp.getPerson_id())) {
									handleSelectedView(false, cp);
									selectIcon
											.setImageResource(R.drawable.mx_icon_checkbox_normal);
								} else {
									handleSelectedView(true, cp);
									selectIcon
											.setImageResource(R.drawable.mx_icon_checkbox_selected);
								}
							}
						}
					}
				});
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles call (0), sms (1) and mail (2) actions of a list item; the
	 * message object holds the item position as a string.
	 */
	class ContactActionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.what picks the action (0 call, 1 SMS, 2 mail) and msg.obj holds the row position
			// as a String, parsed back to an int to find the person.
			switch (msg.what) {
			case 0:
				final int position = Integer.parseInt((String) msg.obj);
				final String call_phones = ((ContactPeople) contacts
						.get(position)).getCall_phones();
				// call_phones holds numbers separated by ";"; "111;222" splits into two numbers
				// and goes to the choice popup, while one number may be dialed directly.
				if (call_phones != null && !"".equals(call_phones)) {
					String[] phones = call_phones.split(";");
					if (phones.length == 1) {
						String config_dial = getString(R.string.mx_config_dial_plus);
						// A single number is dialed directly when the mx_config_dial_plus resource
						// is empty or the number is not a Chinese phone number by StringUtils. A
						// registered dial listener takes priority over the system dialer;
						// otherwise the single number is also shown in the popup.
						if (config_dial == null || "".equals(config_dial)
								|| !StringUtils.isChinesePhoneNumber(phones[0])) {
							ContactManager.ContactDialListener listener = MXUIEngine
									.getInstance().getContactManager()
									.getDialListener();
							if (listener != null) {
								listener.onDial(
										ContactSearchActivity.this,
										((ContactPeople) contacts.get(position))
												.getPerson_name(),
										((ContactPeople) contacts.get(position))
												.getAvatar_url(), phones[0]);
							} else {
								AppUtils.dial(ContactSearchActivity.this,
										phones[0]);
							}
						} else {
							callPopMenu = new ContactCallMenuPopup(
									ContactSearchActivity.this,
									((ContactPeople) contacts.get(position))
											.getPerson_name(),
									((ContactPeople) contacts.get(position))
											.getAvatar_url(), phones);
							// The keyboard is hidden before the popup is shown at the bottom of
							// rootLayout, using the offset from AppUtils.getPopupOffsetY.
							if (!callPopMenu.isShowing()) {
								AppUtils.hideSoftInput(ContactSearchActivity.this,
										search_input);
								callPopMenu
										.showAtLocation(
												rootLayout,
												Gravity.BOTTOM,
												0,
												AppUtils.getPopupOffsetY(ContactSearchActivity.this));
							}
						}
					} else if (phones.length > 1) {
						// Several numbers always go to the popup so the user can pick one.
						callPopMenu = new ContactCallMenuPopup(
								ContactSearchActivity.this,
								((ContactPeople) contacts.get(position))
										.getPerson_name(),
								((ContactPeople) contacts.get(position))
										.getAvatar_url(), phones);
						if (!callPopMenu.isShowing()) {
							AppUtils.hideSoftInput(ContactSearchActivity.this,
									search_input);
							callPopMenu
									.showAtLocation(
											rootLayout,
											Gravity.BOTTOM,
											0,
											AppUtils.getPopupOffsetY(ContactSearchActivity.this));
						}
					}
				}
				break;
			case 1:
				// SMS uses the same call_phones field: one number opens an smsto: intent with that
				// number trimmed, and several numbers open the SMS popup.
				String sms_phones = ((ContactPeople) contacts.get(Integer
						.parseInt((String) msg.obj))).getCall_phones();
				if (sms_phones != null && !"".equals(sms_phones)) {
					String[] telephones = sms_phones.split(";");
					if (telephones.length == 1) {
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse("smsto:" + telephones[0].trim()));
						startActivity(intent);
					} else if (telephones.length > 1) {
						smsPopMenu = new ContactSmsMenuPopup(
								ContactSearchActivity.this, telephones);
						if (!smsPopMenu.isShowing()) {
							AppUtils.hideSoftInput(ContactSearchActivity.this,
									search_input);
							smsPopMenu
									.showAtLocation(
											rootLayout,
											Gravity.BOTTOM,
											0,
											AppUtils.getPopupOffsetY(ContactSearchActivity.this));
						}
					}
				}
				break;
			case 2:
				final int mailPosition = Integer.parseInt((String) msg.obj);
				ContactPeople people = (ContactPeople) contacts
						.get(mailPosition);
				String single_email = people.getEmail();
				String multi_email = people.getEmail_exts();
				List<String> emails = new ArrayList<String>();
				if (multi_email != null && !"".equals(multi_email)) {
					String[] emailExts = multi_email.split(";");
					if (emailExts.length > 0) {
						for (int i = 0; i < emailExts.length; i++) {
							if (StringUtils.isEmail(emailExts[i])) {
								emails.add(emailExts[i]);
							}
						}
					}
				} else {
					if (single_email != null && !"".equals(single_email)
							&& StringUtils.isEmail(single_email)) {
						emails.add(single_email);
					}
				}
				if (emails == null || emails.isEmpty()) {
					break;
				} else {
					if (emails.size() == 1) {
						Uri uri = Uri.parse("mailto:" + emails.get(0));
						PackageManager pm = getPackageManager();
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						// The extra carries this app's package name under the browser
						// application-id key along with the mailto intent.
						it.putExtra("com.android.browser.application_id",
								getPackageName());
						// With no activity able to handle mailto, a toast asks for a mail app to
						// be installed instead of starting an intent that would fail.
						if (pm.resolveActivity(it, 0) == null) {
							AppUtils.showToast(ContactSearchActivity.this,
									getString(R.string.mx_toast_please_install_mail_app),
									Toast.LENGTH_SHORT);
						} else {
							PreferenceHelper pre = PreferenceHelper
									.getInstance(ContactSearchActivity.this);
							// When mail is enabled in preferences and MXMail reports the built-in
							// mail app available, the intent is pointed at MessageCompose instead
							// of an outside app.
							if (pre.isMailEnabled()
									&& MXMail.isMailAppEnable(ContactSearchActivity.this)) {
								it.setClass(ContactSearchActivity.this,
										MessageCompose.class);
							}
							startActivity(it);
						}
					} else {
						// Two or more valid addresses open the mail popup so the user can pick
						// one.
						emailPopMenu = new ContactMailMenuPopup(
								ContactSearchActivity.this, emails);
						if (!emailPopMenu.isShowing()) {
							AppUtils.hideSoftInput(ContactSearchActivity.this,
									search_input);
							emailPopMenu
									.showAtLocation(
											rootLayout,
											Gravity.BOTTOM,
											0,
											AppUtils.getPopupOffsetY(ContactSearchActivity.this));
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_contact_search);
		// The extras must be read first: initSelectedLayout needs multiSelect and
		// selectedContacts, and bindListeners needs contactState and currentType.
		handleIntentData();
		initViews();
		currentUserInfo = DataCache.getInstance().getCurrentUser();
		// Must be set before initSelectedLayout, because restoring avatars reads
		// isShowSelectedName.
		contactManager = MXUIEngine.getInstance().getContactManager();
		isShowSelectedName = contactManager.isIsShowSelectedName();
		initSelectedLayout();
		bindListeners();
		service = new ContactService();
		// The adapter is given the contacts list that onTextChanged fills and the selectedContacts
		// map that the selection code edits; notifyDataSetChanged calls elsewhere redraw from
		// these.
		adapter = new ContactAdapter(this, contacts, currentType,
				selectedContacts);
		adapter.setForConversation(isForConversation);
		adapter.setHandler(new ContactActionHandler());
		adapter.setDisabledIds(disablePersonIDs);
		adapter.setDepartmentSelectEnable(departmentSelectEnable);
		listView.setAdapter(adapter);
		// The keyboard is requested on the main looper after a 200 ms delay instead of straight
		// away in onCreate.
		new Handler(getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				AppUtils.showSoftInput(ContactSearchActivity.this, search_input);
			}
		}, 200);
	}

	@Override
	public void onTextChanged(final CharSequence text, int start, int before,
			int count) {
		// Blank or whitespace-only text brings back the tips state and hides the list and no-data
		// image without searching; the contacts list is left as it was.
		if (text.toString().trim().length() == 0) {
			defaultTipsLayout.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			return;
		}
		defaultTipsLayout.setVisibility(View.GONE);
		firstloading.setVisibility(View.VISIBLE);
		// Each non-blank change queues a task on the single-thread executor, and that task posts
		// the search call back to the UI thread, so every keystroke starts its own search.
		mExecutor.submit(new Runnable() {

			@Override
			public void run() {
				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The raw text, not the trimmed one, is sent with parentDeptId; both
							// callbacks hide the progress bar.
							service.searchContacts(text.toString(),
									parentDeptId,
									new ApiCallback(ContactSearchActivity.this) {

										@Override
										public void failure(MXError error) {
											super.failure(error);
											firstloading
													.setVisibility(View.GONE);
										}

										@Override
										public void success(Object result) {
											super.success(result);
											firstloading
													.setVisibility(View.GONE);
											List<IContact> iContacts = (List<IContact>) result;
											// No matches shows the no-data image and hides the
											// list, and contacts keeps the previous results.
											// Otherwise contacts is replaced with the new results
											// before the adapter is notified, with department
											// names shown in rows.
											if (iContacts.size() == 0) {
												defaultTipsLayout
														.setVisibility(View.GONE);
												nodata.setVisibility(View.VISIBLE);
												listView.setVisibility(View.GONE);
											} else {
												defaultTipsLayout
														.setVisibility(View.GONE);
												nodata.setVisibility(View.GONE);
												listView.setVisibility(View.VISIBLE);
												contacts.clear();
												adapter.setShowDeptName(true);
												contacts.addAll(iContacts);
												adapter.notifyDataSetChanged();
											}
										}

									});
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Shutting the executor down stops new searches from being accepted once the activity is
		// gone.
		mExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start,
			int count, int after) {

	}

	@Override
	public void onClick(View view) {
		// The back button finishes without setting a result, while cancel in multi-select
		// explicitly reports "cancel".
		if (view.getId() == R.id.title_left_button) {
			finish();
		} else if (view.getId() == R.id.remove_icon) {
			search_input.setText("");
		} else if (view.getId() == R.id.cancel_btn) {
			if (multiSelect) {
				Intent intent = new Intent();
				intent.putExtra("multiSelectBack", "cancel");
				setResult(RESULT_MULTI_SELECT_BACK, intent);
			}
			finish();
		} else if (view.getId() == R.id.address_select_finish_btn) {
			// Confirm wraps the current map in a SerializableMap under "selectedContacts" with
			// "confirm", the same extra names handleIntentData reads when the screen opens.
			Intent result = new Intent();
			SerializableMap<String, IContact> mapData = new SerializableMap<String, IContact>();
			mapData.setMap(selectedContacts);
			result.putExtra("multiSelectBack", "confirm");
			result.putExtra("selectedContacts", mapData);
			setResult(RESULT_MULTI_SELECT_BACK, result);
			finish();

		}
	}

	private void handleIntentData() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// The launching intent must carry extras that include a SerializableMap under
		// "selectedContacts"; otherwise this line throws before the screen is set up.
		selectedContacts = ((SerializableMap<String, IContact>) data
				.getSerializable("selectedContacts")).getMap();
		parentDeptId = data.getInt("parentDeptID");
		currentType = data.getInt("currentType");
		isForConversation = data.getBoolean("isForConversation");
		departmentSelectEnable = data.getBoolean("departmentSelectEnable");
		disablePersonIDs = data.getStringArrayList("disablePersonIDs");
		contactState = (MXContactsActivity.CONTACT_STATE) data.getSerializable("stateStack");
		// Only the four multi-choice types turn on multi-select; every other type hides the
		// selection strip.
		if (currentType == MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE
				|| currentType == MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORSHARE
				|| currentType == MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORGROUP
				|| currentType == MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORMAIL) {
			multiSelect = true;
		} else {
			multiSelect = false;
		}

	}

	/**
	 * handle the select action.
	 * 
	 * @param isPush
	 *            whether the select action. if true, push the action. else pop
	 *            the action.
	 * @param cp
	 *            the selected person.
	 */
	private void handleSelectedView(boolean isPush, final ContactPeople cp) {
		// Adding inflates an avatar and places it in the strip and in both maps; removing deletes
		// the map entry and, if present, the view. Both paths then hide the keyboard and refresh
		// the confirm button.
		if (isPush) {
			LinearLayout avatar = (LinearLayout) View.inflate(this,
					R.layout.mx_contact_list_selected_item, null);
			ImageView seleced_avatar = (ImageView) avatar
					.findViewById(R.id.seleced_avatar);
			TextView seleced_name = (TextView) avatar
					.findViewById(R.id.seleced_name);
			if (isShowSelectedName) {
				seleced_name.setVisibility(View.VISIBLE);
			} else {
				seleced_name.setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margin check uses the map size before this person is put in, so the first avatar
			// of an empty selection gets 0 left margin and later ones 10.
			if (selectedContacts.size() > 0) {
				layoutParams.setMargins(10, 0, 10, 0);
			} else {
				layoutParams.setMargins(0, 0, 10, 0);
			}
			avatar.setLayoutParams(layoutParams);
			// The insertion index is the selection size before the put; with two contacts already
			// selected the new avatar goes to index 2, at the end, as long as the strip holds one
			// view for each map entry.
			address_selectd_avatar.addView(avatar, selectedContacts.size());
			ImageLoader.getInstance().displayImage(cp.getAvatar_url(),
					seleced_avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
					AppConstants.IMAGE_LOADING_LISTENER);
			seleced_name.setText(cp.getPerson_name());
			avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleSelectedView(false, cp);
					adapter.notifyDataSetChanged();
				}
			});
			// The key is "user" plus the person id, matching the removal branch and the avatar
			// stored in selectedViews.
			this.selectedContacts.put("user" + String.valueOf(cp.getPerson_id()),
					cp);
			this.selectedViews.put(
					"user" + String.valueOf(cp.getPerson_id()), avatar);
			scrollToEnd();
		} else {
			// Removal works even when no avatar is stored under the key; only the map entry is
			// dropped in that case.
			selectedContacts.remove("user" + String.valueOf(cp.getPerson_id()));
			View view = selectedViews.get("user" + String.valueOf(cp.getPerson_id()));
			if (view != null) {
				address_selectd_avatar.removeView(view);
				selectedViews.remove("user" + cp.getPerson_id());
			}
		}
		// The keyboard is hidden only when a view has focus, since the window token comes from
		// that view.
		if (this.getCurrentFocus() != null) {
			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		}
		// Called on both paths so the count on the confirm button follows every add and remove.
		refreshContactSelectedButton();
	}

	/**
	 * refresh contact selected button which is at the bottom of the screen.
	 */
	private void refreshContactSelectedButton() {
		// The label is filled from mx_ok_number with the count; for example 3 selected contacts
		// gives that string formatted with 3. A count of 0 disables the button.
		int count = selectedContacts.size();
		address_select_finish_btn.setText(String.format(
				getString(R.string.mx_ok_number), selectedContacts.size()));
		if (count == 0) {
			address_select_finish_btn.setEnabled(false);
		} else {
			address_select_finish_btn.setEnabled(true);
		}

		// The group variant keeps the button enabled even with nothing selected, so confirming
		// with an empty selection is allowed there.
		if (MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORGROUP == currentType) {
			address_select_finish_btn.setEnabled(true);
		}
	}

	/**
	 * Scrolls the horizontal scroll view to the end when the selected avatar
	 * were more than window.
	 */
	private void scrollToEnd() {
		// Runs after a 10 ms delay so that the avatar just added is included in the measured
		// width.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				try {
					// The offset is the strip content width minus the visible scroll width. For
					// example, 600 minus 400 scrolls to 200, and content narrower than the
					// viewport gives a negative value that is clamped to 0.
					int offset = address_selectd_avatar.getMeasuredWidth()
							- address_selectd_scroll.getWidth();
					if (offset < 0) {
						offset = 0;
					}
					address_selectd_scroll.scrollTo(offset, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 10);
	}

}
