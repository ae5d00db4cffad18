/*
 * Shows the signed-in user's profile page: it fills in the avatar, name and department, and routes
 * taps on the avatar and menu rows to MXAPI screens or to local activities. onCreate binds views,
 * then listeners, then loads the user. onResume loads the user again, so coming back from a
 * sub-screen refreshes the page. The name and avatar come at once from MXAPI.currentUser(). The
 * department arrives later through the UserCallback method onResult(MXUser), after personInfo is
 * requested. The back key goes to a checker from the shared BackPressManager instead of the
 * default handling.
 */
package com.dortefen.crm.qudao.logic.mx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXUser;
import com.welbefen.kit.api.callback.UserCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.main.activity.AdviseFeedbackActivity;
import com.dortefen.crm.qudao.logic.mx.ImageOptions;
import com.dortefen.crm.qudao.logic.mx.task.AppVisibilityChecker;
import com.dortefen.crm.qudao.logic.mx.task.BackPressManager;
import com.dortefen.crm.qudao.view.widget.roundimageview.RoundImageView;

import java.util.List;

public class MySettingActivity extends BaseActivity implements View.OnClickListener, UserCallback {

    /**
     * 用户头像控件
     */
    private RoundImageView headImage;
    /**
     * 用户头像背景控件
     */
    private ImageView titleImage;
    /**
     * 用户名字控件
     */
    private TextView nameText;
    /**
     * 用户部门
     */
    private TextView deptText;
    /**
     * 我的收藏控件
     */
    private TextView collectText;
    /**
     * 消息设置控件
     */
    private TextView messageText;
    /**
     * 上传的文件控件
     */
    private TextView uploadText;
    /**
     * 下载的文件控件
     */
    private TextView downloadText;
    /**
     * 系统设置
     */
    private TextView settingText;
    /**
     * 意见反馈
     */
    private TextView adviseText;
    /**
     * 返回键处理
     */
    private BackPressManager backPressManager;

    /**
     * 绑定view
     */
    private void bindViews(){
        // Must run after setContentView, because findViewById searches the inflated layout. Each
        // cast assumes the layout id points to a widget of that type.
        headImage = (RoundImageView)findViewById(R.id.my_setting_title_head_img);
        titleImage = (ImageView)findViewById(R.id.my_setting_title_img);
        nameText = (TextView)findViewById(R.id.my_setting_name_txt);
        deptText = (TextView)findViewById(R.id.my_setting_dept_txt);
        collectText = (TextView)findViewById(R.id.my_setting_collect_txt);
        messageText = (TextView)findViewById(R.id.my_setting_message_txt);
        uploadText = (TextView)findViewById(R.id.my_setting_upload_txt);
        downloadText = (TextView)findViewById(R.id.my_setting_download_txt);
        settingText = (TextView)findViewById(R.id.my_setting_setting_txt);
        adviseText = (TextView)findViewById(R.id.my_setting_advise_txt);
    }

    /**
     * Needs bindViews to have run first, or these fields are still null. The activity is the one
     * listener for every row, and onClick tells the rows apart by view id.
     */
    private void setListeners(){
        headImage.setOnClickListener(this);
        collectText.setOnClickListener(this);
        messageText.setOnClickListener(this);
        uploadText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        adviseText.setOnClickListener(this);
    }

    /**
     * MX：获取用户信息
     */
    private void loadCurrentUser() {
        // Read at once from the SDK and may be null, so it is only shown after the null check
        // below.
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();

        // The lookup is keyed by the user name cached in preferences. Its answer comes back later
        // to onResult(MXUser) on this activity, which fills in the department. It is requested
        // even when currentUser is null.
        String userName = PrefsUtil.getString("com.dortefen.crm.qudao.mxUserName");
        MXAPI.getInstance(this).personInfo(userName, this);

        if (currentUser != null) {
            bindUserInfo(currentUser);
        }
    }

    /**
     * 将用户信息显示在UI上
     */
    private void bindUserInfo(MXCurrentUser user) {

        // Adds the fixed suffix "/large" to the avatar URL, so a URL ending in ".../avatar"
        // becomes ".../avatar/large".
        final String imageUrl = user.getAvatarUrl() + "/large";
        // Loads asynchronously into headImage with the shared avatar options and listener, so the
        // name below is set before the image appears.
        ImageLoader.getInstance().displayImage(imageUrl, headImage, ImageOptions.AVATAR_OPTIONS,
                ImageOptions.DEFAULT_LISTENER);
        nameText.setText(user.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindViews, since the views only exist once this layout is inflated.
        setContentView(R.layout.wuba_act_my_setting);

        // Taken before any key event can reach handleBack, which reads its checker.
        backPressManager = BackPressManager.getInstance();
        bindViews();
        setListeners();
        loadCurrentUser();
    }


    @Override
    public void onClick(View v) {
        // Ids that match no case do nothing.
        switch (v.getId()) {
            case R.id.my_setting_title_head_img:
                MXAPI.getInstance(this).viewCurrentUser();
                break;
            case R.id.my_setting_collect_txt:
                MXAPI.getInstance(this).viewFavorite();
                break;
            case R.id.my_setting_message_txt:
                MXAPI.getInstance(this).viewMessages();
                break;
            case R.id.my_setting_upload_txt:
                MXAPI.getInstance(this).viewUploadedFile();
                break;
            case R.id.my_setting_download_txt:
                MXAPI.getInstance(this).viewDownloadedFile();
                break;
            case R.id.my_setting_setting_txt:
                // overridePendingTransition is called right after startActivity so the slide
                // animation applies to that transition.
                Intent intent = new Intent(this,SystemSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                break;
            case R.id.my_setting_advise_txt:
                Intent intent1 = new Intent(this,AdviseFeedbackActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                break;
        }
    }

    /**
     * keydown key code
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always reported as handled (true), whatever handleBack returns. Every
        // other key goes to the superclass.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 按键点击 处理
     */
    protected boolean handleBack() {
        // Returns false when no checker is registered. Otherwise it returns the checker's
        // isSupported answer for this activity.
        boolean result = false;
        AppVisibilityChecker checker = this.backPressManager.getChecker();
        if (checker != null) {
            result = checker.isSupported(this);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the name, avatar and department each time the page comes back to the front.
        loadCurrentUser();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFail(MXError mxError) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onResult(MXUser user) {
        if (user != null) {
            String dept_name = user.getDept_name();
            // A null user or an empty department leaves the text already shown.
            if (!TextUtils.isEmpty(dept_name)) {
                deptText.setText(dept_name);
            }
        }
    }

    @Override
    public void onResult(List<MXUser> users) {
    }
}
