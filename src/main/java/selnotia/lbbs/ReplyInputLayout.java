/*
 * Comment input built in code from a text field, a press-and-hold voice button and a row of photo
 * thumbnails. Holding the button records through AudioRecorder; releasing stops the recording,
 * checks the clip and uploads it. The upload reply sets audioId and audioLen, which getAudioId and
 * getAudioLen expose to whoever sends the comment. Photos are kept as paths in photoList, and
 * refreshPhotos must be called after changing the list to redraw the row. clear resets text, voice
 * and photos together.
 */
package selnotia.lbbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.prefs.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import selnotia.audio.AudioRecorder;
import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;
import selnotia.http.ServerConfig;
import selnotia.imgtop.R;

/**
 * 评论输入：文字、按住录一段语音（松开后上传）、待发的图片。
 */
public class ReplyInputLayout extends LinearLayout {

    public EditText contentInput;
    /** 选好的图片文件路径 */
    public List<String> photoList = new ArrayList<String>();
    /** 图片文件名 -> 上传后的 img_id */
    public Map<String, String> imageIdMap = new LinkedHashMap<String, String>();

    final LinearLayout photoRow;
    final TextView voiceButton;
    /**
     * Bound to the looper of the thread that constructs the view; used to bring upload replies
     * back to that thread before views are touched.
     */
    final Handler handler = new Handler();
    /**
     * Non-null only between a successful start and the next stop, so stopRecording can skip a
     * release whose start failed.
     */
    AudioRecorder recorder;
    /**
     * Wall-clock milliseconds at the start, used to measure the clip length.
     */
    long recordStart;
    String audioId;
    long audioLen;

    public ReplyInputLayout(Context context) {
        this(context, null);
    }

    public ReplyInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentInput = new EditText(context);
        contentInput.setHint("说点什么吧");
        addView(contentInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        voiceButton = new TextView(context);
        voiceButton.setText("按住 说话");
        voiceButton.setPadding(16, 16, 16, 16);
        voiceButton.setOnTouchListener(new VoiceTouchListener());
        addView(voiceButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        photoRow = new LinearLayout(context);
        addView(photoRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 打开输入 */
    public void open() {
        setVisibility(VISIBLE);
        contentInput.requestFocus();
    }

    /** 放入已有的文字和语音（编辑时） */
    public void loadAudio(String text, String audioId, long audioLen) {
        // Null text becomes empty; showVoice then labels the button from the given audio.
        contentInput.setText(text == null ? "" : text);
        this.audioId = audioId;
        this.audioLen = audioLen;
        showVoice();
    }

    public String getText() {
        return contentInput.getText().toString();
    }

    public String getAudioId() {
        return audioId;
    }

    public long getAudioLen() {
        return audioLen;
    }

    /** 清空文字、语音和图片 */
    public void clear() {
        contentInput.setText("");
        audioId = null;
        audioLen = 0;
        showVoice();
        clearPhotos();
        refreshPhotos();
    }

    public void clearPhotos() {
        photoList.clear();
        imageIdMap.clear();
    }

    /** 按 photoList 重画图片缩略图 */
    public void refreshPhotos() {
        photoRow.removeAllViews();
        // 64 dp converted to pixels, e.g. 128 px at density 2.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (String path : photoList) {
            ImageView view = new ImageView(getContext());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height (1/16 of the pixels), enough for a
            // thumbnail. A file that fails to decode shows default_head instead.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(R.drawable.default_head);
            }
            photoRow.addView(view, new LayoutParams(size, size));
        }
    }

    void showVoice() {
        // Integer division shows whole seconds: 3500 gives 语音 3". With no id or a zero length, the
        // label returns to the idle prompt.
        voiceButton.setText(audioId != null && audioLen > 0 ? "语音 " + (audioLen / 1000) + "\"（按住重录）" : "按住 说话");
    }

    /** 录音文件名：每个输入一个，重录时覆盖 */
    String recordName() {
        // For example, tag 7 gives "reply_7", so inputs with different tags keep separate files.
        return getTag() != null ? "reply_" + getTag() : "reply_voice";
    }

    void startRecording() {
        recorder = new AudioRecorder(getContext());
        recorder.setFileName(recordName());
        String result = recorder.startRecording();
        // Any result other than "success" is shown as the toast text, and recorder is cleared so
        // the coming release is ignored.
        if (!"success".equals(result)) {
            Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
            recorder = null;
            return;
        }
        recordStart = System.currentTimeMillis();
        voiceButton.setText("松开 结束");
    }

    void stopRecording() {
        if (recorder == null) {
            return;
        }
        recorder.stopRecording();
        // Length measured locally in milliseconds; it is also sent as xlen.
        final long len = System.currentTimeMillis() - recordStart;
        File file = new File(recorder.outputPath);
        recorder = null;
        // A clip under one second, or a missing or empty file, is dropped and the label restored,
        // keeping any earlier audioId.
        if (len < 1000 || !file.exists() || file.length() == 0) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            showVoice();
            return;
        }
        voiceButton.setText("语音上传中...");
        String url = new ServerConfig(getContext()).getUrl(R.string.comm_up_audio_url);
        new HttpAsyncClient(new LocalDb(getContext())).uploadFile(url, "file", file, new HttpCallback() {
            @Override
            public void onResult(final JSONObject json) {
                // The upload reply arrives on HttpAsyncClient's thread, so it is posted to handler
                // before views are touched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (json != null && json.optBoolean("ret")) {
                            audioId = json.optString("audio_id");
                            // Uses the server's xlen and falls back to the local length when it is
                            // absent. On failure, the previous audio stays.
                            audioLen = json.optLong("xlen", len);
                        } else {
                            Toast.makeText(getContext(), "语音上传失败", Toast.LENGTH_SHORT).show();
                        }
                        showVoice();
                    }
                });
            }
        }, "uid", "" + AppPrefs.getInstance().getUdid(), "xlen", "" + len);
    }

    class VoiceTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down starts recording and up or cancel stops it; move events are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecording();
            }
            // Returning true consumes the down event, which keeps the later up event coming to
            // this listener.
            return true;
        }
    }
}
