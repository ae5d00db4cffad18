/*
 * Receives text or images shared from other apps and forwards them to chat. onCreate checks the
 * network, then picks a handler from the intent's action and MIME type. Each handler puts the
 * payload in the SharedValueHolder singleton, calls dispatchShare with a type code (0 text, 1 one
 * image, 2 several images), then finishes. dispatchShare sends the payload to chat through MXAPI
 * only when a user is logged in and no gesture lock is required. Otherwise it starts the login or
 * gesture page with the same code and leaves the payload in the holder.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.mx.CRMLoginActivity;
import com.dortefen.crm.qudao.logic.mx.RootActivity;
import com.dortefen.crm.qudao.logic.mx.util.AppDialogs;
import com.dortefen.crm.qudao.logic.mx.util.GestureLockChecker;
import com.dortefen.crm.qudao.logic.mx.util.SharedValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收系统分享的文本或图片，并分享到聊天
 */
public class LaunchShareActivity extends RootActivity {

    /**
     * Routes by login and lock state. shareDataType must match the type of the value last stored
     * in SharedValueHolder, because each case casts it without checking; for example, code 1 casts
     * it to Uri.
     */
    private void dispatchShare(int shareDataType) {
        MXCurrentUser currentUser = MXAPI.getInstance(LaunchShareActivity.this).currentUser();
        if (currentUser != null) {
            //判断是否需要手势解锁
            boolean isLockRequired = GestureLockChecker.isLockRequired(LaunchShareActivity.this, currentUser.getLoginName());
            // The extras carry only the type code, never the payload, so the payload stays in
            // SharedValueHolder for the next page to read.
            if (isLockRequired) {//如果需要，则先跳转到手势解锁页面
                Intent intent = new Intent(LaunchShareActivity.this, GesturePasswordActivity.class);
                intent.putExtra("start_type_app2app", true);
                intent.putExtra("app2app_data_type", shareDataType);
                startActivity(intent);
            } else {
                // Codes outside 0–2 fall through the switch and nothing is shared.
                switch (shareDataType) {
                    case 0: //文本
                        String shareMessage = (String) SharedValueHolder.getInstance().getValue();
                        MXAPI.getInstance(LaunchShareActivity.this).shareTextToChat(LaunchShareActivity.this, shareMessage);
                        break;
                    case 1: //单张图片
                        Uri uri = (Uri) SharedValueHolder.getInstance().getValue();
                        MXAPI.getInstance(LaunchShareActivity.this).shareImageToChat(LaunchShareActivity.this, uri);
                        break;
                    case 2: //多张图片
                        List<Uri> uris = (List<Uri>) SharedValueHolder.getInstance().getValue();
                        MXAPI.getInstance(LaunchShareActivity.this).shareImagesToChat(LaunchShareActivity.this, uris);
                        break;
                }
            }
        } else {
            // A null current user means no one is logged in, so the login page gets the same flag
            // and type code as the lock page.
            Intent intent = new Intent(LaunchShareActivity.this, CRMLoginActivity.class);
            intent.putExtra("start_type_app2app", true);
            intent.putExtra("app2app_data_type", shareDataType);
            startActivity(intent);
        }
    }

    /**
     * An empty string is still non-null and gets shared; only a missing EXTRA_TEXT shows the
     * unsupported-message toast.
     */
    private void handleTextShare(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            //处理文本分享
            SharedValueHolder.getInstance().setValue(sharedText);
            // The value is stored before dispatch because dispatchShare, and any page it starts,
            // reads it back from the holder.
            dispatchShare(0);
        } else {
            AppDialogs.showToastText(LaunchShareActivity.this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }
        // Runs in both branches, including after another page has been started.
        LaunchShareActivity.this.finish();
    }

    private void handleImageShare(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            //处理单张图片分享
            SharedValueHolder.getInstance().setValue(imageUri);
            dispatchShare(1);
        } else {
            AppDialogs.showToastText(LaunchShareActivity.this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }
        LaunchShareActivity.this.finish();

    }

    private void handleMultiImageShare(Intent intent) {
        // An empty list is treated like a missing one and gets the toast.
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null && !imageUris.isEmpty()) {
            //处理多张照片分享
            SharedValueHolder.getInstance().setValue(imageUris);
            dispatchShare(2);
        } else {
            AppDialogs.showToastText(LaunchShareActivity.this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }
        LaunchShareActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a network, the share is dropped with a toast before the intent is read.
        super.onCreate(savedInstanceState);
        //判断网络
        if (!AppDialogs.isNetworkAvailable(LaunchShareActivity.this)) {
            AppDialogs.showToastText(LaunchShareActivity.this, getString(R.string.error_no_network), Toast.LENGTH_SHORT);
            LaunchShareActivity.this.finish();
            return;
        }
        //获取业务参数
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        //判断业务类型
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // The type must equal "text/plain" exactly; with ACTION_SEND and "text/html", neither
            // branch matches and no handler runs.
            if ("text/plain".equals(type)) {
                handleTextShare(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleImageShare(intent); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // ACTION_SEND_MULTIPLE accepts only image types such as "image/png"; multiple text
            // items are ignored.
            if (type.startsWith("image/")) {
                handleMultiImageShare(intent); // Handle multiple images being sent
            }
        }
    }
}
