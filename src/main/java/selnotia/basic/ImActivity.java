/*
 * Shows the chat between one shop and one phone user in a WebView, building the HTML from messages
 * held in LocalDb. onCreate reads shop_id and phone_uid from the launching intent, registers a
 * receiver for "com.selnotia.user.shop_im_msg" broadcasts and draws the history through
 * handleMessages. Sending saves the text locally as a "user" message and passes a JSON request to
 * SelnotiaMsgService, but does not redraw the page itself. While the screen is open the
 * application extra "shop_im:<phoneUid>" is "yes"; onDestroy clears it and unregisters the
 * receiver.
 */
package selnotia.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import selnotia.db.LocalDb;
import selnotia.global.SelnotiaApplication;
import selnotia.imgtop.R;
import selnotia.tcp.SelnotiaMsgService;
import selnotia.util.ChatMessage;
import selnotia.util.Logger;

import java.util.Vector;

import org.json.JSONObject;

public class ImActivity extends SelnotiaBaseActivity {
    
    public static String LOG_TAG = "ImActivity-TAG";
    
    protected Intent intent = null;
    
    protected WebView webView = null;

    protected String htmlHeader = "<html><body>";
    protected String htmlBody = "";
    /**
     * Passed with offset 0 to loadMessages on every reload, so the page holds at most this many of
     * the stored messages.
     */
    int maxHistory = 20;
    
    protected EditText messageInput = null;
    
    LocalDb dbHelper = null;
    
    String shopId = null;
    String phoneUid = null;
    
    SelnotiaApplication app = null;
    
    /**
     * Created with the activity so that the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver messageReceiver = new MessageReceiver();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.im_main);
        
        intent = this.getIntent();
        this.shopId = intent.getStringExtra("shop_id");
        this.phoneUid = intent.getStringExtra("phone_uid");
        // With no phone_uid extra the chat uses the udid inherited from the base activity.
        this.phoneUid = this.phoneUid != null ? this.phoneUid : udid;
        
        messageInput = (EditText)this.findViewById(R.id.editMsg);
        
        webView = (WebView)findViewById(R.id.webView);
        
        // Shows an empty page until handleMessages rebuilds htmlBody from the database.
        webView.loadDataWithBaseURL(null, htmlHeader + htmlBody, "text/html", "utf-8", null);
        dbHelper = new LocalDb(this);
        
        this.bindSendButton();
        
        app = (SelnotiaApplication) this.getApplication();
        
        this.registerMessageReceiver();
        this.handleMessages(intent);
    }
    
    protected void bindSendButton() {
        Button sendBtn = (Button)this.findViewById(R.id.sendMsg);
        sendBtn.setOnClickListener(new SendClickListener(this));
    }
    
    void registerMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.selnotia.user.shop_im_msg");
        
        registerReceiver(this.messageReceiver, intentFilter);
    }
    
    @Override
    public void onDestroy() {
       
        // Clears the flag that handleMessages sets, so the application stops treating this
        // conversation as open.
        app.setExtra("shop_im:" + this.phoneUid, null);
        unregisterReceiver(this.messageReceiver);
        super.onDestroy();
    }
    
    /**
     * The from value ("left" or "right") goes straight into the CSS text-align; a null from draws
     * nothing. saveTime is in seconds and is turned into milliseconds, so a null or non-numeric
     * value throws from Long.parseLong.
     */
    void appendMessage(String msg, String from, String saveTime) {
        // left || right?
        if (from != null) {
            // left message, right message
            
            String timeStr = selnotia.util.DateUtil.formatTime(Long.parseLong(saveTime) * 1000);
            // message text is shown as plain text, not markup
            String safeMsg = msg != null ? TextUtils.htmlEncode(msg) : msg;
            // The time goes before the text on the left and after it on the right, for example
            // "[time]hello" in black against "hello[time]" in blue.
            String finalMsg = from.equals("left") ? "[" + timeStr + "]" + safeMsg : safeMsg + "[" + timeStr + "]";
            String color = from.equals("left") ? "#000000" : "blue";
            
            String line = "<div style='width:100%;text-align:" + from + ";color:" + color + "'>" + finalMsg + "</div>";
            
            this.htmlBody += line;
            // The whole document is reloaded after each line, so rebuilding n messages reloads the
            // WebView n times.
            webView.loadDataWithBaseURL(null, htmlHeader + htmlBody, "text/html", "utf-8", null);
        }
    }
    
    /**
     * Returns true only when the request reached startService. Empty or null text shows a warning
     * toast and returns false.
     */
    boolean sendMessage(String msg) {
        boolean ret = false;
        if (msg == null || msg.length() == 0) {
            // send empty message, warning
            Toast.makeText(this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject request = new JSONObject();
                request.put("msg", msg);
                // The concatenation turns a null shopId into the string "null" instead of leaving
                // the key out.
                request.put("shop_id", "" + this.shopId);
                request.put("phone_uid", this.phoneUid);
                request.put("kind", "shop_im");
                // to client
                request.put("to", "client");
                
                // 给用户显示的消息(即保存于SQLite数据库中的消息)
                dbHelper.saveMessage(this.shopId, this.phoneUid, msg, "user", "", "");
                
                // The message is already saved locally by this point; if building or starting the
                // service throws, it stays saved even though the failure toast shows.
                Intent intent = new Intent(ImActivity.this, SelnotiaMsgService.class);
                intent.putExtra("json", request.toString());
                intent.putExtra("op", "shop_im_send");
                
                startService(intent);
                // The input is cleared only after a successful send, so text that failed to send
                // stays editable.
                messageInput.setText("");
                ret = true;
            } catch (Exception ex) {
                Toast.makeText(this, "发送失败，原因：系统繁忙！", Toast.LENGTH_SHORT).show();
                Logger.log(LOG_TAG, ex.getLocalizedMessage());
            }
            
        }
        return ret;
    }
    
    /**
     * The intent is only checked for null; its extras are not read. Each call empties htmlBody and
     * appends the stored history again, so repeated broadcasts never duplicate lines.
     */
    void handleMessages(Intent intent) {
        
        Logger.log(LOG_TAG, "into recvMsg,intent=" + intent);
        
        if (intent != null) {
            app.setExtra("shop_im:" + this.phoneUid, "yes");
            htmlBody = "";
            
            Vector<ChatMessage> messageList = dbHelper.loadMessages(this.shopId, this.phoneUid, 0, maxHistory);
            int len = messageList != null ? messageList.size() : 0;
            Logger.log(LOG_TAG, "msg-list-size:" + len);
            if (messageList != null && messageList.size() > 0) {
                for (int i=0; i<messageList.size(); ++i) {
                    ChatMessage msg = messageList.get(i);
                    if (msg != null) {
                        String from = (String) msg.get("from");
                        // Messages whose from is "user" are drawn on the right, and every other
                        // value, including null, on the left.
                        this.appendMessage((String) msg.get("msg"), from != null && from.equals("user") ? "right" : "left", (String) msg.get("save_time"));
                    }
                }
            }
        }
    }
    
    /**
     * Only broadcasts whose shop_id extra matches this chat trigger a reload; phone_uid is not
     * compared.
     */
    class MessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(LOG_TAG, "into BroadcastReceiver-onReceive");
            String shopId = intent.getStringExtra("shop_id");
            // show which message
            if (ImActivity.this.shopId.equals(shopId)) {
                ImActivity.this.handleMessages(intent);
            }
        }
        
    }

}
