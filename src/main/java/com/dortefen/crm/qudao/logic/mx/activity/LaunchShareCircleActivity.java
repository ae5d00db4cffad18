/*
 * Receives text or images shared from other apps and forwards them to the circle. The flow follows
 * the chat launcher: onCreate checks the network and picks a handler by action and MIME type. Each
 * handler stores the payload in SharedValueHolder, calls dispatchShare with code 4 (text), 5 (one
 * image) or 6 (several images), then finishes. dispatchShare posts through MXAPI's circle methods
 * when a user is logged in and unlocked. Otherwise it hands the type code to the login or gesture
 * page, and the payload stays in the holder.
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
 * 接收系统分享的文本或图片，并分享到圈子
 */
public class LaunchShareCircleActivity extends RootActivity {

    /**
     * The cast in each case relies on the holder's value matching the code, e.g. code 6 expects a
     * List of Uri stored by handleMultiImageShare.
     */
    private void dispatchShare(int shareDataType) {
        MXCurrentUser currentUser = MXAPI.getInstance(LaunchShareCircleActivity.this).currentUser();
        if (currentUser != null) {
            boolean isLockRequired = GestureLockChecker.isLockRequired(LaunchShareCircleActivity.this, currentUser.getLoginName());
            // Only the code travels in the extras; the payload must still be in SharedValueHolder
            // when the lock page continues.
            if (isLockRequired) {//如果需要，则先跳转到手势解锁页面
                Intent intent = new Intent(LaunchShareCircleActivity.this, GesturePasswordActivity.class);
                intent.putExtra("start_type_app2app", true);
                intent.putExtra("app2app_data_type", shareDataType);
                startActivity(intent);
            } else {
                // Codes 4–6 differ from the chat launcher's 0–2, so the same "app2app_data_type"
                // key distinguishes a circle share from a chat share; any other code shares
                // nothing.
                switch (shareDataType) {
                    case 4: { //文本
                        String shareMessage = (String) SharedValueHolder.getInstance().getValue();
                        MXAPI.getInstance(LaunchShareCircleActivity.this).shareTextToCircle(LaunchShareCircleActivity.this, shareMessage);
                        break;
                    }
                    case 5: { //单张图片
                        Uri uri = (Uri) SharedValueHolder.getInstance().getValue();
                        MXAPI.getInstance(LaunchShareCircleActivity.this).shareImageToCircle(LaunchShareCircleActivity.this, uri);
                        break;
                    }
                    case 6: { //多张图片
                        List<Uri> uris = (List<Uri>) SharedValueHolder.getInstance().getValue();
                        MXAPI.getInstance(LaunchShareCircleActivity.this).shareImagesToCircle(LaunchShareCircleActivity.this, uris);
                        break;
                    }
                }
            }
        } else {
            // With no current user, the login page is started instead, carrying the same flag and
            // code.
            Intent intent = new Intent(LaunchShareCircleActivity.this, CRMLoginActivity.class);
            intent.putExtra("start_type_app2app", true);
            intent.putExtra("app2app_data_type", shareDataType);
            startActivity(intent);
        }
    }

    private void handleTextShare(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Empty text passes this check; only a missing extra leads to the toast.
        if (sharedText != null) {
            SharedValueHolder.getInstance().setValue(sharedText);
            // Storing first is required, since dispatchShare reads the value back from the holder.
            dispatchShare(4);
        } else {
            AppDialogs.showToastText(LaunchShareCircleActivity.this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }
        // Finishes whether the share went through, was deferred to another page, or was rejected.
        LaunchShareCircleActivity.this.finish();
    }

    private void handleImageShare(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            SharedValueHolder.getInstance().setValue(imageUri);
            dispatchShare(5);
        } else {
            AppDialogs.showToastText(LaunchShareCircleActivity.this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }
        LaunchShareCircleActivity.this.finish();

    }

    private void handleMultiImageShare(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both a null and an empty list count as unsupported.
        if (imageUris != null && !imageUris.isEmpty()) {
            SharedValueHolder.getInstance().setValue(imageUris);
            dispatchShare(6);
        } else {
            AppDialogs.showToastText(LaunchShareCircleActivity.this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }
        LaunchShareCircleActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing network ends the activity before the intent is examined.
        if (!AppDialogs.isNetworkAvailable(LaunchShareCircleActivity.this)) {
            AppDialogs.showToastText(LaunchShareCircleActivity.this, getString(R.string.error_no_network), Toast.LENGTH_SHORT);
            LaunchShareCircleActivity.this.finish();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Exact match only: a type such as "text/html" with ACTION_SEND reaches no handler.
            if ("text/plain".equals(type)) {
                handleTextShare(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleImageShare(intent); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // Only image MIME types are handled for multiple items; other multi-item shares are
            // ignored.
            if (type.startsWith("image/")) {
                handleMultiImageShare(intent); // Handle multiple images being sent
            }
        }
    }
}
