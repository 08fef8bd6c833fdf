/*
 * Runs a chat screen between the phone user and one shop over HTTP: onCreate resolves shop and
 * user details, builds the views, registers a broadcast receiver and requests the first page of
 * messages. Server pages are turned into ChatMessage rows in msgList, which msgAdapter shows in
 * listView; scrolling to the top asks for older pages, keyed by minMsgId. Sending posts JSON, and
 * handleSendResult appends the sent text once the server confirms it. Network callbacks and the
 * poll timer reach the UI only through Runnables posted on uiHandler. lastMsgId marks the newest
 * message already shown, so broadcast-driven refreshes add only newer rows from LocalDb.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ImageCallback;

import selnotia.adapter.ChatMessage;
import selnotia.adapter.MsgAdapter;
import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.imgtop.R;
import selnotia.util.DateUtil;
import selnotia.util.Logger;
import selnotia.util.MsgRecord;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpImActivity extends SelnotiaBaseActivity
    implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	public static String LOG_TAG="HttpImActivity-TAG";
	protected Intent intent=null;
	protected WebView webView=null;
	Button sendButton=null;
	View sendingView=null;

	View shopInfoView=null;
	ImageView shopLogoView=null;
	TextView shopNameView=null;
	TextView shopNoticeView=null;
	TextView moreInfoView=null;

	ListView listView=null;
	LinearLayout loadingLayout=null;
	TextView loadText=null;
	View loadResultView=null;
	TextView retInfoView=null;
	View refreshView=null;
	/**
	 * Guards fetchRemoteMsgs so only one list request is in flight; while it is true,
	 * onMsgReceived also ignores broadcasts.
	 */
	boolean isLoading=false;
	JSONObject remoteMsgJson=null;
	/**
	 * Used both as the page size sent to the server and as the minimum row count before reaching
	 * the list top triggers another fetch.
	 */
	int pageSize=20;
	protected EditText inputEdit=null;

	LocalDb chatDb=null;
	String shopId=null;
	String phoneUid=null;
	String userName=null;
	String shopName=null;

	String shopNotice=null;
	String imgId=null;
	Drawable shopLogo=null;

	HttpAsyncClient httpRequest=null;
	Timer pollTimer=new Timer();
	LinkedList<ChatMessage> msgList=null;
	MsgAdapter msgAdapter=null;
	
	final Handler uiHandler=new Handler();
	final Runnable showRemoteRunnable=new ShowRemoteMsgRunnable(this);
	final Runnable sendResultRunnable=new SendResultRunnable(this);
	final Runnable pollRunnable=new PollMsgRunnable(this);
	JSONObject sendResultJson=null;
	/**
	 * Text of the message being sent, kept so handleSendResult can store and show it after the
	 * server answers.
	 */
	String pendingMsg=null;
	
	BroadcastReceiver msgReceiver=new MsgReceiver();
	
	/**
	 * Highest message id shown so far; -1 means none yet.
	 */
	int lastMsgId=-1;
	/**
	 * Lowest message id loaded; below zero the first-page URL is used, and -2 means the server
	 * refused the list, which stops all further fetches.
	 */
	int minMsgId=-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.im_new);
 
	    // Keeps the keyboard hidden when the screen opens, so the message list is visible first.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	   

		intent=this.getIntent();
		
		// Shop and user details must be resolved before findViews, which copies shopLogo, shopName
		// and shopNotice into the header views.
		loadShopInfo();
		loadUserName();
		
		chatDb=new LocalDb(this);
		// chatDb has to exist before the client is built, because the client is given it.
		httpRequest=new HttpAsyncClient(chatDb);

		findViews();
		initTitleBar();
		initSendButton();
		registerMsgReceiver();
		
		// Runs last, since fetchRemoteMsgs toggles loadingLayout and loadResultView, which
		// findViews looks up.
		fetchRemoteMsgs(0);
	}

	void loadShopInfo(){
		shopId=intent.getStringExtra("shop_id");
		phoneUid=intent.getStringExtra("phone_uid");
		// A non-null udid from the base class replaces the phone_uid extra.
		phoneUid=udid!=null?udid:phoneUid;
		
		shopName=intent.getStringExtra("shop_name");
		shopNotice=intent.getStringExtra("notice");
		imgId=intent.getStringExtra("img_id");

		// Values passed in the intent win; the stored shop record only fills gaps. If any field is
		// missing, the exception is swallowed and whatever was assigned before it stays.
		JSONObject shopInfoJson=getShopInfo(shopId,false);
		if(shopInfoJson!=null){
			try {
				if(imgId==null)
					intent.putExtra("img_id", shopInfoJson.getString("img_id"));
				shopName=shopName==null?shopInfoJson.getString("name"):shopName;
				shopNotice=shopNotice==null?shopInfoJson.getString("notice"):shopNotice;
			} catch (Exception e) {}
		}
		
		// Re-read from the intent because the block above may have written img_id into it.
		imgId=intent.getStringExtra("img_id");
		// Shows a rounded logo at once if the image is already available; otherwise the default
		// drawable is used, and BitmapCallback may replace it when loading finishes.
		Bitmap logo=super.loadRoundedImage(imgId, new BitmapCallback());
		if(logo!=null)
			shopLogo=new BitmapHolderDrawable(logo);
		else
			shopLogo=this.getResources().getDrawable(R.drawable.shop_default);
		
		// Falls back to a title built from the shop id, so the title and header never show a null
		// name.
		shopName=shopName==null?"商家(ID:"+shopId+")":shopName;
		setTitle("与商家“"+shopName+"”的对话");

	}

	void loadUserName(){
		userName=dataStore.getValue("user-name");
		// Without a stored user name, the phone uid is shown as the sender name.
		userName=userName==null?phoneUid:userName;
	}

	void findViews(){
		inputEdit= (EditText) this.findViewById(R.id.editMsg);

		sendingView=this.findViewById(R.id.sending);

		shopInfoView=this.findViewById(R.id.shop_info);
		shopLogoView=(ImageView) this.findViewById(R.id.shop_logo);
		shopNameView=(TextView) this.findViewById(R.id.shop_name);
		shopNoticeView=(TextView) this.findViewById(R.id.shop_notice);
		moreInfoView=(TextView) this.findViewById(R.id.more_info);
		
		if(shopLogo!=null)
			shopLogoView.setImageDrawable(shopLogo);
		if(shopName!=null)
			shopNameView.setText(shopName);
		if(shopNotice!=null)
			shopNoticeView.setText(shopNotice);
		if(moreInfoView!=null)
			moreInfoView.setText(Html.fromHtml("<u>详情</u>"));
		
		listView= (ListView) findViewById(R.id.list);
		Logger.log(LOG_TAG, "listView:"+listView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		loadingLayout=(LinearLayout) findViewById(R.id.loading);
		loadText=(TextView) findViewById(R.id.loadText);
		loadResultView=findViewById(R.id.load_result);
		retInfoView=(TextView) findViewById(R.id.ret_info);		
		refreshView=findViewById(R.id.refresh);
		refreshView.setOnClickListener(new RefreshClickListener(this));
		
		shopInfoView.setOnClickListener(new ShopInfoViewClickListener(this));
	}
	
	void initTitleBar(){
		View titleArea=findViewById(R.id.title_area);
		if(titleArea!=null)
			titleArea.setVisibility(View.VISIBLE);
		
		Button retBtn=(Button) findViewById(R.id.ret_btn);
		TextView innerTitle=(TextView) findViewById(R.id.inner_title);
		if(innerTitle!=null)
			innerTitle.setText("对话商家 | "+shopName);
		
		if(retBtn!=null)
			retBtn.setOnClickListener(new BackClickListener(this));		
	}

	protected void initSendButton(){
		sendButton=(Button) findViewById (R.id.sendMsg);
		sendButton.setOnClickListener(new SendClickListener(this));
		
		moreInfoView.setOnClickListener(new ShopInfoViewClickListener(this));
	}

	void registerMsgReceiver(){
		IntentFilter filter=new IntentFilter("com.selnotia.user.shop_im_msg");
		this.registerReceiver(msgReceiver, filter);
	}

	@Override
	public void onDestroy(){
		// Paired with registerMsgReceiver in onCreate. Cancelling the timer stops PollTask; a
		// cancelled Timer cannot be scheduled again.
		this.unregisterReceiver(msgReceiver);
		pollTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Adds one row to the end of msgList and scrolls to it. timeStr is epoch seconds as text, for
	 * example "1700000000" becomes 1700000000000 ms before formatting. A null key adds nothing,
	 * any key other than "right" gives a left-side row, and a non-numeric time throws
	 * NumberFormatException to the caller.
	 */
	void appendMessage(String msg,String key,String timeStr){
		if(key!=null){
			ChatMessage msgItem=new ChatMessage();
			if(key.equals("right"))
				msgItem.setRight(true);
			
			long time=Long.parseLong(timeStr)*1000;
			timeStr=DateUtil.formatTime(time);
			
			msgItem.setName(""+userName);
			msgItem.setMsg(msg);
			msgItem.setTime(timeStr);
			
			if(msgList==null)
				msgList=new LinkedList<ChatMessage>();
			msgList.add(msgItem);
			
			if(msgAdapter!=null)
				msgAdapter.notifyDataSetChanged();
			else{
				msgAdapter=new MsgAdapter(this,msgList);
				listView.setAdapter(msgAdapter);
			}
			
			// Clears the input box, since this path only runs after a send succeeds.
			inputEdit.setText("");
			if(msgList!=null&&msgList.size()>0)
				listView.setSelection(msgList.size()-1);
		}		
	}

	/**
	 * Restores the send button, then reads sendResultJson. On "ret" true it stores pendingMsg in
	 * LocalDb under the returned msg_id and displays it with the device's current time. Any other
	 * answer or parse error shows a failure toast and returns false.
	 */
	boolean handleSendResult(){
		sendingView.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
		Logger.log(LOG_TAG, "send back ret-json:"+sendResultJson);
		
		JSONObject retJson=sendResultJson;
		
		try{
			if(retJson!=null&&retJson.getBoolean("ret")){
				String key=retJson.getString("msg_id");
				String timeStr=retJson.getString("save_time");
				chatDb.saveMsg(key, shopId, phoneUid, pendingMsg, "user", "null", sendResultJson.toString(),timeStr);
				// Raising lastMsgId to the saved id keeps onMsgReceived from adding the same
				// message again when the database reports it as newest.
				lastMsgId=Math.max(lastMsgId, Integer.parseInt(key));
				
				long time=Calendar.getInstance().getTimeInMillis()/1000;
				appendMessage(pendingMsg, "right", ""+time);
				return true;
			}
			Toast.makeText(this, "发送失败."+(retJson!=null?("原因:"+retJson.getString("msg")):""), Toast.LENGTH_SHORT).show();				
		}
		catch(Exception e){
			Logger.log(LOG_TAG, ""+(e!=null?e.getLocalizedMessage():"null"));
				Toast.makeText(this, "发送失败.程序有bug.", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Returns true once the request has been handed to the client, not once it is delivered; the
	 * outcome arrives through SendCallback. Empty or null text is rejected before pendingMsg
	 * changes.
	 */
	boolean sendMessage(String msg){
		boolean ret=true;
		if(msg==null||msg.length()==0){
			ret=false;
			Toast.makeText(this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
		}
		else{ 			
			pendingMsg=msg;

			sendingView.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
			
			try{
				JSONObject sendJson=new JSONObject();
				sendJson.put("msg", msg);
				sendJson.put("shop_id", shopId+"");
				sendJson.put("phone_uid", phoneUid);
				sendJson.put("from", "user");
				String url=this.serverUrls.getUrl(R.string.save_im_msg_url);
				httpRequest.postJson(url, new SendCallback(this),new Object[]{"json_info",sendJson.toString()});
			}catch(Exception e){
				ret=false;
				Toast.makeText(this, "发送失败，原因：系统繁忙！", Toast.LENGTH_SHORT).show();	
				Logger.log(LOG_TAG, ""+(e!=null?e.getLocalizedMessage():"null"));
			}
		}
		return ret;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads another page when the first row is visible and at least a full page is already
		// listed, so a short first page never triggers a history request.
		if(firstVisibleItem==0&&totalItemCount>=pageSize)
			fetchRemoteMsgs(0);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	
	void showRemoteMsgList(){
		Logger.log(LOG_TAG, "into showRemoteMsgList");
		// On the first successful answer msgList is null: rows are built by walking the array from
		// its end, so entry 0 ends up last, the adapter is created and polling starts. Later
		// answers are history pages, prepended with addFirst, so entry 0 ends up at the head.
		if(remoteMsgJson!=null){
			JSONObject retJson=remoteMsgJson;
			try {
				if(retJson!=null&&retJson.getBoolean("ret")){
					JSONArray list=retJson.getJSONArray("list");
					boolean isReload=msgList!=null?true:false;
					msgList=!isReload?new LinkedList<ChatMessage>():msgList;
					if(list!=null&&list.length()>0){
						for(int i=list.length()-1;i>=0;i--){
							JSONObject json=list.getJSONObject(i);
							// Entry 0 is handled last. First load with ids [40..21]: lastMsgId=40
							// and minMsgId=21. A history page [1..20] sets minMsgId=1, and
							// lastMsgId is kept.
							if(i==0){
								lastMsgId=isReload?lastMsgId:json.getInt("msg_id");
								minMsgId=isReload?json.getInt("msg_id"):list.getJSONObject(list.length()-1).getInt("msg_id");
							}
							String key=json.getString("from");
							String msg=json.getString("msg");
							String timeStr=json.getString("save_time");
							long time=Long.parseLong(timeStr)*1000;
							timeStr=DateUtil.formatTime(time);
							boolean isRight=(key!=null&&key.equals("user"))?true:false;
							ChatMessage msgItem=new ChatMessage();
							msgItem.setRight(isRight);
							msgItem.setMsg(msg);
							msgItem.setTime(timeStr);
							msgItem.setIcon(null);
							if(isRight)
								msgItem.setName(""+userName);
							else{
								msgItem.setName(shopName);
								msgItem.setIcon(shopLogo);
							}
							if(!isReload)
								msgList.add(msgItem);
							else
								msgList.addFirst(msgItem);
						}
					}
					
					if(!isReload){
						msgAdapter=new MsgAdapter(this,msgList);
						listView.setAdapter(msgAdapter);
						// Polling starts only after the first page: first run after 5 s, then
						// every 2 s. PollTask runs on the timer thread, so it only posts
						// pollRunnable to uiHandler.
						pollTimer.schedule(new PollTask(), 5000, 2000);						
					}
					else
						msgAdapter.notifyDataSetChanged();
				
					// After prepending, the selection moves to the last new row, so the row that
					// was on top stays near the top instead of the list jumping. A 20-entry page
					// gives position 19.
					int listSize=list!=null?list.length()-1:0;
					listSize=listSize>0?listSize:0;
					if(msgList!=null&&msgList.size()>0){
						if(!isReload)
							listView.setSelection(msgList.size());
						else
							listView.setSelection(listSize);
					}
				}
				else{
					if(retJson.getBoolean("ret")==false){
						// A refused list marks minMsgId as -2, which makes fetchRemoteMsgs stop
						// requesting.
						minMsgId=-2;					
					}
					else{
						String errorMsg=retJson!=null?"原因："+retJson.getString("msg"):"";
						retInfoView.setText(getResources().getString(R.string.loading_failed)+errorMsg);
						loadResultView.setVisibility(View.VISIBLE);
					}
				}
			
				loadingLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				Logger.log(LOG_TAG, ""+(e!=null?e.getLocalizedMessage():"null"));
			}
		}
	}

	class PollTask extends TimerTask{
		@Override
		public void run() {
			uiHandler.post(pollRunnable);
		}		
	}
	
	/**
	 * Chooses the first-page URL while minMsgId is negative and the history URL after that,
	 * passing minMsgId so the server knows where older messages start. Each call builds its own
	 * client, and the answer comes back through MsgListCallback.
	 */
	void fetchRemoteMsgs(int begin){
		Logger.log(LOG_TAG, "into getRemoteMsgList");
		
		if(minMsgId==-2)//-2表示服务器返回ret为false，不再加载
			Logger.log(LOG_TAG, "msglist is null");
		else{
			if(!isLoading){
				isLoading=true;
				loadingLayout.setVisibility(View.VISIBLE);
				loadResultView.setVisibility(View.GONE);
				
				int num=pageSize;
				int urlKey=minMsgId<0?R.string.user_msg_list_url:R.string.history_msg_list_url;
				String url=serverUrls.getUrl(urlKey);
				Logger.log(LOG_TAG, "url:"+url);
				HttpAsyncClient httpClient=new HttpAsyncClient(chatDb);
				httpClient.postJson(url, new MsgListCallback(this),
						new Object[]{"shop_id",shopId,"phone_uid",phoneUid,"begin",begin,"num",num,"min_msgid",minMsgId});
			}
		}
	}

	/**
	 * Rebuilds msgList from LocalDb, replacing any rows already shown, and sets lastMsgId from the
	 * database, so later broadcasts add only newer records. Shop rows here get no icon.
	 */
	void loadLocalMsgs(){
		Logger.log(LOG_TAG, "into getMsgList");
		
		lastMsgId=chatDb.getLastMsgId(shopId);
		msgList=new LinkedList<ChatMessage>();
		Vector<MsgRecord> tmpList=chatDb.queryMsgs(shopId, phoneUid, 0, 40);
		Logger.log(LOG_TAG, "msg-list-size:"
				+(tmpList!=null?tmpList.size():0));
		if(tmpList!=null&&tmpList.size()>0){
			for(int i=0;i<tmpList.size();i++){
				MsgRecord tmpItem=tmpList.get(i);
				if(tmpItem!=null){
					String key=tmpItem.get("from");
					String msg=tmpItem.get("msg");
					String timeStr=tmpItem.get("save_time");
					long time=Long.parseLong(timeStr)*1000;
					timeStr=DateUtil.formatTime(time);
					boolean isRight=(key!=null&&key.equals("user"))?true:false;
					ChatMessage msgItem=new ChatMessage();
					msgItem.setRight(isRight);
					msgItem.setMsg(msg);
					msgItem.setTime(timeStr);
					msgItem.setIcon(null);
					if(isRight)
						msgItem.setName(""+userName);
					else
						msgItem.setName(""+shopName);
					msgList.add(msgItem);
				}
			}
		}
		
		msgAdapter=new MsgAdapter(this,msgList);
		if(listView!=null)
			listView.setAdapter(msgAdapter);
		else
			Logger.log(LOG_TAG, "listview is null:"+listView);
		if(msgList!=null&&msgList.size()>0)
			listView.setSelection(msgList.size());
	}

	class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(LOG_TAG, "into BroadcastReceiver-onReceive");
			// Only broadcasts for this screen's shop are handled; shopId.equals throws if the
			// shop_id extra was missing when the screen opened.
			if(shopId.equals(intent.getStringExtra("shop_id")))
				onMsgReceived(intent);			
		}		
	}

	/**
	 * The intent is only null-checked and logged; the new messages come from LocalDb. Rows after
	 * lastMsgId are appended only when the database's newest id is higher, and lastMsgId then
	 * moves to that id, so each record is shown once.
	 */
	void onMsgReceived(Intent intent){
		if(!isLoading&&intent!=null){
			int nowId=chatDb.getLastMsgId(shopId);
			if(nowId>lastMsgId){
				Logger.log(LOG_TAG, "into recvMsg,intent="+intent);
				msgList=msgList==null?new LinkedList<ChatMessage>():msgList;
				Vector<MsgRecord> tmpList=chatDb.queryMsgsSince(shopId, phoneUid, lastMsgId);
				Logger.log(LOG_TAG, "msg-list-size:"
						+(tmpList!=null?tmpList.size():0));
				if(tmpList!=null&&tmpList.size()>0){
					for(int i=0;i<tmpList.size();i++){
						MsgRecord tmpItem=tmpList.get(i);
						if(tmpItem!=null){
							String key=tmpItem.get("from");
							String msg=tmpItem.get("msg");
							String timeStr=tmpItem.get("save_time");
							long time=Long.parseLong(timeStr)*1000;
							timeStr=DateUtil.formatTime(time);
							boolean isRight=(key!=null&&key.equals("user"))?true:false;
							ChatMessage msgItem=new ChatMessage();
							msgItem.setRight(isRight);
							msgItem.setMsg(msg);
							msgItem.setTime(timeStr);
							msgItem.setIcon(null);
							if(isRight)
								msgItem.setName(""+userName);
							else
								msgItem.setName(""+shopName);
							msgList.add(msgItem);
						}
					}
				}
				
				if(msgAdapter==null){
					msgAdapter=new MsgAdapter(this,msgList);
					listView.setAdapter(msgAdapter);
				}
				msgAdapter.notifyDataSetChanged();
				if(msgList!=null&&msgList.size()>0)
					listView.setSelection(msgList.size());
				
				lastMsgId=nowId;
			}
		}			
	}

	public class BitmapCallback implements ImageCallback{
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			// Runs off the UI thread, so the decoded logo is handed to the UI through uiHandler
			// rather than set on the view here.
			if(bitmap!=null){
				BitmapHolderDrawable realImg=new BitmapHolderDrawable(bitmap);
				uiHandler.post(new SetBitmapRunnable(HttpImActivity.this,realImg));
			}
		}		
	}	

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// pos indexes msgList directly, which matches the adapter only while msgList and the
		// adapter's list are the same rows. Both buttons just close the dialog.
		ChatMessage msgItem=msgList.get(pos);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    LayoutInflater inflater=LayoutInflater.from(this);

	    builder.setTitle("消息："+msgItem.getMsg());
		builder.setMessage("发送时间："+msgItem.getTime());
	    
		builder.setPositiveButton("确定", null);

		builder.setNegativeButton("取消", null);
		
		builder.show();
	}
}
