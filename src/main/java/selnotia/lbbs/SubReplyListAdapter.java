/*
 * List adapter that renders a post's sub-replies, one row per ReplyItem, and lets the user open an
 * author's profile or delete their own reply. Each row's text is built as HTML from the author
 * name, content and formatted time, and a span makes the name prefix clickable. Deleting passes
 * from DeleteReplyListener to a confirm dialog, then to DeleteSubReplyConfirmListener, which sends
 * the request on this adapter's shared requester. DeleteSubReplyCallback then removes the reply
 * from replies on success.
 */
package selnotia.lbbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotia.NetworkTask;
import com.eltevio.dgc.activity.PersonalMainActivity;

import selnotia.db.LocalDb;
import selnotia.imageparser.EmojiParser;
import selnotia.imgtop.R;
import selnotia.util.DateUtil;
import selnotia.util.Logger;
import selnotia.util.ScreenUtil;
import selnotia.widget.CommTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubReplyListAdapter extends BaseAdapter {
	
	
	public String tag = "BbsKindAdapter-TAG";
	
	Context context = null;
	/**
	 * Holds the caller's list by reference. addReply creates it on first use if it is null, and
	 * DeleteSubReplyCallback removes entries from it.
	 */
	List<ReplyItem> replies;
	
	EmojiParser resourceHelper = null;
	/**
	 * A single NetworkTask serves the whole adapter; each confirmed delete sets a new callback on
	 * it before issuing its request.
	 */
	NetworkTask requester = null;
	
	String udid = null;
	LocalDb prefs = null;
	
	private class ViewHolder{
		TextView name;
		TextView content;
		TextView time;
		TextView delText;
	}
	
	private LayoutInflater inflater; 
	
	public SubReplyListAdapter(Context context, List<ReplyItem> data){
		this.context = context;
		
		prefs =new LocalDb(context);
		// The udid is read once, from LocalDb under ibg_udid, at construction time.
		udid = prefs.getValue("ibg_udid");
		
		this.replies = data;
		this.requester = new NetworkTask(context);
		
        this.inflater = LayoutInflater.from(context);

	}
	
	/**
	 * Null replies are ignored. No notifyDataSetChanged is called here, so the caller has to
	 * refresh the list after adding.
	 */
	public void addReply(ReplyItem r){
		if(r != null){
			if(replies == null){
				replies = new ArrayList<ReplyItem>();
			}
		
			replies.add(r);
		}
	}
	
	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int index) {
		return replies.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an item's id shifts when an earlier reply is removed.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		
		ReplyItem item = replies.get(index);
		ViewHolder holder = null;  
        // View-holder reuse: a row is inflated and its four TextViews cached in the tag only when
        // no recycled view is passed in.
        if ((convertView == null)){
        	convertView = inflater.inflate(R.layout.lbbs_post_sub_reply, null);
        	
        	holder = new ViewHolder();  
            holder.name = (TextView) convertView.findViewById(R.id.name); 
            holder.time = (TextView) convertView.findViewById(R.id.time);  
            holder.content = (TextView) convertView.findViewById(R.id.content);  
            holder.delText = (TextView) convertView.findViewById(R.id.del_text);
            convertView.setTag(holder);
        }else {  
            holder = (ViewHolder) convertView.getTag();  
        }  
        
        // The name's font tag must match the pattern below character for character. The L suffix
        // makes the seconds-to-milliseconds product a long before it goes to DateUtil.
        String html = "<font color='#3567B0' style='font-size: 22;'>"+item.userName+"：</font>"+item.content+
        			"    <font color='#A5A8AD' style='font-size: 8;'>" + DateUtil.formatTime(item.time*1000L) + "</font>";
        // The greedy .* stretches the match to the last '：</font>' in the string, which is the
        // name tag unless the content contains that text too.
        Pattern name_pattern = Pattern.compile("<font color='#3567B0' style='font-size: 22;'>.*：</font>");
        Matcher matcher = name_pattern.matcher(html);
        
        
        //*****设置用户名部分可点击*****
        SpannableString spStr = new SpannableString(Html.fromHtml(html));
        UserNameSpan userSpan = new UserNameSpan(item);
        String namePart = "";
        while( matcher.find() ){
        	namePart = matcher.group().replace("<font color='#3567B0' style='font-size: 22;'>", "")
		         	.replace("</font>", "");
        }
        // Html.fromHtml strips the tags, so the displayed text starts with the name. The span
        // covers offsets 0 to namePart.length(); for example, 'Tom：' covers 4 characters including
        // the colon. With no match, namePart stays empty and the span has zero length.
        spStr.setSpan(userSpan, 0, namePart.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        holder.content.setText(spStr);
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());    //响应点击事件
        
        if( ("" + item.content).equals(holder.content.getText().toString())){
        	Logger.log(tag, "not have img!" + item.userName);
        }

        // The name view and the span in the content both open PersonalMainActivity with the
        // reply's userId.
        holder.name.setOnClickListener(new UserClickListener(item));
        
        // Visibility and the listener are set on every call because a recycled row may have shown
        // another user's reply.
        if( item != null && item.isMine ){  //是自己
        	holder.delText.setVisibility(TextView.VISIBLE);
        	holder.delText.setOnClickListener(new DeleteReplyListener(item));
        	
        }
        else{
        	holder.delText.setVisibility(TextView.GONE);
        }
		
		return convertView;
	}
	
	/**
	 * Clickable span over the name prefix. Clicking starts PersonalMainActivity from the adapter's
	 * context, with the reply's userId as user_id.
	 */
	private class UserNameSpan extends ClickableSpan{

		ReplyItem reply = null;
        public UserNameSpan(ReplyItem reply){
        	this.reply = reply;
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);//去除超链接的下划线
        }

        @Override
        public void onClick(View widget) {
        	Intent intent=new Intent();
    		intent.putExtra("user_id", reply.userId);
    		intent.setClass(context, PersonalMainActivity.class);
    		context.startActivity(intent);
        }
    
	}
		
	/**
	 * Performs the same navigation as UserNameSpan, attached to the separate name TextView.
	 */
	class UserClickListener implements View.OnClickListener{

		ReplyItem reply = null;
		
		public UserClickListener(ReplyItem r){
			reply = r;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
    		intent.putExtra("user_id", reply.userId);
    		intent.setClass(context, PersonalMainActivity.class);
    		context.startActivity(intent);
		}
		
	}

	/**
	 * Carries the reply and the outer adapter down the delete chain; the confirm listener and the
	 * result callback read both through this object.
	 */
	public class DeleteReplyListener implements View.OnClickListener{

		ReplyItem reply = null;
		
		// 外部适配器，供确认删除的对话框回调使用
		final SubReplyListAdapter adapter = SubReplyListAdapter.this;
		
		public DeleteReplyListener(ReplyItem r){
			reply = r;
		}
		
		@Override
		public void onClick(View v) {
			// isMine is checked again on click, so the dialog opens only for the user's own reply.
			if( reply != null && reply.isMine ){  //是自己
	        	CommTextView tv = new CommTextView(context);
	        	tv.setTextSize(ScreenUtil.toPixels(context, 12.0));
	        	tv.setBackgroundResource(R.drawable.transparent);
	        	tv.setPadding(10, 10, 10, 10);
	        	
	        	tv.setText("删除评论：“" + reply.content + "”");
	        	
	        	// Only the positive button triggers the delete. The negative button has a null
	        	// listener, which just dismisses the dialog.
	        	new AlertDialog.Builder(context)
				.setTitle("确定删除该评论吗?")
				.setPositiveButton("确定", new DeleteSubReplyConfirmListener(this))
				.setNegativeButton("取消", null)
				.create().show();
			}
		}
		
	}
	
}
