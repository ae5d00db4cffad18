/*
 * Shows an activity post's three answers and lets the current user send one of them. Each button
 * is labelled with how many users have given that answer. onCreate works out whether the reply
 * deadline has passed and wires each button through setUp. A tap goes to respond, which sends the
 * answer. On success it replaces the post's stored answers, passes the changed message to the
 * callback and closes the dialog. On failure it toasts the error and leaves the dialog open.
 */
package com.welbefen.kit.internal.circle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.ApiCallback;
import com.welbefen.kit.AppUtils;
import com.welbefen.kit.CircleCallback;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.DateUtils;
import com.welbefen.kit.MessageApi;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ActivityResponsePO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

/**
 * Answer to an activity post: join, maybe or decline, each with its count so far. The current
 * user's answer is marked; after the reply deadline the counts are shown but can't be changed.
 * A sent answer updates the post's answers and tells the callback the post changed.
 */
public class ActionDialog extends Dialog {

    private final CircleCallback callback;
    private final MessagePO message;

    public ActionDialog(Context context, CircleCallback callback, MessagePO message, int theme) {
        super(context, theme);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_kcircle_action_dialog);
        // The message must carry an activity attachment with responses, since neither is
        // null-checked here.
        ActivityAttachmentPO activity = message.getMessageItemPO().getActivityVO();
        ((TextView) findViewById(R.id.mx_kcircle_action_title)).setText(activity.getTitle());

        // An empty string leaves closed false, so answers stay open. Otherwise the string is
        // parsed as milliseconds and compared with now. For example, a deadline of 1000 with the
        // clock at 2000 gives closed true.
        String deadline = DateUtils.formatDateString(activity.getConfirm_end_time(getContext()), "");
        boolean closed = deadline.length() > 0 && System.currentTimeMillis() > Long.parseLong(deadline);
        TextView status = (TextView) findViewById(R.id.mx_kcircle_action_status);
        status.setVisibility(closed ? View.VISIBLE : View.GONE);

        ActivityResponsePO responses = activity.getResponses();
        // Answers are matched on the identity id in string form, so the ids in each answer list
        // must use the same decimal form.
        String userId = String.valueOf(DataCache.getInstance().getCurrentUser().getCurrentIdentity().getId());
        setUp((Button) findViewById(R.id.mx_kcircle_action_yes), R.string.mx_kcircle_action_yes, responses.getYes(), "yes", userId, closed);
        setUp((Button) findViewById(R.id.mx_kcircle_action_maybe), R.string.mx_kcircle_action_maybe, responses.getMaybe(), "maybe", userId, closed);
        setUp((Button) findViewById(R.id.mx_kcircle_action_no), R.string.mx_kcircle_action_no, responses.getNo(), "no", userId, closed);
    }

    private void setUp(Button button, int labelId, MessageAttributePO answers, final String response, String userId, boolean closed) {
        // The id count fills the label's format argument. For example, three ids under yes give
        // the yes string formatted with 3.
        button.setText(getContext().getString(labelId, answers.getIds().size()));
        boolean mine = answers.getIds().contains(userId);
        button.setSelected(mine);
        // A button is disabled after the deadline, or when it is already the user's answer. Before
        // the deadline the user can switch to another answer but not resend the same one.
        button.setEnabled(!closed && !mine);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                respond(response);
            }
        });
    }

    private void respond(String response) {
        final Context context = getContext();
        new MessageApi().respondActivity(message.getMessageItemPO().getId(), response,
                new ApiCallback(context, true, null, context.getString(R.string.mx_kcircle_sending)) {
                    @Override
                    public void success(Object result) {
                        // Only a response object updates the post. Any other result still closes
                        // the dialog, without telling the callback.
                        if (result instanceof ActivityResponsePO) {
                            message.getMessageItemPO().getActivityVO().setResponses((ActivityResponsePO) result);
                            callback.messageDataChange(message);
                        }
                        dismiss();
                    }

                    @Override
                    public void failure(MXError error) {
                        AppUtils.showToast(context, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
    }
}
