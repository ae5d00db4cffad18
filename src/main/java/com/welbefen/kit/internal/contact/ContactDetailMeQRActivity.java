/*
 * Shows the signed-in user's QR code together with the avatar and name passed in by the caller.
 * initView, called from onCreate, sets the layout and fills the name and avatar from the intent
 * extras. It then sizes the QR image as a square of 70% of the screen width and loads that image
 * from the configured server host, with memory and disk caching turned off.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.internal.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ContactDetailMeQRActivity extends BaseActivity {

    private ImageView avatarView = null;

    private TextView userNameView = null;

    private ImageView qrImageView = null;

    /**
     * Extra keys the caller fills with the avatar URL and the display name; both may be absent.
     */
    public static final String EXTRA_USER_AVATAR = "user_avatar";

    public static final String EXTRA_USER_NAME = "user_name";

    /**
     * Path appended to the server host to fetch the QR image.
     */
    private static final String QR_CODE_PATH = "/qr_add_friend/get_qrcode";

    private ImageButton leftbutton = null;

    private TextView system_titleName = null;

    private void initView() {

        // The layout is set here rather than in onCreate, so every view lookup below depends on
        // this line running first.
        setContentView(R.layout.mx_person_detail_me_qr);

        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName.setText(R.string.mx_current_user_qrcode_title);

        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ContactDetailMeQRActivity.this.finish();
            }
        });

        userNameView = (TextView) findViewById(R.id.user_name);
        String userName = getIntent().getStringExtra(EXTRA_USER_NAME);
        // A missing or empty name leaves the layout's default text.
        if (userName != null && !"".equals(userName)) {
            userNameView.setText(userName);
        }
        String userAvatar = getIntent().getStringExtra(EXTRA_USER_AVATAR);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        if (userAvatar != null && !"".equals(userAvatar)) {
            // An avatar starting with a slash is treated as a server path and prefixed with the
            // server host; any other value is used as a full URL, and no avatar at all falls back
            // to the default icon.
            if (userAvatar.startsWith("/")) {
                ImageLoader.getInstance().displayImage(MXKit.getInstance()
                                    .getKitConfiguration().getServerHost()
                                                                + userAvatar,
                                                        avatarView,
                                                        MXKit.getInstance().getAvatarDisplayImageOptions(),
                                                        AppConstants.IMAGE_LOADING_LISTENER);
            } else {
                ImageLoader.getInstance().displayImage(userAvatar, avatarView,
                                    MXKit.getInstance().getAvatarDisplayImageOptions(),
                                                        AppConstants.IMAGE_LOADING_LISTENER);
            }
        } else {
            avatarView.setImageResource((R.drawable.mx_default_icon_avatar));
        }
        qrImageView = (ImageView) findViewById(R.id.user_qr_image);
        // The square side is 70% of the display width, truncated to an int: a width of 1080 pixels
        // gives 756.
        int layoutWidth = (int) (getWindowManager().getDefaultDisplay()
                                                .getWidth() * 0.7);
        ViewGroup.LayoutParams lp = qrImageView.getLayoutParams();
        lp.width = layoutWidth;
        lp.height = layoutWidth;
        qrImageView.setLayoutParams(lp);

        String qrImagePath = MXKit.getInstance().getKitConfiguration()
                                            .getServerHost()
                                            + QR_CODE_PATH;
        // With caching off in memory and on disk, each opening fetches the QR image from the
        // server again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                            .cacheInMemory(false).cacheOnDisk(
                                                            false).build();
        ImageLoader.getInstance().displayImage(qrImagePath, qrImageView,
                                                options,
                                                AppConstants.IMAGE_LOADING_LISTENER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Back finishes the activity and reports the key as consumed; every other key goes to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }
}
