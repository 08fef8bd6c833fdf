/*
 * Shows a preview of one forum post fetched from the server by id. setPostInfo stores the id, and
 * getPostInfo sends a JSON request handled by PostInfoResponseHandler. parseResponse, run through
 * refreshTask, copies the JSON in response into postData, sets up the audio player and calls
 * fillViews. fillViews writes the text fields, starts the avatar and image loads, and schedules a
 * height check 50 ms later that can only grow the layout. getPortalInfo supplies the share data
 * for the audio player's share listener.
 */
package selnotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotia.AudioPlayLayout;
import com.selnotia.CSShareLayout.CSShareLayoutListener;
import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ImageCallback;
import com.selnotia.imagecache.UserAvatarLoader;
import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.imageparser.PortalInfo;
import selnotia.imageparser.PortalInfoFactory;
import selnotia.imgtop.R;
import selnotia.lbbs.PostInfo;
import selnotia.util.Logger;
import selnotia.util.ScreenUtil;

import org.json.JSONObject;

public class PostPreViewLayout extends LinearLayout implements CSShareLayoutListener{
	
	public static String logTag="PostPreViewLayout-TAG";
	
	TextView subjectView=null;
	TextView simpleView;
	TextView nameView;
	TextView kindView;
	TextView replyNumView;
	
	String xid;
	String xkind;
	
	View avatarView=null;
	View imageView=null;
	AudioPlayLayout audioPlay=null;
	
	LinearLayout loadingView=null;
	TextView loadText=null;
	View resultView=null;
	TextView retInfo=null;
	View refreshButton=null;
	
	String extraInfo=null;
	String postId=null;
	long audioLength=0L;
	
	PostInfo postData=new PostInfo();
	LocalDb prefStore=null;
	
	UserAvatarLoader imageLoader = null;
	
	boolean loadingStarted=false;
	
	/**
	 * 该方法子实现 抽象方法
	 */
	@Override
	public PortalInfo getPortalInfo() {
		// Builds share info from the current postId and the subject parsed into postData.
		return PortalInfoFactory.create(postId,postData.subject);
	}

	/**
	 * Sets a bitmap delivered by the loader as the target view's background. The change is posted
	 * through handler, so it runs on the thread that created this layout.
	 */
	public class ViewBitmapCallback implements ImageCallback{
		
		View target = null;
		
		public ViewBitmapCallback(View target){
			this.target = target;
		}
		
		@Override
		public void onImageLoaded(Bitmap bmp) {
			
			if(target!=null){
				// A missing bitmap hides the post image; the avatar view is left unchanged.
				if(bmp==null&&target.equals(imageView)){
					imageView.setVisibility(View.GONE);
				}
				else if(bmp!=null){
					final BitmapHolderDrawable drawable = new BitmapHolderDrawable(bmp);	
					
		        	handler.post(new Runnable() {
		                public void run() {
		                	target.setBackgroundDrawable(drawable);
		                }
		            });
		        	
				}
			}
		}
		
	}
	
	public PostPreViewLayout(Context context,AttributeSet attrs) { 
		super(context, attrs);
		
		initViews();
	} 
	
	void initViews(){
		prefStore = new LocalDb(getContext());
		imageLoader = new UserAvatarLoader(getContext());
		
		LayoutInflater.from(getContext()).inflate(R.layout.lbbs_post_preview, this,true);
		
		subjectView = (TextView)findViewById(R.id.subject);
		simpleView=(TextView)findViewById(R.id.simple);

		nameView = (TextView)findViewById(R.id.name);
		kindView = (TextView)findViewById(R.id.kind);
		replyNumView = (TextView)findViewById(R.id.reply_num);
		
		avatarView=findViewById(R.id.touxiang);
		imageView=findViewById(R.id.img);
		
		audioPlay=(AudioPlayLayout)findViewById(R.id.audio_play);
		audioPlay.setShareFromCSListener(this);
		
		PostUserClickListener l = new PostUserClickListener(this);
		
		avatarView.setOnClickListener(l);
		nameView.setOnClickListener(l);
		
		kindView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
		
		loadingView=(LinearLayout)findViewById(R.id.loading);
		loadText=(TextView)findViewById(R.id.loadText);
		resultView=findViewById(R.id.load_result);
		retInfo=(TextView)findViewById(R.id.ret_info);
		refreshButton=findViewById(R.id.refresh); 
		
		refreshButton.setOnClickListener(new PostRefreshClickListener(this));
	}
	
	public void setPostInfo(String pid){
		postId=pid;
		getPostInfo();
	}
	
	final void getPostInfo(){
		// While loadingStarted is true, further calls return without sending a second request.
		if(loadingStarted)return;
		loadingStarted=true;
		loadingView.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
		
		HttpAsyncClient h=new HttpAsyncClient(prefStore);
		// The request sends the id under the key post_id, and the reply goes to
		// PostInfoResponseHandler with this layout.
		h.postJsonById(R.string.post_info_preview_url,new PostInfoResponseHandler(this),
				new Object[]{"post_id",postId});
	}
	
	void getTouxiang(){
		
		BitmapHolderDrawable drawable = null;
		
		// A null or "0" tx_id means no avatar is loaded. Otherwise the loader's immediate result
		// is set now, and ViewBitmapCallback applies whatever the loader delivers later.
		if(postData.txId!=null&&!postData.txId.equals("0"))
			drawable = new BitmapHolderDrawable(
					imageLoader.loadAvatar(postData.txId,new ViewBitmapCallback(avatarView)));	

		if(drawable!=null)
			avatarView.setBackgroundDrawable(drawable);
	}
	
	final Handler handler = new Handler();
	
	void getImg(){
		Logger.log(logTag, "img_id:"+postData.imgId);
		// The image view is made visible first, and an id of null or "0" hides it again. A refill
		// therefore shows a new image even if the view was hidden before.
		imageView.setVisibility(View.VISIBLE);
		
		if(postData.imgId!=null&&!postData.imgId.equals("0")){

			BitmapHolderDrawable drawable = new BitmapHolderDrawable(
					imageLoader.loadAvatar(postData.imgId,new ViewBitmapCallback(imageView)));	
			
			if(drawable!=null)
				imageView.setBackgroundDrawable(drawable);
			
		}else{
			imageView.setVisibility(View.GONE);
		}
	}
	
	void fillViews(){
		
		Logger.log(logTag, "into setWidgetVal");

		// Prefixing "" turns a null field into the text "null" instead of passing null to setText.
		subjectView.setText(""+postData.subject);
		simpleView.setText(""+postData.simple);
		nameView.setText(""+postData.userName);
		kindView.setText("#"+postData.bbsKind+"#");
		// replyNum and subrNum are both long, so they are added before the text is joined: 3 and 4
		// give "7度".
		replyNumView.setText(postData.replyNum+(postData.subrNum)+"度");
		
		getTouxiang();	
		getImg();
		
		Handler h = new Handler();
		// PostHeightAdjustTask is posted to run 50 ms later on this thread's looper.
		h.postDelayed(new PostHeightAdjustTask(this), 50);
	}
	
	void adjustHeight(){
		int h = ScreenUtil.measureHeight(this);
		
		if(this.getLayoutParams()!=null){
			Logger.log(logTag, "h:"+h+" param-h:"+this.getLayoutParams().height);
			
			// The height can only grow. A measured 300 over a set 200 gives 300, while a measured
			// 150 keeps 200. A negative WRAP_CONTENT or MATCH_PARENT value is replaced by any
			// larger measured height.
			this.getLayoutParams().height = h<=this.getLayoutParams().height
					?this.getLayoutParams().height:h;
			
			this.requestLayout();
			this.invalidate();

		}
	}
	
	JSONObject response = null;
	
	final Runnable refreshTask = new Runnable() {
        public void run() {
            parseResponse();
        }
    };
	
	/**
	 * 解析返回数据
	 */
	void parseResponse(){
		
		JSONObject j = response;
		
		try{
			// A null response or a false ret goes to the error branch. A missing required key
			// throws and ends in the outer catch with the generic failure text.
			if(j!=null&&j.getBoolean("ret")){
				postData.simple=j.getString("simple");
				postData.kindId=j.getString("kind_id");
				postData.bbsKind=j.getString("bbs_kind");
				
				// subr_num is optional; when it is absent, subrNum keeps its earlier value.
				try{ postData.subrNum=j.getLong("subr_num"); }catch(Exception e){}
				postData.replyNum=j.getLong("reply_num");
				postData.subject=j.getString("subject");
				postData.txId=j.getString("tx_id");
				postData.uid=j.getString("uid");
				postData.userName=j.getString("user_name");
				
				postData.imgId=j.getString("img_id");
								
				// The audio keys are optional together. If any is missing, the exception is
				// caught, the player's visibility stays as it was, and the views are still filled.
				try{     				
					this.audioLength=j.getLong("xlen");
					xid=j.getString("xid");
					xkind=j.getString("xkind");
				
					// The player is shown only for a positive xlen and an xid that is neither null
					// nor "0".
					if(this.audioLength>0&&xid!=null&&!xid.equals("0")){
						
						audioPlay.setAudio(xid, audioLength);
						audioPlay.setVisibility(View.VISIBLE);			
						audioPlay.setShareFromCSListener(this);
						
					}else audioPlay.setVisibility(View.GONE);			   				
				}catch(Exception e){e.printStackTrace();}				
				
				fillViews();			 
				// On success only the loading view is hidden; resultView stays hidden from
				// getPostInfo.
				loadingView.setVisibility(View.GONE);
			}else{
				
				String err="";
				
				if(j!=null)
					err="原因:"+j.getString("msg");
				
				retInfo.setText("获取帖子失败！"+err);
				resultView.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			Logger.log(logTag,""+e.getLocalizedMessage());
			e.printStackTrace();
			retInfo.setText("获取帖子失败！");
			resultView.setVisibility(View.VISIBLE);
		}
	}
}
