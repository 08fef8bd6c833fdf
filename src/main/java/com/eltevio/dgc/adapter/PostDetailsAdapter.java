/*
 * Renders one post as a list. The first row is a header built from the PostsDetailsApi fields:
 * author avatar, name, time, subject, address and body. The remaining rows are replies from
 * details.getList(), each with its own nested sub-comment list. Row kinds are told apart by
 * position alone, with two view types so recycled views keep a matching holder. The body and each
 * reply's content go to a ContentAdapter with their image sizes, and sub-comments go to a
 * SubCommentAdapter inside InnerListView children; setDetails swaps in new data and triggers a
 * rebind.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.ReplyList;
import com.eltevio.dgc.entity.SubList;
import com.eltevio.dgc.entity.api.PostsDetailsApi;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.time.TimeFormatter;
import com.ixmerel.tools.widget.InnerListView;

import selnotia.imgtop.R;

import java.util.List;

public class PostDetailsAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private PostsDetailsApi details;

	private final int viewTypeHeader = 0;
	private final int viewTypeReply = 1;

	public PostDetailsAdapter(Context context) {
		this.context = context;
		// Starting from an empty details object keeps details non-null, so getCount and getView
		// can run before setDetails is called.
		this.details = new PostsDetailsApi();
		this.imageLoader = new ImageLoader(context);
	}

	public void setDetails(PostsDetailsApi details) {
		// A null argument is ignored, leaving the current details and rows in place.
		if (details != null) {
			this.details = details;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// The header row always exists: no replies gives 1, and three replies give 4, mapping
		// positions 1 to 3 onto list indexes 0 to 2.
		return details.getList() == null || details.getList().size() == 0 ? 1 : details.getList().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? viewTypeHeader : viewTypeReply;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder = null;
		ReplyViewHolder replyViewHolder = null;
		String address;
		String url;
		int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case viewTypeHeader:
				convertView = LayoutInflater.from(context).inflate(R.layout.posts_details_content, null);
				headerViewHolder = new HeaderViewHolder();
				headerViewHolder.avatar = (ImageView) convertView.findViewById(R.id.posts_author_ci);
				headerViewHolder.name = (TextView) convertView.findViewById(R.id.posts_author_name_tv);
				headerViewHolder.time = (TextView) convertView.findViewById(R.id.posts_time_tv);
				headerViewHolder.title = (TextView) convertView.findViewById(R.id.posts_title_tv);
				headerViewHolder.address = (TextView) convertView.findViewById(R.id.posts_details_address_tv);
				headerViewHolder.content = (InnerListView) convertView.findViewById(R.id.posts_content_ilv);
				convertView.setTag(headerViewHolder);
				break;
			case viewTypeReply:
				convertView = LayoutInflater.from(context).inflate(R.layout.posts_details_reply, null);
				replyViewHolder = new ReplyViewHolder();
				replyViewHolder.avatar = (ImageView) convertView.findViewById(R.id.posts_author_ci);
				replyViewHolder.name = (TextView) convertView.findViewById(R.id.posts_author_name_tv);
				replyViewHolder.layer = (TextView) convertView.findViewById(R.id.posts_author_layer_tv);
				replyViewHolder.time = (TextView) convertView.findViewById(R.id.reply_time);
				replyViewHolder.comments = (InnerListView) convertView.findViewById(R.id.posts_details_reply_comment);
				replyViewHolder.subComments = (InnerListView) convertView
						.findViewById(R.id.posts_details_reply_comment_sub);
				convertView.setTag(replyViewHolder);
				break;
			}
		} else {

			switch (type) {
			case viewTypeHeader:
				headerViewHolder = (HeaderViewHolder) convertView.getTag();
				break;
			case viewTypeReply:
				replyViewHolder = (ReplyViewHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case viewTypeHeader:
			// avatar
			if (TextUtils.isEmpty(details.getTx_id()) || details.getTx_id().equals("0")) {
				
				// An empty avatar id or the id 0 means no avatar, so the bundled default head
				// image is used instead of a remote load.
				headerViewHolder.avatar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_));
			} else {
				url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, details.getTx_id());
				imageLoader.display(headerViewHolder.avatar, url);
			}
			headerViewHolder.name.setText("" + details.getUser_name());
			long editTime = details.getEdit_time();
			// An edit time of 0 means the post was never edited, so the creation time is shown;
			// times are in seconds and are scaled to milliseconds, e.g. 1500 becomes 1500000.
			long showTime = editTime == 0 ? details.getCreate_time() : editTime;
			headerViewHolder.time.setText("" + TimeFormatter.formatTimeAgo(showTime * 1000L));
			headerViewHolder.title.setText("" + details.getSubject());
			address = details.getAddr();
			// A missing address falls back to a fixed label.
			if (TextUtils.isEmpty(address) || address.equals("")) {
				address = "未知地址";
			}
			headerViewHolder.address.setText("" + address);

			headerViewHolder.content.setAdapter(new ContentAdapter(context, details.getContent(), details.getImg_wh()));

			break;
		case viewTypeReply:
			// Reply rows are offset by one because position 0 is the header.
			ReplyList reply = details.getList().get(position - 1);
			// Uses the same empty-or-0 avatar rule as the header.
			if (TextUtils.isEmpty(reply.getTx_id()) || reply.getTx_id().equals("0")) {
				imageLoader.display(replyViewHolder.avatar, null);
				replyViewHolder.avatar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.head_));
			} else {
				url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, reply.getTx_id());
				imageLoader.display(replyViewHolder.avatar, url);
			}

			replyViewHolder.name.setText("" + reply.getUser_name());
			replyViewHolder.layer.setText(reply.getLayer() + "楼");
			replyViewHolder.time.setText("" + TimeFormatter.formatTimeAgo(reply.getReply_time() * 1000L));

			replyViewHolder.comments.setAdapter(new ContentAdapter(context, reply.getContent(), reply.getImg_wh()));

			// Replies without sub-comments get a null adapter so a recycled row drops the
			// sub-comments of the reply it showed before.
			if (reply.getSub_list() != null && reply.getSub_list().size() > 0) {
				List<SubList> subList = reply.getSub_list();
				replyViewHolder.subComments.setAdapter(new SubCommentAdapter(context, subList));
			} else {
				replyViewHolder.subComments.setAdapter(null);
			}

			break;
		}
		return convertView;
	}

	class HeaderViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView title;
		TextView address;
		InnerListView content;
	}

	class ReplyViewHolder {
		ImageView avatar;
		TextView name;
		TextView layer;
		TextView time;
		InnerListView comments;
		InnerListView subComments;
	}

}
