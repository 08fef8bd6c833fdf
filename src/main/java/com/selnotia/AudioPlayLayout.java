/*
 * Base class for audio playback views, holding the playback state that subclasses and other
 * classes read and write directly. initBase binds the view to its context. A context that
 * implements AudioLayoutRegistry decides whether playback may start; otherwise defaultRegistry is
 * used. A context that implements AudioPlayRequestListener is handed this view to track.
 * Subclasses must call initBase themselves, because the constructors here only call super.
 */
package com.selnotia;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.audio.AudioLoader;

/**
 * 语音播放控件的基类：子类给出布局、点击与 MediaPlayer 的播放过程。
 * 字段是公开的：selnotia.widget 里的监听类（非子类）直接读写它们。
 */
public abstract class AudioPlayLayout extends LinearLayout {

    /** 管播放的一方（通常是 Activity）：onAudioPlayRequest 返回 false 才放行播放 */
    public interface AudioLayoutRegistry {
        boolean onAudioPlayRequest(AudioPlayLayout layout);

        void onAudioPlayCompleted(boolean success, String msg, AudioPlayLayout layout);
    }

    /** 收集页面上的语音控件，以便统一停止 */
    public interface AudioPlayRequestListener {
        void addAudioLayout(AudioPlayLayout layout);
    }

    public Context context;
    public String audioId;
    public long audioLen;
    /**
     * volatile makes writes to elapsed and playing visible to other threads without locking.
     */
    public volatile long elapsed;
    public boolean playable;
    public volatile boolean playing;
    public ImageView playView;
    public TextView timeView;
    public AudioLoader loader;
    public MediaPlayer player;
    public AudioLayoutRegistry registry;

    /** 没有管播放的一方时：可播放的语音就放行 */
    public final AudioLayoutRegistry defaultRegistry = new AudioLayoutRegistry() {
        @Override
        public boolean onAudioPlayRequest(AudioPlayLayout layout) {
            // Inverts isPlayable: a playable layout gets false and may play, and an unplayable one
            // gets true and is refused.
            return !layout.isPlayable();
        }

        @Override
        public void onAudioPlayCompleted(boolean success, String msg, AudioPlayLayout layout) {
        }
    };

    public AudioPlayLayout(Context context) {
        super(context);
    }

    public AudioPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initBase(Context ctx) {
        context = ctx;
        // A context that is not a registry gets defaultRegistry, so registry is non-null once
        // initBase has run.
        registry = ctx instanceof AudioLayoutRegistry ? (AudioLayoutRegistry) ctx : defaultRegistry;
        if (ctx instanceof AudioPlayRequestListener) {
            ((AudioPlayRequestListener) ctx).addAudioLayout(this);
        }
    }

    /** 设置语音 id 与时长（毫秒） */
    public abstract void setAudio(String audioId, long audioLen);

    public abstract String getAudioId();

    public abstract long getAudioLen();

    public abstract boolean isPlayable();

    /** 停止播放并通知 registry */
    public abstract void stopPlayback(boolean success, String msg);

    /** 停止并释放 player，不通知 */
    public abstract void resetPlayer();

    public abstract void startPlayback();

    /** 有一段语音：有 id（不是 "0"）且有时长 */
    public boolean hasAudio() {
        // An empty id or "0" counts as no audio, and so does a length of 0 or less even when the
        // id is valid.
        return audioId != null && audioId.length() > 0 && !audioId.equals("0") && audioLen > 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** 分享到话说内：是否可分享，和给出传送门的一方 */
    public boolean shareVisible;
    public CSShareLayout.CSShareLayoutListener shareListener;

    public void setShareVisiable(boolean visible) {
        shareVisible = visible;
    }

    public void setShareFromCSListener(CSShareLayout.CSShareLayoutListener listener) {
        shareListener = listener;
    }

    /** 停止播放（不通知），如列表行被复用时；时长显示复原 */
    public void stop() {
        // Does nothing when idle with no player. Otherwise it releases the player without
        // notifying and reapplies the current id and length through setAudio.
        if (playing || player != null) {
            resetPlayer();
            setAudio(audioId, audioLen);
        }
    }
}
