/*
 * Shows a dialog describing one circle, identified by the id passed in, and lets the user visit it
 * or ask to join it. The constructor builds the views, then posts the user's ibg_udid and the
 * circle id to the flag-info URL. handleFlagResult reads flagJson and hands a successful reply to
 * bindInfo, which fills the texts, loads both images and picks the visit or join button from flag.
 * joinCircle posts a join request, and onJoinResult reads joinJson to show the outcome.
 */
package selnotia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.imgtop.R;

import selnotia.http.HttpAsyncClient;
import selnotia.db.LocalDb;
import selnotia.util.Logger;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ImageCallback;
import com.selnotia.imagecache.UserAvatarLoader;

import org.json.JSONObject;

public class CircleInfoPopWin {

	public static String TAG="CircleInfoPopWin-TAG";
	
	protected String circleId=null;
	
	/**
	 * Membership value from the reply; bindInfo shows the visit button when it is zero or more and
	 * the join button when it is negative.
	 */
	int flag=0;
	
	Context context=null;

	View contentView=null;
	MyAlertDialog dialog=null;

	ImageView logo=null;
	TextView nameView,descView,userNameView;
	ImageView txImage;
	View visitBtn,joinBtn,cancelBtn;
	
	String name,desc,uid,userName,txId,imgId;
	
	View refreshBtn=null;
	
	LinearLayout loadingView=null;
	TextView loadText=null;
	
	View loadResult=null;
	TextView retInfo=null;
	
	View placeholderView=null;
	
	int state=-1;
	//0:idle;1:load circle info;2:join circle.
	
	UserAvatarLoader imageLoader=null;
	Drawable defaultLogo=null;
	
	LocalDb prefs=null;
	
	String udid=null;
	
	final Handler handler=new Handler();
	final Runnable refreshTask=new CircleRefreshRunnable(this);
	
	/**
	 * Set when the flag-info request is sent; while true, requestFlagInfo sends nothing more.
	 * flagJson is the reply that handleFlagResult reads.
	 */
	boolean flagRequested=false;
	JSONObject flagJson=null;

	boolean joinRequested=false;
	JSONObject joinJson=null;
	
	final Runnable joinResultTask=new JoinResultRunnable(this);
	
	public CircleInfoPopWin(Context ctx,String cid){
		
		circleId=cid;
		
		context=ctx;
		
		// initViews must run before requestFlagInfo, which shows loadingView and hides loadResult.
		// prefs must also exist first, since the request reads the udid from it.
		initViews();

		imageLoader=new UserAvatarLoader(ctx);
		defaultLogo=ctx.getResources().getDrawable(R.drawable.users);
		prefs=new LocalDb(ctx);
		
		requestFlagInfo();
	}
	
	/**
	 * Only shows the dialog built in initViews; the request already started in the constructor, so
	 * the dialog can open before a reply arrives.
	 */
	public void showPopWin(View parentView){
		if(dialog!=null){
			dialog.show();
		}
	}
	
	void initViews(){
		contentView= LayoutInflater.from(context).inflate(R.layout.circle_info_popwin, null);		
		
		logo=(ImageView) contentView.findViewById(R.id.logo);
		nameView=(TextView) contentView.findViewById(R.id.name);
		descView=(TextView) contentView.findViewById(R.id.desc);
		userNameView=(TextView) contentView.findViewById(R.id.user_name);
		txImage=(ImageView) contentView.findViewById(R.id.tx);
		
		View userInfo=contentView.findViewById(R.id.create_user_info);
		joinBtn=contentView.findViewById(R.id.join_btn);
		visitBtn=contentView.findViewById(R.id.visit_btn);
		cancelBtn=contentView.findViewById(R.id.cancel_btn);
		
		userInfo.setOnClickListener(new CreateUserClickListener(this));
		visitBtn.setOnClickListener(new VisitClickListener(this));
		// Hidden until bindInfo knows the flag.
		visitBtn.setVisibility(View.GONE);
		joinBtn.setOnClickListener(new JoinClickListener(this));
		cancelBtn.setOnClickListener(new CancelClickListener(this));
		
		dialog=MyAlertDialog.create(context);
		dialog.setTitle("云通讯录传送门");
		dialog.setCustomView(contentView);
		dialog.setOpVisibility(View.GONE);
		dialog.setHorizontalPadding(0);
		
		contentView.findViewById(R.id.root_view).setOnKeyListener(new BackKeyListener(this));
		

		loadingView=(LinearLayout)contentView.findViewById(R.id.loading);
		loadText=(TextView) contentView.findViewById(R.id.loadText);
			
		loadResult=contentView.findViewById(R.id.load_result);
		retInfo=(TextView)contentView.findViewById(R.id.ret_info);
		refreshBtn=contentView.findViewById(R.id.refresh);
		
		View.OnClickListener refreshListener=new RefreshClickListener(this);
		
		if(refreshBtn!=null)
			refreshBtn.setOnClickListener(refreshListener);
		
	}
	
	/**
	 * Fills the views only when ret is true. Each key is read with getString or getInt, so a
	 * missing one throws; the exception is logged, and fields set before it keep their new values
	 * while the buttons and images stay unchanged. Example: flag -1 hides visit and shows join,
	 * while flag 0 does the opposite.
	 */
	void bindInfo(JSONObject json){
		try{
			if(json!=null){
				if(json!=null&&json.getBoolean("ret")){
					name=json.getString("name");
					desc=json.getString("desc");
					uid=json.getString("uid");
					userName=json.getString("user_name");
					txId=json.getString("tx_id");
					imgId=json.getString("img_id");
					Logger.log(TAG,"setWidgetVal: imgId:"+imgId+" tx_id:"+txId);
					
					flag=json.getInt("flag");
					
					name=(name==null?"":name);
					desc=(desc==null?"":desc);
					
					nameView.setText(""+name);
					descView.setText(""+desc);
					userNameView.setText(userName);
					
					if(flag>=0){
						visitBtn.setVisibility(View.VISIBLE);
						joinBtn.setVisibility(View.GONE);
					}else{
						visitBtn.setVisibility(View.GONE);
						joinBtn.setVisibility(View.VISIBLE);
					}
					loadLogo();
					
					loadTxImage();
				}

			}
		}catch(Exception e){
			Logger.log(TAG,""+e.getLocalizedMessage());
		}
	}
	
	void loadLogo(){
		Drawable bhd=null;
		
		// An imgId of null or "0" means no logo, so the default users drawable is used and the
		// loader is not asked.
		if(imgId!=null&&!imgId.equals("0")){
			// The bitmap returned now is drawn at once; ImageLoadCallback redraws the logo if it
			// is later handed a non-null bitmap.
			Bitmap bmp=imageLoader.loadAvatar(imgId, new ImageLoadCallback(logo));
			bhd=new BitmapHolderDrawable(bmp);
		}else
			bhd=defaultLogo;
		
		if(bhd!=null){
			logo.setBackgroundDrawable(bhd);
		}
	}
	
	void loadTxImage(){
		Bitmap bmp=imageLoader.loadAvatar(txId, new ImageLoadCallback(txImage));
		BitmapHolderDrawable bhd=new BitmapHolderDrawable(bmp);
		if(bhd!=null){
			txImage.setBackgroundDrawable(bhd);
		}
	}
	
	/**
	 * Sets the target's background to a delivered bitmap; a null bitmap or null target leaves the
	 * view untouched.
	 */
	public class ImageLoadCallback implements ImageCallback{
		
		View target=null;
		
		public ImageLoadCallback(View v) {
			target=v;
		}

		@Override
		public void onImageLoaded(Bitmap bmp) {
			if(target!=null){
				if(bmp!=null){
					BitmapHolderDrawable bhd=new BitmapHolderDrawable(bmp);
					target.setBackgroundDrawable(bhd);
				}
			}
		}
		
	}
	
	/**
	 * Success binds the info, hides the result panel and sets state to idle. A null reply or ret
	 * false shows the failure text, with the server's msg appended when a reply exists, and leaves
	 * state unchanged.
	 */
	void handleFlagResult(){
		JSONObject json=flagJson;
		
		try{
			if(json!=null&&json.getBoolean("ret")){
				bindInfo(json);
				loadResult.setVisibility(View.GONE);
				state=0;
				
			}else{

				String retMsg="";
				
				if(json!=null){
					retMsg="原因："+json.getString("msg");
				}
				retInfo.setText("无法获取通讯录资料！"+retMsg);
				loadResult.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			Logger.log(TAG,""+e.getLocalizedMessage());
		}	
	}
	
	/**
	 * Re-reads udid from prefs, so joinCircle later sends the same id, then posts uid and cid with
	 * FlagCallback as the reply handler.
	 */
	public void requestFlagInfo(){
		if(!flagRequested){
			flagRequested=true;
			
			udid=prefs.getValue("ibg_udid");

			state=1;
			
			loadingView.setVisibility(View.VISIBLE);
			loadResult.setVisibility(View.GONE);
			
			HttpAsyncClient mHttp=new HttpAsyncClient(prefs);
			
			mHttp.postJsonById(R.string.circle_info_flag_url, new FlagCallback(this),
					new Object[]{"uid",udid,"cid",circleId});
		}
	}
	
	/**
	 * Treats the user as logged in only when login_phone is set and equals ibg_udid; otherwise it
	 * shows a login prompt and returns false. Example: login_phone null gives the prompt. udid is
	 * refreshed as a side effect.
	 */
	boolean isLoginUser(){
		String phone=prefs.getValue("login_phone");
		udid=prefs.getValue("ibg_udid");
		
		Logger.log(TAG,"udid:"+phone+" ibg_udid:"+udid);
		if(phone==null||!phone.equals(udid)){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("请先登录帐号").setMessage(context.getResources().getString(R.string.not_login_info2))
			.setPositiveButton("确定", null)
			.create().show();	
			return false;
		}
		return true;
	}
	
	/**
	 * Both outcomes show a dialog and set state to idle; if reading msg throws, the exception is
	 * only logged and neither happens.
	 */
	void onJoinResult(){
		JSONObject json=joinJson;
		try{
			if(json!=null&&json.getBoolean("ret")){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("验证请求发送成功").setMessage("请等待通讯录管理员审核！").setPositiveButton("确定", null)
				.create().show();	
				
				state=0;
			}else{
				
				Logger.log(TAG,"json:"+json);
				
				String retMsg="";
				if(json!=null){
					retMsg="原因："+json.getString("msg");
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("发送申请请求失败").setMessage(""+retMsg).setPositiveButton("确定", null)
				.create().show();	
				state=0;
			}
		}catch(Exception e){
			Logger.log(TAG,""+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Sends the current udid field, last read by requestFlagInfo or isLoginUser; while
	 * joinRequested is set, further calls do nothing.
	 */
	void joinCircle(){
		if(!joinRequested){
			joinRequested=true;
			state=2;
			
			HttpAsyncClient mHttp=new HttpAsyncClient(prefs);
			
			mHttp.postJsonById(R.string.join_circle_url, new JoinCallback(this),
					new Object[]{"uid",udid,"cid",circleId});
		}
	}
}
