/*
 * Shows a group conversation's name, avatar and QR code image. The name, avatar URL and
 * conversation id come from intent extras; without an id the screen finishes at once. The QR image
 * is sized to a square of 70% of the display width and loaded from the kit's server host by
 * conversation id, bypassing both memory and disk cache.
 */
package com.welbefen.kit.internal.im;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AvatarImageUtils;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ConversationSettingQRCodeActivity extends BaseActivity {

    /**
     * The conversation id is appended directly, so conversation 15 gives host +
     * "/qr_conversation/get_qrcode?conversation_id=15".
     */
    private static final String QR_CODE_PATH = "/qr_conversation/get_qrcode?conversation_id=";

    private ImageView           avatarView   = null;
    private TextView            nameView     = null;
    private ImageView           qrImageView  = null;

    private ImageButton         leftbutton   = null;

    private TextView            system_titleName =null;

    private void initView() {
        setContentView(R.layout.mx_conversation_message_setting_qr);

        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName.setText(R.string.mx_message_setting_qrcode_title);

        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameView = (TextView) findViewById(R.id.conversation_name);
        String conversationName = getIntent().getStringExtra("Conversation_name");
        if (conversationName != null && !"".equals(conversationName)) {
            nameView.setText(conversationName);
        }

        /*
         * 用于 获取二维码的编码。
         */
        int conversationId = getIntent().getIntExtra("Conversation_id", -999);
        // -999 is the default used when "Conversation_id" is absent; finish() does not end this
        // method, but in that case no avatar or QR setup runs.
        if (conversationId == -999) {
            finish();
        } else {
            // Stays 0 when no current user is cached; the value is passed to displayAvatar
            // alongside the avatar URL.
            int currentPersonId = 0;
            UserAccount account = DataCache.getInstance().getCurrentUser();
            if (account != null)
                currentPersonId = account.getCurrentIdentity().getId();
            /**
             * 用于 获取 Avatar
             */
            String conversationAvatar = getIntent().getStringExtra("Conversation_avatar");
            avatarView = (ImageView) findViewById(R.id.conversation_avatar);
            if (conversationAvatar != null && !"".equals(conversationAvatar)) {
                AvatarImageUtils.displayAvatar(avatarView, conversationAvatar, currentPersonId);
            } else {
                avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
            }

            qrImageView = (ImageView) findViewById(R.id.conversation_qr_image);
            // For a display 1080 px wide, 1080 × 0.7 = 756.0, truncated to 756, so the image view
            // becomes 756 × 756.
            int qrSize = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
            ViewGroup.LayoutParams params = qrImageView.getLayoutParams();
            params.width = qrSize;
            params.height = qrSize;
            qrImageView.setLayoutParams(params);

            // The server host from the kit configuration comes first, with no separator added, so
            // QR_CODE_PATH supplies the leading slash.
            String url = MXKit.getInstance().getKitConfiguration().getServerHost() + QR_CODE_PATH + conversationId;

            // the QR image is loaded without caching
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
            ImageLoader.getInstance().displayImage(url, qrImageView, options, AppConstants.IMAGE_LOADING_LISTENER);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * The back key and the title's left button both just finish, since this screen returns no
     * result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
