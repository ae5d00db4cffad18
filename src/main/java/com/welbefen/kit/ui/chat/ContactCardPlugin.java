/*
 * A chat plugin that sends contacts picked from the address book as card messages and draws them
 * back as tappable cards. createPluginMessage opens the contact picker through MXAPI, encodes each
 * picked contact as JSON with "name" and "mobile", tags each message with this plugin's key, and
 * sends them all in one batch. getPluginView parses that same JSON into a card view. Tapping the
 * card offers to add the contact to the phone's contacts or to dial its number.
 */
package com.welbefen.kit.ui.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.ContactsHelper;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AddressContactsCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactCardPlugin extends MXChatPlugin {
	
	@Override
	public void createPluginMessage(final Context context, final MXChatPluginMessageSender sender) {
		MXAPI.getInstance(context).selectAddressContacts(context, context.getString(R.string.mx_title_send_business_card), new AddressContactsCallback() {
			@Override
			public void onFail(MXError error) {
				
			}

			@Override
			public void onLoading() {
				
			}

			@Override
			public void onResult(List<AddressContact> result) {
				// A null or empty selection sends nothing. The other picker callbacks do nothing.
				if(result == null || result.isEmpty()) return;

				List<MXChatPluginMessge> gorupMsg = new ArrayList<MXChatPluginMessge>();

				for(AddressContact contact : result){
					JSONObject json = new JSONObject();
					json.put("name",contact.getName());
					json.put("mobile",contact.getPhoneNumber());
					// Each message carries this plugin's key, so the receiving side can route it
					// back to this plugin for rendering.
					gorupMsg.add(new MXChatPluginMessge(json.toJSONString(),ContactCardPlugin.this.getKey()));
				}
				sender.sendMultiMessage(gorupMsg);
			}

			@Override
			public void onSuccess() {

			}
		});
	}

	@Override
	public View getPluginView(final Context context, String content) {
		JSONObject json = null;
		try {
			// Content that cannot be parsed is logged, and null is returned, so no card view is
			// produced.
			json = JSONObject.parseObject(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(json == null) return null;
		
		View contactCard = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_card, null);
		TextView tvName = (TextView) contactCard.findViewById(R.id.name);
		TextView tvMobile = (TextView) contactCard.findViewById(R.id.phone);
		
		// These values are read once and captured by the click handlers below. A missing field
		// reads as null.
		final String name = json.getString("name");
		final String mobile = json.getString("mobile");
		tvName.setText(name);
		tvMobile.setText(mobile);
		
		contactCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				
			    builder.setItems(new String[] {context.getString(R.string.mx_dialog_operation_item_add_to_contacts), context.getString(R.string.mx_dialog_operation_item_dial)}, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            switch (which) {
			                case 0:
			                	// Adding a contact needs both a name and a number. Otherwise a
			                	// toast asks for complete details and the dialog stays open.
			                	if(name != null && !"".equals(name) && mobile != null && !"".equals(mobile)){
			                		ContactsHelper.getInstance().addContact(context, name, mobile, null);
									AppUtils.showToast(context, context.getString(R.string.mx_toast_have_been_added), Toast.LENGTH_SHORT);
									dialog.dismiss();
			                	}else{
			                		AppUtils.showToast(context, context.getString(R.string.mx_toast_please_complete_contact_info), Toast.LENGTH_SHORT);
			                	}
								
			                    break;
			                // Any item other than the first dials the number, but only when there
			                // is one. The dialog is dismissed either way.
			                default:
			                	if(mobile !=null && !"".equals(mobile)){
			                		AppUtils.dial(context, mobile);
								}
								dialog.dismiss();
			                    break;
			            }
			        }
			    });
			    builder.show();
			}
		});
		return contactCard;
	}
}
