/*
 * Shows and edits one customer follow-up record in one of two modes, chosen by the "type" intent
 * extra. In mode 1 it loads an existing record by id through FollowRecordInfoTask, and only the
 * record's creator may edit it. In mode 2 the user fills in a new record. Fields are set through a
 * DoublePicker that is shared between process status and the two-level problem type, a
 * DateTimePicker for the next follow-up time, and a separate text-editing activity for the
 * content. Every network task reports back to this activity's onSuccess and onFail, which branch
 * on the task type. Submitting validates the form, builds a fresh FollowRecord from the displayed
 * text, and skips the save when nothing differs from the loaded record.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.CustomerDetailInfo;
import com.dortefen.crm.qudao.logic.crm.nearby.in.FollowRecordInfoTask;
import com.dortefen.crm.qudao.logic.crm.nearby.in.ProblemTypeIndex;
import com.dortefen.crm.qudao.logic.crm.nearby.in.ProblemTypeTreeTask;
import com.dortefen.crm.qudao.logic.crm.nearby.in.ProcessStatusHelper;
import com.dortefen.crm.qudao.logic.crm.nearby.in.UpdateFollowRecordTask;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;
import com.dortefen.crm.qudao.view.widget.DateTimePicker;
import com.dortefen.crm.qudao.view.widget.DoublePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FollowDetailActivity extends BaseActivity implements View.OnClickListener, BaseResultListener {

    /**
     * Parses and seeds the next follow-up time at minute precision. Both the picker confirm check
     * and showAlertTimePicker use it, so the alert text is expected in this layout.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Read from the "type" extra, which defaults to 0. The code only branches on 1 and 2, so any
     * other value takes the non-2 path in initViews but gets the new-record title.
     */
    private int mode;    //1: existing record 2: new record
    /**
     * Stays true in mode 2. It decides whether the submit button appears, whether the edit icons
     * stay visible, and whether click listeners are attached in mode 1.
     */
    private boolean editable = true; //在mode为1模式时
    private DateTimePicker dateTimePicker;
    private TextView handlePersonText;
    private TextView processStatusText;
    private TextView createTimeText;
    private TextView problemTypeText;
    private TextView recordContentText;
    private TextView alertTimeText;
    private DoublePicker doublePicker;
    /**
     * Built from the first problem-type tree response and reused afterwards. While it is null,
     * submitRecord keeps the original record's problem type and cannot map displayed text to a
     * code.
     */
    private ProblemTypeIndex problemTypeTree;
    /**
     * originalRecord starts as the intent's "record" extra. In mode 1 it is replaced by the
     * fetched full record and serves as the baseline for isChanged. editedRecord is rebuilt on
     * every submit.
     */
    private CustomerDetailInfo.FollowRecord originalRecord, editedRecord;
    private UpdateFollowRecordTask recordSubmitter;
    private ProblemTypeTreeTask problemTypeLoader;
    /**
     * Created eagerly because initData uses it in mode 1 before any view exists. The other tasks
     * are created on first use.
     */
    private FollowRecordInfoTask followInfoLoader = new FollowRecordInfoTask(this);

    /**
     * Must run before initViews, because mode and editable decide the layout, listeners and title.
     * The "record" extra is dereferenced here in mode 1 and by submitRecord in both modes, so
     * callers supply it either way. In mode 1 it starts an asynchronous fetch by id and shows the
     * loading dialog; onSuccess dismisses the dialog and displays the result.
     */
    private void initData() {
        MisApplication.getInstance().applyStatusBarStyle(this);
        Intent intent = getIntent();
        mode = intent.getIntExtra("type", 0);
        originalRecord = (CustomerDetailInfo.FollowRecord) intent.getSerializableExtra("record");

        String thisName = PrefsUtil.getString("com.dortefen.crm.username");
        if (mode == 1) {
            // Only the user whose stored name matches the record's creatorName may edit an
            // existing record.
            if (!thisName.equals(originalRecord.creatorName))
                editable = false;
        }

        if (mode == 1) {
            followInfoLoader.fetchFollowRecord(originalRecord.id);
            showLoadingDialog(R.string.loading_message, true, null);

        }
    }

    /**
     * Fills the views from the fetched record. The status text is read from originalRecord, which
     * onSuccess has just set to this same object.
     */
    private void showRecord(CustomerDetailInfo.FollowRecord rec) {
        alertTimeText.setText(rec.nextTrackTime);
        handlePersonText.setText(rec.creatorName);
        problemTypeText.setText(rec.problemTypeStr);
        recordContentText.setText(rec.problemContent);
        createTimeText.setText(rec.createTime);
        processStatusText.setText(originalRecord.processStatusStr);

    }

    /**
     * Always true in mode 2. In mode 1 it is false only when content, next track time, status code
     * and problem-type code all match. Null content or time on the original is first replaced by
     * "", which mutates that record, so an empty text view compares equal to a missing value.
     */
    private boolean isChanged(CustomerDetailInfo.FollowRecord ori, CustomerDetailInfo.FollowRecord dataEdited) {

        boolean changed = true;
        if (ori.problemContent == null)
            ori.problemContent = "";
        if (ori.nextTrackTime == null)
            ori.nextTrackTime = "";

        if (mode == 1) {
            if (dataEdited.problemContent.equals(ori.problemContent) && dataEdited.nextTrackTime.equals(ori.nextTrackTime) && dataEdited.processStatus.equals(ori.processStatus)
                    && dataEdited.problemType.equals(ori.problemType)) {
                changed = false;
            }

        }
        return changed;
    }

    /**
     * Mode 2 hides the edit icons and the handler and create-time rows, and greys the labels.
     * Other modes hide the icons only when the record is not editable.
     */
    private void initViews() {
        setCRMContentView(R.layout.wuba_csc_act_follow);
        handlePersonText = (TextView) findViewById(R.id.csc_handle_person_tv);
        processStatusText = (TextView) findViewById(R.id.csc_handle_status_tv);
        createTimeText = (TextView) findViewById(R.id.csc_create_time_tv);
        problemTypeText = (TextView) findViewById(R.id.csc_problem_type_tv);
        recordContentText = (TextView) findViewById(R.id.csc_record_content_tv);
        alertTimeText = (TextView) findViewById(R.id.csc_alert_time_tv);
        doublePicker = (DoublePicker) findViewById(R.id.csc_double_picker);

        initDateTimePicker();
        if (mode == 2) {
            applyReadOnlyMode();
        } else
            applyEditableState();

        setClickListeners();
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar = getTitleBar();
        if (mode == 1)
            mTitleBar.setTitleText(getString(R.string.csc_follow_detail));
        else
            mTitleBar.setTitleText(getString(R.string.csc_add_new_follow));
        mTitleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right button submits only when editing is allowed; otherwise it is hidden, so a
        // read-only record can never reach submitRecord.
        if (editable) {
            mTitleBar.getRightBtn().setImageResource(R.drawable.wuba_mis_crm_finish_icon);
            mTitleBar.setRightBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRecord();
                }
            });
        } else {
            mTitleBar.setRightTxtBtnVisiable(false);
        }

    }

    /**
     * Builds editedRecord from the displayed text instead of editing originalRecord, so the
     * original stays intact as the comparison baseline. The status name is mapped back to its code
     * through ProcessStatusHelper.getStatusCode.
     */
    private void submitRecord() {
        if (validateForm()) {
            if (recordSubmitter == null)
                recordSubmitter = new UpdateFollowRecordTask(this);
            editedRecord = new CustomerDetailInfo.FollowRecord();
            editedRecord.userId = originalRecord.userId;
            editedRecord.userName = originalRecord.userName;
            editedRecord.creatorName = PrefsUtil.getString("com.dortefen.crm.username");

            // A new record is stamped with the current time to the second. An existing record
            // keeps its id and createTime, so the save targets the same record.
            if (mode == 2) {
                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                editedRecord.createTime = dataFormat.format(new Date());
            }
            else if (mode == 1) {
                editedRecord.id = originalRecord.id;
                editedRecord.createTime = originalRecord.createTime;
            }

            editedRecord.processStatusStr = processStatusText.getText().toString();
            editedRecord.processStatus = ProcessStatusHelper.getStatusCode(this, editedRecord.processStatusStr);
            editedRecord.problemContent = recordContentText.getText().toString();
            editedRecord.nextTrackTime = alertTimeText.getText().toString();
            // A null tree means the problem-type picker was never loaded, so the unchanged
            // original code and string are reused. In mode 2 those are the intent record's values.
            if(problemTypeTree == null){
                editedRecord.problemTypeStr = originalRecord.problemTypeStr;
                editedRecord.problemType = originalRecord.problemType;
            }else{
                editedRecord.problemTypeStr = problemTypeText.getText().toString();
                editedRecord.problemType = problemTypeTree.findCode(editedRecord.problemTypeStr);
            }
            // When nothing changed, only a toast is shown and no request is sent. A successful
            // save is finished in onSuccess.
            if (!isChanged(originalRecord, editedRecord)) {
                Toast.makeText(this, getString(R.string.csc_not_changed), Toast.LENGTH_SHORT).show();
            } else {
                recordSubmitter.saveFollowRecord(editedRecord);
            }
        }
    }

    /**
     * The do-while(false) lets each failing check break out after a single toast, so only the
     * first empty field among status, problem type and content is reported. The next follow-up
     * time is not required.
     */
    private boolean validateForm() {
        boolean valid = false;
        do {
            if (TextUtils.isEmpty(processStatusText.getText())) {
                Toast.makeText(this, getString(R.string.csc_process_status_cannot_be_empty), Toast.LENGTH_SHORT).show();
                break;
            }
            if (TextUtils.isEmpty(problemTypeText.getText())) {
                Toast.makeText(this, getString(R.string.csc_problem_type_cannot_be_empty), Toast.LENGTH_SHORT).show();
                break;
            }
            if (TextUtils.isEmpty(recordContentText.getText())) {
                Toast.makeText(this, getString(R.string.csc_record_content_cannot_be_empty), Toast.LENGTH_SHORT).show();
                break;
            }
            valid = true;
        } while (false);

        return valid;

    }

    /**
     * INVISIBLE keeps the space of the edit icons, while GONE removes the handler and time rows
     * entirely. In this mode the text views themselves receive the clicks, so the icons are not
     * needed.
     */
    private void applyReadOnlyMode() {
        findViewById(R.id.csc_handle_status_edit_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.csc_problem_type_edit_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.csc_record_content_edit_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.csc_alert_time_img).setVisibility(View.INVISIBLE);

        findViewById(R.id.csc_handle_person_layout).setVisibility(View.GONE);
        findViewById(R.id.csc_handle_person_underline).setVisibility(View.GONE);
        findViewById(R.id.csc_time_layout).setVisibility(View.GONE);
        findViewById(R.id.csc_time_underline).setVisibility(View.GONE);

        int color = getResources().getColor(R.color.color_555555);
        ((TextView) findViewById(R.id.csc_handle_status_lb)).setTextColor(color);
        ((TextView) findViewById(R.id.csc_problem_type_lb)).setTextColor(color);
        ((TextView) findViewById(R.id.csc_record_content_lb)).setTextColor(color);
        ((TextView) findViewById(R.id.csc_alert_time_lb)).setTextColor(color);
    }

    /**
     * Only hides the icons. setClickListeners also attaches nothing when the record is read-only.
     */
    private void applyEditableState() {
        if (!editable) {
            findViewById(R.id.csc_handle_status_edit_img).setVisibility(View.INVISIBLE);
            findViewById(R.id.csc_problem_type_edit_img).setVisibility(View.INVISIBLE);
            findViewById(R.id.csc_record_content_edit_img).setVisibility(View.INVISIBLE);
            findViewById(R.id.csc_alert_time_img).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the single-column choice. showProcessStatusPicker installs it each time, because the
     * DoublePicker is shared with the problem-type picker.
     */
    private View.OnClickListener processStatusPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            processStatusText.setText(doublePicker.getSinglePickerValue());
            doublePicker.hide();
        }
    };

    /**
     * Joins the two columns with "-": left "A" and right "B" give "A-B", and an empty right column
     * gives just "A". This text is what submitRecord passes to problemTypeTree.findCode.
     */
    private View.OnClickListener problemTypePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String pickedProblemType = doublePicker.getLeftValue();
            if (!doublePicker.getRightValue().isEmpty())
                pickedProblemType += "-" + doublePicker.getRightValue();
            problemTypeText.setText(pickedProblemType);
            doublePicker.hide();
        }
    };

    /**
     * Mode 1 with editing allowed wires the edit icons, and mode 2 wires the text views. Mode 1
     * read-only wires nothing. onClick lists both ids for each field.
     */
    private void setClickListeners() {
        if (mode == 1 && editable) {
            findViewById(R.id.csc_handle_status_edit_img).setOnClickListener(this);
            findViewById(R.id.csc_problem_type_edit_img).setOnClickListener(this);
            findViewById(R.id.csc_record_content_edit_img).setOnClickListener(this);
            findViewById(R.id.csc_alert_time_img).setOnClickListener(this);
        } else if (mode == 2) {
            processStatusText.setOnClickListener(this);
            problemTypeText.setOnClickListener(this);
            recordContentText.setOnClickListener(this);
            alertTimeText.setOnClickListener(this);
        }
    }

    /**
     * The confirm listener validates the picked time before accepting it. The picker starts at the
     * current time.
     */
    private void initDateTimePicker() {
        dateTimePicker = (DateTimePicker) findViewById(R.id.csc_datetime_picker);
        View.OnClickListener dateConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String dateStr = dateTimePicker.getPickedTime();
                try {
                    Date date = dateFormat.parse(dateStr);
                    // A time before now is rejected with a toast and the picker stays open, so an
                    // alert can only be set in the future.
                    if (date.before(new Date())) {
                        Toast.makeText(FollowDetailActivity.this, getString(R.string.csc_alert_time_must_after_now), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    Toast.makeText(FollowDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                alertTimeText.setText(dateTimePicker.getPickedTime());
                dateTimePicker.hide();
            }
        };
        dateTimePicker.setConfirmBtnClickListener(dateConfirmListener);
        dateTimePicker.setDate(new Date());
    }

    /**
     * Shows the picker, then fills it with status names and swaps in the status confirm handler,
     * because the same DoublePicker also serves problem types.
     */
    private void showProcessStatusPicker() {
        doublePicker.show();
        doublePicker.setData(ProcessStatusHelper.getStatusNames(this));
        doublePicker.setConfirmBtnClickListener(processStatusPickListener);

    }

    /**
     * Requires problemTypeTree to be non-null. onClick and onSuccess only call this after the tree
     * is built. The left column takes top-level names and the right column takes child names keyed
     * by name.
     */
    private void showProblemTypePicker() {
        doublePicker.show();
        doublePicker.setData(problemTypeTree.getNames(), problemTypeTree.getChildNamesByName());
        doublePicker.setConfirmBtnClickListener(problemTypePickListener);
    }

    /**
     * Starts the picker at the current alert time when that text parses. Otherwise the picker
     * keeps the date it last had, which is now from initDateTimePicker, and the parse error is
     * ignored.
     */
    private void showAlertTimePicker() {
        if (!TextUtils.isEmpty(alertTimeText.getText())) {
            Date date;
            try {
                date = dateFormat.parse(alertTimeText.getText().toString());
                dateTimePicker.setDate(date);
            } catch (ParseException ignore) {
            }
        }
        dateTimePicker.show();
    }

    /**
     * Keeps the first ten characters, which is the yyyy-MM-dd part of a "yyyy-MM-dd HH:mm" value.
     * A null original is skipped; the edited value comes from getText().toString() and is never
     * null. This runs only after a successful save.
     */
    private void truncateTrackTime() {
        if (originalRecord.nextTrackTime != null && originalRecord.nextTrackTime.length() >= 10) {
            originalRecord.nextTrackTime = originalRecord.nextTrackTime.substring(0, 10);
        }

        if (editedRecord.nextTrackTime.length() >= 10)
            editedRecord.nextTrackTime = editedRecord.nextTrackTime.substring(0, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the content editor started in onClick. Only RESULT_OK replaces the
        // content with its "text" extra, so a cancelled edit keeps the old text.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String recordText = data.getStringExtra("text");
            recordContentText.setText(recordText);
        }
    }

    @Override
    public void onClick(View view) {
        // Text-view ids serve mode 2 and icon ids serve mode 1, so each case lists both.
        switch (view.getId()) {
            case R.id.csc_handle_status_tv:
            case R.id.csc_handle_status_edit_img:
                showProcessStatusPicker();
                break;
            case R.id.csc_problem_type_tv:
            case R.id.csc_problem_type_edit_img:
                // The tree is cached after the first load. The first click fetches it, and
                // onSuccess then opens the picker.
                if (problemTypeTree != null) {
                    showProblemTypePicker();
                    break;
                }
                if (problemTypeLoader == null)
                    problemTypeLoader = new ProblemTypeTreeTask(this);
                problemTypeLoader.fetchProblemTypeTree();
                showLoadingDialog(R.string.loading_message, false, null);
                break;
            case R.id.csc_record_content_tv:
            case R.id.csc_record_content_edit_img:
                Intent intent = new Intent();
                intent.setClass(FollowDetailActivity.this, RecordContentEditActivity.class);
                // Passes the current text so the editor opens with it.
                intent.putExtra("text", recordContentText.getText());
                startActivityForResult(intent, 1);
                break;
            case R.id.csc_alert_time_tv:
            case R.id.csc_alert_time_img:
                showAlertTimePicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    /**
     * Any task failure dismisses the loading dialog and shows the message if there is one. Nothing
     * is retried and no state changes.
     */
    @Override
    public void onFail(BaseTaskType taskType, BaseTaskError taskError, String msg, Object obj) {
        dismissLoadingDialog();
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(BaseTaskType taskType, Object obj) {
        dismissLoadingDialog();
        if (taskType == BaseTaskType.CSC_GET_FOLLOW_INFO) {
            originalRecord = (CustomerDetailInfo.FollowRecord) obj;
            showRecord(originalRecord);
        } else if (taskType == BaseTaskType.CSC_PROBLEM_TYPE_TREE) {
            // The raw list is indexed once, then the picker the user clicked for is opened.
            List rawData = (List) obj;
            problemTypeTree = new ProblemTypeIndex(rawData);
            showProblemTypePicker();

        } else if (taskType == BaseTaskType.CSC_UPDATE_FOLLOW_RECORD) {
            // After a successful save, shows the success toast, trims both track times to their
            // date part, and closes the screen.
            Toast.makeText(this, getString(R.string.commit_success), Toast.LENGTH_SHORT).show();
            truncateTrackTime();
            finish();
        }

    }


}
