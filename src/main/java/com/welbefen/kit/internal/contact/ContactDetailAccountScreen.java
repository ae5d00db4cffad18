/*
 * Shows one person's detail rows plus action buttons to message them, toggle VIP and add them as a
 * friend. The constructor stores the person and the friend and VIP flags, and reads the current
 * user's id. It then calls init, which inflates the layout, finds the buttons and hides the button
 * bar for yourself or a deactivated person. populateViews then builds one row per displayable
 * field and wires the buttons. Server changes go through ContactService with an ApiCallback; only
 * on success is the local database written and the button label changed. The vip field is shared
 * state that each successful toggle flips, so the next tap requests the opposite change.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.CachePersonManager;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.StringUtils;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.PhoneCallPopup;
import com.welbefen.kit.PreferenceHelper;
import com.welbefen.kit.ContactService;
import com.welbefen.kit.SystemContactsHelper;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailAccountScreen extends LinearLayout {

	/**
	 * Hosting activity, used for inflating, starting screens, showing toasts, and finishing after
	 * a friend is added.
	 */
	private Activity activity;
	private ContactService service = null;
	private WBPersonExtension personExtension = null;
	private View content = null;
	private LinearLayout detailContent = null;
	private LinearLayout detailContainer = null;
	private LinearLayout buttonLayout = null;
	private RelativeLayout confirmAddLayout = null;
	private Button confirmAddButton = null;
	private RelativeLayout sendSmsLayout = null;
	private Button sendSmsButton = null;
	private RelativeLayout changeVipLayout = null;
	private Button changeVipButton = null;
	/**
	 * Id of the logged-in identity. It decides whether the shown person is yourself, owns the rows
	 * saved to the local database, and becomes the creator of any new conversation.
	 */
	private int currentUserID;
	/**
	 * When false, the confirm-add button is wired to send a friend request; when true, that
	 * button's layout is hidden.
	 */
	private boolean friend = false;
	/**
	 * Starts as the caller's flag and is flipped after each successful VIP change, so it always
	 * holds the state the server last confirmed.
	 */
	private boolean vip = false;
	/**
	 * Replaced with a new popup on each tap of a phone value.
	 */
	private PhoneCallPopup callPopup = null;

	private LayoutInflater mInflater = null;

	public ContactDetailAccountScreen(Activity activity, WBPersonExtension personExtension, boolean friend,
									  boolean vip) {
		super(activity);
		this.activity = activity;
		service = new ContactService();
		this.personExtension = personExtension;
		this.friend = friend;
		this.vip = vip;
		// Read before init(), because init and populateViews both compare the person's id against
		// it.
		currentUserID = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
		mInflater = LayoutInflater.from(activity);
		init();
		// content is created inside init, so it can only be added after init returns; it fills
		// this layout in both directions.
		addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	private void loadAvatar(String avatarUrl, ImageView avatar) {
		ImageLoader.getInstance().displayImage(avatarUrl,
				avatar,
				MXKit.getInstance().getAvatarDisplayImageOptions(),
				AppConstants.IMAGE_LOADING_LISTENER);

	}

	/**
	 * Copies the person into a PEOPLE-type ContactPeople record for the local database, taking the
	 * avatar in its database form. It is used after a friend add or VIP add succeeds.
	 */
	private ContactPeople toContactPeople(WBPersonExtension personExtension) {

		ContactPeople cp = new ContactPeople(IContact.ContactType.PEOPLE);
		cp.setPerson_id(personExtension.getId());
		cp.setPerson_name(personExtension.getName());
		cp.setPreferred_mobile(personExtension.getPreferred_mobile());
		cp.setMobile_number(personExtension.getCellvoice1());
		cp.setPinyin(personExtension.getPinyin());
		cp.setShort_pinyin(personExtension.getShort_pinyin());
		cp.setRole_code(personExtension.getRole_code());
		cp.setDept_name(personExtension.getDepartment());
		cp.setAvatar_url(personExtension.getAvatar_urlForDB());
		cp.setEmail(personExtension.getEmail());
		cp.setWork_number(personExtension.getWorkvoice());
		cp.setCall_phones(personExtension.getCall_phones());
		cp.setLogin_name(personExtension.getLogin_name());
		cp.setEmail_exts(personExtension.getEmail_exts());
		return cp;
	}

	/**
	 * Clears the container first, so calling this again rebuilds the rows instead of appending
	 * duplicates. Rows follow the order of getUserShow; a null or empty list leaves the container
	 * empty, but the buttons are still wired.
	 */
	private void populateViews() {
		detailContainer.removeAllViews();
		List<UserDetailShow> userShow = personExtension.getUserShow();
		if (userShow != null && !userShow.isEmpty()) {
			for (final UserDetailShow show : userShow) {
				final String column = show.getColumn();
				View view = null;
				// The avatar row loads the small avatar. Tapping it opens LargeAvatarActivity with
				// both the small and large URLs.
				if ("avatar".equals(column)) {
					view = mInflater.inflate(R.layout.mx_person_detail_simple_item_avatar, null);
					ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
					loadAvatar(personExtension.getAvatar_url(), avatar);
					avatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, LargeAvatarActivity.class);
							intent.putExtra("small_avatar", personExtension.getAvatar_url());
							intent.putExtra("large_avatar", personExtension.getLargeAvatar_url());
							activity.startActivity(intent);
						}
					});
				} else if ("qrcode".equals(column)) {
					// QR code rows are not shown
					continue;
				} else {
					view = mInflater.inflate(R.layout.mx_person_detail_simple_item, null);
					final TextView valueText = (TextView) view.findViewById(R.id.item_value);
					final TextView valueClickText = (TextView) view.findViewById(R.id.item_value_click);

					final String value = show.getValue();
					// A value counts as blank when it is null or only whitespace. For example, "
					// " skips the dial and email handling and falls to the plain-text branch
					// below.
					if (value != null && !"".equals(value.trim())) {
						// The dial flag is tested before the email check, so a dial row whose
						// value looks like an address still opens the call popup.
						if (show.isDial()) {
							valueText.setVisibility(View.GONE);
							valueClickText.setVisibility(View.VISIBLE);
							valueClickText.setText(AppUtils.formatPhoneNumber(value));
							valueClickText.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// A new popup is built on each tap with the tapped value. The
									// popup hands a number back either to place a call or to add
									// to the phone's contacts.
									callPopup = new PhoneCallPopup(
											activity,
											personExtension.getName(),
											personExtension.getAvatar_url(),
											value);
									callPopup
											.setListener(new PhoneCallPopup.MenuActionListener() {

												@Override
												public void onWaitCall(String phoneNumber) {
													AppUtils.makeCall(activity, personExtension.getName(), personExtension.getAvatar_url(),
															phoneNumber);
												}

												@Override
												public void onAddToMobile(String number) {
													String name = personExtension.getName();
													// Adding to system contacts needs both a non-empty
													// name and a non-empty number; otherwise a toast is
													// shown and nothing is saved.
													if (name == null || "".equals(name)
															|| number == null || "".equals(number)) {
														AppUtils.showToast(activity, activity.getString(R.string.mx_toast_contact_can_not_add_info_not_complete), Toast.LENGTH_SHORT);
														return;
													}
													SystemContactsHelper.getInstance().addToSystemContacts(activity, name, number, null);
													AppUtils.showToast(activity, activity.getString(R.string.mx_toast_have_been_added), Toast.LENGTH_SHORT);
												}
											});
									// Only shown when not already open. It is anchored to the
									// bottom, lifted by the navigation bar height so it sits above
									// that bar.
									if (!callPopup.isShowing()) {
										callPopup.showAtLocation(detailContent, Gravity.BOTTOM, 0, AppUtils.getNavigationBarHeight(activity));
									}
								}
							});
						} else if (StringUtils.isEmail(value)) {
							valueText.setVisibility(View.GONE);
							valueClickText.setVisibility(View.VISIBLE);
							valueClickText.setText(value);
							valueClickText.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Builds a mailto intent and uses resolveActivity to check
									// that some app can handle it; with no handler, only a toast
									// is shown.
									Uri uri = Uri.parse("mailto:" + value);
									PackageManager pm = activity.getPackageManager();
									Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
									intent.putExtra("com.android.browser.application_id", activity.getPackageName());
									ResolveInfo ri = pm.resolveActivity(intent, 0);
									if (ri == null) {
										AppUtils.showToast(activity, activity.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
									} else {
										// When both the in-app mail preference and the mail module
										// are enabled, the intent is pointed explicitly at
										// MessageCompose. Otherwise the system picks the handler.
										if (PreferenceHelper.getInstance(activity).isMailEnabled()) {
											if (MXMail.isMailAppEnable(activity)) {
												intent.setClass(activity, MessageCompose.class);

											}
										}
										activity.startActivity(intent);
									}
								}
							});
						} else {
							valueText.setVisibility(View.VISIBLE);
							valueClickText.setVisibility(View.GONE);
							// A deactivated person's name gets a deleted marker appended.
							if ("name".equals(show.getColumn())) {
								if (!personExtension.isActived()) {
									valueText.setText(value + "（已删除）");
								} else {
									valueText.setText(value);
								}
							} else {
								valueText.setText(value);
							}
						}
					} else {
						valueText.setVisibility(View.VISIBLE);
						valueClickText.setVisibility(View.GONE);
						if ("name".equals(show.getColumn())) {
							if (!personExtension.isActived()) {
								// A null value becomes "" before the marker is appended, so the
								// text never reads "null" followed by the marker.
								valueText.setText((value == null ? "" : value) + activity.getString(R.string.mx_lable_mark_deleted));
							} else {
								valueText.setText(value);
							}
						} else {
							valueText.setText(value);
						}
					}
				}
				// The divider is hidden on the first row added, because no row sits above it.
				// qrcode rows leave the loop through continue, so they never count. For example,
				// with avatar then name, the avatar row sees child count 0 and hides its divider,
				// and the name row sees 1 and keeps it.
				ImageView divider = (ImageView) view.findViewById(R.id.item_divider);
				if (detailContainer.getChildCount() == 0) {
					divider.setVisibility(View.GONE);
				}
				TextView name = (TextView) view.findViewById(R.id.item_name);
				// The label gets a full-width colon appended to the field name.
				name.setText(show.getName() + "：");
				detailContainer.addView(view);
			}
		}

		// Messaging and the VIP toggle depend on IM being enabled; with IM off, both button
		// layouts are hidden.
		if (PreferenceHelper.getInstance(activity).isImEnabled()) {
			sendSmsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DBStoreHelper dbStoreHelper = DBStoreHelper
							.getInstance(activity);
					// Looks up an existing one-to-one conversation between the shown person and
					// the current user.
					Conversation conversation = dbStoreHelper
							.findConversationByGraph(personExtension.getId(), currentUserID, null);
					Intent intent = new Intent(activity,
							ConversationActivity.class);
					if (conversation != null) {
						intent.putExtra("conversation_object", conversation);
						AppUtils.prepareConversationIntent(activity, conversation, intent);
					} else {
						// With no stored conversation, the person is cached and a local draft
						// one-to-one conversation is built. Its id comes from the object's
						// hashCode.
						CachePersonManager.getInstance(activity)
								.cachePerson(personExtension);
						conversation = new Conversation();
						conversation.setMulti_user("false");
						conversation.setInterlocutor_user_ids(String.valueOf(personExtension.getId()));
						conversation.setCreator_id(currentUserID);
						conversation.setUpdate_at(String.valueOf(System
								.currentTimeMillis()));
						conversation.setDraft("true");
						conversation.setTop_at("");
						conversation.setCurrent_user_id(currentUserID);
						conversation.setConversation_id(conversation.hashCode());
						intent.putExtra("conversation_object", conversation);
					}
					intent.putExtra("conversation_back", true);
					// With CLEAR_TOP, if ConversationActivity is already on the back stack, the
					// activities above it are cleared instead of a second copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}
			});
			if (MXKit.getInstance().getKitConfiguration().isContactVip()) {
				if (vip) {
					changeVipButton.setText(R.string.mx_delete_vip);
				}
				changeVipButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Requests the opposite of the current vip state. The local database and
						// the label change only in success; on failure the base callback handles
						// the error and vip is unchanged.
						service.changeVip(!vip, personExtension.getId(),

								new ApiCallback(activity, true, "提示", "正在处理") {
									@Override
									public void failure(MXError e) {
										super.failure(e);
									}

									@Override
									public void success(Object data) {
										if (vip) {
											service.deleteVipFromDB(activity, currentUserID, personExtension.getId());
											changeVipButton.setText(R.string.mx_add_vip);
										} else {
											List<ContactPeople> ps = new ArrayList<ContactPeople>();
											ps.add(toContactPeople(personExtension));
											service.saveVipsToDB(activity, currentUserID, ps);
											changeVipButton.setText(R.string.mx_delete_vip);
										}
										// Flipped after the database write, so the next tap sends
										// the reverse request.
										vip = !vip;
									}
								});
					}
				});
			} else {
				changeVipLayout.setVisibility(View.GONE);
			}
		} else {
			sendSmsLayout.setVisibility(View.GONE);
			changeVipLayout.setVisibility(View.GONE);
		}
		if (!friend) {
			// Sends a friend request for this person. On success, the contact is saved locally,
			// contact refresh is enabled for the current user, and the activity is closed.
			confirmAddButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					service.changeFriend(true, personExtension.getId(),
							new ApiCallback(activity, true,
									activity.getResources().getString(R.string.mx_warning_dialog_title),
									activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

								@Override
								public void success(Object o) {
									List<ContactPeople> contacts = new ArrayList<>();
									contacts.add(toContactPeople(personExtension));
									service.saveContactsToDB(activity, currentUserID, contacts);

									PreferenceDatabase.getInstance(activity).enableContactRefresh(currentUserID);

									activity.finish();
								}

								@Override
								public void failure(MXError error) {
									super.failure(error);
								}
							});
				}

			});
		} else {
			// Already a friend, so the add button is hidden. If IM is also off, the other two
			// buttons are hidden as well, so the whole bar is hidden.
			confirmAddLayout.setVisibility(View.GONE);
			if (!PreferenceHelper.getInstance(activity).isImEnabled()) {
				buttonLayout.setVisibility(View.GONE);
			}
		}

		if (vip) {
			changeVipButton.setText(R.string.mx_delete_vip);
		}
		changeVipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				service.changeVip(!vip, personExtension.getId(),

						new ApiCallback(activity, true, activity.getResources().getString(R.string.mx_warning_dialog_title), activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
							@Override
							public void failure(MXError e) {
								super.failure(e);
							}

							@Override
							public void success(Object data) {
								// vip still holds the state from before the call. True means VIP
								// was just removed, so the local record is deleted and the label
								// offers adding again. False means VIP was added, so the person is
								// saved as a VIP row.
								if (vip) {
									service.deleteVipFromDB(activity, currentUserID, personExtension.getId());
									changeVipButton.setText(R.string.mx_add_vip);
								} else {
									List<ContactPeople> ps = new ArrayList<ContactPeople>();
									ps.add(toContactPeople(personExtension));
									service.saveVipsToDB(activity, currentUserID, ps);
									changeVipButton.setText(R.string.mx_delete_vip);
								}
								vip = !vip;
							}
						});
			}
		});

		// Runs last, so enable_actions decides whether btn_layout is shown, even after the friend
		// branch hid it. It stays hidden for yourself or a deactivated person, as init set it.
		if (!personExtension.isEnable_actions()) {
			buttonLayout.setVisibility(View.GONE);
		} else if (personExtension.getId() != currentUserID && personExtension.isActived()) {
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Must run after the constructor has assigned personExtension, the flags and currentUserID,
	 * because the visibility checks here and in populateViews read them.
	 */
	private void init() {
		content = LayoutInflater.from(activity).inflate(R.layout.mx_person_detail_simple, null);
		detailContent = (LinearLayout) content.findViewById(R.id.detail_content);
		detailContainer = (LinearLayout) content.findViewById(R.id.detail_content_container);
		buttonLayout = (LinearLayout) content.findViewById(R.id.btn_layout);
		confirmAddButton = (Button) content.findViewById(R.id.confirm_add);
		confirmAddLayout = (RelativeLayout) content.findViewById(R.id.confirm_add_layout);
		sendSmsLayout = (RelativeLayout) content.findViewById(R.id.send_sms_layout);
		sendSmsButton = (Button) content.findViewById(R.id.send_sms);
		changeVipLayout = (RelativeLayout) content.findViewById(R.id.change_vip_layout);
		changeVipButton = (Button) content.findViewById(R.id.change_vip);

		// Hides the buttons for yourself or a deactivated person. populateViews runs after this
		// and does not show btn_layout again for them.
		if (personExtension.getId() == currentUserID || !personExtension.isActived()) {
			View buttonLayout = content.findViewById(R.id.btn_layout);
			buttonLayout.setVisibility(View.GONE);

			View divider = content.findViewById(R.id.divider);
			divider.setVisibility(View.GONE);
		}

		// Called last, because populateViews uses every view found above.
		populateViews();
	}
}
