/*
 * Backs a waterfall grid of posts and pairs each PostsSimpleInfo with an ActFlag, kept in a map by
 * post id, that records whether the user has praised or collected it. Each row shows the time,
 * subject, read count, avatar and one cover image. A tap opens the post view; a long press reveals
 * a praise, share and collect menu, and only one menu is open at a time, tracked in openMenus. The
 * praise and collect buttons send POST requests; on success they flip the flag, adjust the praise
 * count and update the row if it still shows the same post. getView creates any missing flag
 * before binding those buttons, so the request methods can rely on one existing.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.ImageSizeUtil;
import com.eltevio.dgc.util.PostShareUtil;
import com.eltevio.dgc.util.http.AbstractCallback;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.MyToast;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest.HttpMethod;
import com.ixmerel.tools.time.TimeFormatter;
import com.ixmerel.tools.widget.CircleImageView;
import com.ixmerel.tools.widget.ScaleImageView;

import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaterfallAdapter extends BaseAdapter {
	Context context;
	List<PostsSimpleInfo> posts;
	/**
	 * Keyed by post id. Entries persist across binds, and getView fills them in lazily for posts
	 * that arrived without one.
	 */
	HashMap<String, ActFlag> flags;
	private ImageLoader imageLoader;
	/**
	 * Only key 1 is used, so this holds at most the one menu currently shown.
	 */
	SparseArray<LinearLayout> openMenus = new SparseArray<LinearLayout>();

	public WaterfallAdapter(Context context) {
		this.context = context;
		posts = new ArrayList<PostsSimpleInfo>();
		flags = new HashMap<String, ActFlag>();
		imageLoader = new ImageLoader(context);
		imageLoader.configure(1);
	}

	/**
	 * Replaces both posts and flags. A null or empty posts list leaves the adapter empty, and for
	 * duplicate post ids in flags the last one wins.
	 */
	public void setPosts(List<PostsSimpleInfo> posts, List<ActFlag> flags) {
		this.posts.clear();
		this.flags.clear();
		if (posts != null && posts.size() > 0) {
			this.posts.addAll(posts);
		}
		if (flags != null) {
			for (ActFlag flag : flags) {
				this.flags.put(flag.getPost_id(), flag);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * With null posts nothing changes, flags included; otherwise the flags are merged and
	 * overwrite existing entries for the same post id.
	 */
	public void addPosts(List<PostsSimpleInfo> posts, List<ActFlag> flags) {
		if (posts != null) {
			this.posts.addAll(posts);

			if (flags != null) {
				for (ActFlag flag : flags) {
					this.flags.put(flag.getPost_id(), flag);
				}
			}

			this.notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return posts.size();
	}

	public PostsSimpleInfo getPost(int position) {
		return posts.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPost(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final PostsSimpleInfo info = posts.get(position);
		Map<String, Map<String, Integer>> imageMap = ImageSizeUtil.getImageSizes(info);
		final PostViewHolder holder;
		if (convertView == null) {
			holder = new PostViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.waterfall_flow_item, parent, false);

			holder.timeText = (TextView) convertView.findViewById(R.id.water_fall_item_time_tv);
			holder.descText = (TextView) convertView.findViewById(R.id.water_fall_item_desc_tv);
			holder.image = (ScaleImageView) convertView.findViewById(R.id.water_fall_item_siv);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.water_fall_item_civ);
			holder.readNumLayout = (LinearLayout) convertView.findViewById(R.id.read_num_ll);
			holder.readNumLayout.setVisibility(View.GONE);
			holder.readNumText = (TextView) convertView.findViewById(R.id.read_num_tv);
			holder.menuLayout = (LinearLayout) convertView.findViewById(R.id.water_fall_item_operate_ll);
			holder.menuLayout.setVisibility(View.GONE);

			holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.water_fall_item_operate_good_ll);
			holder.goodCount = (TextView) convertView.findViewById(R.id.water_fall_item_operate_good_tv);
			holder.goodIcon = (ImageView) convertView.findViewById(R.id.water_fall_item_operate_good_iv);
			holder.shareIcon = (ImageView) convertView.findViewById(R.id.water_fall_item_operate_share_iv);
			holder.collectIcon = (ImageView) convertView.findViewById(R.id.water_fall_item_operate_collection_iv);

			convertView.setTag(holder);
		} else {
			holder = (PostViewHolder) convertView.getTag();
		}
		// Set on every bind, so request callbacks can compare it with their post and tell whether
		// this row has since been recycled.
		holder.info = info;

		holder.timeText.setText(TimeFormatter.formatTimeAgo(info.getCreate_time() * 1000L) + "");
		holder.descText.setText(info.getSubject() + "");
		// A read count of "0" hides the counter; otherwise the counter is shown again, since a
		// recycled row may have hidden it.
		if (info.getRead_num().equals("0")) {
			holder.readNumLayout.setVisibility(View.GONE);
		} else {
			holder.readNumLayout.setVisibility(View.VISIBLE);
			holder.readNumText.setText(info.getRead_num() + "");
		}

		String head_image_url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, info.getTx_id());
		imageLoader.display(holder.avatar, head_image_url);
		// Only the first entry the map's iteration yields is used. Its w and h values are set on
		// the image before loading, and the URL is built with the extra values 500 and 300.
		for (Map.Entry<String, Map<String, Integer>> entry : imageMap.entrySet()) {
			holder.image.setImageWidth(imageMap.get(entry.getKey()).get("w"));
			holder.image.setImageHeight(imageMap.get(entry.getKey()).get("h"));
			String img_url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, entry.getKey(), 500, 300);
			imageLoader.display(holder.image, img_url);
			break;
		}
		// A recycled row starts with its operation menu hidden.
		holder.menuLayout.setVisibility(View.GONE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hideOpenMenu()) {// 没有操作菜单打开才跳转
					Intent intent = new Intent();
					intent.setClass(context, LbbsPostViewActivity.class);
					intent.putExtra("simpleInfo", info);
					intent.putExtra("page", "simpleInfo_page");
					intent.putExtra("post_id", info.getPost_id());
					context.startActivity(intent);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A repeat long press on the row whose menu is already open does nothing;
				// otherwise any open menu is hidden and this one takes the single slot.
				if (openMenus.get(1) != holder.menuLayout) {
					hideOpenMenu();
					holder.menuLayout.setVisibility(View.VISIBLE);
					openMenus.put(1, holder.menuLayout);
				}
				return true;
			}
		});

		holder.goodCount.setText(info.getPraise_num() + "");
		ActFlag flag = flags.get(info.getPost_id());
		// A post without a flag gets an all-false one stored in the map; sendPraise and
		// sendCollect later fetch it without a null check.
		if (flag == null) {
			flag = new ActFlag(info.getPost_id(), false, false, false);
			flags.put(info.getPost_id(), flag);
		}
		holder.goodIcon.setBackgroundResource(flag.isPraise() ? R.drawable.good_true : R.drawable.good_false);

		holder.collectIcon.setBackgroundResource(flag.isCollect() ? R.drawable.water_fall_flow_collected
				: R.drawable.water_fall_flow_collection);

		holder.goodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPraise(position, holder);
			}
		});
		holder.shareIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePost(position);
			}
		});
		holder.collectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value 0 is sent as the op parameter of the request.
				sendCollect(position, holder, 0);
			}
		});
		return convertView;
	}

	class PostViewHolder {
		PostsSimpleInfo info;
		TextView timeText;
		TextView descText;
		ScaleImageView image;
		CircleImageView avatar;
		LinearLayout menuLayout;
		LinearLayout readNumLayout;
		TextView readNumText;
		LinearLayout goodLayout;
		ImageView goodIcon;
		TextView goodCount;
		ImageView shareIcon;
		ImageView collectIcon;
	}

	final void sharePost(int position) {
		String url = PostShareUtil.getShareUrl(context, posts.get(position).getPost_id());
		PostShareUtil.share(context, posts.get(position).getSubject() + "", url, posts.get(position).getImg_id(), null,
				false, true, null);
	}

	/**
	 * Chooses the delete or add endpoint from the collect state read at tap time. On success, the
	 * flag is set to the opposite of that snapshot rather than to the opposite of its current
	 * value.
	 */
	final void sendCollect(final int position, final PostViewHolder holder, int kind) {
		final PostsSimpleInfo post = posts.get(position);
		final ActFlag actFlag = flags.get(post.getPost_id());
		final boolean collected = actFlag.isCollect();
		String url;
		if (collected) {// 已经收藏
			url = ImageUrls.getUrl(context, R.string.bbs_act_del);
		} else {
			url = ImageUrls.getUrl(context, R.string.bbs_act_add);
		}
		ApacheHttpRequest request = new ApacheHttpRequest();
		RequestParams params = new RequestParams();
		params.addParams("post_id", posts.get(position).getPost_id(), "uid", AppPrefs.getInstance().getUdid(), "owner_uid",
				posts.get(position).getUid(), "op", kind, "reason", "", "act_kind", 1);

		request.send(HttpMethod.POST, url, params, new AbstractCallback() {
			public void onSuccess(JSONObject json) {
				// A true ret means success and is mapped to 0. A missing or false ret counts as
				// failure, and the toast shows the server's msg or a default text.
				int ret = json.optBoolean("ret") ? 0 : 1;
				if (ret != 0) {
					String msg = json.optString("msg");
					if (msg == null || msg.trim().length() == 0) {
						msg = "收藏失败";
					}
					MyToast.showToast(context, msg);
					return;
				}
				if (collected) {
					MyToast.showToast(context, "取消收藏");
					actFlag.setCollect(false);
				} else {
					MyToast.showToast(context, "收藏成功");
					actFlag.setCollect(true);
				}
				if (holder.info == post) {// 这一行仍是这个帖子时才改图标
					holder.collectIcon.setBackgroundResource(actFlag.isCollect() ? R.drawable.water_fall_flow_collected
							: R.drawable.water_fall_flow_collection);
				}
			}
		});
	}

	/**
	 * Like sendCollect, both the endpoint and the outcome follow the praise state read at tap
	 * time; the request also carries the stored address and coordinates.
	 */
	private void sendPraise(int position, final PostViewHolder holder) {
		final PostsSimpleInfo post = posts.get(position);
		final ActFlag actFlag = flags.get(post.getPost_id());
		final boolean praised = actFlag.isPraise();
		String url;
		if (praised) {
			url = ImageUrls.getUrl(context, R.string.bbs_praise_del);
		} else {
			url = ImageUrls.getUrl(context, R.string.bbs_praise_add);
		}

		ApacheHttpRequest request = new ApacheHttpRequest();
		RequestParams params = new RequestParams();
		params.addParams("support_id", posts.get(position).getPost_id(), "be_praised_uid", posts.get(position).getUid(),
				"praise_uid", AppPrefs.getInstance().getUdid(), "praise_kind", 1, "addr",
				AppPrefs.getInstance().getAddress(), "gps_lng", AppPrefs.getInstance().getLongitude(), "gps_lat",
				AppPrefs.getInstance().getLatitude());
		request.send(HttpMethod.POST, url, params, new AbstractCallback() {
			public void onSuccess(JSONObject json) {
				int ret = json.optBoolean("ret") ? 0 : 1;
				if (ret != 0) {
					if (praised) {
						MyToast.showToast(context, "取消赞失败");
					} else {
						MyToast.showToast(context, "点赞失败");
					}
					return;
				}

				if (praised) {
					MyToast.showToast(context, "取消点赞");
					actFlag.setPraise(false);
					String praiseNumStr = post.getPraise_num();
					// The count is a numeric string, and Integer.parseInt throws on anything else.
					// Unpraising lowers it but never below zero, so "3" becomes "2" and "0" stays
					// "0"; praising adds one, so "3" becomes "4".
					int praiseNumInt = Integer.parseInt(praiseNumStr) - 1;
					if (praiseNumInt < 0)
						praiseNumInt = 0;
					post.setPraise_num(praiseNumInt + "");
				} else {
					MyToast.showToast(context, "点赞成功");
					actFlag.setPraise(true);
					String praiseNumStr = post.getPraise_num();
					int praiseNumInt = Integer.parseInt(praiseNumStr);
					post.setPraise_num((praiseNumInt + 1) + "");
				}
				if (holder.info == post) {// 这一行仍是这个帖子时才改数字和图标
					holder.goodCount.setText(post.getPraise_num() + "");
					holder.goodIcon.setBackgroundResource(actFlag.isPraise() ? R.drawable.good_true
							: R.drawable.good_false);
				}
			}
		});
	}

	/**
	 * 如果有操作菜单打开则隐藏并返回true 没有操作菜单打开不做任何操作并返回false
	 */
	public boolean hideOpenMenu() {
		if (openMenus.get(1) != null) {
			openMenus.get(1).setVisibility(View.GONE);
			// Emptying the slot makes the next call return false until another menu is opened.
			openMenus.clear();
			return true;
		} else {
			return false;
		}
	}
}
