/*
 * Background service that holds a TCP connection to the message server, sends keepalives, and
 * turns pushed messages into broadcasts or status-bar notifications. ConnectThread calls connect
 * every five seconds until stopped. The first successful connect starts RecvThread, which reads,
 * decodes and dispatches a packet about once a second through recvAndHandle and handlePkg. A Timer
 * sends the keepalive two seconds after creation and then every ten minutes. Outgoing shop_im_send
 * messages and keepalives both go through the synchronized sendPkg, which reconnects on failure.
 * The stopped flag, set in onDestroy, ends both loops.
 */
package selnotia.tcp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import selnotia.basic.ImActivity;
import selnotia.basic.MyOrderInfoActivity;
import selnotia.codec.PkgCodec;
import selnotia.db.LocalDb;
import selnotia.global.SelnotiaApplication;
import selnotia.util.Logger;
import selnotia.util.StringUtils;
import selnotia.imgtop.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SelnotiaMsgService extends Service{
	
	public static String logTag = "SelnotiaMsgService-TAG";
	
	/**
	 * Milliseconds. The value is used both as the connect timeout and as the socket read timeout,
	 * so a read waiting longer than ten seconds throws and is logged by recvAndHandle.
	 */
	public static int connectTimeout = 10 * 1000;
	
	String host = null;
	int port = 0;
	InputStream inputStream = null;
	OutputStream outputStream = null;
	/**
	 * Set true after a successful connect; cleared when a send throws or recvPkg finds the socket
	 * not connected.
	 */
	boolean connected = false;
	/**
	 * volatile so that the receive and connect threads see the flag set by onDestroy on the main
	 * thread.
	 */
	volatile boolean stopped = false;
	
	String phoneUid = null;
	String sessionId = null;
	
	Socket socket = null;
	Timer timer = new Timer();
	
	RecvThread recvThread = new RecvThread();
	ConnectThread connectThread = new ConnectThread();
	
	/**
	 * Stays null until buildKeepalivePkg sees a valid phoneUid; a null packet is never written by
	 * sendPkg.
	 */
	byte[] keepalivePkg = null;
	/**
	 * Filled by recvPkg and read immediately afterwards by recvAndHandle; left null when nothing
	 * was read.
	 */
	byte[] receivedPkg = null;
	
	LocalDb prefs = null;
	
	// 通知管理服务  
    protected NotificationManager notificationManager = null;  
  
    // 消息发送对象  
    protected PendingIntent pendingIntent = null;  
  
    // 通知发送对象  
    protected Notification notification = null;  
    
    protected Intent notifyIntent = null;
  
    // 通知记数  
    protected int notificationId = 0;
    
    SelnotiaApplication app = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.log(logTag, "into onBind");
		return null;
	}
	
	@Override  
	public void onCreate() {  
		Logger.log(logTag, "into onCreate");
	       
		try{
			connectThread.start();
		}
		catch(Exception e){
			Logger.log(logTag, e != null ? "" + e.getLocalizedMessage() : "" + "null");
		}
		
	    // The first keepalive fires after 2000 ms, then every 600000 ms (ten minutes).
	    timer.schedule(new KeepaliveTask(), 2000, 10 * 60 * 1000);
	    
	    initNotification();
	    
	    // prefs is created after the threads start; handleShopImMsg checks it for null before
	    // saving.
	    prefs = prefs == null ? new LocalDb(this) : prefs;
	    
	}
	
	@Override  
	public void onDestroy() {  
		Logger.log(logTag, "into onDestroy!");
		// stopped is set before the socket is closed so that connect's guard refuses to reconnect
		// and both loops exit.
		stopped = true;
		timer.cancel();
		closeSocket();
		super.onDestroy();  
	}
	
	@Override  
	public void onStart(Intent intent, int startId) {  
		Logger.log(logTag, "into onStart");
		if( intent != null ){
			// An intent without op carries phone_uid; op shop_im_send forwards a JSON message to
			// the server; any other op is ignored.
			String op = intent.getStringExtra("op");
			
			if(op == null){
				String tmpPhoneUid = intent.getStringExtra("phone_uid");
				
				if( tmpPhoneUid != null ){
					// An invalid id keeps the previous phoneUid, so a bad extra never replaces a
					// known one.
					phoneUid = tmpPhoneUid == null || !StringUtils.isValidId(tmpPhoneUid)
								? phoneUid : tmpPhoneUid;
					
					Logger.log(logTag, "onStart-intent-phone-uid" + phoneUid);
					// The keepalive is rebuilt with the new id. While the connect loop runs, one
					// is sent at once rather than waiting for the ten-minute timer.
					buildKeepalivePkg();
					
					if( connectThread.isAlive() )
						timer.schedule(new KeepaliveTask(), 0);
					
					try{
						connectThread.start();
					}
					catch(Exception e){
						Logger.log(logTag, e != null ? "" + e.getLocalizedMessage() : "" + "null");
					}
				}
			}
			else if(op.equals("shop_im_send")){
				sendBackMsg(intent);
			}
			
		}
	}
	
	/**
	 * Encodes the intent's json extra with PkgCodec and sends it. Any exception is logged and the
	 * message is dropped.
	 */
	void sendBackMsg(Intent intent){
		
		if( intent == null ){
			return ;
		}
		
		try{
			Logger.log(logTag, "into sendBackMsg");
			
    		String json = intent.getStringExtra("json");
    		
    		Logger.log(logTag, "into sendBackMsg---json:" + json);
    		
    		byte[] pkg = PkgCodec.encode(json);
    		
    		sendPkg(pkg);
		}
		catch(Exception e){
			Logger.log(logTag, ""+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns early when phoneUid is missing or invalid, leaving any earlier keepalivePkg in use.
	 */
	void buildKeepalivePkg(){
		
		JSONObject json = new JSONObject();
    	
    	try {
    		
    		if(phoneUid == null || !StringUtils.isValidId(phoneUid)){
    			Logger.log(logTag, "getKeepalivePkg and phone_uid is NULL!  phone_uid:" + phoneUid);
    			return;
    		}
    		
			json.put("kind", "user-client-keepalive");
			json.put("phone_uid", phoneUid);
			json.put("session_id", ""+sessionId);
			
			keepalivePkg = PkgCodec.encode(json.toString());
		} catch (Exception e) {
			Logger.log(logTag, ""+e.getLocalizedMessage());
		}
    	
	}
	
	 /**
	  * connect and sendPkg synchronize on the service. Java monitors are reentrant, so connect
	  * calling sendPkg, or sendPkg calling connect, does not block the same thread.
	  */
	 synchronized void connect(){
		
		// A new socket is made only when the service is not stopped, the flag is clear and no
		// connected socket exists. Because closeSocket sets socket to null, this guard passes
		// after a failure.
		if( !stopped && !connected && (socket == null || !socket.isConnected()) ){
			
			host = getResources().getString(R.string.udp_service_host);
			port = Integer.parseInt(getResources().getString(R.string.udp_service_port));
			
			Logger.log(logTag, "remoteHost:" + host + " keepalivePort:" + port);
		
	        try {  
	        	socket = new Socket();
	        	socket.connect(new InetSocketAddress(host, port), connectTimeout);
	        	// The same ten-second limit becomes the read timeout RecvThread runs into.
	        	socket.setSoTimeout(connectTimeout);
	            
	            System.out.println("shop-msg-service start tcp-connect success! ");
	            
	            inputStream = socket.getInputStream();
	        	outputStream = socket.getOutputStream();
	        	
	        	// Must be set before sendKeepalive below: sendPkg writes only when connected is
	        	// true, and otherwise calls connect again.
	        	connected = true;
	        	
	        	buildKeepalivePkg();
	        	
	        	// The receiver is started by the first successful connect and left running across
	        	// later reconnects.
	        	if( !recvThread.isAlive() )
	        		recvThread.start();
	        	
	        	sendKeepalive();
	        } catch (Exception e) {
	        	Logger.log(logTag, "" + e.getLocalizedMessage());
	        }
		}
		
		// Re-marks the connection when a socket exists and reports connected while the flag is
		// false.
		if( !connected && socket != null && socket.isConnected() )
			connected = true;
		
	}
	
	/**
	 * Makes up to three passes, with i taking the values 0, 1 and 2 while retry stays set. A
	 * successful write ends the loop. When not connected, it connects and tries again. An
	 * exception clears connected, closes the socket and reconnects before the next pass. A null or
	 * empty packet on a live connection is only logged.
	 */
	synchronized void sendPkg(byte[] pkg){
		boolean retry = false;
		int i = 0;
   	 	do{
   	 		retry = false;
   	 		
   	 		try{
   	 			if( connected && pkg != null && pkg.length != 0 ){
   	 			
		   	 		Logger.log(logTag, "send pkg!");
		   	    	
		   	     	outputStream.write(pkg, 0, pkg.length);
		   	     	
		   	     	outputStream.flush();
		   	     	
		   	     	retry = false;
   	 			}
	   	     	else if( !connected ){
	   	     		connect();
	   	     		retry = true;
	   	     	}
	   	     	else{
	   	     		Logger.log(logTag, "send pkg failed!bInitSuccess=" + connected + ",pkg=" + pkg);
	   	     	}
   	 		}
   	 		catch(Exception e){
   	 			retry = true;
				Logger.log(logTag, new StringBuilder().append("").append(e!=null?e.getLocalizedMessage():null).toString());
	   	 		
   	 			connected = false;
   	 			// Closing and nulling the socket is what lets the connect on the next line build a
   	 			// new one.
   	 			closeSocket();
	   	     	connect();
   	 		}
   	 		
	   	 	i++;
   	 	}while( retry && (i<3) );
    	
	}
	
	void sendKeepalive(){
		sendPkg(keepalivePkg);
	}
	
	// 断开的连接：关掉它，connect() 才会重新连接（关掉的 socket 仍然 isConnected()）
	void closeSocket(){
		try{
			if( socket != null )
				socket.close();
		}
		catch(Exception e){
			Logger.log(logTag, ""+e.getLocalizedMessage());
		}
		// socket is nulled even if close threw, so connect's guard always allows a fresh socket
		// afterwards.
		socket = null;
	}
	
	/**
	 * Loops until stopped. Each read blocks for up to the socket timeout, then the thread sleeps
	 * one second.
	 */
	class RecvThread extends Thread{
		
		@Override  
		public void run() {  
			
		    while(!stopped){  
		    	
		    	Logger.log(logTag, "RecvPkgThread-run");
		    	
		    	recvAndHandle();

		    	
		    	try {  
		    		sleep(1000);  
		    	} catch (Exception e) {  
		    		Logger.log(logTag, ""+e.getLocalizedMessage());
		    	}  
		    }  
		}
		 
	}
	
	/**
	 * Retries every five seconds; while the connection is up, connect skips straight past its
	 * guard.
	 */
	class ConnectThread extends Thread{
		
		@Override  
		public void run() {  
			Logger.log(logTag, "ConectSocketInitThread-run");
			
		    while(!stopped){  
		    	
		    	connect();
		    	
		    	try {  
		    		sleep(5000);  
		    	} catch (Exception e) {  
		    		Logger.log(logTag, ""+e.getLocalizedMessage());
		    	}  
		    }  
		}
		
	};
	
	class KeepaliveTask extends TimerTask{

		@Override
		public void run() {
			
			Logger.log(logTag, "KeepaliveTimerTask-run");
			
			sendKeepalive();
			
		}
		
	}
	
	/**
	 * Saves the shop message locally, then decides how to show it. If the application holds an
	 * extra under 'shop_im:' plus phoneUid, the message is broadcast as
	 * com.selnotia.user.shop_im_msg for the open screen. Otherwise a notification that opens
	 * ImActivity is posted. A missing shop_id or msg throws before anything is saved.
	 */
	void handleShopImMsg(JSONObject json){
		try{
			Logger.log(logTag, "into HandleShopImMsg");
			
			String shopId = json.getString("shop_id");
			String msg = json.getString("msg");
			
			if( prefs != null )
				prefs.saveMessage(shopId, phoneUid, msg, 
						"shop", "", json.toString());
			
			app = (SelnotiaApplication) getApplication();
			
			String uiExist = (String) app.getExtra("shop_im:" + phoneUid);
			
			if( uiExist != null ){
				Logger.log(logTag, "into HandleShopImMsg-uiExist");
				
				Intent intent = new Intent("com.selnotia.user.shop_im_msg");
				
				intent.putExtra("shop_id", shopId);
				intent.putExtra("phone_uid", phoneUid);
				intent.putExtra("msg", msg);
				
				sendBroadcast(intent);
			}
			else{
				Logger.log(logTag, "into notification");
				
				prepareImNotify(shopId, phoneUid, msg);
				
				String title = "商家信息";
				String text = "来自商家的消息：" + msg;
				
				setLatestEventInfo(notification, getApplicationContext(), title,  
						text, pendingIntent);  
		  		notification.tickerText = title;  
				// Incremented before notify so that consecutive messages get separate
				// notifications; after 9999 it wraps to 0.
				notificationId = (notificationId + 1) % 10000;  
		  		notificationManager.notify(notificationId, notification);  
			}
		}
		catch(Exception e){
			Logger.log(logTag, ""+e.getLocalizedMessage());
		}
	}
    
    /**
     * Dispatches on kind: shop_order_notice posts an order notification and broadcasts a notice,
     * shop_im goes to handleShopImMsg, and other kinds are ignored.
     */
    void handlePkg(JSONObject json){
    	
    	Logger.log(logTag, "into HandlePkg");
    	
    	if( json == null )
    		return ;
    	
    	try{
	    	String kind = json.getString("kind");
	    	
	    	Logger.log(logTag, "kind:" + kind);
	    	
	    	if( kind == null ){
	    		
	    	}
	    	else if( kind.equals("shop_order_notice") ){
	    		boolean refuse = json.getBoolean("refuse");
	    		String action = refuse?"拒绝了":"接受了";
	    		
	    		// prepareOrderNotify and the broadcast run before user, shop_name and money are
	    		// read. If one of those keys is missing, the broadcast still goes out but no
	    		// notification is posted.
	    		prepareOrderNotify(json.getString("shop_id"), json.getString("order_id"));
	    		sendBroadcast(new Intent("android.intent.action.shop-client-order-notice"));
	    		
	    		String title = "订单状态提醒";
				String text = "" + json.getString("user") + "：商家“" 
						+ json.getString("shop_name") + "”"+action+"您的￥" + json.getString("money") + "订单";
				setLatestEventInfo(notification, getApplicationContext(), title,  
						text, pendingIntent);  
		  		notification.tickerText = title;  
				notificationId = (notificationId + 1) % 10000;  
		  		notificationManager.notify(notificationId, notification);  
		  		
		  		
	    	}
	    	else if( kind.equals("shop_im") ){
	    		handleShopImMsg(json);
	    	}
	    	
    	}
    	catch(Exception e){
    		Logger.log(logTag, ""+e.getLocalizedMessage());
    	}
    	
    }
    
    /** 
     * 初使化通知 
     */  
    protected void initNotification() {  
        // Builds the single Notification object that every later notify reuses. The handlers only
        // swap its title, text, ticker and content intent.
        notificationManager = (NotificationManager)  
                getSystemService(NOTIFICATION_SERVICE);  
      
        notification = new Notification(R.drawable.ic_launcher, "订单状态提醒",  
                System.currentTimeMillis());  
  
        // 闪光  
        notification.ledARGB = Color.GREEN;  
        notification.ledOffMS = 1000;  
        notification.ledOnMS = 300;  
        notification.defaults |= Notification.DEFAULT_LIGHTS;  
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= (Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
      
        // 设置声音和震动  
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.vibrate = new long[]{0,100,200,300}; //0秒后开始震动,振动100ms后停止,再过200ms后再次振动300ms
    }
    
    
    /**
     * Both prepare methods use request code 0 with FLAG_UPDATE_CURRENT, so the PendingIntent for
     * each target activity is reused and its extras replaced by the latest message.
     */
    public void prepareImNotify(String shop_id, String phone_uid,
    		String msg){
		
		notifyIntent = new Intent(this, ImActivity.class);
		
		notifyIntent.putExtra("shop_id", shop_id);
		notifyIntent.putExtra("phone_uid", phone_uid);
		notifyIntent.putExtra("msg", msg);
		notifyIntent.putExtra("notify", true);
		
		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 
				0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
    
    public void prepareOrderNotify(String shop_id, String order_id) {
		
		notifyIntent = new Intent(this, MyOrderInfoActivity.class);
		
		notifyIntent.putExtra("shop_id", shop_id);
		notifyIntent.putExtra("order_id", order_id);
		notifyIntent.putExtra("notify", true);
		
		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 
				0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
    
    /**
     * Reads one packet by concatenating reads: first up to 1024 bytes, then more reads while each
     * fills the whole buffer. For example, if the reads return 1024, 1024 and 452 bytes, the loop
     * stops after the third and receivedPkg holds 2500 bytes.
     */
    public void recvPkg() throws IOException{
    	
    	receivedPkg = null;
    	
    	// A socket that reports not connected triggers a reconnect before the read.
    	if( socket != null && !socket.isConnected() ){
    		
    		connected = false;
    		
    		connect();
    	}
    	
    	ByteArrayOutputStream tmpOs = new ByteArrayOutputStream();
    	
        byte[] inBuf = new byte[1024];
 
        // Read the message from the server.
        int read = inputStream.read(inBuf);
        
        Logger.log(logTag, "recvPkg() read-len:" + read);
        
        // A read result of 0, or -1 at end of stream, leaves receivedPkg null.
        if(read > 0){
        	tmpOs.write(inBuf, 0, read);
        	
        	while( read == inBuf.length ){
        		read = inputStream.read(inBuf);
        		tmpOs.write(inBuf, 0, read);
        	}
        	
        	receivedPkg = tmpOs.toByteArray();
        }
    	
    }
    
    /**
     * Read timeouts and decode or parse errors are logged and the receive loop carries on. Only a
     * non-null decoded string is parsed and dispatched.
     */
    void recvAndHandle(){
    	try{
        	recvPkg();
        	
        	String json = PkgCodec.decode(receivedPkg);
        	
        	if( json != null ){
	        	JSONObject jsonObj = new JSONObject(json);
	        	
	        	Logger.log(logTag, "jsonStr:" + jsonObj.toString());
	        	
	    		handlePkg(jsonObj);
        	}
        	
        }
        catch(Exception e){
        	Logger.log(logTag, ""+(e!=null?e.getLocalizedMessage():"null"));
        }
    }
	
    /** 通知的标题、内容和点开时打开的页面 */
    static void setLatestEventInfo(Notification notification, Context context, CharSequence title,
    		CharSequence text, PendingIntent intent) {
    	notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
    	notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
    	notification.contentIntent = intent;
    }
}
