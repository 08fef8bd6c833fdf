/*
 * Runs a chat screen that trades JSON messages with a UDP server and shows the conversation as
 * HTML in a WebView. On start it reads the shop id from the launching intent and tries a
 * background HTTP login with saved credentials, or shows a login dialog. It then opens one
 * datagram socket for both sending and receiving. sendMessage works only after onLogin has set
 * loggedIn and phoneUid. Incoming datagrams are decoded on UdpReceiveThread and passed to the UI
 * thread, where handleUdpMessage appends "shop_im" messages. Closing the socket in onDestroy ends
 * the receive loop.
 */
package selnotia.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.imgtop.R;
import selnotia.codec.MsgCodec;
import selnotia.db.LocalDb;
import selnotia.http.HttpUtil;
import selnotia.http.ServerConfig;
import selnotia.util.DateUtil;
import selnotia.util.HashUtil;
import selnotia.util.InputValidator;
import selnotia.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.json.JSONObject;

public class UdpImActivity extends Activity
{

	/**
	 * Tag given to Logger for failures in sending, login and receiving.
	 */
	public static String logTag = "ImActivity-TAG";
	
    protected Intent intent = null;

    protected WebView webView = null;
    /**
     * htmlHead stays fixed. htmlBody starts with one greeting row and gains one div per
     * appendMessage, and the two are reloaded together as the whole page.
     */
    protected String htmlHead = "<html><body>";
    protected String htmlBody = "<div style='width:100%;text-align:left'>"
	    + "您好啊，有什么需要帮助的？</div>";

    protected EditText msgEdit = null;
    LocalDb prefs = null;

    View loginView = null;

    AlertDialog loginDialog = null;
    Button loginButton;
    Button registButton;
    TextView phoneText;
    TextView pwdText;
    String phone;
    String pwd;
    
    String shopId = null;
    String phoneUid = null;
    /**
     * Only onLogin sets this to true, and only after a "ret" true reply that also carries
     * "phone_uid". sendMessage refuses to send while it is false.
     */
    boolean loggedIn = false;
    
    
	/**
	 * The receiver thread is built with the activity but started only in startUdpService. Its loop
	 * reads the socket field, so socket must be assigned before start().
	 */
	InetSocketAddress serverAddress = null;
	DatagramSocket socket = null;
	UdpReceiveThread receiver = new UdpReceiveThread();
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.im_main);
		
		intent = this.getIntent();
		shopId = intent.getStringExtra("shop_id");

		msgEdit = (EditText) findViewById(R.id.editMsg);

		webView = (WebView) findViewById(R.id.webView);
		// The page is loaded as inline data with no base URL, so only markup built in this class
		// is shown.
		webView.loadDataWithBaseURL(null, htmlHead + htmlBody, "text/html",
				"utf-8", null);

		prefs = new LocalDb(this);

		setupSendButton();

		// Login is started before the UDP socket opens. Because login runs on its own thread, the
		// socket may be ready before loggedIn becomes true.
		showLoginIfNeeded();
		
		startUdpService();

	}

	protected void setupSendButton()
	{
		Button sendButton = (Button) findViewById(R.id.sendMsg);
		sendButton.setOnClickListener(new SendMsgClickListener(this));
	}

	
	void startUdpService(){
		try{
			// With no arguments the socket binds to any free local port. Datagrams sent back to
			// that port reach the receiver thread, since the same socket both sends and receives.
			socket = new DatagramSocket();
			socket.setReuseAddress(true);
			
			String host = getResources().getString(R.string.udp_service_host);
			// A non-numeric port resource throws here and is caught below. In that case
			// serverAddress stays null and the receiver is never started.
			int port = Integer.parseInt(getResources().getString(R.string.udp_service_port));
			
			// The host name is resolved once, here, and every later send reuses this address.
			serverAddress = new InetSocketAddress(host,port);
			
			receiver.start();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Closing the socket makes a blocked receive() throw and isClosed() return true, so
		// UdpReceiveThread leaves its loop.
		if(socket!=null) socket.close();
		super.onDestroy();
	}
	
	/**
	 * Pass who as "left" for incoming messages (timestamp first, black) or any other value for the
	 * user's own text (timestamp last, blue). who is written straight into text-align. A null who
	 * adds nothing. Example: ("hi", "right") adds a right-aligned blue "hi[time]" row.
	 */
	void appendMessage(String msg, String who) {
		if (who != null) {
			String showMsg = msg;
			if (who.equals("left")) {
				showMsg = "[" + DateUtil.formatTime(System.currentTimeMillis()) + "]" + msg;
			} else {
				showMsg = msg + "[" + DateUtil.formatTime(System.currentTimeMillis()) + "]";
			}
			String color = "";
			if (who.equals("left")) {
				color = "#000000";
			} else {
				color= "blue";
			}
			htmlBody += "<div style='width:100%;text-align:" + who
					+ ";color:"+color+"'>" + showMsg + "</div>";
			webView.loadDataWithBaseURL(null, htmlHead + htmlBody, "text/html",
					"utf-8", null);

			// Only the user's own sent text clears the input box; received messages leave it
			// alone.
			if (who.equals("right")) msgEdit.setText("");
		}
	}

	/**
	 * Returns true once the datagram is handed to the socket. UDP gives no delivery confirmation.
	 * Any failure shows a toast, is logged, and returns false.
	 */
	boolean sendMessage(String msg)
	{
		boolean success=false;
		if(!loggedIn)
    	{
    		Toast.makeText(this, "尚未登录小秘书帐号，请先登录", Toast.LENGTH_SHORT).show();
    	}else{
    		try{
    			JSONObject json = new JSONObject();
    			json.put("msg", msg);
    			json.put("phone_uid",phoneUid);
    			// Concatenating with "" turns a null shopId into the text "null".
    			json.put("shop_id",shopId+"");
    			json.put("kind","shop_im");
    			
		    	// The receiver thread applies MsgCodec.decode to incoming datagrams, so sends and
		    	// receives use the same codec.
		    	byte[] sendData = MsgCodec.encode(json.toString());
		    	DatagramPacket dgPack = new DatagramPacket(sendData, sendData.length, this.serverAddress);
				socket.send(dgPack);
		    	success = true;
    		}catch(Exception e){
    			Toast.makeText(this, "发送失败，原因：系统繁忙！", Toast.LENGTH_SHORT).show();
    			Logger.log(logTag, e.getLocalizedMessage()+"");
    		}
    	}
    	return success;
	}

	/**
	 * Reads the dialog fields and checks the phone before the password, so only the first error
	 * gets a toast. A true result means only that login() has started; the outcome arrives later
	 * in onLogin.
	 */
	boolean validateInput(){
		boolean valid = false;
		phone = phoneText.getText().toString();
		pwd = pwdText.getText().toString();
		
		if(phone!=null && InputValidator.isValidPhone(phone)){
			if(pwd!=null && InputValidator.isValidPassword(pwd)){
				valid = login();
			}else{
				Toast.makeText(this, "密码格式不正确！",  Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "手机号码格式不正确！",  Toast.LENGTH_SHORT).show();
		}
		return valid;
	}
	
	void saveLogin(){
		
		prefs.setValue("user-phone", phone, "");		
		
		prefs.setValue("user-pwd", pwd, "");
	}
	
	/**
	 * Builds a GET URL with the phone and hashed password as query parameters. The request runs on
	 * a new thread, and the reply is posted back to the UI thread for onLogin. It returns true as
	 * soon as the thread starts.
	 */
	boolean login(){
		boolean ok = false;
		ServerConfig conf = new ServerConfig(this);
        String loginUrl = conf.getUrl(R.string.phone_user_login_url);
        loginUrl += "?phone="+phone+"&pwd="+ HashUtil.hash(pwd);
        
        final String url = loginUrl;
        new Thread() {
        	public void run() {
        		final JSONObject json = HttpUtil.getJson(url);
        		runOnUiThread(new Runnable() {
        			public void run() {
        				onLogin(json);
        			}
        		});
        	}
        }.start();
        return true;
	}

	// 登录的结果（界面线程）：成功时关掉登录框，不成功时显示登录框
	void onLogin(JSONObject json){
		// A missing "ret", "msg" or "phone_uid" key throws JSONException and counts as failure. If
		// "phone_uid" is missing, saveLogin has already stored the credentials but loggedIn stays
		// false.
		boolean ok = false;
        try{
        	if(json!=null && json.getBoolean("ret")){
        		Toast.makeText(this, "登录成功！",  Toast.LENGTH_SHORT).show();
        		ok = true;
        		// save phone/pwd map
        		saveLogin();
        		phoneUid = json.getString("phone_uid");
        		loggedIn=true;
        	}else{
        		Toast.makeText(this, "登录默认用户失败！" + (json!=null?"原因："+ json.getString("msg"):""),  Toast.LENGTH_SHORT).show();
        	}
        }catch(Exception e){
        	Logger.log(logTag,e.getLocalizedMessage()+"");
        	ok = false;
        }
		
		// On success any existing dialog is dismissed. On failure a dialog is created only if none
		// exists yet; an existing one is left as is.
		if(ok && loginDialog!=null) loginDialog.dismiss();
		if(!ok && loginDialog==null) showLoginDialog();
	}
	
	 /**
	  * loginView must already be inflated; showLoginDialog does this just before calling here.
	  */
	 void initLoginViews(){
	    	phoneText = (TextView)loginView.findViewById(R.id.phone);	    
	    	pwdText = (TextView)loginView.findViewById(R.id.pwd);
	    	loginButton = (Button)loginView.findViewById(R.id.login_btn);
	    	registButton = (Button)loginView.findViewById(R.id.regist_btn);
	    	
	    	loginButton.setOnClickListener(new LoginClickListener(this));
	    	registButton.setOnClickListener(new RegistClickListener(this));
	    }
	 
	    
	    /**
	     * If either saved value is missing, the dialog opens at once. Otherwise login() starts,
	     * and since it returns true the dialog is skipped here and onLogin decides.
	     */
	    void showLoginIfNeeded(){		
	    	phone = prefs.getValue("user-phone");
	    	pwd = prefs.getValue("user-pwd");
	    		    	
	    	if(phone==null || pwd == null || !login()){
	    		showLoginDialog();
	    	}
	    }

	    /**
	     * Each call builds a fresh dialog and replaces loginDialog. The fields are prefilled with
	     * the last phone and password held in the fields.
	     */
	    void showLoginDialog(){
	    	{
	    		loginDialog = new AlertDialog.Builder(this).create();
				LayoutInflater factory = LayoutInflater.from(this);
				loginView = factory .inflate(R.layout.user_login, null);
		        
				initLoginViews();
				
				phoneText.setText((phone==null?"":phone));
				pwdText.setText((pwd==null?"":pwd));
				
				loginDialog.setTitle(this.getResources().getString(R.string.login_user_tip));
				
				loginDialog.setView(loginView);
				
				loginDialog.show();		
	    	}
	    }
	   
		/**
		 * Runs on the UI thread. Only JSON with "kind" equal to "shop_im" is shown, as a left-side
		 * message. Other kinds are ignored, and malformed JSON or missing keys are only logged.
		 */
		void handleUdpMessage(String msg){
			if(msg!=null){
				try{
					JSONObject jsonMsg = new JSONObject(msg);
					String kind = jsonMsg.getString("kind");
					if(kind!=null && kind.equals("shop_im")){
						appendMessage(jsonMsg.getString("msg"), "left");
					}
				}catch(Exception e){
					Logger.log(logTag, e.getLocalizedMessage()+"");
				}
			}
		}
		
		// Receives server datagrams for as long as the screen's socket is open
		class UdpReceiveThread extends Thread
		{
			@Override
			public void run() {
				String msg;
				// A 2 KB buffer: datagrams longer than 2048 bytes are cut to the buffer size by
				// receive().
				byte[] buffer = new byte[2*1024];
				DatagramPacket dgPack = new DatagramPacket(buffer, buffer.length);
				while(!socket.isClosed()){
					try{
						socket.receive(dgPack);
						
						Logger.log("tag","get client msg!");
						
						// copyOf trims the reused buffer to this datagram's length, so bytes left
						// over from a longer earlier message are not decoded.
						msg = MsgCodec.decode(Arrays.copyOf(dgPack.getData(), dgPack.getLength()));
						
						Logger.log("tag","get client msg!---msg:"+msg);
						
						// Copied into a final local so the posted Runnable can capture it.
						final String received = msg;
						runOnUiThread(new Runnable() {
							public void run() {
								handleUdpMessage(received);
							}
						});
						
					}catch(Exception e){
						Logger.log(logTag, e.getLocalizedMessage()+"");
					}
				}
			}
			
		}
}
