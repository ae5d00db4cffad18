/*
 * Builds a work-circle post from typed text, shared images and an optional link card, and sends it
 * through MessageApi. onCreate picks the target group from the circle manager's joined groups,
 * then fills the body or the attachment list from the share data. chooseGroup lets the user switch
 * groups, and post() checks that there is a group and some content before sending. The files list
 * and the chosen group are shared by the dialog, the image import and the post. On success the
 * group id is stored for the identity so the next opening preselects it, and the shared content
 * held by CacheCleaner is cleared.
 */
package com.welbefen.kit.internal.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CacheCleaner;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXCircleGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.util.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes a new work-circle message to one of the identity's groups (the last one posted to, else
 * the main group, else the first; a tap on it picks another). "app2app_data_type" says what is
 * being shared through CacheCleaner's share data: 0 text (put in the text box), 1 an image Uri,
 * 2 a List of image Uris (attached); without it the message starts empty. After the post succeeds
 * the group is remembered, RESULT_OK is set and the screen closes.
 */
public class NewMessageTextActivity extends BaseActivity {

    /** Sent as the message's link card; set by NewMessageShareGraphActivity. */
    protected ShareLink link;

    /**
     * Images that addImage accepted, in the order they were shared. They are sent as attachments,
     * or as null when the list is empty.
     */
    private final List<UploadFile> files = new ArrayList<UploadFile>();
    /**
     * Copy of the joined groups' values, taken once in onCreate. The dialog's item positions index
     * into this list.
     */
    private List<MXCircleGroup> groups;
    private MXCircleGroup group;
    private TextView groupView;
    private EditText bodyView;
    /**
     * Identity id used as the key for the remembered group.
     */
    private int currentUserId;

    protected int getLayoutId() {
        return R.layout.mx_new_message_text;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mx_circle_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        bodyView = (EditText) findViewById(R.id.mx_circle_body);
        groupView = (TextView) findViewById(R.id.mx_circle_group);
        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGroup();
            }
        });
        currentUserId = DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId();
        Map<Integer, MXCircleGroup> joined = MXUIEngine.getInstance().getCircleManager().getJoinedGroup();
        groups = new ArrayList<MXCircleGroup>(joined.values());
        // The remembered group id may name a group that is no longer joined. Then get returns null
        // and the fallbacks below apply.
        group = joined.get(PreferenceDatabase.getInstance(this).getSelectedGroup(currentUserId));
        // Once group is set the condition is false, so the first main group in the map's iteration
        // order wins, though the loop still visits every entry.
        for (MXCircleGroup candidate : groups) {
            GroupPO po = DataCache.getInstance().getGroups().get(String.valueOf(candidate.getGroupId()));
            if (group == null && po != null && po.isMain()) {
                group = candidate;
            }
        }
        // With no remembered group and no main group, the first joined group is taken. With no
        // joined groups, group stays null and post() refuses to send.
        if (group == null && !groups.isEmpty()) {
            group = groups.get(0);
        }
        showGroup();

        // The type is -1 when the extra is absent. That matches none of the cases, so any share
        // data left in CacheCleaner is ignored.
        int type = getIntent().getIntExtra("app2app_data_type", -1);
        Object data = CacheCleaner.getInstance().getShareData();
        // Each type must also match the runtime class of the share data. For example, type 1 with
        // a List attaches nothing.
        if (type == 0 && data instanceof String) {
            bodyView.setText((String) data);
        } else if (type == 1 && data instanceof Uri) {
            addImage((Uri) data);
        } else if (type == 2 && data instanceof List) {
            for (Uri uri : (List<Uri>) data) {
                addImage(uri);
            }
        }
        TextView attachmentView = (TextView) findViewById(R.id.mx_circle_attachments);
        if (attachmentView != null) {
            // With two images accepted, the label is formatted with 2. The label is hidden when
            // none were accepted, for example when every image failed the size check.
            attachmentView.setText(getString(R.string.mx_kit_circle_images, files.size()));
            attachmentView.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void showGroup() {
        groupView.setText(group == null ? getString(R.string.mx_kit_circle_no_group)
                : getString(R.string.mx_kit_circle_group, group.getName()));
    }

    private void chooseGroup() {
        // The names are built in the same order as groups, so the dialog's "which" index picks the
        // matching group.
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).getName();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                group = groups.get(which);
                showGroup();
            }
        }).show();
    }

    private void addImage(Uri uri) {
        String path = null;
        // A file Uri carries the path directly, and a content Uri is resolved through the media
        // store's DATA column. Any other scheme leaves path null, and the image is skipped.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // Images that fail AppUtils' size check are dropped without any message.
        if (path != null && AppUtils.isAttachmentSizeAllowed(this, path)) {
            File image = new File(path);
            UploadFile file = new UploadFile(image);
            file.setFileName(image.getName());
            file.setFileType(FileType.IMAGE);
            files.add(file);
        }
    }

    private void post() {
        final String body = bodyView.getText().toString();
        if (group == null) {
            AppUtils.showToast(this, getString(R.string.mx_kit_circle_no_group), Toast.LENGTH_SHORT);
            return;
        }
        // A post needs at least one of: non-blank text, an image or a link card. Only this check
        // uses the trimmed text; the body is sent as typed.
        if (body.trim().length() == 0 && files.isEmpty() && link == null) {
            AppUtils.showToast(this, getString(R.string.mx_kit_circle_empty), Toast.LENGTH_SHORT);
            return;
        }
        // The id is captured before the request, so the success callback stores the id that was
        // actually sent.
        final int groupId = group.getGroupId();
        new MessageApi().sendMessage(groupId, null, null, body, link, files.isEmpty() ? null : files,
                new ApiCallback(this, true, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object result) {
                        PreferenceDatabase.getInstance(NewMessageTextActivity.this).setSelectedGroup(currentUserId, groupId);
                        // Clearing the share data keeps a later opening from attaching the same
                        // content again.
                        CacheCleaner.getInstance().clearShareContent();
                        AppUtils.showToast(NewMessageTextActivity.this, R.string.mx_message_create_complete_toast_text, Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(MXError error) {
                        // On failure nothing is cleared, so the text, images and group stay for
                        // another try.
                        AppUtils.showToast(NewMessageTextActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
    }
}
