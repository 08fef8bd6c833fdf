/*
 * Provides a voice-recording widget: a LinearLayout whose send button's touch listener starts a
 * recording with a popup, a wave animation and a running time display. startRecording creates the
 * AudioRecorder, shows the popup and starts PopupPollThread, which posts timer updates every 500
 * ms while the popup stays visible. sendAudio first asks the RecordListener through onSendCheck;
 * if the listener declines, it renames the file with its duration, shows a loading popup and posts
 * recordRunnable. saveAudioResult reads the JSON in sendResult and reports through onSendResult.
 * The recorder, the start and end timestamps, isSending and sendResult are shared state that these
 * methods and the helper listener classes read and write across calls.
 */
package com.eltevio.dgc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.util.DrawableUtil;

import selnotia.audio.AudioLoader;
import selnotia.audio.AudioRecorder;
import selnotia.imgtop.R;

import org.json.JSONObject;

// 语音录制控件
public class AudioRecordLayout extends LinearLayout {

    /**
     * Callbacks for the recording flow. onRecordStart fires before the recorder is created.
     * onSendCheck gets the force flag, an attach id, the duration in milliseconds and the file
     * path; returning true takes over sending from the widget.
     */
    public interface RecordListener {

        public void onRecordStart();

        // 返回true时由监听者自行处理，控件不再发送
        public boolean onSendCheck(boolean bForceSend, String attachId, long timeLength, String fileName);

        /**
         * On success it carries the server's msg, audio_id and xlen; every failure path passes a
         * null id and 0.
         */
        public void onSendResult(boolean bSendOk, String msg, String attachId, long timelen);

    }

    public static String TAG = "AudioPlayLayout-TAG";

    View sendButton = null;
    ImageView waveImage = null;

    // 录音小窗
    PopupWindow popWindow = null;

    // 加载框
    PopupWindow loadingPopWindow = null;

    AudioRecorder recorder = null;
    AudioLoader audioLoader = null;
    MediaPlayer mediaPlayer = null;
    TextView timeText = null;// 录音时间
    TextView hintText = null;// 录音提示
    RecordListener listener = null;

    View anchorView = null;
    Context context = null;
    String sessionKey = null;

    String ownerId = null;
    String userId = null;
    boolean cancelled = false;
    boolean finished = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view; wave
     * animation steps are posted through it.
     */
    final Handler uiHandler = new Handler();
    // 录音的开始与结束时间戳
    long recordStartTime = 0l;
    /**
     * Set in showUnsendAudioMsg. The duration is end minus start in milliseconds; for example,
     * start 1000 and end 6500 give 5500, which is passed to onSendCheck and renameWithDuration.
     */
    long recordEndTime = 0l;
    View popupContentView = null;
    boolean isPopupShowing = false;
    /**
     * startRecording replaces this with a fresh thread for each recording, because a Thread object
     * can only be started once.
     */
    PopupPollThread pollThread = new PopupPollThread();
    /**
     * Read by saveAudioResult, which expects the keys ret, msg, audio_id and xlen.
     */
    JSONObject sendResult = null;
    String savedUrl = null;
    /**
     * Set to true by sendAudio, which blocks a second send while this flag is set.
     */
    boolean isSending = false;
    String saveUrl;

    // 发送语音的任务
    final Handler timerHandler = new Handler();
    /**
     * Built once with this layout and posted to timerHandler by sendAudio to send the recording.
     */
    final Runnable recordRunnable = new RecordRunnable(this);

    // 默认的接口回调
    RecordListener defaultListener = new DefaultRecordListener(this);

    /**
     * Used when the view is inflated from XML. context is stored before init because every init
     * step needs it.
     */
    public AudioRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    void setSaveUrl(String url) {
        if (url == null) {
            saveUrl = ImageUrls.getUrl(context, R.string.comm_up_audio_url);
        } else {
            saveUrl = url;
        }
    }

    void init() {

        // attachToRoot true adds the inflated children to this layout, which lets initSendButton
        // find the send button with findViewById.
        LayoutInflater.from(context).inflate(R.layout.audio_record_posted, this, true);

        // The default listener is set before any touch can trigger a callback.
        listener = defaultListener;

        audioLoader = new AudioLoader(context);
        anchorView = AudioRecordLayout.this;

        saveUrl = ImageUrls.getUrl(context, R.string.comm_up_audio_url);

        // Both popups are built once, before the first touch, so showing them later only positions
        // them.
        initPopupWindow();
        initLoadingPopup();
        // 初始化发送按钮及其状态
        initSendButton();
    }

    void initSendButton() {
        sendButton = findViewById(R.id.send_audio);
        sendButton.setBackgroundDrawable(DrawableUtil.getDrawable("oc_voice_btn_drawable"));
        if (null != sendButton) {
            sendButton.setOnTouchListener(new SendTouchListener(this));
        }
    }

    void startRecording() {
        listener.onRecordStart();
        // -- 启动录音
        recorder = new AudioRecorder(context);
        // The file name combines userId, ownerId, "_tmp" and the current milliseconds; ids that
        // are still null appear as the text "null".
        String fileName = recorder.setFileName("" + userId + "_" + ownerId + "_tmp" + System.currentTimeMillis());
        Log.d(TAG, "audio-save-file-name:" + fileName);
        String result = recorder.startRecording();
        // Only the exact result "success" counts. Any other value, including null, is shown in a
        // toast and the popup is closed.
        if (null != result && result.equals("success")) {
            Log.d(TAG, "show pop win");
            // -- 激活弹出layer
            showAudioPopWin(false);
            // -- 记录开始录音时间戳
            recordStartTime = System.currentTimeMillis();
            // -- 便于更新显示时间
            pollThread = new PopupPollThread();
            // The thread starts after the popup is shown, because its loop ends as soon as the
            // popup is not showing.
            pollThread.start();
        } else {
            Toast.makeText(context, "出错了！" + result, Toast.LENGTH_SHORT).show();
            // -- 关闭popuwindow
            dismissAudioPopWin();
        }

    }

    void initPopupWindow() {
        if (null == popWindow) {
            popupContentView = LayoutInflater.from(context).inflate(R.layout.user_audio_popwin2, null);
            View sendBtn = popupContentView.findViewById(R.id.send);
            View cancelBtn = popupContentView.findViewById(R.id.cancel);
            View audioLibBtn = popupContentView.findViewById(R.id.audio_lib);

            waveImage = (ImageView) popupContentView.findViewById(R.id.wave);

            sendBtn.setOnClickListener(new SendBtnListener(this));
            cancelBtn.setOnClickListener(new CancelBtnListener(this));
            audioLibBtn.setOnClickListener(new AudioLibListener(this));

            // The last argument makes the popup focusable, which lets the key listener on
            // pop_win_area receive key events.
            popWindow = new PopupWindow(popupContentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

            popupContentView.findViewById(R.id.pop_win_area).setOnKeyListener(new PopKeyListener(this));
        }
    }

    void initLoadingPopup() {
        View loadView = LayoutInflater.from(context).inflate(R.layout.loading, null);
        loadingPopWindow = new PopupWindow(loadView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * true shows the loading popup only if it is hidden, and false dismisses it only if it is
     * showing; the other two cases do nothing.
     */
    void showLoading(boolean flag) {
        if (null != loadingPopWindow) {
            if (loadingPopWindow.isShowing() && !flag) {
                loadingPopWindow.dismiss();
            } else if (!loadingPopWindow.isShowing() && flag) {
                loadingPopWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            }
        }
    }

    // 显示自定义popwindow界面。
    void showAudioPopWin(boolean flag) {
        // startRecording calls this with false: the popup is shown centered over this layout, and
        // because it is then showing, the wave animation starts.
        Log.d(TAG, "into showAudioPopWin: flag:" + flag + " bShowing:" + (null != popWindow ? popWindow.isShowing() : popWindow));
        if (!flag) {
            popWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
        if (null != popWindow) {
            if (popWindow.isShowing() && !flag) {
                popWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                updateWaveAnimation(true);
            } else if (!popWindow.isShowing() && flag) {
                isPopupShowing = false;
                popWindow.dismiss();
                updateWaveAnimation(false);
            }
        }
    }

    // 关闭popwindow
    void dismissAudioPopWin() {
        // Dismissing the popup also ends PopupPollThread's loop at its next check.
        isPopupShowing = false;
        popWindow.dismiss();
        updateWaveAnimation(false);
    }

    void showRecordingHint() {
        String text = "已录<font color=#7bc5f4>0</font>秒..";
        ((TextView) popupContentView.findViewById(R.id.now_time)).setText(text);
    }

    void updateTimer() {
        // The update is posted to timerHandler so that TimerRunnable runs on that handler's thread
        // rather than on the polling thread.
        timerHandler.post(new TimerRunnable(this));
    }

    void updateWaveAnimation(boolean flag) {
        if (null != waveImage) {
            if (flag) {
                // The first wave step runs after a 50 ms delay.
                uiHandler.postDelayed(new WaveRunnable(this), 50);
            } else {
                showRecordingHint();
                // The cast throws if the background is not an AnimationDrawable; the error is only
                // printed, and the static frame is set anyway.
                try {
                    ((AnimationDrawable) waveImage.getBackground()).stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                waveImage.setBackgroundResource(R.drawable.record_brave1);
            }
        }
    }

    /**
     * flag is only logged. The method stops recording, records the end time and closes the popup,
     * then asks the user to discard, send or cancel.
     */
    void showUnsendAudioMsg(boolean flag) {
        Log.d(TAG, "into showUnsendAudioMsg:" + flag);
        recorder.stopRecording();
        recordEndTime = System.currentTimeMillis();

        dismissAudioPopWin();

        new AlertDialog.Builder(context).setMessage("正在录制语音，确定放弃该录音？")
                .setPositiveButton("放弃", new DiscardClickListener(this))
                .setNeutralButton("发送", new SendClickListener(this))
                .setNegativeButton("取消", new CancelClickListener(this)).create().show();

    }

    void sendAudio() {
        Log.d(TAG, "mListener:" + listener);
        // The widget always passes force-send true and a null attach id here; a true result skips
        // all of the widget's own sending.
        boolean handled = listener.onSendCheck(true, null, (recordEndTime - recordStartTime), recorder.outputPath);

        if (!handled) {
            Log.d(TAG, "bSending:" + isSending);
            if (!isSending) {
                // 发送请求，保存语音文件
                isSending = true;
                showLoading(true);

                // @ 重命名语音文件
                String newPath = audioLoader.renameWithDuration(recorder.outputPath, recordEndTime - recordStartTime);
                Log.e(TAG, "rename audio file:" + newPath);

                // If the rename returns null, the original path is kept.
                recorder.outputPath = (null == newPath ? recorder.outputPath : newPath);

                // 发送语音
                timerHandler.post(recordRunnable);

            }
        }
    }

    void saveAudioResult() {
        // The recording is copied under a fixed id first, whatever the server result turns out to
        // be.
        boolean copied = audioLoader.copyToAudioDir(recorder.outputPath, "1utvad09l2fki1acbqqygpjnv8");
        Log.e(TAG, "cp record file to net_dir! bRet:" + copied);
        JSONObject jobj = sendResult;
        try {
            // Success requires a non-null result whose ret is true. A missing key throws a
            // JSONException, which the catch below treats as a failure.
            if (null != jobj && jobj.getBoolean("ret")) {

                Toast.makeText(context, "保存语音成功.", Toast.LENGTH_SHORT).show();
                // 复制到线上目录
                copied = audioLoader.copyToAudioDir(recorder.outputPath, jobj.getString("audio_id"));
                Log.d(TAG, "cp record file to net_dir! bRet:" + copied);

                // 发送成功，通知用户
                listener.onSendResult(true, jobj.getString("msg"), jobj.getString("audio_id"), jobj.getLong("xlen"));

            } else {
                String hint = "";

                if (null != jobj) {
                    hint = "原因:" + jobj.getString("msg");
                }
                Toast.makeText(context, "保存语音失败." + hint, Toast.LENGTH_SHORT).show();

                // The server message is passed on when a result exists; otherwise msg is null.
                listener.onSendResult(false, (null != jobj) ? jobj.getString("msg") : null, null, 0l);

            }
        } catch (Exception e) {
            // Any exception, including a missing JSON key, ends with a generic failure toast and
            // callback.
            Log.d(TAG, "" + (null != e ? e.getLocalizedMessage() : "null"));
            Toast.makeText(context, "保存语音失败！", Toast.LENGTH_SHORT).show();
            listener.onSendResult(false, "保存语音失败，发生异常。", null, 0l);
        }
    }

    public void setListener(RecordListener listener) {
        if (listener == null) {
            this.listener = defaultListener;
        } else {
            this.listener = listener;
        }
    }

    class PopupPollThread extends Thread {
        @Override
        public void run() {
            // The loop checks the popup state from this background thread about every 500 ms. It
            // calls updateTimer once more after the last sleep, even when the popup has closed
            // during that sleep.
            while (popWindow.isShowing()) {
                try {
                    // Interruptions are swallowed, so only the popup closing stops the loop.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                updateTimer();
            }
        }
    }

}
