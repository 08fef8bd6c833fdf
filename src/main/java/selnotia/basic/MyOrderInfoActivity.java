/*
 * Shows the details of one order whose id arrives in the "order_id" intent extra. onCreate binds
 * the views, title bar and buttons. loadOrderInfo then posts that id to the order-info URL through
 * HttpAsyncClient, with an OrderInfoCallback. showOrderInfo renders whatever JSON sits in
 * orderData: the customer, shop, money, times and item list, or the failure panel. updateStatus
 * sets the status label and, once the order has a reply, returns reply and refuse as this
 * activity's result through the launch intent.
 */
package selnotia.basic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.http.HttpAsyncClient;
import selnotia.imgtop.R;
import selnotia.util.DateUtil;
import selnotia.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderInfoActivity  extends SelnotiaBaseActivity  implements AdapterView.OnItemClickListener{
  
	 public String logTag = "OrderInfoActivity-TAG";
	  
	 /**
	  * Kept so that updateStatus can add reply and refuse extras to it and hand it back through
	  * setResult.
	  */
	 Intent launchIntent = null;
	 String orderId = null;
	 
	 ListView orderItemList = null;
	 
	 TextView userView;
	 TextView orderTimeView;
	 TextView replyTimeView;
	 TextView moneyView;
	 TextView statusView;
	 
	 TextView shopNameView;
	 TextView shopPhoneView;
	 
	 View replyTimeArea =  null;
	 View moreOrderView =  null;
	 View takePhoneView = null;
	 
	 String shopId = null;
	 String shopName;
	 String keywords = null;
	 String shopPhone = null;
	 
	 long saveTime;
	 long replyTime;
	 boolean refused; 
	 boolean replied;
	 
	 LinearLayout loadingView = null;
     TextView emptyView = null;
     
     View loadResultView = null;
     TextView resultInfoView = null;   
     ImageView refreshButton = null;
    
     /**
      * Rebuilt from orderData's "list" array on each successful showOrderInfo, and backs
      * itemAdapter.
      */
     private List<OrderItem> orderItems;
   	 private OrderInfoAdapter itemAdapter;
	
	 View.OnClickListener moreOrderClickListener = new MoreOrderClickListener(this);
	 View.OnClickListener phoneClickListener = new PhoneClickListener(this);

	 /**
	  * Handler() binds to the Looper of the thread constructing the activity, which for an
	  * Activity is the main thread.
	  */
	 final Handler uiHandler = new Handler();
	  
	 final Runnable refreshRunnable = new RefreshRunnable(this);
	 
	 /**
	  * Set when a request starts; while it is true, loadOrderInfo returns without sending another
	  * request.
	  */
	 boolean requesting = false;
	   
	 /**
	  * JSON reply read by showOrderInfo; a null value is treated as a failed load, as is a "ret"
	  * of false.
	  */
	 JSONObject orderData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        setContentView(R.layout.user_order_info);
        
        launchIntent = getIntent();
        orderId = launchIntent.getStringExtra("order_id");

        initViews();
        initTitleBar();
        initButtons();
        
        // Runs last because it toggles loadingView and loadResultView, which initViews must have
        // looked up first.
        loadOrderInfo(); 
    }
	

	void initViews()
	{
		orderItemList = (ListView)findViewById(R.id.list);
		orderItemList.setOnItemClickListener(this);
		
		orderTimeView = (TextView)findViewById(R.id.order_time);
		replyTimeView = (TextView)findViewById(R.id.reply_time);
		
		replyTimeArea = findViewById(R.id.reply_time_area);
		// Stays hidden until showOrderInfo finds a non-zero reply_time.
		replyTimeArea.setVisibility(View.GONE);
		
		userView = (TextView)findViewById(R.id.user);
		
		moneyView = (TextView)findViewById(R.id.money);
		statusView = (TextView)findViewById(R.id.status);
		shopNameView = (TextView)findViewById(R.id.shop_name);
		shopPhoneView = (TextView)findViewById(R.id.shop_phone);
		
		moreOrderView = findViewById(R.id.more_order);
		moreOrderView.setOnClickListener(moreOrderClickListener);
		
		takePhoneView = findViewById(R.id.take_phone);
		takePhoneView.setOnClickListener(phoneClickListener);
		
		// The shop phone text and the take_phone view share one listener.
		shopPhoneView.setOnClickListener(phoneClickListener);
		
      	loadingView = (LinearLayout)findViewById(R.id.loading); 
      	loadResultView = findViewById(R.id.load_result);
      	resultInfoView = (TextView)findViewById(R.id.ret_info);
      	refreshButton = (ImageView)findViewById(R.id.refresh);
      	refreshButton.setOnClickListener(new RefreshClickListener(this));
      	
      	setTitle("查看该次订单(订单ID：" + orderId + ")");
	}
	
	void initTitleBar()
	{
        View titleArea = findViewById(R.id.title_area);
        if (titleArea != null)
        	titleArea.setVisibility(View.VISIBLE);

        Button retButton = (Button)findViewById(R.id.ret_btn);
        TextView innerTitle = (TextView)findViewById(R.id.inner_title);
        if (innerTitle != null) 
        	innerTitle.setText("查看该次订单  | 订单ID:" + orderId);
        if (retButton != null)
        	retButton.setOnClickListener(new BackClickListener(this));
	}
	
	void initButtons()
	{
		 Button im = (Button)findViewById(R.id.im);
         Button buy = (Button)findViewById(R.id.buy);
         Button myOrder = (Button)findViewById(R.id.my_order_btn); 
         
         myOrder.setOnClickListener(moreOrderClickListener);
         buy.setOnClickListener(new BuyClickListener(this));
         if (shopNameView != null)
        	shopNameView.setOnClickListener(new ShopNameClickListener(this));
	}

	
	/**
	 * Only a replied order changes the activity result: the extras go into launchIntent and
	 * setResult(0, ...) returns it to the caller. An unreplied order just shows the pending label
	 * in a fixed ARGB color. The accepted case leaves the text color as it was, so only a refused
	 * order turns red.
	 */
	void updateStatus(boolean replied, boolean refused)
	{
		 if (replied)
		 {
			 String status = refused ? "[已拒绝]" : "[已接受]";
			 statusView.setText(status);
			 if (refused)
			 {
				 statusView.setTextColor(Color.RED);
			 }
			 
			 this.refused = refused;
			 this.replied = replied;
			 
			 launchIntent.putExtra("reply", true);
			 launchIntent.putExtra("refuse", refused);
			 setResult(0, launchIntent);
		 }
		 else
		 {
			 statusView.setText("[未处理]");
			 statusView.setTextColor(0xFF0A9D3B);
		 }
	}
	
	void showOrderInfo()
	{
	   try
	   {	
		// A false "ret" and a null orderData both fall to the failure branch, which appends the
		// server's msg when orderData exists.
		if (orderData != null && orderData.getBoolean("ret"))
        {	
            userView.setText(orderData.getString("user") + "," + orderData.getString("phone") + "," + orderData.getString("address"));
            
            // These three keys sit in their own try, so a missing one is only logged; the fields
            // keep their earlier values (null at first) and rendering continues.
            try
            {
              shopId = orderData.getString("shop_id");
          	  keywords = orderData.getString("keywords");
          	  shopPhone = orderData.getString("shop_phone");
            }
            catch(Exception e)
            {
         	 Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage(): "null"));
            }
           
            moneyView.setText("￥" + orderData.getString("money"));
            refused = orderData.getBoolean("refuse");
            replied = orderData.getBoolean("reply");
            shopName = orderData.getString("shop_name");
            saveTime = orderData.getLong("save_time");
            replyTime = orderData.getLong("reply_time");
            
            // save_time and reply_time are in seconds; multiplying by 1000 gives the milliseconds
            // formatTime receives, so 5 becomes 5000.
            orderTimeView.setText(DateUtil.formatTime(saveTime*1000l));
            
            // A reply_time of 0 means no reply yet, so the reply area stays hidden.
            if (replyTime != 0)
            {
              replyTimeView.setText(DateUtil.formatTime(replyTime*1000l));
              replyTimeArea.setVisibility(View.VISIBLE);
            }
            
            // Wrapping the text in <u> renders the shop name and phone underlined; both views have
            // click listeners.
            shopNameView.setText(Html.fromHtml("<u>" + shopName + "</u>"));
            shopPhoneView.setText(Html.fromHtml("<u>" + shopPhone + "</u>"));
            
            updateStatus(replied, refused);
       	     
            JSONArray ja = orderData.getJSONArray("list");
           
            this.orderItems = new ArrayList();
            
            for (int i=0; i<ja.length(); ++i)
     	    {
     		   JSONObject item = ja.getJSONObject(i);
     		      
     		   OrderItem oi = new OrderItem();
  		   
     		   oi.setName(item.getString("name"));
     		   oi.setPrice(item.getString("price"));
     		   oi.setUnit(item.getString("unit"));
     		   // get plus string concatenation accepts "number" as either a JSON number or a
     		   // string, so 3 becomes "3".
     		   oi.setNumber("" + item.get("number"));
     		   oi.setServiceId(item.getString("service_id"));
     		   
     		   orderItems.add(oi);
     	    }
     	    
            itemAdapter = new OrderInfoAdapter(this, orderItems);
            orderItemList.setAdapter(itemAdapter);
        }    
        else
        {
        	 loadResultView.setVisibility(View.VISIBLE);
        	 
        	 String reason = "";
        	 
        	 if (orderData != null)
        	    reason = "原因：" + orderData.getString("msg");
        	 
        	 resultInfoView.setText(this.getResources().getString(R.string.loading_failed) + reason);
        	 
        	 loadResultView.setVisibility(View.VISIBLE);
        }
        
        loadingView.setVisibility(View.GONE);
	   }
	   catch(Exception e)
	   {
		  Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage(): "null")); 
		  resultInfoView.setText(this.getResources().getString(R.string.loading_failed));
		  loadResultView.setVisibility(View.VISIBLE);
		  loadingView.setVisibility(View.GONE);
	   }
	}

	void loadOrderInfo()
	{
		if (!requesting)
		{
		  requesting = true;
		  
		  loadingView.setVisibility(View.VISIBLE);
		  loadResultView.setVisibility(View.GONE);
		  
		  String url = serverUrls.getUrl(R.string.phone_user_order_info_url);
	  
		  Logger.log(logTag, "url:" + url);
		 
          // The request body holds a single pair, order_id, as alternating key and value in the
          // array.
          new HttpAsyncClient(this.dataStore).postJson(url, new OrderInfoCallback(this), new Object[]{"order_id", orderId});
		}
		else
			return;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

}
