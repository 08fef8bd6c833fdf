/*
 * Hold-to-record control that records a voice clip, shows a popup with a wave animation and
 * elapsed time, and uploads the result. A touch listener on the send button drives startRecording,
 * which notifies the listener, starts an AudioRecorder and, on success, shows the popup and starts
 * a PopupThread that requests a time refresh every 500 ms while the popup is visible. When
 * recording ends, sendAudio lets the RecordListener take the file; if it returns false, the file
 * is renamed with its duration and uploaded to saveUrl. handleUploadResult reads the JSON in
 * uploadResult, copies the file under the returned audio id and reports through onUploadResult.
 */
package selnotia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.audio.AudioLoader;
import selnotia.audio.AudioRecorder;
import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.http.ServerConfig;
import selnotia.imgtop.R;
import selnotia.util.Logger;

import java.io.File;

import org.json.JSONObject;

public class AudioRecordLayout  extends LinearLayout {
	
	public static String TAG = "AudioPlayLayout-TAG";
	
	public interface RecordListener {
		
		// 开启录音 
		public void onRecordStart();
		
		// 录音结束
		// 返回 false 时由本控件上传录音文件
		public boolean onRecordFinished(boolean success, String msg, long xlen, String fp);
		
		// 上传录音的结果 
		public void onUploadResult(boolean success, String msg, String audio_id, long len);	
		
	}
	
	
	View sendView = null;
	ImageView waveView = null;
	PopupWindow popWindow = null;
	PopupWindow loadingPopWindow = null;
	AudioRecorder recorder = null;
	AudioLoader fileHelper = null;
	MediaPlayer mediaPlayer = null;
	TextView nowTimeView = null;
	TextView tipView = null;
	
	
	RecordListener listener = null;
	
	
	HttpAsyncClient uploader = null;  // http client
	LocalDb prefStore = null;
	
	View anchorView = null;
	Context context = null;
	String key = null;
	String userId = null;
	String prefix = null;
	 
	
	boolean touchHeld = false;;
	
	
	boolean cancelled = false;
	final Handler waveHandler = new Handler();
	/**
	 * Set at recording start and when the recorder is stopped; sendAudio passes endTime -
	 * startTime as the length in milliseconds.
	 */
	long startTime = 0;
	long endTime = 0;
	View popupView = null; 
	
	boolean recording = false;

	
	class PopupThread extends Thread {
		@Override
		public void run() {
			// Polls from a background thread: each pass sleeps 500 ms and then requests a time
			// refresh, so one more refresh follows a dismissal that happens during the sleep.
			while(popWindow.isShowing()) {
				try {
					sleep(500);
				} catch (Exception e) {
				}
				updateTimer();
				
			}
		}
	}
	
	
	
	
	/**
	 * A Thread can be started only once, so startRecording replaces this instance before each
	 * start.
	 */
	PopupThread popupThread = new PopupThread();
	
	JSONObject uploadResult = null;
	
	String audioPath = null;
	
	boolean sending = false;
	
	
	
	
	
	/////////// view actions
	public AudioRecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	
	public AudioRecordLayout( Context context ) {
		super(context);
		this.context = context;
		initViews();
	}
	
	
	
	public void setUploadParams( String aPrefix, String uid, String urlstr ) {
		
		prefix = aPrefix;
		userId = uid;
		setSaveUrl( urlstr );
	}
	
	
	void setSaveUrl(String url) {
		// A null URL selects the upload address configured in ServerConfig.
		if (url == null)
			saveUrl = new ServerConfig(context).getUrl(R.string.comm_up_audio_url);
		else
			saveUrl = url;
	}

	
	String saveUrl;
	
		
	
	void initViews() {
		
		// Inflated before setupSendButton, which looks up the send button inside this view.
		LayoutInflater.from( context ).inflate( R.layout.audio_record,
				AudioRecordLayout.this, true );
		
		prefStore = new LocalDb( context );
		uploader = new HttpAsyncClient( prefStore );		
		// defaultListener is already set here, because instance field initializers run before the
		// constructor body.
		listener = defaultListener;
		fileHelper = new AudioLoader( context );
		// Popups are centered over this view unless setAnchorView chooses another.
		anchorView = AudioRecordLayout.this;
		
		saveUrl = new ServerConfig(context).getUrl(R.string.comm_up_audio_url);
		
		createPopup();
		createLoadingPopup();
		setupSendButton();
	}
	
	
	public void setAnchorView( View anchor ) {
		anchorView = anchor;
	}
	
	
	
	
	
	/////// record related
	/**
	 * set up record-and-send button
	 */
	
	void setupSendButton() {
		sendView = findViewById( R.id.send_audio );
		if( sendView != null ) {
			sendView.setOnTouchListener( new SendTouchListener( AudioRecordLayout.this ) );
		}
	}//end f
	
	
	/**
	 * start recording, pop up wave window
	 */
	void startRecording() {
	
		listener.onRecordStart();
		
		
		recorder = new AudioRecorder( context );
		
		// With prefix p and user id u, the name becomes p_u_tmp followed by the current time in
		// milliseconds.
		String fn = prefix + "_" + userId;
		fn += "_tmp" + System.currentTimeMillis();
		String fp = recorder.setFileName(fn);
		Logger.log(TAG, "audio-save-file-name:" + fp );
		
		String ret = recorder.startRecording();
		// Only the exact string "success" counts as started; any other result, null included, is
		// shown in a toast and the popup is torn down.
		if( ret != null && ret.equals("success") ) {
			Logger.log(TAG, "show pop win");
			showRecordPopup( false );
			startTime = System.currentTimeMillis();
			// Started after startTime is set, so the popup's timer counts from the moment
			// recording began.
			popupThread = new PopupThread();
			popupThread.start();
		}
		else {
			Toast.makeText(context, "出错了！" + ret,
					Toast.LENGTH_SHORT).show();
			cancelRecording();
		}		
	}//end f
	
	
	/**
	 * construct pop window
	 */
	
	void createPopup() {
		// The guard makes this build the popup only once per view.
		if( popWindow == null ) {
			popupView = LayoutInflater.from(context).inflate(
					R.layout.user_audio_popwin2, null);
			
			View send = popupView.findViewById(R.id.send);
			View cancel = popupView.findViewById(R.id.cancel);
			View comm_audio_lib = popupView.findViewById( R.id.audio_lib );
			waveView = (ImageView) popupView.findViewById(R.id.wave);
			send.setOnClickListener(new PopupSendClickListener( AudioRecordLayout.this ));
			cancel.setOnClickListener(new PopupCancelClickListener( AudioRecordLayout.this ));			
			comm_audio_lib.setOnClickListener( new AudioLibClickListener( AudioRecordLayout.this ) );
			
			// The final true makes the popup focusable, so it can receive the key events handled
			// by PopupKeyListener.
			popWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);

			View area  = popupView.findViewById( R.id.pop_win_area );
			area.setOnKeyListener( new PopupKeyListener( AudioRecordLayout.this ) );
		
		}
		
	}//end f
	
	
	
	
	void createLoadingPopup() {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.loading, null );
		
		loadingPopWindow = new PopupWindow( popView, 
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true
		);		
		
	}//end f
	
	
	
	void showLoading( boolean flag ) {
		
		if( loadingPopWindow != null ) {
			// Only acts on a change of state: false dismisses a visible window, true shows a
			// hidden one, and any other combination does nothing.
			if( loadingPopWindow.isShowing() && flag == false ) {
				loadingPopWindow.dismiss();
			}  else if( loadingPopWindow.isShowing() == false && flag == true ){
				loadingPopWindow.showAtLocation(anchorView,
						Gravity.CENTER, 0, 0 );
			}
		}
	}//end f
	
	
	/**
	 * show/dismiss record popup
	 */
	void showRecordPopup(boolean flag) {
		
		Logger.log(TAG, "into showAudioPopWin: flag:"
				+ flag + " bShowing:" + 
				((popWindow != null) ? popWindow.isShowing() : popWindow));

		// Passing false shows the popup before the state check below, so the branch that starts
		// the wave animation is reached.
		if( flag == false )
			popWindow.showAtLocation(anchorView,
					Gravity.CENTER, 0, 0 );
		

		if (popWindow != null) {
			if (popWindow.isShowing() && flag == false) {
				popWindow.showAtLocation(anchorView,
						Gravity.CENTER, 0, 0 );
				animateWave( true );				
			} else if (popWindow.isShowing() == false && flag == true) {
				recording = false; 
				popWindow.dismiss();
				animateWave( false );
			}

		}
	}//end f
	
	
	
	/**
	 * cancel recording due to some reason
	 */
	void cancelRecording() {
		// Dismisses the popup and resets the wave and time text through animateWave(false).
		recording = false; 
		popWindow.dismiss();
		animateWave( false );
	}//end f
	
	

	
	
	/*
	 * something to set display of recording time
	 */
	
	void resetTimeText() {
		((TextView) popupView.findViewById(R.id.now_time))
				.setText( "已录<font color=#7bc5f4>0</font>秒.." );
	}
	
	
	void updateTimer(){
		// updateTimer is called from PopupThread, so the update is posted to handler to run on the
		// view's thread.
		handler.post( new RecordTimeRunnable(AudioRecordLayout.this) );
	}
	
	
	final Handler handler = new Handler();
	final Runnable timerRunnable = new TimerRunnable( AudioRecordLayout.this );
	
	/**
	 * to construct hearing wave and store status of recording
	 */
	void animateWave( boolean flag ) {
		
		// Both branches run only when waveView exists.
		if( waveView != null )
		if( flag == true ) {
			// The wave start is posted with a 50 ms delay.
			waveHandler.postDelayed(new MicWaveRunnable( AudioRecordLayout.this ), 50);
		}else {
			resetTimeText();
			// The cast sits in the try because the background may not be an AnimationDrawable; the
			// failure is only logged.
			try{
				((AnimationDrawable)waveView.getBackground()).stop();
			}catch( Exception ex ) {
				ex.printStackTrace();
			}
			// Leaves a static frame in place of the animation.
			waveView.setBackgroundResource(R.drawable.record_brave1);
		}		
	}//end f
	
	
	/**
	 * dialog to ask some selection after some record cancel signal
	 */
	void showUnsentDialog( boolean flag ) {
		Logger.log(TAG, "into showUnsendAudioMsg:" + flag);

		// The recorder is stopped and endTime taken before the dialog opens, so a later send uses
		// the length at stop time; the flag argument is only logged.
		recorder.stopRecording();
		endTime = System.currentTimeMillis();
		cancelRecording();
		
		
		new AlertDialog.Builder(context)
			.setMessage("正在录制语音，确定放弃该录音？" )
			.setPositiveButton("放弃", new DiscardClickListener( AudioRecordLayout.this ))
			.setNeutralButton("发送", new SendClickListener( AudioRecordLayout.this ))
			.setNegativeButton("取消", new CancelClickListener( AudioRecordLayout.this ))
			.create().show();

	}//end f
	
	
	
	/**
	 * try to send audio in some format
	 */
	void sendAudio() {
		Logger.log(TAG, "mListener:" + listener);
		// A true return means the listener has taken the file and nothing is uploaded here.
		if( listener.onRecordFinished(true, null, (endTime - startTime), recorder.outputPath) == false ) {
			
			Logger.log(TAG, "bSending:" + sending);
			// Once sending is true, later calls skip the upload.
			if( sending == false ) {
				sending = true;
				showLoading( true );
							
				// Example: startTime 10000 and endTime 13500 give a duration of 3500 ms for the
				// rename.
				String filePath = fileHelper.renameWithDuration(recorder.outputPath, endTime - startTime );
			
				Logger.log(TAG, "rename audio file:" + filePath);
				if( filePath == null )
					filePath = recorder.outputPath;
				// outputPath now names the renamed file, so handleUploadResult copies that file.
				recorder.outputPath = filePath;
				
				uploader.uploadFileCopy(saveUrl, recorder.outputPath, new File(filePath),			
						new UploadCallback( AudioRecordLayout.this ));			
			}//sending 
		}	
	}//end f
	
	
	
	
	void handleUploadResult() {
		
		JSONObject res = uploadResult;
		
		try {

			// Success needs a non-null result whose ret field is true; a missing key throws a
			// JSONException, which the catch below reports as a generic failure.
			if (res != null && res.getBoolean("ret") == true) {

				Toast.makeText(context, "保存语音成功.", Toast.LENGTH_SHORT)
						.show();

				// Copies the local recording under the server's audio_id; its result is only
				// logged.
				boolean bRet = fileHelper.copyToAudioDir(
						recorder.outputPath, res.getString("audio_id"));

				Logger.log(TAG, "cp record file to net_dir! bRet:" + bRet);
				
				
				listener.onUploadResult(true, res.getString("msg"), res.getString("audio_id"), res.getLong("xlen"));

			} else {
				String msg = "";
				if (res != null) {
					msg = "原因:" + res.getString("msg");
				}
				Toast.makeText(context, "保存语音失败." + msg, Toast.LENGTH_SHORT)
						.show();

				// A null result reports a null message, otherwise the server's msg; no id and
				// length 0.
				listener.onUploadResult(false, (res==null) ? null : res.getString("msg"), null, 0);

			}

		} catch (Exception ex) {
			// Any exception in either branch ends with a failure toast and a fixed failure message
			// to the listener.
			Logger.log(TAG, "" + ((ex != null) ? ex.getLocalizedMessage() : "null" ) );
			Toast.makeText(context, "保存语音失败！", Toast.LENGTH_SHORT).show();
			listener.onUploadResult(false, "保存语音失败，发生异常。", null, 0);
		}

	}//end f

	
	
	///////////// default listener 
	RecordListener defaultListener = new DefaultRecordListener( this );
	
	public void setListener( RecordListener lis ) {
		// A null argument restores the default listener, so listener is not set to null by this
		// method.
		if( lis == null )
			listener = defaultListener;
		else 
			listener = lis;		
	}
	
	
}
