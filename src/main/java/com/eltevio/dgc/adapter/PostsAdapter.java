/*
 * Adapts a list of PostsSimpleInfo posts to feed rows showing subject, author, time, a like count,
 * a combined comment count and at most one picture. setItems replaces the whole list and
 * appendItems adds a page to its end, each followed by notifyDataSetChanged. For the picture,
 * getView keeps only images whose size in the post's img_wh map is at least 120 on both sides. It
 * shows the first of them at full screen width, scaled to its aspect ratio.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.adapter.base.PostAdapter;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.utils.ScreenUtils;
import com.ixmerel.tools.time.TimeFormatter;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the posts list.
 */
public class PostsAdapter extends PostAdapter<PostsSimpleInfo> {
	private Context context;
	/**
	 * Owned by the adapter: setItems and appendItems copy entries in, so later structural changes
	 * to the caller's list do not affect the rows.
	 */
	private List<PostsSimpleInfo> items;
	private ImageLoader imageLoader;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public PostsAdapter(Context context) {
		super();
		this.context = context;
		items = new ArrayList<PostsSimpleInfo>();
		imageLoader = new ImageLoader(this.context);
	}

	@Override
	public void setItems(List<PostsSimpleInfo> items) {
		// A null list is ignored, while an empty list clears all rows.
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

	}

	@Override
	public void appendItems(List<PostsSimpleInfo> items) {
		// Null or empty pages are ignored, so no rebind happens for them.
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public PostsSimpleInfo getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostsSimpleInfo info = items.get(position);
		ViewHolder vh;

		List<String> imgList = info.getImg_list();
		Map<String,Map<String,Integer>> imgs=new LinkedHashMap<String,Map<String,Integer>>();
		if(imgList!=null&&imgList.size()>0){
			// collect the images big enough to show; only the first one is displayed
			for(int i=0;i<imgList.size();i++){
				
				Map<String,String> img_wh= info.getImg_wh();
				if(img_wh!=null){
					// Sizes are keyed by a w or h prefix plus the image id. A missing size counts
					// as 0 and so fails the 120 check, and a non-numeric value makes parseInt
					// throw NumberFormatException.
					String wStr = img_wh.get("w"+imgList.get(i)); 
					String hStr =  img_wh.get("h"+imgList.get(i));

					int w=0;
					int h=0;
					if(wStr!=null){
						w = Integer.parseInt(wStr);
					}
					if(hStr!=null){
						h = Integer.parseInt(hStr);
					}
					if(w<120||h<120){
						continue;
					}
					Map<String,Integer> wh = new HashMap<String,Integer>();
					wh.put("w",w);
					wh.put("h",h);
					imgs.put(imgList.get(i),wh);	
				}
			}
		}
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.common_posts_item2, parent, false);
			vh.title = (TextView) convertView.findViewById(R.id.common_posts_title);
			vh.pic = (ImageView) convertView.findViewById(R.id.common_posts_pic);
			vh.name = (TextView) convertView.findViewById(R.id.common_posts_name);
			vh.time = (TextView) convertView.findViewById(R.id.common_posts_time);
			vh.replyNum = (TextView) convertView.findViewById(R.id.common_reply_num);
			vh.praiseNum = (TextView) convertView.findViewById(R.id.common_praise_num);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.title.setText("" + info.getSubject());
		vh.praiseNum.setText("赞" + (info.getPraise_num() == null ? "0" : info.getPraise_num()));
		int replyNum = items.get(position).getReply_num();
		int subNum=items.get(position).getSubr_num();
		// The shown comment count adds reply and sub-reply counts, e.g. 5 replies and 2
		// sub-replies show 7.
		int commentNum = replyNum+subNum;
		vh.replyNum.setText("评论"+ commentNum);
		vh.name.setText(info.getUser_name());
		vh.time.setText("" + TimeFormatter.formatTimeAgo(info.getCreate_time() * 1000L));

		if(imgs.size()<=0){
			vh.pic.setVisibility(View.GONE);
		}
		else{
			vh.pic.setVisibility(View.VISIBLE);
		}

		// Only the first qualifying entry is used because the loop breaks after one pass; the
		// LinkedHashMap keeps that entry the earliest in img_list order.
		for(Map.Entry<String,Map<String,Integer>  > entry : imgs.entrySet()) {

			vh.pic.setVisibility(View.VISIBLE);
			int w = 0;
			int h = 0;
			int target_w = ScreenUtils.getScreenWidth(context);//default image width limit
			int target_h = target_w; // square image
			
			if(entry.getValue().get("w")!=null){
				w=entry.getValue().get("w");
				h=entry.getValue().get("h");

				// Height follows the image's aspect ratio at screen width, e.g. a 400x300 image on
				// a 1080-pixel screen gives 0.75 and a height of 810.
				float rat = h/(float)w;
				target_h = (int)(rat*target_w);

				String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url,entry.getKey(), 500, 600);
				imageLoader.display(vh.pic, imgUrl);

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(target_w,target_h);
				vh.pic.setLayoutParams(llp);
			}
			break;
		} 
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView pic;
		TextView name;
		TextView time;
		TextView replyNum;
		TextView praiseNum;
	}

}
