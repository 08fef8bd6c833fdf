/*
 * Same play-toggle view as the icon-only variant, but it inflates its own layout and reacts to
 * taps anywhere on the view. setAudio records the clip id and length and sets playable. A tap
 * stops or starts playback: start asks the registry first and, only if it declines, loads the file
 * and prepares a MediaPlayer asynchronously with listeners bound to this view. stopPlayback resets
 * and then notifies the registry, while resetPlayer resets without notice. TimerThread steps
 * elapsed by 100 ms and posts the progress runnable while playing is true.
 */
package selnotia.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotia.AudioPlayLayout;

import selnotia.audio.AudioLoader;
import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.util.StringUtils;

import java.io.IOException;

public class AudioPlayMiniLayout2 extends AudioPlayLayout  {
	
	public static String TAG = "AudioPlayMiniLayout2-TAG";
	
	
	
	/**
	 * Created on the constructing thread, so progress runnables posted by TimerThread run on that
	 * thread's Looper.
	 */
	final Handler handler = new Handler();
	final Runnable progressRunnable = new Mini2ProgressRunnable( this );
	
	/**
	 * Only the XML-inflation constructor exists, so this view is built from layouts rather than
	 * code.
	 */
	public AudioPlayMiniLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context );
	}
	
	
	// 设置语音ID、语音时长
	@Override
	public void setAudio( String aid, long xlen ) {
		audioId = aid;
		if( xlen <= 0 )
			xlen = 0;
		
		audioLen = xlen;

		// Rounds up to whole seconds: 1200 ms gives ceil(1.2) = 2, shown as 2"; a length at or
		// below 0 is shown as 0".
		timeView.setText( (int)Math.ceil(xlen / 1000.0) + "\"" );
		elapsed = 0;
		
		// False when the id is empty or the length is 0 after clamping.
		playable = StringUtils.hasText( audioId ) && ( xlen > 0 );
	}
	
	
	public void setListener( AudioLayoutRegistry lis ) {
		if( lis == null )
			registry = defaultRegistry;
		else
			registry = lis;
	}
	
	@Override
	public String getAudioId(){
		return audioId;
	}
	@Override
	public long getAudioLen(){
		return audioLen;
	}
	@Override
	public boolean isPlayable() {
		return playable;
	}
	
	void init( Context context ) {
		this.context = context;
		initBase(context);
		LayoutInflater.from(context).inflate(R.layout.audio_play_mini2, this, true);
		
		playView = (ImageView)findViewById( R.id.voice_play );
		timeView = (TextView)findViewById( R.id.voice_time );
		
		// Both views are null-checked here because the layout may lack either id; resetPlayer
		// below uses playView without a check.
		if( timeView != null ) 
			timeView.setText( "0\"" );
		
		if( playView != null )
			playView.setBackgroundResource(R.drawable.dgc_pindao_audio_0);
		
		loader = new AudioLoader( context );
		
		elapsed = 0;
		setupClickListener();
	}
	
	void setupClickListener() { 
		
		// Registered on the whole view rather than the icon, so a tap anywhere on it toggles
		// playback.
		setOnClickListener( new Mini2ClickListener( AudioPlayMiniLayout2.this ) );
		
	}
	
	
	void onPlayClicked() {
		Logger.log(TAG, "playing:" + playing + " audio_id:" + audioId);
		     
		// A tap during playback stops with success true; otherwise playback starts.
		if( playing )
			stopPlayback(true, "user stop");
		else
			startPlayback();
	}
	
	
	
	/**
	 * 停止播放
	 */
	@Override
	public void stopPlayback( boolean success, String msg ) {
		
		
		// The player is released before the registry hears of the stop.
		resetPlayer();		
		registry.onAudioPlayCompleted(success, msg, this );
	}
	
	// 重载，用于view自主重置player，而不通知
	@Override
	public void resetPlayer() {
		// Clearing playing ends the TimerThread loop on its next pass; the icon returns to its
		// idle frame.
		playing = false;
		playView.setBackgroundResource(R.drawable.dgc_pindao_audio_0);
		
		if( player != null ) {
			player.stop();
			player.release();
			player = null;
		}		
	}//end f
	
	
	
	/*
	 * 开始播放接口
	 */
	@Override
	public void startPlayback(){	
	
		// A true result means the registry has claimed the request; only false lets this view load
		// and play.
		if( registry.onAudioPlayRequest(AudioPlayMiniLayout2.this) == false ) {
			String fp = loader.loadAudio( "" + audioId,
					new Mini2LoadCallback( this ) );
			// A null path ends here with no player created.
			if( fp != null )
				prepareAndPlay( fp );
		}
	}
	
	/**
	 * 使用mediaplayer 准备播放音频
	 */
	void prepareAndPlay( String fp ) {
		
		if( fp != null ) {
			player = new MediaPlayer();
			player.setOnErrorListener( new Mini2ErrorListener(this) );
			player.setOnCompletionListener( new Mini2CompletionListener(this) );
			player.setOnPreparedListener( new Mini2PreparedListener(this) );
			
			try {
				player.setDataSource(fp);  
				// Preparation finishes asynchronously; returning here skips the release-and-report
				// block used on failure.
				player.prepareAsync();
				return;
			}catch( IllegalArgumentException ex ) {
				ex.printStackTrace();
			}catch( SecurityException ex ){
				ex.printStackTrace();
			}catch( IllegalStateException ex) {
				ex.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 数据源设置失败：释放播放器并通知
			player.release();
			player = null;
			// Reports failure so the registry learns the source could not be set.
			stopPlayback(false, "audio unplayable");
		}
		else 
			stopPlayback(false, "audio unexists");
	}
	
	class TimerThread extends Thread {
		@Override
		public void run(){
			// Loops in 100 ms steps until playing turns false, adding 100 to elapsed and posting a
			// progress update on each pass.
			while(playing) {
				elapsed += 100;
				handler.post(progressRunnable);
				
				try {
					sleep(100);
				} catch(Exception ex) {}
			}			
		}
	}
	
}
