/*
 * Supplies rows for a list of sub comments. Each row shows the author name, how long ago it was
 * posted, and the content in a nested InnerListView. Rows are recycled through a tagged holder.
 * Each bind builds a new ContentAdapter for the item's content and attaches it to the nested list,
 * so a recycled row shows only the current comment's content.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.SubList;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.time.TimeFormatter;
import com.ixmerel.tools.widget.InnerListView;

import selnotia.imgtop.R;

import java.util.List;

public class SubCommentAdapter extends BaseAdapter {
	private Context context;
	private List<SubList> subComments;
	private ImageLoader imageLoader;

	public SubCommentAdapter(Context context, List<SubList> subComments) {
		this.context = context;
		this.subComments = subComments;
		imageLoader = new ImageLoader(this.context);
	}

	@Override
	public int getCount() {
		return subComments.size();
	}

	@Override
	public Object getItem(int position) {
		return subComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SubCommentViewHolder viewHolder = null;
		if (view == null) {
			// The row is inflated without a parent, so the layout's root size settings are not
			// applied against the list.
			view = LayoutInflater.from(context).inflate(R.layout.sub_comment_layout, null);
			viewHolder = new SubCommentViewHolder();
			viewHolder.nameText = (TextView) view.findViewById(R.id.sub_comment_name_tv);
			viewHolder.contentList = (InnerListView) view.findViewById(R.id.sub_comment_content_ilv);
			viewHolder.timeText = (TextView) view.findViewById(R.id.sub_comment_time_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SubCommentViewHolder) view.getTag();
		}
		viewHolder.nameText.setText("" + subComments.get(position).getUser_name());
		// The third ContentAdapter argument is passed as null for sub comments.
		ContentAdapter contentAdapter = new ContentAdapter(context, subComments.get(position).getContent(), null);
		viewHolder.contentList.setAdapter(contentAdapter);
		// reply_time is in seconds. Multiplying by 1000L does the work in long arithmetic before
		// formatting, so 90 becomes 90,000 ms. The "" + prefix shows a null result as "null".
		viewHolder.timeText.setText("" + TimeFormatter.formatTimeAgo(subComments.get(position).getReply_time() * 1000L));
		return view;
	}

	class SubCommentViewHolder {
		TextView nameText;
		InnerListView contentList;
		TextView timeText;
	}
}
