/*
 * Binds one received voice message. The row has a bubble whose width grows with duration, an
 * unread marker, a duration label, and a play animation while this row's clip is playing.
 * createCurrentView inflates the layout and caches the child views that init later uses. init
 * reads the inherited playVoiceEngine to choose between the running animation and the idle icon.
 * The idle row's click handler starts, stops or switches playback through that same engine.
 */
package com.welbefen.kit;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;

import java.util.List;

public final class ReceiveVoiceMessageViewHolder extends ReceiveVoiceViewHolder {
    private View currentView = null;
    private TextView timeView = null;
    private ImageView avatarView = null;
    private TextView senderNameView = null;
    private TextView voicePlayAnimView = null;
    private TextView voiceLengthView = null;
    private ImageView stateView = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_voice_from, null);
        timeView = (TextView) currentView.findViewById(R.id.message_time);
        avatarView = (ImageView) currentView.findViewById(R.id.user_avatar);
        senderNameView = (TextView) currentView.findViewById(R.id.sender_name);
        voicePlayAnimView = (TextView) currentView.findViewById(R.id.message_voice_play_anim_tv);
        voiceLengthView = (TextView) currentView.findViewById(R.id.message_voice_length);
        stateView = (ImageView) currentView.findViewById(R.id.message_state);

        return currentView;
    }

    @Override
    public void init(final Context context, final int position, final List<ConversationMessage> message_list) {

        final ConversationMessage message = message_list.get(position);
        // Defaults are restored before the lookup, so a reused row shows no earlier sender when
        // the lookup fails.
        avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        avatarView.setOnLongClickListener(null);
        senderNameView.setText("");
        final CachePerson person = PersonCache.getInstance().getPersonByKey(context, message.getSender_id());
        if (person != null) {
            displayUserAvatar(avatarView, person.getAvatar_url(), position);
            final String userName = person.getName();
            if (userName != null && !"".equals(userName)) {
                avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return handleAtEvent(userName);
                    }
                });
                displayUserName(senderNameView, userName);
            }
        }

        // The state marker is shown only for messages that isNewVoiceMessage reports as new.
        if (message.isNewVoiceMessage()) {
            stateView.setVisibility(View.VISIBLE);
        } else {
            stateView.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams layoutParams = voicePlayAnimView.getLayoutParams();
        int defaultLength = context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_voice_message_default_width);
        int width = context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_voice_message_width_unit);
        // Bubble width is the default width plus one width unit per 60 seconds of duration, capped
        // at the max message width. With default 60 px, unit 120 px and 30 s this gives 60 +
        // (int)(0.5 * 120) = 120 px, and any result above the max width is replaced by it.
        int realLength = defaultLength + (int) (message.getDuration() / 60.0 * width);
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.mx_wb_common_message_bg_max_width);
        layoutParams.width = realLength <= maxWidth ? realLength : maxWidth;
        voicePlayAnimView.setLayoutParams(layoutParams);
        // The animated drawable is used only when the engine is playing and its playing position
        // is this row.
        if (playVoiceEngine.getPlayingVoicePosition() == position && playVoiceEngine.isPlaying()) {
            AnimationDrawable animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.mx_voice_from_icon_anim);
            voicePlayAnimView.setCompoundDrawablesWithIntrinsicBounds(animationDrawable, null, null, null);
            animationDrawable.start();
        } else {
            voicePlayAnimView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_others_voice4, 0, 0, 0);
            voicePlayAnimView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // New messages are played with setNeedLoop(true), all others with
                    // setNeedLoop(false).
                    if (message.isNewVoiceMessage()) {
                        playVoiceEngine.setNeedLoop(true);
                    } else {
                        playVoiceEngine.setNeedLoop(false);
                    }
                    // There are three cases. If this row is playing, it is stopped. If another row
                    // is playing, that one is stopped before this one starts. If nothing is
                    // playing, this row simply starts.
                    if (playVoiceEngine.getPlayingVoicePosition() == position && playVoiceEngine.isPlaying()) {
                        playVoiceEngine.stopPlayVoice();
                    } else if (playVoiceEngine.isPlaying()) {
                        playVoiceEngine.stopPlayVoice();
                        playVoiceEngine.playVoice(position);
                    } else {
                        playVoiceEngine.playVoice(position);
                    }

                }
            });
        }
        voicePlayAnimView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleDeleteEvent(position);
            }
        });
        // Hidden by default, so a zero or negative duration leaves no label. Positive durations
        // are shown with a trailing double quote and capped at 59, so 75 shows 59".
        voiceLengthView.setVisibility(View.GONE);
        if (message.getDuration() > 0) {
            voiceLengthView.setText((message.getDuration() > 59 ? 59 : message.getDuration()) + "\"");
            voiceLengthView.setVisibility(View.VISIBLE);
        }
        displayMessageTime(timeView, position, message_list);
    }

}
