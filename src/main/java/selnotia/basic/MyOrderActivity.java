/*
 * Lists the logged-in user's orders a page at a time from the server. loadOrders posts phone_uid,
 * min_id and plen through HttpAsyncClient with an OrderListCallback; parseOrders turns a reply
 * into OrderItems and showOrders rebinds the list. minOrderId serves as the paging cursor: -1 asks
 * for the first page, the smallest id seen asks for the next, and -2 stops loading. Reaching the
 * bottom of the list, a login change seen in onResume and the "shop-client-order-notice" broadcast
 * each start a load. Tapping a row opens MyOrderInfoActivity, whose result updates that row's
 * reply and refuse flags.
 */
package selnotia.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.http.HttpAsyncClient;
import selnotia.imgtop.R;
import selnotia.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends SelnotiaBaseActivity implements
	AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public String logTag = "ShopOrderActivity-TAG";

    Intent intent = null;

    /**
     * Row last tapped, kept so that onActivityResult knows which order to update.
     */
    int selectedIndex = 0;

    ListView listView = null;

    private List<OrderItem> orders = null;

    private ShopOrderAdapter adapter = null;

    LinearLayout loadingLayout = null;

    TextView loadingText = null;

    View loadResultView = null;

    TextView retInfoText = null;

    View refreshButton = null;
    View loadingMoreView = null;

    JSONObject response = null;

    /**
     * Stops overlapping requests: loadOrders returns at once while this is true.
     */
    boolean loading = false;
	
    /**
     * Taken from the "user_start" extra; when true the title back button is shown and Back leaves
     * without the double-press check.
     */
    boolean userStart = false;
	
    /**
     * Last login state seen; onResume compares it with checkLogin to decide whether to reload.
     */
    boolean loggedIn = false;

    // smallest order id loaded so far; -1 before loading, -2 when no more orders
    int minOrderId = -1;
    /**
     * Sent as plen; a reply with fewer orders than this marks the last page.
     */
    int pageSize = 20;
    /**
     * Size of the list when the current load started; showOrders uses it to keep the view at the
     * first new row's boundary.
     */
    int orderCount = 0;

    private long lastBackPressTime = 0;

    final Handler handler = new Handler();

    final Runnable orderRunnable = new OrderRunnable(this);

    OrderNoticeReceiver notifyReceiver = new OrderNoticeReceiver();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
        this.setContentView(R.layout.user_order_list);

	this.intent = this.getIntent();
	this.userStart = intent.getBooleanExtra("user_start", false);
	
        this.initListView();
	this.initTitleBar();
        
        this.loadOrders();

	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("android.intent.action.shop-client-order-notice");
	this.registerReceiver(this.notifyReceiver, intentFilter);
	
    }

    @Override
    public void onDestroy() {
	this.unregisterReceiver(this.notifyReceiver);
	super.onDestroy();
    }

    /**
     * Empties the paging state so the next loadOrders starts again from the first page; the
     * loading flag is left as it is.
     */
    void resetOrders() {
	this.adapter = null;
	this.orders = null;
	this.minOrderId = -1;
	this.orderCount = 0;
    }


    void initListView() {
        this.listView = (ListView) this.findViewById(R.id.list); 
	this.listView.setOnItemClickListener(this);	

	this.listView.setOnScrollListener(this);      

	// loading 
	this.loadingLayout = (LinearLayout)this.findViewById(R.id.loading);

	this.loadResultView = this.findViewById(R.id.load_result);
	this.retInfoText = (TextView)this.findViewById(R.id.ret_info);
	this.refreshButton = this.findViewById(R.id.refresh);
	this.refreshButton.setOnClickListener(new RefreshClickListener(this));

	this.loadingMoreView= this.findViewById(R.id.loading_more);
    }


    /**
     * If the user logged out while orders are shown, the list is emptied on screen. Otherwise a
     * change in login state, for example logged out at creation and logged in on return, resets
     * the paging and loads again.
     */
    @Override
	public void onResume() {

        Logger.log(logTag, "into onResume");
    
	super.onResume();
		
	boolean login = this.checkLogin();
			
	if (this.orders != null && this.adapter != null && !login) {
	    this.orders.clear();
	    this.adapter.notifyDataSetChanged();

	    this.loggedIn = login;
	} else if(this.loggedIn != login) {
	    // loadOrders records the new login state in loggedIn itself.
	    this.resetOrders();
			
	    this.loadOrders();
	}
    }
	
    /**
     * Back and refresh buttons are optional in the layout, so each lookup is null-checked before
     * use.
     */
    void initTitleBar() {
		
	View titleArea = this.findViewById(R.id.title_area);
	if (titleArea != null)
	    titleArea.setVisibility(View.VISIBLE);
		
	View retBtn = this.findViewById(R.id.ret_btn);
        TextView innerTitleView = (TextView) this.findViewById(R.id.inner_title);
        if (innerTitleView != null)
            innerTitleView.setText("我的订单 | 我所有的历史订单");
		
	if (retBtn != null) {
	    retBtn.setOnClickListener(new BackClickListener(this));

	    if (this.userStart)
		retBtn.setVisibility(View.VISIBLE);
	    else
		retBtn.setVisibility(View.GONE);
	}
		
	View refreshButton = this.findViewById(R.id.refresh_list);
	if (refreshButton != null) {
	    refreshButton.setVisibility(View.VISIBLE);
	    refreshButton.setOnClickListener(new RefreshListClickListener(this));
	}
    }

    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			     int visibleItemCount, int totalItemCount) {
		
        // True once the last row is visible; the check against 0 stops an empty list from firing.
        // This runs on every scroll event, so the loading flag and the -2 cursor prevent repeated
        // requests.
        if (firstVisibleItem + visibleItemCount == totalItemCount
	    && totalItemCount != 0) {
	    this.loadOrders();
	}
    }


    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The first press shows a tip and records the time. A second press within back_press_time
     * milliseconds finishes the activity and returns true.
     */
    @Override
    public boolean handleBackPress() {
	boolean ret = false;

	if (System.currentTimeMillis() - lastBackPressTime > this.getResources().getInteger(R.integer.back_press_time)) {
	    Toast.makeText(this, this.getResources().getString(R.string.back_press_tips), Toast.LENGTH_SHORT).show();
	    lastBackPressTime = System.currentTimeMillis();
	} else {
	    this.finish();
	    ret = true;
	}

	return ret;
    }

    /**
     * Screens opened by the user exit on the first press; otherwise two presses are needed.
     */
    public void onBackPressed() {
	if (this.userStart) {
	    super.onBackPressed();
	    return;
	}

	if (this.handleBackPress()) 
	    super.onBackPressed();
    }
	
    /**
     * On success it builds a new adapter over the whole list. A failed first load shows the error
     * panel with the server's msg. A failed later load sets minOrderId to -2 so scrolling stops
     * requesting. A missing key is logged and ignored.
     */
    void showOrders() {
        int selected = 0;

        try { 
	    if (this.response != null && this.response.getBoolean("ret")) {
		this.adapter = new ShopOrderAdapter(this, this.orders);
		this.listView.setAdapter(adapter);
				
		// Example: 20 orders were shown before this page, so row 19, the last old row, is selected
		// and the view does not jump back to the top.
		selected = this.orderCount > 0 ? this.orderCount - 1 : 0;
		if (this.orders != null && this.orders.size() > 0)
		    this.listView.setSelection(selected);
				
	    } else if (this.orderCount <= 0) {
		String msg = this.response != null ? "原因：" + this.response.getString("msg") : "";
		this.retInfoText.setText(this.getResources().getString(R.string.loading_failed) + msg);
		this.loadResultView.setVisibility(View.VISIBLE);
	    } else if (this.response != null && !this.response.getBoolean("ret")) {
		// no more orders!
		this.minOrderId = -2;
	    }
			
	} catch (Exception ex) {
	    Logger.log(logTag, "" + ex.getLocalizedMessage());
	}
    }
	
    /**
     * Also refreshes udid from dataStore. The user counts as logged in only when the stored
     * login_phone equals that udid; otherwise the login panel is shown and its button wired.
     */
    boolean checkLogin() {
	boolean ret = false;
		
	this.udid = this.dataStore.getValue("ibg_udid"); 
	String loginPhone = this.dataStore.getValue("login_phone");
	View loginPanel = this.findViewById(R.id.login_status);
	
	if (loginPhone != null && loginPhone.equals(this.udid)) {
	    if (loginPanel != null)
		loginPanel.setVisibility(View.GONE);
			
	    ret = true;
	} else {
	    if (loginPanel != null)
		loginPanel.setVisibility(View.VISIBLE);
			
	    View button  = this.findViewById(R.id.login_btn);
	    if (button != null)
		button.setOnClickListener(new LoginClickListener(this));
	}
		
	return ret;
    }
	
    void loadOrders() {
        if (this.minOrderId == -2)
	    return;

	boolean login = this.checkLogin();
	// The assignment updates loggedIn before the check, so a logged-out user returns here with the
	// state recorded.
	if (!(this.loggedIn = login) || this.loading)
	    return;

	this.loading = true;
	// An empty list shows the full loading panel, while later pages only show the footer
	// indicator.
	this.orderCount = this.orders != null ? this.orders.size() : 0;
	if (this.orderCount == 0) {
	    this.loadingLayout.setVisibility(View.VISIBLE);
	    this.loadResultView.setVisibility(View.GONE);
	} else {
	    this.loadingMoreView.setVisibility(View.VISIBLE);
	}

        String url = this.serverUrls.getUrl(R.string.phone_user_order_url);
        Logger.log(logTag, "url:" + url);

        HttpAsyncClient client = new HttpAsyncClient(this.dataStore);
	client.postJson(url, new OrderListCallback(this), 
                     "phone_uid", this.udid,
                     "min_id", this.minOrderId,
                     "plen", this.pageSize
                     );
    }

    /**
     * Appends to the existing list, so later pages extend it. A missing key or wrong type throws
     * JSONException: loading is reset and false returned, and orders parsed before the bad one
     * stay in the list.
     */
    boolean parseOrders(JSONObject response ) {
        boolean ret = false;

        try {
            JSONObject json = response;

            if (json != null && json.getBoolean("ret")) {
                JSONArray orderArray = json.getJSONArray("list");
                JSONObject order = null;
        
                if (this.orders == null)
                    this.orders = new ArrayList<OrderItem>();

                for (int i = 0; i < orderArray.length(); ++i) {
                    order = orderArray.getJSONObject(i);
            
                    OrderItem orderItem = new OrderItem();
                    orderItem.setShopId(order.getString("shop_id"));
                    orderItem.setAddress(order.getString("address"));
		    
		    orderItem.setShopName(order.getString("shop_name"));
		    orderItem.setUser(order.getString("user"));
		    orderItem.setPhone(order.getString("phone"));
		    // get is used so that money is read whether the server sends a number or a string.
		    orderItem.setMoney("" + order.get("money"));
		    orderItem.setReplied(order.getBoolean("reply_back"));
		    orderItem.setRefused(order.getBoolean("refuse_back"));
		    // save_time arrives in seconds and is stored in milliseconds.
		    orderItem.setSaveTime(order.getLong("save_time") * 1000);
		    
		    int oid = order.getInt("order_id");
		    orderItem.setOrderId("" + oid);
            
		    this.orders.add(orderItem);
            
		    // Keeps the smallest id seen. For example, from -1, ids 50 down to 31 leave 31, which
		    // the next request sends as min_id.
		    this.minOrderId = (this.minOrderId == -1 || this.minOrderId > oid) ? oid : minOrderId;
                }

		// A short page, say 7 orders when pageSize is 20, means no more exist, so -2 blocks
		// further loads.
		if (orderArray.length() < this.pageSize)
		    this.minOrderId = -2;

		ret = true;
            }
        } catch (Exception ex) {
	    this.loading = false;
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
	Intent intent = new Intent(this, MyOrderInfoActivity.class);
	// The row position is remembered because the result intent only carries the reply and refuse
	// flags.
	this.selectedIndex = position;

	OrderItem orderItem = this.orders.get(position);
	intent.putExtra("order_id", orderItem.getOrderId());
	this.startActivityForResult(intent, 0);
    }

    // receive the  result from activity which is started by startActivityForResult
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	Logger.log(logTag, "onActivityResult - intent:" + data);
        if (data != null) {
	    Logger.log("dbg", "onActivityResult: req:" + requestCode + " ret:" + resultCode + " intent:" + data);
	    if (requestCode == 0) {
		// Request code 0 comes from onItemClick; the row is updated only when reply is true, so a
		// refuse flag on its own changes nothing.
		boolean reply = data.getBooleanExtra("reply", false);
		boolean refuse = data.getBooleanExtra("refuse", false);

		if (reply) {
		    OrderItem item = this.orders.get(this.selectedIndex);
		    item.setReplied(reply);
		    item.setRefused(refuse);
		    this.adapter.notifyDataSetChanged();
		}
	
	    }

        }
    }

    // reloads the order list when an order notice is broadcast
    class OrderNoticeReceiver extends BroadcastReceiver{

	/**
	 * After a reset, the load that follows starts again from the first page.
	 */
	@Override
	    public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            // load order list
            if(action.equals("android.intent.action.shop-client-order-notice")) {
                MyOrderActivity.this.resetOrders();
                MyOrderActivity.this.loadOrders();
            }
	}
    }
	
}
