/*
 * Shows a dialog listing the user's uploaded images, fetched from the server page by page. show
 * builds the list with a LoadingStatusLayout footer and requests page 0. The callbacks onPrepare
 * and then updateView append rows and either advance pageIndex or set it to -2 to stop loading.
 * Reaching the end of the list requests the next page, and an idle scroll refreshes the offscreen
 * flags. Ticking a row's checkbox closes the dialog and passes that image id to the
 * ResultListener.
 */
package selnotia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotia.NetworkTask;
import com.selnotia.imagecache.CutImageLoader;
import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.util.DateUtil;
import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 
 * 用户上传的图片列表
 * 
 * */
public class UserImgsPopWin implements AbsListView.OnScrollListener, NetworkTask.ApiCallback {
	public static String tag = "UserImgsPopWin-TAG";

	Context context = null;

	HttpAsyncClient apiClient = null;
	NetworkTask requester = null;

	CutImageLoader imageLoader = null;
	LocalDb prefs = null;
	LayoutInflater inflater = null;
	
	ListView listView = null;

	/**
	 * Grows across pages and stays null until the first non-empty page arrives.
	 */
	List<ImgItem> items = null;

	ImgAdapter adapter = null;

	ResultListener listener = null;

	/**
	 * The next page to fetch, or -2 once the last page was reached or an error occurred, which
	 * stops further loading.
	 */
	int pageIndex = 0;
	int pageSize  = 20;
	/**
	 * The row count before the current request, used to scroll to the first newly added row.
	 */
	int previousCount = 0;
	
	LoadingStatusLayout loadingStatus;
	AlertDialog dialog = null;

	public class ImgItem {
		public String id;
		public long time;
		
		public Drawable thumbnail;
		/**
		 * Set by updateOffscreenFlags; getView calls notifyHelper on rows where it is true.
		 */
		public boolean  offscreen = false;
	}
	
	public UserImgsPopWin(Context context) {
		prefs = new LocalDb(context);

		apiClient = new HttpAsyncClient(prefs);
		requester = new NetworkTask(apiClient);

		imageLoader = new CutImageLoader(context, 200, 200);

		this.context = context;

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Clearing the adapter makes the next successful page create a fresh adapter and scroll to the
	 * top.
	 */
	void reset() {
		items = null;
		adapter = null;
		pageIndex = 0;
		previousCount  = 0;
	}
	
	public void show(ResultListener listener) {
		this.listener = listener;

		View view = inflater.inflate(R.layout.user_img_list, null);
		loadingStatus = new LoadingStatusLayout(context);
		listView = (ListView) view.findViewById(R.id.list);
		
		// The footer is added here, before updateView sets any adapter.
		listView.addFooterView(loadingStatus);
		listView.setOnScrollListener(this);
		
		loadingStatus.setRefreshListener(new OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Refresh resets pageIndex from -2 to 0, so loading can start again after an
				// error.
				reset();
				loadPage();
			}
		});
		
		loadingStatus.setLoadingMoreListener(new OnLoadingMoreListener(){

			@Override
			public void onLoadingMore() {
				loadPage();				
			}
		});

		reset();
		loadPage();

		dialog = new AlertDialog.Builder(context).setTitle("选择图片：")
		.setView(view).create();
		dialog.show();
		
	}

	void finishWithResult(String result) {
		
		dialog.dismiss();
		dialog.cancel();
		
		if (listener != null)
			listener.onResult(true, "success", result);
	}

	void loadPage() {
		if (pageIndex == -2)
			return;
		
		requester.setCallback(this);

		String udid = prefs.getValue("ibg_udid");

		// The begin offset is pageIndex times pageSize, so page 2 asks for rows from 40 with a
		// length of 20.
		requester.request(R.string.user_imgs_url, "uid", udid, "begin", pageIndex*pageSize, "plen", pageSize);
	}

	@Override
	public void onPrepare() {
		// Captured before the response adds rows, so it marks where the new page will start.
		previousCount = items == null ? 0 : items.size();
		
		loadingStatus.showLoading();
	}

	@Override
	public boolean updateView(JSONObject result) {
		try {
			if (result != null && result.getBoolean("ret")) {
				// 成功
				
				// 获得自己的图片:

				JSONArray list = result.getJSONArray("list");
				
				if (list != null && list.length() > 0) 
				{
					if (items == null)
						items = new ArrayList<ImgItem>();
					
					for (int i=0; i<list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						
						ImgItem item = new ImgItem();
						item.id = obj.getString("id");
						item.time = obj.getLong("time");
					
						item.thumbnail = null;

						items.add(item);						
					}
					
					// After a first page of 20 rows, the next page keeps the adapter and selects
					// row 20, the first new one.
					if (adapter == null) {
						adapter = new ImgAdapter(context, items);
						listView.setAdapter(adapter);			
						listView.setSelection(0);
					} else {
						adapter.notifyDataSetChanged();
						listView.setSelection(previousCount);
					}
					
					// 返回数目不足一页时不再加载下一页
					if (list.length() >= pageSize)
						pageIndex++;
					else {
						// For example, 13 rows is fewer than 20, so loading stops and the footer
						// is hidden.
						pageIndex = -2;
						loadingStatus.hideAll();
					}
					
					return true;
				}

			} else if (result != null && result.optBoolean("not_have")) {

				pageIndex = -2;		// 不会在加载了！
				loadingStatus.hideAll();
				
				return true;
				
			} else {
				pageIndex = -2;		// 出错后等用户刷新
				String sub_msg = "";

				if (result != null) {
					// The server's msg field is appended to the error text shown in the footer.
					sub_msg = "原因:" + result.getString("msg");
				}
				
				loadingStatus.showError("无法获取数据！" + sub_msg);
			}
		} catch (Exception ex) {
			// Exceptions such as missing keys are only printed, and the footer keeps its loading
			// state.
			ex.printStackTrace();
		}

		// Also reached when ret is true but the list is empty, leaving pageIndex and the footer
		// unchanged.
		return true;
	}

	@Override
	public boolean parseData(JSONObject result) {
		// Does no parsing; all handling of the response happens in updateView.
		return true;
	}

	public interface ResultListener {
		public void onResult(boolean ok, String op, String imgId);
	}

	/*
	 * 
	 * 
	 * 图片列表：
	 * 
	 * */
	public class ImgAdapter extends BaseAdapter {
		public String tag = "BbsKindAdapter-TAG";

		Context context = null;

		private List<ImgItem> items;
		private LayoutInflater inflater;

		public ImgAdapter(Context context, List<ImgItem> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			ImgItem item = items.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_img_item, null);

				holder = new ViewHolder();
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.imageView = (CommTextView) convertView.findViewById(R.id.img);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The server time is in seconds, so it is multiplied by 1000 to get milliseconds for
			// formatting.
			holder.timeView.setText("" +DateUtil.formatTime(item.time * 1000));
			holder.imageView.setText("[img:" +item.id +"]");
			
			// Rows are recycled, so the checkbox is cleared and rebound to the current item each
			// time.
			holder.checkBox.setChecked(false);
			holder.checkBox.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						// Ticking any row closes the dialog and reports that row's image id.
						finishWithResult(item.id);
					}
				}
			});
			
			if (item.offscreen) {
				holder.imageView.notifyHelper();
			}
			
			return convertView;
		}

		private class ViewHolder {
			TextView timeView;
			CheckBox checkBox;
			
			CommTextView imageView = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState){
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			updateOffscreenFlags();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		// Fires when the last row is visible. It skips an empty list and a list shorter than one
		// page, since a short first page means there is nothing more to load.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {	// 到末尾
			
			if(totalItemCount == 0)
				return;
			if(items == null || items.size() < pageSize )
				return;
			
			loadPage();      //读取下一页数据。
		}
	}
	
	void updateOffscreenFlags() {
		
		// 可见范围前后各3项之外的条目标记为离屏
		int first = listView.getFirstVisiblePosition() - 3;
		int last = listView.getLastVisiblePosition() + 3;

		if (items == null)
			return;
		if (items.size() <= 0)
			return;
		
		int size = items.size();

		if (first < 0)
			first = 0;
		if (last >= size)
			last = size - 1;
		if (last < 0)
			last = 0;

		for (int i = 0; i < first && i < items.size(); i++) {
			items.get(i).offscreen = true;
		}

		for (int i = first; i <= last && i < items.size(); i++) {
			items.get(i).offscreen = false;
		}

		for (int i = last + 1; i < items.size(); i++) {
			items.get(i).offscreen = true;
		}
		
		// Redraws the rows so getView calls notifyHelper for the ones now marked offscreen.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		
	}
	
}
