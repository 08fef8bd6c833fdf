package selnotia.basic;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.selnotia.AudioPlayLayout;
import com.selnotia.imagecache.ImageLoader;

import selnotia.imgtop.MenuState;
import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base group for screens. It keeps at most one audio player active, shares ImageLoaders of equal
 * size, and applies slide transitions.
 */
public class SelnotiaActivityGroup extends ActivityGroup 
	implements AudioPlayLayout.AudioLayoutRegistry,ImageLoader.RecycleListener,ImageLoader.ImageUtilListener {
	public static String LOG_TAG="SelnotiaActivityGroup-TAG";
	protected List<ImageLoader> imgUtils=new ArrayList<ImageLoader>();//存放所有用于用户看见到页面内控件的imageUtil，便于recycle
	protected List<ImageLoader> imgUtilsCache=new ArrayList<ImageLoader>();//所有创建过得imageUtil，公用一个，节省内存
	protected AudioPlayLayout audioPlayer=null;
	private long lastTime=0;

	TitleLayout titleLayout=null;
	NewsNotifyReceiver newsNotifyReceiver=new NewsNotifyReceiver();
	boolean notifyBound=false;
	Handler nHandler=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nHandler=new Handler();
		// Binding waits 500 ms. onDestroy drops the callback if the group dies first.
		nHandler.postDelayed(new BindNotifyRunnable(this), 500);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Must follow the start call to replace the default transition.
		this.overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);	
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.e_left_in, R.anim.e_right_out);	

	}

	@Override
	public boolean onAudioPlayRequest(AudioPlayLayout player) {
		boolean ret=false;
		// Returns true only for a null player, a missing audio id or a non-positive length.
		// Otherwise the previous player is stopped and this one becomes current, so only one
		// plays.
		if(player==null||player.getAudioId()==null||player.getAudioLen()<=0){
			ret=true;
		}		
		else{
			if(audioPlayer!=null)
				audioPlayer.stop();
			audioPlayer=player;
		}
		return ret;
	}
	
	@Override
	public void onAudioPlayCompleted(boolean bFinish,String filename,AudioPlayLayout player) {
		Logger.log(LOG_TAG, "onPlayCompleted ret: bFinish:"+bFinish+",error:"+filename);
		audioPlayer=null;
	}
	
	@Override
	public void onPause() {		
		super.onPause();		
		Logger.log(LOG_TAG, "onPause-mNowAudioPlay:"+audioPlayer);
		// Audio never keeps playing once the screen is paused.
		if(audioPlayer!=null)
			audioPlayer.stop();
		audioPlayer=null;
	}

	@Override
	public void register(ImageLoader imgUtil) {
		if(imgUtil!=null)
			imgUtils.add(imgUtil);
	}
		
	@Override
	public ImageLoader createLoader(int maxWidth, int maxHeight) {
		ImageLoader imgUtil=null;
		// Only an exact width and height match is reused. Non-positive sizes, or no match, return
		// null.
		if(maxWidth>0&&maxHeight>0&&imgUtilsCache!=null&&imgUtilsCache.size()>0){
			for(int i=0;i<imgUtilsCache.size();i++){
				ImageLoader img=imgUtilsCache.get(i);
				if(img!=null&&img.reqWidth==maxWidth&&img.reqHeight==maxHeight){
					Logger.log(LOG_TAG, "getExistedImgUtil ret:success");
					imgUtil=img;
					break;
				}
			}
		}
		return imgUtil;
	}

	@Override
	public boolean attachLoader(ImageLoader imgUtil) {
		boolean ret=true;
		if(imgUtil==null)
			ret=false;
		else
			imgUtilsCache.add(imgUtil);
		return ret;
	}
	
	protected void recycleImgs(){
		Logger.log(LOG_TAG, "into recycleImgs!");

		// Only loaders passed to register are recycled here, not everything in imgUtilsCache.
		for(int i=0;i<imgUtils.size();i++){
			ImageLoader img=imgUtils.get(i);
			if(img!=null)
				img.recycleAll();
		}	
	}

	@Override
	public void onDestroy() {
		recycleImgs();
		nHandler.removeCallbacksAndMessages(null);
		unbindNotifyReceiver();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		boolean bUserStart=this.getIntent().getBooleanExtra("user_start", true);
		Logger.log(LOG_TAG, "bUserStart:"+bUserStart+"\t"+"menu-isShowing:"+MenuState.isMenuOpen());
		super.onBackPressed();
	}

	void bindNotifyReceiver(){
		Logger.log(LOG_TAG, "into bindNotifyBroadcastReceiver!");
		// The extra defaults to true, so the receiver is registered only when a caller sets
		// user_start to false.
		if(!this.getIntent().getBooleanExtra("user_start", true)){
			titleLayout=(TitleLayout) this.findViewById(R.id.title_area);
			IntentFilter filter=new IntentFilter("notify-center:action");
			this.registerReceiver(newsNotifyReceiver, filter);
			notifyBound=true;
		}
	}
	
	void unbindNotifyReceiver(){
		Logger.log(LOG_TAG, "into unbindNotifyBroadcastReceiver!");
		// unregisterReceiver throws for a receiver that was never registered, so the flag guards
		// it.
		if(notifyBound){
			this.unregisterReceiver(newsNotifyReceiver);
		}
	}
	
	class NewsNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(LOG_TAG, "newsNotifyReceiver-onReceive:"+MenuState.notifier);
			if(MenuState.notifier!=null&&MenuState.notifier.hasUnreadCounts()){
				if(titleLayout!=null)
					titleLayout.initRetButton();
			}
		}
	}
}
