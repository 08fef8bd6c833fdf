/*
 * Feeds a list of ChatMessage to a list view, inflating a left or right row layout for each
 * message according to isRight. Each row shows the sender name, the text, a blank time field and
 * the avatar when one is set. The list is kept by reference, so getCount and getItem always read
 * its current contents.
 */
package selnotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.imgtop.R;

import java.util.List;

public class MsgAdapter extends BaseAdapter
{

	// 数据列表,数据源
	private List<ChatMessage> messages;
	/** 左侧条目的布局加载器 */
	private LayoutInflater leftInflater;
	/** 右侧条目的布局加载器 */
	private LayoutInflater rightInflater;

	public MsgAdapter(Context context, List<ChatMessage> messages)
	{
		this.messages = messages;
		this.leftInflater = LayoutInflater.from(context);
		// Both inflaters come from the same context; the layout id passed in getView decides which
		// row shape is built.
		this.rightInflater = LayoutInflater.from(context);
	}

	/**
	 * 显示出信息的数量
	 */
	@Override
	public int getCount()
	{
		return messages.size();
	}

	// 每个条目的数据
	@Override
	public Object getItem(int position)
	{
		return messages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	// 每次都重新加载条目布局，不复用convertView
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 当前条目的信息
		ChatMessage message = this.messages.get(position);
		View msgItem = null;

		if (message.isRight())
		{
			// A recycled convertView could carry the other side's layout, so a fresh row is
			// inflated on every call.
			msgItem = rightInflater.inflate(R.layout.im_item_right, null);
		} else
		{
			msgItem = leftInflater.inflate(R.layout.im_item_left, null);
		}

		ChatViewHolder chatViewHolder;
		chatViewHolder = new ChatViewHolder();
		chatViewHolder.userNameView = (TextView) msgItem.findViewById(R.id.user_name);
		chatViewHolder.msgView = (TextView) msgItem.findViewById(R.id.msg);

		chatViewHolder.timeView = (TextView) msgItem.findViewById(R.id.msg_time);
		chatViewHolder.avatarView = (ImageView) msgItem.findViewById(R.id.touxiang);

		// The holder is stored on the row, but this adapter never reads it back because rows are
		// not reused.
		msgItem.setTag(chatViewHolder);

		chatViewHolder.userNameView.setText(message.getName() + ":");
		chatViewHolder.msgView.setText(message.getMsg());
		// The time field is always cleared, whatever the message holds.
		chatViewHolder.timeView.setText("");

		// With no icon, the layout's own default image stays, since every row is newly inflated.
		if (message.getIcon() != null)
			chatViewHolder.avatarView.setImageDrawable(message.getIcon());

		return msgItem;
	}

	// 条目控件容器
	private class ChatViewHolder
	{
		ImageView avatarView;
		TextView userNameView;
		TextView timeView;
		TextView msgView;
	}

	public String logTag = "MsgViewAdapter-TAG";

}
