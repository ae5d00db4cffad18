package com.welbefen.kit.api.internal;

import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.AppConstants;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.contact.LocalContactListActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.ArrayList;
import java.util.List;

public class App2AppBlankActivity extends BaseActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null result intent carries no selection, so the activity finishes without calling any
		// callback.
		if (intent == null) {			
			finish();
			return;
		}
		
		// Each request code must match the one used in onCreate: REQUEST_CODE_SINGLE_CHOICE for a
		// single user, REQUEST_CODE_MULTI_CHOICE for several users, REQUEST_CODE_ADDRESS_CONTACTS for
		// address book contacts.
		switch (requestCode) {
		case AppConstants.REQUEST_CODE_SINGLE_CHOICE:
			// 单选人
			WBPersonPO singleSelectedPerson = (WBPersonPO) intent.getSerializableExtra("singleChoicePersonResult");
			// The picker must return the callbackIndex extra, which is the value onCreate
			// forwarded from callbackKey; it is the only link between this result and the caller's
			// callback.
			String singleSelectCallbackIndex = intent.getStringExtra("callbackIndex");
			
			// Copies the picker's person fields one by one into the public MXUser bean, so the
			// callback receives the public type rather than WBPersonPO.
			com.welbefen.kit.api.bean.MXUser user = new com.welbefen.kit.api.bean.MXUser();
			user.setId(singleSelectedPerson.getId());
			user.setEmail(singleSelectedPerson.getEmail());
			user.setName(singleSelectedPerson.getName());
			user.setLoginName(singleSelectedPerson.getLogin_name());
			user.setAvatarUrl(singleSelectedPerson.getAvatar_url());
			user.setDept_id(singleSelectedPerson.getDept_id());
			user.setDept_code(singleSelectedPerson.getDept_code());
			user.setDept_name(singleSelectedPerson.getDept_name());

			// When no callback is found for the key, or the callback is not a UserCallback, the
			// instanceof check drops the result without any notice.
			MXApiCallback	callback = MXCallbackHost.getInstance().popCallback(singleSelectCallbackIndex);
			if (callback != null && callback instanceof UserCallback) {
				UserCallback	userCallback = (UserCallback) callback;
				userCallback.onResult(user);
			}
			
			break;
		case AppConstants.REQUEST_CODE_MULTI_CHOICE:
			// 多选人
			List<WBPersonPO> multiSelectedPersons = (List<WBPersonPO>) intent.getSerializableExtra("multiChoicePersonResult");
			
			// Builds one MXUser per selected person, in list order; an empty selection still
			// reaches the callback as an empty list.
			List<com.welbefen.kit.api.bean.MXUser> users = new ArrayList<com.welbefen.kit.api.bean.MXUser>();
			for (int i = 0; i < multiSelectedPersons.size(); i++) {
				com.welbefen.kit.api.bean.MXUser	selectedUser = new com.welbefen.kit.api.bean.MXUser();
				selectedUser.setId(multiSelectedPersons.get(i).getId());
				selectedUser.setEmail(multiSelectedPersons.get(i).getEmail());
				selectedUser.setName(multiSelectedPersons.get(i).getName());
				selectedUser.setLoginName(multiSelectedPersons.get(i).getLogin_name());
				selectedUser.setAvatarUrl(multiSelectedPersons.get(i).getAvatar_url());
				selectedUser.setDept_id(multiSelectedPersons.get(i).getDept_id());
				selectedUser.setDept_code(multiSelectedPersons.get(i).getDept_code());
				selectedUser.setDept_name(multiSelectedPersons.get(i).getDept_name());
				users.add(selectedUser);
			}
			String multiSelectCallbackIndex = intent.getStringExtra("callbackIndex");
			
			// Reuses the callback variable declared in the single-choice case, which is visible
			// here because all cases of a switch share one block.
			callback = MXCallbackHost.getInstance().popCallback(multiSelectCallbackIndex);
			if (callback != null && callback instanceof UserCallback) {
				UserCallback	userCallback = (UserCallback) callback;
				userCallback.onResult(users);
			}
			
			break;
		case AppConstants.REQUEST_CODE_ADDRESS_CONTACTS:
			// 选择通讯录人
			List <LocalContact> contactList = (List<LocalContact>) intent.getSerializableExtra("selected_local_contacts");
			// Keeps only the name and phone of each local contact; no other LocalContact field
			// reaches the AddressContact.
			List <AddressContact> addressContactList = new ArrayList<>();
			for (int i = 0; i < contactList.size(); i ++) {
				AddressContact addressContact = new AddressContact();
				addressContact.setName(contactList.get(i).getName());
				addressContact.setPhoneNumber(contactList.get(i).getPhone());
				addressContactList.add(addressContact);
			}
			String addressContactsCallbackIndex = intent.getStringExtra("callbackIndex");
			
			MXApiCallback addressContactsCallback = MXCallbackHost.getInstance().popCallback(addressContactsCallbackIndex);
			if (addressContactsCallback != null && addressContactsCallback instanceof AddressContactsCallback) {
				((AddressContactsCallback) addressContactsCallback).onResult(addressContactList);
			}
			
			break;
		default:
			break;
		}
		
		// Every request code, including unknown ones, ends here, so the blank activity never stays
		// behind once a result arrives.
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// The default of -1 sends a missing type to the default branch, which finishes
			// immediately.
			int app2appType = getIntent().getIntExtra("app2appType", -1);
			String callbackIndex = getIntent().getStringExtra("callbackKey");
			
			Intent intent;
			
			switch (app2appType) {
			case 100:
				// select users
				boolean	multiSelect = getIntent().getBooleanExtra("mxinterface_selectuser", false);
				boolean select_all = getIntent().getBooleanExtra("mxinterface_selectuser_all", false);
                String select_user_title = getIntent().getStringExtra("mxinterface_selectuser_title");
				
				intent = new Intent(this, MXContactsActivity.class);
				intent.putExtra("callbackIndex", callbackIndex);
				intent.putExtra("select_user_all", select_all);
				if (!(select_user_title == null || "".equals(select_user_title)))
					intent.putExtra("select_user_title", select_user_title);
				// The multiSelect flag picks both the contactType and the request code, and the
				// request code decides which branch of onActivityResult parses the result.
				if (multiSelect) {
					intent.putExtra("contactType", MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE);
					startActivityForResult(intent, AppConstants.REQUEST_CODE_MULTI_CHOICE);
				}
				else {
					intent.putExtra("contactType", MXContactsActivity.TYPE_CONTACT_SINGLE_CHOICE);
					startActivityForResult(intent, AppConstants.REQUEST_CODE_SINGLE_CHOICE);
				}
				
				break;
			case 101:
				// share a link to a conversation
				ShareLink webShareGraph = (ShareLink) getIntent().getSerializableExtra("SHARE_LINK");
				
				intent = new Intent(this, ConversationSelecterActivity.class);
				intent.putExtra("MXKIT_WEB_SHARE_GRAPH", webShareGraph);
				intent.putExtra("app2app_data_type", 4);
				// Share flows expect no result and use no callback, so the activity finishes right
				// after starting the share screen.
				startActivity(intent);
				finish();
				break;
			case 102:
				// share a link to the circle
				webShareGraph = (ShareLink) getIntent().getSerializableExtra("SHARE_LINK");
				
				intent = new Intent(this, NewMessageShareGraphActivity.class);
				intent.putExtra("MXKIT_WEB_SHARE_GRAPH", webShareGraph);
				startActivity(intent);
				finish();
				break;
			case 103:
				// select local address book contacts
				intent = new Intent(this, LocalContactListActivity.class);
				intent.putExtra("callbackIndex", callbackIndex);
				// page_title is passed on as given and may be null when the caller set no title.
				intent.putExtra("page_title", getIntent().getStringExtra("mxinterface_select_address_title"));
				startActivityForResult(intent, AppConstants.REQUEST_CODE_ADDRESS_CONTACTS);
				break;
			default:
				finish();
				break;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
