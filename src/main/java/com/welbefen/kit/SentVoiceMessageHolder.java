/*
 * Binds an outgoing voice message to a chat row: createCurrentView caches the layout's views, and
 * init, which must run after it, fills them for the message at a position. The send state decides
 * whether the row shows an uploading look, the playable bubble, or a resend button, and a finished
 * bubble is widened by duration up to a maximum. Playback goes through the inherited
 * playVoiceEngine, which tracks the playing position, so only the row at that position shows the
 * running animation while other rows get a tap that starts or stops playback. The duration label
 * is settled last and shown only for positive durations.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import java.util.List;

public final class SentVoiceMessageHolder extends SendVoiceViewHolder {
    private View currentView = null;
    private TextView timeView = null;
    private ImageView avatarView = null;
    private TextView voiceSendingBackground = null;
    private ProgressBar uploadingProgressBar = null;
    private LinearLayout voicePlayContent = null;
    private TextView voicePlayAnimText = null;
    private TextView voiceLengthText = null;
    private ImageView stateView = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_voice_to, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
        voiceSendingBackground = (TextView) currentView.findViewById(R.id.message_voice_sending_bg);
        uploadingProgressBar = (ProgressBar) currentView.findViewById(R.id.uploading_pb);
        voicePlayContent = (LinearLayout) currentView.findViewById(R.id.message_voice_play_content);
        voicePlayAnimText = (TextView) currentView.findViewById(R.id.message_voice_play_anim_tv);
        voiceLengthText = (TextView) currentView.findViewById(R.id.message_voice_length);
        stateView = (ImageView) currentView.findViewById(R.id.message_state);
        return currentView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages) {
        final ConversationMessage message = messages.get(position);
        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        displayUserAvatar(avatarView, DataCache.getInstance().getCurrentUser().getCurrentIdentity().getAvatar_url(), position);
        // States other than 0, 1 and 2 match no case and leave the upload and state views as they
        // were; the play icon, long click, length label and time below are still set.
        switch (message.getMessageSendState()) {
            case 0:
                uploadingProgressBar.setVisibility(View.GONE);
                voiceSendingBackground.setVisibility(View.GONE);
                voicePlayContent.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
                voiceLengthText.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = voicePlayAnimText.getLayoutParams();
                int minWidth = context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_voice_message_default_width);
                int unitWidth = context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_voice_message_width_unit);
                // Bubble width grows linearly, one unit width per 60 of duration, on top of a
                // minimum, and is capped at the maximum message width; 60.0 keeps the division in
                // floating point. For duration 30, unit 200 and minimum 100 the width is
                // 0.5*200+100 = 200, and with a maximum of 180 it becomes 180.
                int expectWidth = (int) ((message.getDuration() / 60.0) * unitWidth) + minWidth;
                int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.mx_wb_common_message_bg_max_width);
                layoutParams.width = expectWidth <= maxWidth ? expectWidth : maxWidth;
                voicePlayAnimText.setLayoutParams(layoutParams);
                break;
            case 1:
                uploadingProgressBar.setVisibility(View.VISIBLE);
                voiceSendingBackground.setVisibility(View.VISIBLE);
                voicePlayContent.setVisibility(View.GONE);
                UploadFileInfo uploadFileInfo = MessageSendManager.getInstance().getUploadTasks()
                        .get(message.getMessage_id());
                // A running upload task for this message id keeps the uploading look set above.
                if (uploadFileInfo != null) {
                    List<UploadFile> uploadFiles = message.getUploadFiles();
                    // With no upload files the uploading look stays and the switch ends here.
                    if (uploadFiles == null || uploadFiles.isEmpty()) {
                        break;
                    }
                    UploadFile uploadFile = uploadFiles.get(0);
                    // Compares by reference: only when the message's first upload file is the very
                    // object held by the task is the upload treated as this message's; otherwise
                    // the row shows the resend button.
                    if (uploadFile == uploadFileInfo.getUploadFile()) {
                        stateView.setVisibility(View.GONE);
                    } else {
                        uploadingProgressBar.setVisibility(View.GONE);
                        voiceSendingBackground.setVisibility(View.GONE);
                        voicePlayContent.setVisibility(View.VISIBLE);
                        stateView.setVisibility(View.VISIBLE);
                        voiceLengthText.setVisibility(View.GONE);
                        stateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Marks the message as sending and saves it through DBStoreHelper
                                // before handleResendEvent, so the stored state is already sending
                                // when the resend begins.
                                message.setMessageSendState(1);
                                DBStoreHelper.getInstance(context).updateMessageById(message);
                                handleResendEvent(position);
                            }
                        });
                    }
                    break;
                } else {
                    uploadingProgressBar.setVisibility(View.GONE);
                    voiceSendingBackground.setVisibility(View.GONE);
                    voicePlayContent.setVisibility(View.VISIBLE);
                    stateView.setVisibility(View.VISIBLE);
                    voiceLengthText.setVisibility(View.GONE);
                    stateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            message.setMessageSendState(1);
                            DBStoreHelper.getInstance(context).updateMessageById(message);
                            handleResendEvent(position);
                        }
                    });
                }
                // falls through: the listener set below replaces the one above
            case 2:
                // State 2 shows the bubble with the state icon as a resend button whose tap only
                // calls handleResendEvent, without changing or saving the message state.
                uploadingProgressBar.setVisibility(View.GONE);
                voiceSendingBackground.setVisibility(View.GONE);
                voicePlayContent.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.VISIBLE);
                voiceLengthText.setVisibility(View.GONE);
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleResendEvent(position);
                    }
                });
                break;
        }
        // Only the row at the engine's playing position, and only while it plays, gets the
        // animated icon, started here; any other row gets the static icon and a tap handler.
        if (playVoiceEngine.getPlayingVoicePosition() == position && playVoiceEngine.isPlaying()) {
            AnimationDrawable animationDrawable = (AnimationDrawable) context.getResources()
                    .getDrawable(R.drawable.mx_voice_to_icon_anim);
            voicePlayAnimText.setCompoundDrawablesWithIntrinsicBounds(null, null, animationDrawable, null);
            animationDrawable.start();
        } else {
            voicePlayAnimText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_icon_my_voice4, 0);
            voicePlayAnimText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looping is switched off before any play or stop. A tap on the row now
                    // playing stops it; a tap elsewhere while something plays stops that voice and
                    // then plays this one; with nothing playing it simply plays.
                    playVoiceEngine.setNeedLoop(false);
                    if (playVoiceEngine.getPlayingVoicePosition() == position && playVoiceEngine.isPlaying()) {
                        playVoiceEngine.stopPlayVoice();
                    } else {
                        if (playVoiceEngine.isPlaying()) {
                            playVoiceEngine.stopPlayVoice();
                            playVoiceEngine.playVoice(position);
                        } else {
                            playVoiceEngine.playVoice(position);
                        }
                    }
                }
            });
        }
        // The boolean from handleDeleteEvent tells Android whether the long click was consumed.
        voicePlayAnimText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleDeleteEvent(position);
            }
        });
        // Whatever the switch did to the length label, this block decides its final visibility:
        // hidden for zero or negative durations, otherwise shown with the duration capped at 59,
        // so 75 shows as 59".
        voiceLengthText.setVisibility(View.GONE);
        if (message.getDuration() > 0) {
            voiceLengthText.setText((message.getDuration() > 59 ? 59 : message.getDuration()) + "\"");
            voiceLengthText.setVisibility(View.VISIBLE);
        }
        displayMessageTime(timeView, position, messages);
    }
}
