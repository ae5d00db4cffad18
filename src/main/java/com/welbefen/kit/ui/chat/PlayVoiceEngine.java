package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.BaseAdapter;

import com.welbefen.kit.DBStoreHelper;
import com.welbefen.kit.DataCache;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.PreferenceDatabase;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the voice messages of one conversation list, one at a time, with a MediaPlayer. A local
 * clip ("file://...") is played from disk; a server clip is streamed from the server host with the
 * user's token. With need-loop set, finishing a clip goes on with the next new voice message below
 * it. The adapter is refreshed whenever the playing row changes, so the rows can show the
 * animation.
 */
public class PlayVoiceEngine {
    private final Context context;
    private final List<ConversationMessage> messages;
    private final BaseAdapter adapter;

    private MediaPlayer mediaPlayer = null;
    private int playingVoicePosition = -1;
    private boolean playing = false;
    private boolean needLoop = false;

    public PlayVoiceEngine(Context context, List<ConversationMessage> messages, BaseAdapter adapter) {
        this.context = context;
        this.messages = messages;
        this.adapter = adapter;
    }

    public int getPlayingVoicePosition() {
        return playingVoicePosition;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setNeedLoop(boolean needLoop) {
        this.needLoop = needLoop;
    }

    /**
     * Starts the voice message at position; a message without a download url is ignored. A new
     * voice message is marked as heard when it starts.
     */
    public void playVoice(final int position) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        ConversationMessage message = messages.get(position);
        String url = message.getDownload_url();
        if (url == null || "".equals(url)) {
            return;
        }
        releasePlayer();
        final MediaPlayer player = new MediaPlayer();
        try {
            if (url.startsWith("file://")) {
                player.setDataSource(url.substring("file://".length()));
            } else {
                String fullUrl = url.startsWith("http") ? url
                        : MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                player.setDataSource(context, Uri.parse(fullUrl), authHeaders());
            }
        } catch (IOException e) {
            player.release();
            stopPlayVoice();
            return;
        }
        if (message.isNewVoiceMessage()) {
            message.setNew_flag("false");
            DBStoreHelper.getInstance(context).markMessageNotNew(message);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                int next = needLoop ? nextNewVoicePosition(position) : -1;
                stopPlayVoice();
                if (next >= 0) {
                    playVoice(next);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    stopPlayVoice();
                }
                return true;
            }
        });
        mediaPlayer = player;
        playingVoicePosition = position;
        playing = true;
        player.prepareAsync();
        adapter.notifyDataSetChanged();
    }

    public void stopPlayVoice() {
        releasePlayer();
        playing = false;
        playingVoicePosition = -1;
        adapter.notifyDataSetChanged();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not prepared yet: nothing to stop
            }
            player.release();
        }
    }

    private int nextNewVoicePosition(int position) {
        for (int i = position + 1; i < messages.size(); i++) {
            if (messages.get(i).isNewVoiceMessage()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same headers the kit's downloads send: the bearer token and the current network.
     */
    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        UserAccount user = DataCache.getInstance().getCurrentUser();
        UserToken token = PreferenceDatabase.getInstance(context).getUserToken();
        if (user != null && token != null) {
            if (token.getAccess_token() != null && !"".equals(token.getAccess_token())) {
                headers.put("Authorization", "Bearer " + token.getAccess_token());
            }
            headers.put("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));
        }
        return headers;
    }
}
