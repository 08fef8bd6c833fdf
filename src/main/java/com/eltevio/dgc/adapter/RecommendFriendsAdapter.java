/*
 * Renders RecommendFriends rows, each showing an avatar, a name and a title taken from a
 * JSON-encoded dynamic field. The list is held by reference and is never changed by this adapter.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.RecommendFriends;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.imgtop.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFriendsAdapter extends BaseAdapter {
	private Context context;
	private List<RecommendFriends> friends;
	private LayoutInflater inflater;
	ImageLoader imageLoader;

	public RecommendFriendsAdapter(Context context, List<RecommendFriends> friends) {
		this.context = context;
		this.friends = friends;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return friends != null ? friends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.recommend_friends_item,
					null);
		}
		var recomFriends = friends.get(position);
		//头像
		var headView = (CircleImageView) convertView.findViewById(R.id.recom_friend_head);
		// The avatar is always requested from the tx id, with no check for an empty id.
		var url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, recomFriends.getTx_id());
		imageLoader.display(headView, url);
		var nameView = (TextView) convertView.findViewById(R.id.recom_friend_name);
		var dynamicView = (TextView) convertView.findViewById(R.id.recom_friend_dynamic);
		nameView.setText(recomFriends.getName());
		// Cleared first so a recycled row does not keep the previous friend's title when this
		// friend has none or its JSON fails to parse.
		dynamicView.setText("");
		// Null and the literal string "null" are both skipped. For dynamic {"title":"hi"} the row
		// shows hi. Text that cannot be parsed, or JSON with no "title", throws JSONException,
		// which is caught and leaves the text empty.
		if ((recomFriends.getDynamic() != null) && !recomFriends.getDynamic().equals("null")) {
			var dynamic = recomFriends.getDynamic();
			try {
				var obj = new JSONObject(dynamic);
				if (obj != null) {
					dynamicView.setText(obj.getString("title"));
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		// The tag holds the bound friend record and is replaced on every bind.
		convertView.setTag(recomFriends);
		return convertView;
	}
}
