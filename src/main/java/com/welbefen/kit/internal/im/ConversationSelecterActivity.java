/*
 * Lists the current user's normal conversations so that content passed in through the intent and a
 * shared cache can be sent into one of them: shared text, one or several images, a web link, or a
 * forwarded message. Tapping a row calls startSharing, which blocks further taps through
 * isSendingShare, shows a progress dialog and lets dispatchShareContent build messages according
 * to shareContentType. Each message is first stored locally by handleSendMessage and then handed
 * to MessageSendManager. One callback, registered in onCreate and removed in onDestroy, counts
 * successes against shareMessageCount and then closes the page or asks for confirmation. The
 * header row opens the contacts screen to share into a new conversation instead.
 */
package com.welbefen.kit.internal.im;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.ConversationMessageCache;
import com.welbefen.kit.ConversationSelectAdapter;
import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.MessageSendManager;
import com.welbefen.kit.R;
import com.welbefen.kit.StringUtils;
import com.welbefen.kit.UploadFileInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConversationSelecterActivity extends BaseActivity {

	private ListView list = null;
	private TextView system_titleName = null;
	private ImageButton leftButton = null;
	private ConversationSelectAdapter conversationAdapter;
	private List<Conversation> conversations = new ArrayList<Conversation>();
	/**
	 * Holds -999 until onCreate reads the current identity id, which then keys the conversation
	 * query and the local message rows.
	 */
	private int currentUserID = -999;
	/**
	 * Both come from intent extras, may be null, and are passed unchanged to the contacts screen
	 * when a new conversation is chosen.
	 */
	private ShareLink link = null;
	private ConversationMessage forwardMessage = null;
    /**
     * Set by startSharing and cleared by every path that ends a send; while true, row taps are
     * ignored and handleBackKey does not finish the page.
     */
    private boolean isSendingShare = false;
	private MessageSendManager.SendCallback shareMessageCallbBack =  null;
	/**
	 * Chooses the branch in dispatchShareContent: 0 text, 1 one image URI, 2 a list of image URIs,
	 * 4 link, 5 forward; onCreate replaces -1 with the extra, defaulting to 0.
	 */
	private int shareContentType =  -1;
	/**
	 * Number of messages expected for types 0 to 2; shareMessageSum counts successful replies, and
	 * the batch ends when the two are equal.
	 */
	private int shareMessageCount = 0;
	private int shareMessageSum = 0;
	/**
	 * Read from the intent with default true; when true, a dialog asks whether to return or stay
	 * once all counted messages succeed.
	 */
	private boolean isNeedShareConfirm = true;
    private View headerView = null;
    private TextView moreContactView = null;
    /**
     * Conversation already open elsewhere, read from CacheCleaner; messages sent to it are also
     * pushed into ConversationMessageCache so its open view stays current.
     */
    private int currentConversationId =  CacheCleaner.NO_CONVERSATION;

    /**
     * Created in startSharing; every ending path dismisses it and sets it to null.
     */
    private ProgressDialog progressDialog = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AppConstants.REQUEST_CODE_SHARE_TO_NEW_CONVERSATION://从通讯录选中联系人新建会话后返回，直接关闭转发页面
			finish();
			break;
		default:
			break;
		}
	}

    private void sendImageUri(Uri imageUri, Conversation conversation){
        String imagePath = null;
        if(imageUri.toString().startsWith("file://")){
            imagePath = AppUtils.resolveImagePath(imageUri.toString().replaceAll("file://", ""));
        }else if(imageUri.toString().startsWith("content://")){
            Cursor cursor = managedQuery(Uri.parse(imageUri.toString()),
                    new String[]{MediaStore.Images.Media.DATA},null,null,null);
            if (cursor.moveToFirst()){
                imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // An empty DATA value is treated the same as a missing one.
            if(imagePath == null|| "".equals(imagePath)){
                imagePath = null;
            }else{
                imagePath = AppUtils.resolveImagePath(imagePath);
            }
        }
        if(imagePath != null){
            // An oversized file shows a toast and is no longer counted as a message to send.
            boolean imageAllow = AppUtils.isAttachmentSizeAllowed(ConversationSelecterActivity.this, imagePath);
            if(!imageAllow){
                AppUtils.showToastRes(ConversationSelecterActivity.this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT,true);
                // With a single image the count drops from 1 to 0 and the progress dialog closes
                // here; in a batch the other images still run, and the lower count lets the
                // remaining successes end it.
                shareMessageCount--;
                if(shareMessageCount <= 0){
                    isSendingShare = false;
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }else{
                ConversationMessage messageSend = new ConversationMessage();
                // Both preview URLs point at the local file, so the message can show the picture
                // before any upload.
                messageSend.setThumbnail_url("file://" + imagePath);
                messageSend.setOpen_preview_url("file://" + imagePath);

                List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
                UploadFile uploadFile = null;
                uploadFile = new UploadFile(new File(imagePath));
                // The upload name is the current time in milliseconds plus ".jpg", whatever the
                // source file was called.
                String fileName = System.currentTimeMillis()+".jpg";
                uploadFile.setFileName(fileName);
                uploadFiles.add(uploadFile);
                messageSend.setUploadFiles(uploadFiles);
                messageSend.setMessage_type("image");
                // handleSendMessage runs first so the message already has its conversation,
                // sender, time and local id when sendFileMessage gets it; the result comes back
                // through the file callback registered in onCreate.
                handleSendMessage(messageSend, conversation);
                MessageSendManager.getInstance().sendFileMessage(ConversationSelecterActivity.this, conversation, messageSend);
            }
        }else{
            // If no path can be resolved, the count is lowered and the sending state and dialog
            // are cleared at once, even while other images of a batch are pending.
            shareMessageCount--;
            isSendingShare = false;
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

	/**
	 * Shown once all counted messages have succeeded and isNeedShareConfirm is true; it is not
	 * cancelable, so the user must pick one of its two buttons.
	 */
	private void confirmSharedMessageDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(ConversationSelecterActivity.this);
		b.setMessage(getString(R.string.mx_share_message_success));

		// Returning only ends the sending state and closes this page, going back to the screen
		// that opened it.
		b.setPositiveButton(R.string.mx_share_message_success_return, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isSendingShare = false;
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog = null;
				}
				finish();
				dialog.dismiss();
			}
		});
		// Staying clears the share content, switches to the kit's main screen, notifies the
		// registered ShareListener if there is one, and then closes this page.
		b.setNegativeButton(R.string.mx_share_message_success_stay,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CacheCleaner.getInstance().clearShareContent();
				isSendingShare = false;
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog = null;
				}
				MXKit.getInstance().switchToMainScreen(ConversationSelecterActivity.this);
				ChatManager.ShareListener shareListener = MXUIEngine.getInstance().getChatManager().getShareListener();
				if(shareListener != null){
					shareListener.onSuccess();
				}
				finish();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = b.create();
		dialog.setCancelable(false);
		dialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_select_conversation);

		 // Requires DataCache to already hold a current user with an identity when the page opens.
		 currentUserID = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
        currentConversationId =  CacheCleaner.getInstance().getCurrentConversationId();
		forwardMessage = (ConversationMessage)getIntent().getSerializableExtra("forward_message");
		link = (ShareLink)getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");
		shareContentType = getIntent().getIntExtra("app2app_data_type", 0);
		isNeedShareConfirm = getIntent().getBooleanExtra("is_need_share_confirm", true);

		system_titleName = (TextView) findViewById(R.id.title_name);
		// Type 5 is a forward, so the title reads forward; every other type reads share.
		if(shareContentType == 5){
			system_titleName.setText(R.string.mx_forward);
		} else {
			system_titleName.setText(R.string.mx_share);
		}
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleBackKey();
			}

		});

		list = (ListView) findViewById(R.id.list);

		// The header is inflated without a parent and added before setAdapter, since older
		// ListView versions accept header views only before an adapter is set.
		headerView= LayoutInflater.from(this).inflate(R.layout.mx_select_conversation_header, null);
		moreContactView = (TextView) headerView.findViewById(R.id.more_contact);

		conversationAdapter = new ConversationSelectAdapter(this, conversations);
		list.addHeaderView(headerView);
		list.setAdapter(conversationAdapter);
        moreContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contacts screen receives the same share data and settings so it can send on
                // its own after a multi-choice selection; this page only learns that it returned.
                Intent newConversationIntent = new Intent(ConversationSelecterActivity.this, MXContactsActivity.class);
                newConversationIntent.putExtra("app2app_data_type", shareContentType);
                newConversationIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
                newConversationIntent.putExtra("forward_message", forwardMessage);
                newConversationIntent.putExtra("is_new_conversation", true);
                newConversationIntent.putExtra("contactType", MXContactsActivity.TYPE_CONTACT_MULTI_CHOICE_FORSHARE);
                newConversationIntent.putExtra("is_need_share_confirm", isNeedShareConfirm);
                newConversationIntent.putExtra("contact_select_mode", MXContactsActivity.CONTACT_SELECT_MODE_DEPARTMENT_SELECT_ENABLE);
                // REQUEST_CODE_SHARE_TO_NEW_CONVERSATION is matched in onActivityResult, which closes
                // this page once the contacts screen returns.
                startActivityForResult(newConversationIntent, AppConstants.REQUEST_CODE_SHARE_TO_NEW_CONVERSATION);
            }
        });

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
                //Header的情况
                if (0 == position){
                   return;
                }
				// The header sits at position 0, so list rows are offset by one: tapping position
				// 3 shares to conversations.get(2).
				Conversation toConversation = conversations.get(position -1);
                startSharing(toConversation);
            }
        });

        // Built once, registered as the file callback, and also passed straight to each send call,
        // so every kind of share reports here; progress and new-conversation events are ignored.
        shareMessageCallbBack = new MessageSendManager.FileSendCallback() {
            @Override
            public void onFileProgressUpdate(ConversationMessage message,
                    final UploadFileInfo fileInfo) {

            }

            @Override
            public void onMessageReplySuccess() {
                CacheCleaner.getInstance().clearShareContent();
                if(shareContentType == 5){
                    AppUtils.showToast(ConversationSelecterActivity.this, getString(R.string.mx_toast_forward_success), Toast.LENGTH_SHORT);
                }else{
                    AppUtils.showToast(ConversationSelecterActivity.this,  getString(R.string.mx_toast_share_success),Toast.LENGTH_SHORT);
                }
                // Link and forward shares send exactly one message, so the first success closes
                // the page with no counting and no confirmation.
                if(shareContentType == 4 ||
                        shareContentType == 5 ){
                    isSendingShare = false;
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    finish();
                }else{
                    // For types 0 to 2 each success is counted: three images give count 3, and the
                    // page ends on the third reply, through the dialog or directly.
                    shareMessageSum++;
                    if(shareMessageSum == shareMessageCount){
                        isSendingShare = false;
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if(isNeedShareConfirm){
                            confirmSharedMessageDialog();
                        }else{
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onMessageSendFail(MXError error) {
                // Blank error texts get no toast; any failure resets both counters and closes the
                // page, even if other messages of a batch were still pending.
                if(error != null && error.getMessage() != null && error.getMessage().trim().length() > 0){
                    AppUtils.showToast(ConversationSelecterActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
                }
                isSendingShare = false;
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                shareMessageSum = 0;
                shareMessageCount = 0;
                finish();
            }

            @Override
            public void onNewConversationSuccess(Conversation conversation) {


            }
        };
		// The cast holds because the callback was created as a FileSendCallback.
		MessageSendManager.getInstance().setFileSendCallback((MessageSendManager.FileSendCallback) shareMessageCallbBack);
	}

	private void loadConversations() {
		// Clearing first keeps repeated onResume calls from adding the same conversations twice;
		// the adapter is notified only when the query returns rows.
		conversations.clear();
		DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(this);
		List<Conversation> tempList = dbStoreHelper
				.getNormalConversations(currentUserID);

		if (tempList != null && !tempList.isEmpty()) {
			conversations.addAll(tempList);
			conversationAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				consumed = handleBackKey();
				break;
		    default:
		        consumed = super.onKeyDown(keyCode, event);
				break;
		}
		return consumed;
	}

	/**
	 * Finishes and reports the key as consumed only when no send is in progress; the title bar's
	 * left button calls it too and ignores the result.
	 */
	private boolean handleBackKey() {
        boolean consumed = false;
		if(!isSendingShare){
			finish();
            consumed= true;
		}
        return consumed;
	}

	/**
	 * Inserts the message, takes the returned row id as its local id, and records it as the
	 * conversation's last message. A conversation in state 2 is moved to state 3 and saved; other
	 * states are left as they are.
	 */
	private void handleLocalMessage(ConversationMessage message,
			Conversation mxConversation) {
		DBStoreHelper dbStoreHelper = DBStoreHelper
				.getInstance(ConversationSelecterActivity.this);
		long messageId = dbStoreHelper
				.insertMessageReturnId(message);
		message.setId(messageId);
		dbStoreHelper.updateLastMessage(message,
				mxConversation.getConversation_id(), currentUserID);
		if (mxConversation.getState() == 2) {
			mxConversation.setState(3);
			dbStoreHelper.updateConversationState(mxConversation);
		}
	}

	/**
	 * Fills in conversation id and user from the target conversation, the creation time in
	 * milliseconds as a string, send state 1 and a message_id taken from the object's hashCode,
	 * then stores it. If the target is the conversation open elsewhere, the message also goes into
	 * the in-memory cache: at the front for "DESC" order, at the end otherwise. Nothing happens
	 * when either argument is null.
	 */
	private void handleSendMessage(ConversationMessage message,
			Conversation pendingConversation) {
		if(message != null && pendingConversation != null){
			message.setConversation_id(pendingConversation
					.getConversation_id());
			message.setCurrent_user_id(pendingConversation
					.getCurrent_user_id());
			message.setSender_id(pendingConversation.getCurrent_user_id());
			message.setCreated_at(String.valueOf(System.currentTimeMillis()));
			message.setMessageSendState(1);
			message.setMessage_id(message.hashCode());
			handleLocalMessage(message, pendingConversation);
			if(currentConversationId != CacheCleaner.NO_CONVERSATION && pendingConversation.getConversation_id() == currentConversationId){
				if ("DESC".equalsIgnoreCase(pendingConversation.getMessage_order())) {
					ConversationMessageCache.getInstance()
							.addMessageFirst(message);
				} else {
					ConversationMessageCache.getInstance()
							.addMessage(message);
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the page comes back to the front, for
		// example after the contacts screen.
		loadConversations();
	}

	@Override
	protected void onDestroy() {
		// Removes the file callback registered in onCreate before the activity is torn down.
		MessageSendManager.getInstance().setFileSendCallback(null);
		super.onDestroy();
	}

    /**
     * Ignores taps while a send is running or when the conversation is null; the progress dialog
     * is shown as indeterminate.
     */
    private void startSharing(Conversation conversation) {
        if(!isSendingShare && conversation != null){
            isSendingShare = true;
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_dialog_sending), true);
            dispatchShareContent(conversation);
        }
    }

    /**
     * The cast of CacheCleaner's share content must match shareContentType: a String for 0, a Uri
     * for 1, a List of Uri for 2. Only types 0 to 2 set the counters, since 4 and 5 end on their
     * first success; any other type sends nothing.
     */
    private void dispatchShareContent(Conversation conversation) {
        switch (shareContentType) {
            case 0:
                String textMessage = (String) CacheCleaner.getInstance().getShareContent();
                ConversationMessage textMessageSend = new ConversationMessage();
                textMessageSend.setBody_text(textMessage);
                textMessageSend.setMessage_type("text_message");
                handleSendMessage(textMessageSend, conversation);
                // The counters are set before sendMessage so the callback already sees an expected
                // count of 1.
                shareMessageCount = 1;
                shareMessageSum =0;
                MessageSendManager.getInstance().sendMessage(ConversationSelecterActivity.this, conversation, textMessageSend, shareMessageCallbBack);
                break;
            case 1:
                Uri imageUri = (Uri) CacheCleaner.getInstance().getShareContent();
                // The counters are set before sendImageUri because its oversize and failure paths
                // lower the count.
                shareMessageCount = 1;
                shareMessageSum =0;
                sendImageUri(imageUri, conversation);

                break;
            case 2:
                List<Uri> imageUris = (List<Uri>) CacheCleaner.getInstance().getShareContent();
                // Three URIs set the count to 3; if one is oversized it drops to 2, and the two
                // remaining successes end the batch.
                shareMessageCount = imageUris.size();
                shareMessageSum =0;
                for (int i = 0; i < imageUris.size(); i++){
                    sendImageUri(imageUris.get(i), conversation);
                }
                break;
            case 4:
                ConversationMessage shareLinkMessageSend = new ConversationMessage();
                shareLinkMessageSend.setShareLink(link);
                shareLinkMessageSend.convertShareGraphJson();
                shareLinkMessageSend.setMessage_type("share_link");
                handleSendMessage(shareLinkMessageSend, conversation);
                MessageSendManager.getInstance().sendShareLinkMessage(ConversationSelecterActivity.this, conversation, shareLinkMessageSend, shareMessageCallbBack);
                break;

            case 5:

                if(forwardMessage != null){
                    String messageType =  forwardMessage.getMessage_type();
                    // Text and plugin messages are resent through sendMessage; text bodies are
                    // first turned from HTML into plain text.
                    if(messageType.equals("text_message") || messageType.equals("plugin_message")){
                        if(messageType.equals("text_message")){
                            String text =  StringUtils.htmlToPlainText(forwardMessage.getBody_text());
                            forwardMessage.setBody_text(text);
                        }
                        handleSendMessage(forwardMessage, conversation);
                        MessageSendManager.getInstance().sendMessage(ConversationSelecterActivity.this, conversation, forwardMessage, shareMessageCallbBack);
                    }else if(messageType.equals("voice_file")){
                        // Attachment forwards store a prefix plus the existing file id, so file id
                        // 42 gives "voice_file:42". forwardFileMessage gets no conversation
                        // argument; the message carries the target conversation id set by
                        // handleSendMessage.
                        forwardMessage.setLocalAttach_json(String.format("voice_file:%d", forwardMessage.getFile_id()));
                        handleSendMessage(forwardMessage, conversation);
                        MessageSendManager.getInstance().forwardFileMessage(ConversationSelecterActivity.this, forwardMessage, shareMessageCallbBack);
                    }else if(forwardMessage.getMessageMode() ==  ConversationMessage.Mode.SENDER_FILE || forwardMessage.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE ){
                        forwardMessage.setLocalAttach_json(String.format("uploaded_file:%d", forwardMessage.getFile_id()));
                        handleSendMessage(forwardMessage, conversation);
                        MessageSendManager.getInstance().forwardFileMessage(ConversationSelecterActivity.this, forwardMessage, shareMessageCallbBack);
                    } else if(messageType.equals("image")){
                        // Original images are tagged "original_image"; other images use the same
                        // "uploaded_file" prefix as files and videos.
                        if(forwardMessage.isOriginal_image()){
                            forwardMessage.setLocalAttach_json(String.format("original_image:%d", forwardMessage.getFile_id()));
                        }else{
                            forwardMessage.setLocalAttach_json(String.format("uploaded_file:%d", forwardMessage.getFile_id()));
                        }
                        handleSendMessage(forwardMessage, conversation);
                        MessageSendManager.getInstance().forwardFileMessage(ConversationSelecterActivity.this, forwardMessage, shareMessageCallbBack);
                    } else if(messageType.equals("video")){
                        forwardMessage.setLocalAttach_json(String.format("uploaded_file:%d", forwardMessage.getFile_id()));
                        handleSendMessage(forwardMessage, conversation);
                        MessageSendManager.getInstance().forwardFileMessage(ConversationSelecterActivity.this, forwardMessage, shareMessageCallbBack);
                    } else if(messageType.equals("share_link")){
                        forwardMessage.convertShareGraphJson();
                        handleSendMessage(forwardMessage, conversation);
                        MessageSendManager.getInstance().sendShareLinkMessage(ConversationSelecterActivity.this, conversation, forwardMessage, shareMessageCallbBack);
                    }else{
                        // An unsupported type shows a toast and clears the sending state, leaving
                        // the page open so another choice can be made.
                        AppUtils.showToast(ConversationSelecterActivity.this, getString(R.string.mx_toast_msg_type_not_support_forward), Toast.LENGTH_SHORT);
                        isSendingShare = false;
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }

                break;
            default:
                break;
        }
    }
}
