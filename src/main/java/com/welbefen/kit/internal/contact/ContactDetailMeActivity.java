/*
 * Shows and edits the signed-in user's own profile. onCreate binds the views, and loadDetail
 * fetches the user's detail; buildDetailItems then turns each display entry into one inflated row:
 * an avatar row, a QR code row, or a plain name/value row that can open an editor. An avatar
 * change runs as a chain of activity results: the camera or gallery picker supplies an image, a
 * crop step writes into targetFile, and the crop result triggers uploadAvatar. The target path
 * travels between these steps through CacheCleaner's setTargetPath and getTargetPath.
 * pickedFromGallery records which picker started the chain, so a cancelled crop can reopen the
 * gallery.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.AppConstants;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CropHelper;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.ContactService;
import com.welbefen.kit.UserService;
import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.EditAccountChangeItemActivity;
import com.welbefen.kit.internal.common.GalleryGroupActivity;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ContactDetailMeActivity  extends BaseActivity {

    private ProgressBar firstloading;

    private WBPersonExtension personDetail = null;

    private ImageButton titleLeftButton = null;

    private TextView titleName = null;

    private ContactService service = null;

    private int currentUserID = -999;

    private LinearLayout detailContainer = null;

    private UserService avatarUploader = null;

    /**
     * Request codes for the camera, the gallery picker and the item editor; onActivityResult also
     * dispatches on CropHelper.REQUEST_CROP, so these must all differ from it.
     */
    private static final int REQUEST_CAMERA = 12;

    private static final int REQUEST_GALLERY = 14;

    private static final int REQUEST_EDIT_ITEM = 15;

    /**
     * File in the kit cache root, named by the current millisecond time; createTargetFile replaces
     * it before each pick, and it serves as the crop output.
     */
    private File targetFile = null;

    /**
     * True while the current avatar flow came from the gallery; on a cancelled crop it decides
     * whether the gallery is reopened.
     */
    private boolean pickedFromGallery = false;

    private LayoutInflater mInflater = null;

    /**
     * Value views of revisable plain rows, keyed by column, so an edit result can update the shown
     * text without rebuilding the rows.
     */
    private Map<String, TextView> valueViews = new HashMap<String, TextView>();

    /**
     * The avatar row's image, null until buildDetailItems meets an avatar column; a successful
     * upload puts the new bitmap here.
     */
    private ImageView avatarView = null;

    /**
     * Finds the first display entry with the given column and stores the new value in it. When
     * that column has a registered view, the view shows the value, or the placeholder string if
     * the value is null or blank; for example, a value of two spaces is stored as is but displayed
     * as the placeholder.
     */
    private void updateDetailValue(String column, String value) {

        List<UserDetailShow> userShow = personDetail.getUserShow();
        // Nothing to update when the detail has no display entries.
        if (userShow == null || userShow.isEmpty()) return;
        for (UserDetailShow show : userShow) {
            if (column.equals(show.getColumn())) {
                show.setValue(value);
                TextView valueView = valueViews.get(column);
                if (valueView != null) {
                    if (value != null && !"".equals(value.trim())) {
                        valueView.setText(value);
                    } else {
                        valueView
                                .setText(R.string.mx_contact_detail_null_value);
                    }
                }
                break;
            }
        }
    }

    private void displayAvatar(String url, ImageView img) {

        ImageLoader.getInstance().displayImage(url, img,
                                                MXKit.getInstance().getAvatarDisplayImageOptions(),
                                                AppConstants.IMAGE_LOADING_LISTENER);
    }

    /**
     * Starts the camera with targetFile as its output location; it returns early when targetFile
     * is still null after createTargetFile.
     */
    private void takePhoto() {

        pickedFromGallery = false;
        createTargetFile();
        if (targetFile == null) {
            return;
        }
        // The path is stored so that onActivityResult can find the photo after the camera returns.
        CacheCleaner.getInstance()
                        .setTargetPath(targetFile.getAbsolutePath());
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(targetFile));
        startActivityForResult(captureIntent, REQUEST_CAMERA);
    }

    /**
     * Inflates one row per display entry and appends it to detailContainer in list order. The
     * column picks the row type: avatar gets the image row, qrcode gets the QR row, and every
     * other column gets a name/value row. valueViews is cleared first so it only holds views from
     * this build.
     */
    private void buildDetailItems() {

        List<UserDetailShow> userShow = personDetail.getUserShow();
        if (userShow == null || userShow.isEmpty()) return;
        valueViews.clear();
        for (final UserDetailShow show : userShow) {
            String column = show.getColumn();
            String value = show.getValue();
            View item = null;
            // Tapping the image opens the large view with both avatar URLs; tapping the row, when
            // revisable, opens the picker dialog instead.
            if ("avatar".equals(column)) {
                item = mInflater
                        .inflate(R.layout.mx_person_detail_simple_item_avatar,
                                                        null);
                avatarView = (ImageView) item
                                                .findViewById(R.id.avatar);
                displayAvatar(personDetail.getAvatar_url(),
                                                        avatarView);
                avatarView
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                                                    View v) {

                                                        Intent intent = new Intent(
                                                                                ContactDetailMeActivity.this,
                                                                                LargeAvatarActivity.class);
                                                        intent
                                                                        .putExtra(
                                                                                                        "small_avatar",
                                                                                                        personDetail
                                                                                                                        .getAvatar_url());
                                                        intent
                                                                        .putExtra(
                                                                                                        "large_avatar",
                                                                                                        personDetail
                                                                                                                        .getLargeAvatar_url());
                                                        startActivity(intent);
                                                    }
                                                });
                ImageView arrow = (ImageView) item
                                                .findViewById(R.id.item_arrow);
                if (show.isRevisable()) {
                    arrow.setVisibility(View.VISIBLE);
                    LinearLayout container = (LinearLayout) item
                                                    .findViewById(R.id.item_container);
                    container
                                                    .setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                                        View v) {

                                                            showAvatarPickerDialog();
                                                        }
                                                    });
                } else {
                    arrow.setVisibility(View.INVISIBLE);
                }
            } else if ("qrcode".equals(column)) {
                // The QR row opens the QR screen with the user's avatar URL and name whether or
                // not the entry is revisable.
                item = mInflater
                        .inflate(R.layout.mx_person_detail_simple_item_qr,
                                                        null);
                LinearLayout container = (LinearLayout) item
                                                    .findViewById(R.id.item_container);
                container
                                                    .setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                                        View v) {

                                                            Intent intent = new Intent(
                                                                                    ContactDetailMeActivity.this,
                                                                                    ContactDetailMeQRActivity.class);
                                                            intent
                                                                            .putExtra(
                                                                                                            ContactDetailMeQRActivity.EXTRA_USER_AVATAR,
                                                                                                            personDetail
                                                                                                                            .getAvatar_url());
                                                            intent
                                                                            .putExtra(
                                                                                                            ContactDetailMeQRActivity.EXTRA_USER_NAME,
                                                                                                            personDetail
                                                                                                                            .getName());
                                                            startActivity(intent);
                                                        }
                                                    });
            } else {
                item = mInflater.inflate(R.layout.mx_person_detail_simple_item,
                                                        null);
                LinearLayout container = (LinearLayout) item
                                                    .findViewById(R.id.item_container);
                TextView valueView = (TextView) item
                                                    .findViewById(R.id.item_value);
                ImageView arrow = (ImageView) item
                                                    .findViewById(R.id.item_arrow);
                // Null or whitespace-only values show the placeholder string.
                if (value != null && !"".equals(value.trim())) {
                    valueView.setText(value);
                } else {
                    valueView
                                                            .setText(R.string.mx_contact_detail_null_value);
                }
                // Only revisable rows open the editor and are registered in valueViews;
                // onActivityResult reads change_column and change_value from the editor's result
                // under REQUEST_EDIT_ITEM.
                if (show.isRevisable()) {
                    arrow.setVisibility(View.VISIBLE);
                    container
                                                    .setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                                        View v) {

                                                            Intent intent = new Intent(
                                                                                    ContactDetailMeActivity.this,
                                                                                    EditAccountChangeItemActivity.class);
                                                            intent
                                                                            .putExtra(
                                                                                                            "edit_item",
                                                                                                            show
                                                                                                                            .getColumn());
                                                            intent
                                                                            .putExtra(
                                                                                                            "item_name",
                                                                                                            show.getName());
                                                            intent
                                                                            .putExtra(
                                                                                                            "item_value",
                                                                                                            show.getValue());
                                                            startActivityForResult(
                                                                                                            intent,
                                                                                                            REQUEST_EDIT_ITEM);
                                                        }
                                                    });
                    valueViews.put(show.getColumn(), valueView);
                } else {
                    arrow.setVisibility(View.INVISIBLE);
                }
            }
            ImageView divider = (ImageView) item
                                                .findViewById(R.id.item_divider);
            // The first row added to an empty container hides its divider, so dividers appear only
            // between rows.
            if (detailContainer.getChildCount() == 0) {
                divider.setVisibility(View.GONE);
            }
            TextView nameView = (TextView) item
                                                .findViewById(R.id.item_name);
            // The name is followed by a full-width colon.
            nameView.setText(show.getName() + "：");
            detailContainer.addView(item);
        }
    }

    /**
     * Requests the current user's own detail, passing the same id as both subject and viewer; only
     * success is overridden, so errors get the base ApiCallback handling.
     */
    private void loadDetail() {

        firstloading.setVisibility(View.VISIBLE);
        ApiCallback detailCallback = new ApiCallback(this) {

            @Override
            public void success(Object data) {

                super.success(data);
                personDetail = (WBPersonExtension) data;
                initScreen();
                firstloading.setVisibility(View.GONE);
            }
        };

        service.getPersonDetail(currentUserID, currentUserID, detailCallback);
    }

    /**
     * Option 0 starts the camera; any other choice opens the gallery.
     */
    private void showAvatarPickerDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                        .setTitle(
                                                        getString(R.string.mx_dialog_title_please_select_pic_src))
                        .setItems(new String[] {
                            getString(R.string.mx_dialog_option_from_camera),
                            getString(R.string.mx_dialog_option_from_media_library) },
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                                            DialogInterface dialog,
                                                                                            int which) {

                                                                if (which == 0) {
                                                                    takePhoto();
                                                                } else {
                                                                    openGallery(true);
                                                                }
                                                            }
                                                        }).show();
    }

    /**
     * detailContainer is looked up here, after the detail has loaded, and buildDetailItems relies
     * on it.
     */
    private void initScreen() {

        titleName.setText(R.string.mx_more_current_account_info);
        detailContainer = (LinearLayout) findViewById(R.id.detail_content_container);
        buildDetailItems();
    }

    private void initView() {

        titleName = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
    }

    /**
     * Decodes the cropped file synchronously through ImageLoader, and only when that yields a
     * bitmap uploads the file through UserService. On success the bitmap goes into the avatar view
     * and the returned string becomes personDetail's avatar URL; on failure the bitmap is recycled
     * before base error handling.
     */
    public void uploadAvatar(String imagePath) {

        String fileUri = "file://" + imagePath;
        final Bitmap pic = ImageLoader.getInstance().loadImageSync(fileUri);
        if (pic != null) {
            ApiCallback avatarUpdateCallback = new ApiCallback(this, true, getString(R.string.mx_warning_dialog_title),getResources()
                                            .getString(R.string.mx_warning_dialog_in_progress)) {

                @Override
                public void failure(MXError error) {

                    pic.recycle();
                    super.failure(error);
                }

                @Override
                public void success(Object data) {

                    if (avatarView != null) {
                        avatarView.setImageBitmap(pic);
                    }
                    String path = (String) data;
                    personDetail.setAvatar_url(path);
                    AppUtils.showToast(ContactDetailMeActivity.this, ContactDetailMeActivity.this.getString(R.string.mx_tip_handle_success),
                                                            Toast.LENGTH_SHORT);
                }
            };
            avatarUploader.uploadAvatar(imagePath, avatarUpdateCallback);
        }
    }

    /**
     * Drives the avatar flow: a camera result crops the photo in place, a gallery result crops the
     * chosen image into the target file, and a crop result uploads it. An edit result updates one
     * row. A cancelled crop reopens the gallery when the flow started there, so another image can
     * be picked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 6709 is the request code of the crop screen
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY || requestCode == CropHelper.REQUEST_CROP) {
                // Path stored by takePhoto or openGallery; it is both the camera output and the
                // crop destination.
                String imagePath = CacheCleaner.getInstance().getTargetPath();
                if (requestCode == REQUEST_CAMERA) {
                    pickedFromGallery = false;
                    // Source and destination are the same file, so the photo is replaced by its
                    // cropped version.
                    CropHelper.from(Uri.fromFile(new File(imagePath)),
                                                            Uri.fromFile(new File(imagePath)))
                                                            .configure()
                                                            .start(this);
                }
                if (requestCode == REQUEST_GALLERY) {
                    // The gallery picker returns the chosen file under single_path; a missing or
                    // empty path ends the flow without a crop.
                    String singlePath = data
                            .getStringExtra("single_path");
                    if (singlePath != null && !"".equals(singlePath)) {
                        pickedFromGallery = true;
                        CropHelper.from(Uri.fromFile(new File(singlePath)),
                                                                Uri.fromFile(new File(imagePath)))
                                                                .configure()
                                                                .start(this);
                    }
                }
                if (requestCode == CropHelper.REQUEST_CROP) {
                    // The upload reads the file the crop wrote at the stored path.
                    uploadAvatar(imagePath);
                }
            } else if (requestCode == REQUEST_EDIT_ITEM) {
                // Extras from the item editor; updateDetailValue matches the column against the
                // loaded display entries.
                String newtValue = data
                        .getStringExtra("change_value");
                String changeColumn = data
                        .getStringExtra("change_column");
                updateDetailValue(changeColumn, newtValue);
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == CropHelper.REQUEST_CROP && pickedFromGallery) {
                openGallery(true);
            }
        }
        // Base handling runs last, after every branch above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_person_detail_me);
        mInflater = LayoutInflater.from(this);
        currentUserID = DataCache.getInstance().getCurrentUser()
                .getCurrentIdentity().getId();
        service = new ContactService();
        avatarUploader = new UserService();
        initView();
        loadDetail();
    }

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

    /**
     * Marks the flow as gallery-based, prepares a new target file for the crop output, and opens
     * the gallery picker in single-select mode.
     */
    public void openGallery(boolean isMultiSelect) {

        pickedFromGallery = true;
        createTargetFile();
        if (targetFile == null) {
            return;
        }
        CacheCleaner.getInstance()
                        .setTargetPath(targetFile.getAbsolutePath());
        Intent intent = new Intent(ContactDetailMeActivity.this,
                                                GalleryGroupActivity.class);
        intent.putExtra("is_multi_select", false);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Acts only when external storage is mounted; otherwise targetFile keeps its previous value.
     * It deletes the previous target file, then creates an empty file in the kit cache root named
     * by the current millisecond time.
     */
    public void createTargetFile() {

        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            if (targetFile != null) {
                targetFile.delete();
            }
            targetFile = new File(MXKit.getInstance()
                                                    .getKitConfiguration()
                                                    .getCacheRoot(), System
                                                    .currentTimeMillis() + "");
            // An IOException is printed and targetFile still refers to the new path, so later
            // steps use that path even though creation failed.
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
