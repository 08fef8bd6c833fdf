/*
 * Feeds a list of post rows. It holds the posts and a map of per-post action flags keyed by post
 * id, both filled by setItems and appendItems. getView binds each row and builds a PraiseHelper
 * that shares the flags map. It also attaches listeners: a tap opens the post view, a long press
 * shows a three-entry menu (view, collect, report), and the praise area toggles praise. Menu
 * choices end in postAction, which checks the flags to block repeat collect or report requests and
 * otherwise posts to the action endpoint. FlagActionCallback then updates the same map on success.
 */
package com.eltevio.dgc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.adapter.base.PostPairAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.actions.PraiseHelper;
import com.eltevio.dgc.view.contract.LikeView;
import com.eltevio.dgc.view.impl.LikeViewImpl;
import com.eltevio.dgc.util.ImageSizeUtil;
import com.eltevio.dgc.util.PostFlagUtil;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.time.TimeFormatter;

import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HotPostsSimpleAdapter extends PostPairAdapter<PostsSimpleInfo, ActFlag> {
	/**
	 * Package-visible because FlagActionCallback and the listener classes read it to show toasts,
	 * dialogs and activities.
	 */
	Context context;
	private ImageLoader imageLoader;
	private List<PostsSimpleInfo> posts;
	/**
	 * Shared by reference with every PraiseHelper and FlagActionCallback, so a flag set after a
	 * request is seen on the next bind without reloading. A LinkedHashMap keeps flags in the order
	 * they were added.
	 */
	LinkedHashMap<String, ActFlag> flags;
	List<String> postIds;
	
	/**
	 * A null list is ignored. A later flag with the same post id replaces the earlier entry in the
	 * map.
	 */
	public void addFlags(List<ActFlag> items){
		if(items != null){
			for(ActFlag item : items){
				postIds.add(item.getPost_id());
				flags.put(item.getPost_id(), item);
			}
		}
	}
	public HotPostsSimpleAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(this.context);
		posts = new ArrayList<PostsSimpleInfo>();
		postIds = new ArrayList<String>();
		flags = new LinkedHashMap<String, ActFlag>();
	}
	
	@Override
	public void setItems(List<PostsSimpleInfo> items, List<ActFlag> flags) {
		if(items != null && items.size() > 0){
			posts.clear();
			posts.addAll(items);
			this.flags.clear();
			addFlags(flags);
			notifyDataSetChanged();
		}
	}

	@Override
	public void appendItems(List<PostsSimpleInfo> items, List<ActFlag> flags) {
		if(items != null && items.size() > 0){
			posts.addAll(items);
			addFlags(flags);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Uses the view-holder pattern. The holder goes in the default tag and the LikeView in a
		// keyed tag that uses the praise layout id as its key, so a recycled row gets both back
		// without repeating findViewById.
		HotPostViewHolder holder;
		LikeView likeView;
		if (view == null) {
			holder = new HotPostViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.social_fragment_home_hot_item, null);
			holder.flagIcon = (ImageView) view.findViewById(R.id.hot_item_flag);
			holder.avatar = (ImageView) view.findViewById(R.id.hot_item_usr_civ);
			holder.userName = (TextView) view.findViewById(R.id.hot_item_usr_name);
			holder.readCount = (TextView) view.findViewById(R.id.hot_item_read_num_tv);
			holder.timeText = (TextView) view.findViewById(R.id.hot_item_time_tv);
			holder.kindName = (TextView) view.findViewById(R.id.hot_item_kind_name);
			holder.title = (TextView) view.findViewById(R.id.hot_item_title_tv);
			holder.picContainer = (RelativeLayout) view.findViewById(R.id.home_item_pic_content_rl);
			int[] picIDs = {R.id.hot_item_iv2_1,R.id.hot_item_iv2_2, R.id.hot_item_iv2_3};
			for (int i = 0; i < picIDs.length; i++) {
				holder.picViews[i] = (ImageView) view.findViewById(picIDs[i]);
			}
			holder.praiseLayout = (LinearLayout) view.findViewById(R.id.hot_item_good_ll);
			holder.praiseIcon = (ImageView) view.findViewById(R.id.hot_item_good_iv);
			holder.praiseCount = (TextView) view.findViewById(R.id.hot_item_good);
			holder.commentCount = (TextView) view.findViewById(R.id.hot_item_comment_tv);
			view.setTag(holder);
			likeView = new LikeViewImpl(holder);
			view.setTag(R.id.hot_item_good_ll, likeView);
		} else {
			holder = (HotPostViewHolder) view.getTag();
			likeView = (LikeView) view.getTag(R.id.hot_item_good_ll);
		}
		// A resource id of 0 means the post has no flag icon. INVISIBLE hides the icon but keeps
		// its space, so the row layout does not shift.
		int flagResId = PostFlagUtil.getFlagIcon(posts.get(position).getPost_flag());
		if (flagResId == 0) {
			holder.flagIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.flagIcon.setVisibility(View.VISIBLE);
			holder.flagIcon.setImageDrawable(context.getResources().getDrawable(flagResId));
		}
		
		String avatarUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, posts.get(position).getTx_id());
		imageLoader.display(holder.avatar, avatarUrl);
		holder.userName.setText("" + posts.get(position).getUser_name());
		holder.kindName.setText("" + posts.get(position).getBbs_kind());
		holder.readCount.setText(posts.get(position).getRead_num());
		// create_time is in seconds and the formatter takes milliseconds. For example, 1500
		// becomes 1,500,000; the 1000L keeps the product in long arithmetic.
		long milliseconds = posts.get(position).getCreate_time() * 1000L;
		holder.timeText.setText(TimeFormatter.formatTimeAgo(milliseconds));
		holder.title.setText("" + posts.get(position).getSubject());
		
		// A new helper is built on every bind with the shared flags map, so the praise icon and
		// count reflect the current flags for this post.
		PraiseHelper praiseHelper = new PraiseHelper(context, likeView, posts.get(position),flags);
		praiseHelper.refreshPraiseState();
		
		int commentCount = posts.get(position).getReply_num();
		int subrCount = posts.get(position).getSubr_num();
		// The shown count is replies plus subr entries. For example, 4 and 3 display as "7".
		holder.commentCount.setText("" + (commentCount + subrCount));
		
		PostsSimpleInfo post = posts.get(position);
		
		// The number of image entries decides how many of the three slots are used. With 1 entry,
		// slots 2 and 3 are hidden; with 2, slot 3 is hidden; with 3 or more, all are visible and
		// only the first three in map order are loaded, because the loop stops after index 2. All
		// three slots are made visible first, because a recycled row may have hidden some.
		Map<String, Map<String, Integer>> picInfo = ImageSizeUtil.getImageSizes(post);
		if (picInfo.size() != 0) {
			holder.picContainer.setVisibility(View.VISIBLE);
			holder.picViews[0].setVisibility(View.VISIBLE);
			holder.picViews[1].setVisibility(View.VISIBLE);
			holder.picViews[2].setVisibility(View.VISIBLE);
			if(picInfo.size() == 1){
				holder.picViews[1].setVisibility(View.INVISIBLE);
				holder.picViews[2].setVisibility(View.INVISIBLE);
			}else if(picInfo.size() == 2){
				holder.picViews[2].setVisibility(View.INVISIBLE);
			}
			int index = 0;
			for (Map.Entry<String, Map<String, Integer>> item : picInfo.entrySet()) {
				// Each thumbnail is requested as a 300 by 300 cut of the image whose id is the map
				// key.
				String picUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, item.getKey(), 300, 300);
				imageLoader.display(holder.picViews[index], picUrl);
				if (index == 2) {
					break;
				}
				index++;
			}
		} else {
			holder.picContainer.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on every bind so that a recycled row acts on the post now in it,
		// not the one it showed before.
		holder.praiseLayout.setOnClickListener(new PraiseClickListener(this, praiseHelper));
		view.setOnClickListener(new PostClickListener(position, post));
		view.setOnLongClickListener(new PostLongClickListener(position, post));
		return view;
	}
	/**
	 * The action is 0 for collect and 1 for report. If the post's flag already marks that action,
	 * a toast is shown and no request is sent. Any other action value skips both checks and is
	 * still sent.
	 */
	public void postAction(int position, int action, String reason){
		String postId = posts.get(position).getPost_id();
		String postOwnerUid = posts.get(position).getUid();
		// The acting user is identified by the device udid stored in AppPrefs, while owner_uid is
		// the post author's uid.
		String viewer = AppPrefs.getInstance().getUdid();
		
		ActFlag flag = flags.get(postId);
		if(action == 0){
			//收藏
			if(flag != null && flag.isCollect()){
				Toast.makeText(context, "已收藏成功，无须再收藏", Toast.LENGTH_SHORT).show();
				return;
			}
		}else if(action == 1){
			//举报
			if(flag != null && flag.isReport()){
				Toast.makeText(context, "已举报，正在处理中", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		ApacheHttpRequest request = new ApacheHttpRequest();
		RequestParams params = new RequestParams();
		// Arguments are name/value pairs. op carries the action code, reason is empty for collect,
		// and act_kind is always 1 from this screen.
		params.addParams("post_id",postId,
				"uid",viewer,
				"owner_uid",postOwnerUid,
				"op",action,
				"reason",reason,
				"act_kind",1
				);
		
		String url = ImageUrls.getUrl(context, R.string.bbs_act_add);
		
		// The callback receives the post id and action so it can update the matching flag once the
		// server accepts the request.
		request.send(HttpRequest.HttpMethod.POST, url, params, new FlagActionCallback(this, postId, action));
	}
	/**
	 * Choosing an entry passes its index to ReportReasonListener, which sends that reason text as
	 * a report (action 1) for this position.
	 */
	public void showReportDialog(int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("举报原因");
		final String[] reasons = {"色情","广告","诈骗","侵权","其他"};
		builder.setItems(reasons, new ReportReasonListener(this, position, reasons));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public class HotPostViewHolder {
		public ImageView flagIcon;
		public ImageView avatar;
		public TextView userName;
		public TextView readCount;
		public TextView timeText;
		public TextView kindName;
		public TextView title;
		RelativeLayout picContainer;
		/**
		 * Exactly three slots, matching the three image ids looked up in getView and the
		 * at-most-three images it loads.
		 */
		ImageView[] picViews = new ImageView[3];
		LinearLayout praiseLayout;
		public ImageView praiseIcon;
		public TextView praiseCount;
		public TextView commentCount;
	}
	/**
	 * Opens the post view activity with the bound post as the "hotInfo" extra, tagged with the
	 * "hotInfo_page" page value.
	 */
	private class PostClickListener implements View.OnClickListener{
		private int position;
		private PostsSimpleInfo post;

		public PostClickListener(int position, PostsSimpleInfo post) {
			this.position = position;
			this.post = post;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context,LbbsPostViewActivity.class );
			intent.putExtra("page", "hotInfo_page");
			intent.putExtra("hotInfo", post);
			context.startActivity(intent);
		}
	}
	/**
	 * Builds the long-press menu for one post. Its fields are read by PopupItemClickListener to
	 * know which post and position were chosen.
	 */
	class PostLongClickListener implements View.OnLongClickListener {
		int position;
		PostsSimpleInfo post;
		public PostLongClickListener(int position, PostsSimpleInfo post) {
			this.position = position;
			this.post = post;
		}
		@Override
		public boolean onLongClick(View v) {
			ActFlag flag = flags.get(post.getPost_id());
			String[] dialogs = new String[]{"查看","收藏","举报"};
			// When the post is already collected or reported, the matching label is swapped for
			// its "already done" text. The entry stays clickable, and postAction then answers with
			// a toast instead of a request.
			if(flag != null){
				if(flag.isCollect()){
					dialogs[1] = "已收藏";
				}
				if(flag.isReport()){
					dialogs[2] = "已举报";
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The dialog is shown before its window content is replaced, because AlertDialog
			// installs its own layout when first shown; setting the custom view afterwards keeps
			// the list in place.
			AlertDialog dialog = builder.create();
			dialog.show();
			View popView = LayoutInflater.from(context).inflate(R.layout.pop_list_view_layout, null);
			ListView listView = (ListView) popView.findViewById(R.id.pop_list_view);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(lp);
			List<ItemEntity> items = new ArrayList<ItemEntity>();
			ItemEntity item = new ItemEntity();
			item.setItemNameColor(context.getResources().getColor(R.color.black));
			item.setItemName(dialogs[0]);
			items.add(item);
			
			item = new ItemEntity();
			item.setItemNameColor(context.getResources().getColor(R.color.black));
			item.setItemName(dialogs[1]);
			items.add(item);
			
			item = new ItemEntity();
			item.setItemNameColor(context.getResources().getColor(R.color.black));
			item.setItemName(dialogs[2]);
			items.add(item);
			listView.setAdapter(new ItemAdapter(context, items));
			dialog.getWindow().setContentView(popView);
			// The menu listener gets this listener for the post and position, and the dialog so it
			// can dismiss it.
			listView.setOnItemClickListener(new PopupItemClickListener(HotPostsSimpleAdapter.this, this,dialog));
			// Returning true consumes the long press, so the row's normal click does not also
			// fire.
			return true;
		}
		
	}
}
