/*
 * Renders a feed of TrendsInfo entries. Each row shows the author's avatar, name, relative time
 * and title, plus a cleaned text preview, an optional voice clip and up to four thumbnails.
 * Tapping a row opens the post view activity. For each row, getView calls extractMedia on the
 * entry's content, which overwrites the shared imageIds and audioInfo fields, and then reads those
 * fields straight away to decide what to show, so the two steps must stay in that order.
 * parsePostId takes the post id for the click intent from the entry's cs string.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.TrendsInfo;
import com.selnotia.AudioPlayLayout;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.time.TimeFormatter;

import selnotia.imageparser.PatternUtil;
import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态列表的适配器
 */
public class TrendsAdapter extends BaseAdapter {
	private Context context;
	private List<TrendsInfo> trends;
	private LayoutInflater inflater;
	ImageLoader imageLoader;

	Pattern imgPattern;
	Matcher imgMatcher;
	/**
	 * Results of the latest extractMedia call; they are replaced on each call and read by getView
	 * for the row being bound.
	 */
	List<String> imageIds;
	Pattern audioPattern;
	Matcher audioMatcher;
	Map<String, String> audioInfo;

	public TrendsAdapter(Context context, List<TrendsInfo> trends) {
		this.context = context;
		this.trends = trends;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
		imgPattern = PatternUtil.imagePattern();
		audioPattern = PatternUtil.audioPattern();
	}

	/**
	 * Creates a LinkedList on first use if the adapter was built with a null list; null or empty
	 * input changes nothing, and no refresh is triggered here.
	 */
	public void addTrends(List<TrendsInfo> trends) {
		if (trends != null && trends.size() > 0) {
			if(this.trends == null){
				this.trends = new LinkedList<TrendsInfo>();
			}
			this.trends.addAll(trends);
		}
	}

	@Override
	public int getCount() {
		return trends != null ? trends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.trends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrendsInfo trendsInfo = this.trends.get(position);

		TrendViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trends_item, null);
			holder = new TrendViewHolder();

			holder.headImage = (ImageView) convertView.findViewById(R.id.trends_head);
			holder.userName = (TextView) convertView.findViewById(R.id.trends_user_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.trends_time);
			holder.titleText = (TextView) convertView.findViewById(R.id.trends_title);
			holder.contentText = (TextView) convertView.findViewById(R.id.trends_content);
			holder.audioPlay = (AudioPlayLayout) convertView.findViewById(R.id.audio_play);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.trend_img_ly);
			holder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.trend_voice_rl);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.trend_content_rl);
			holder.voiceLayout.setVisibility(View.GONE);

			holder.images[0] = (ImageView) convertView.findViewById(R.id.trend_img1);
			holder.images[1] = (ImageView) convertView.findViewById(R.id.trend_img2);
			holder.images[2] = (ImageView) convertView.findViewById(R.id.trend_img3);
			holder.images[3] = (ImageView) convertView.findViewById(R.id.trend_img4);

			holder.commentText = (TextView) convertView.findViewById(R.id.cs);

			holder.info = trendsInfo;
			convertView.setTag(holder);
		} else {
			holder = (TrendViewHolder) convertView.getTag();
		}

		// All four thumbnail slots are cleared first, since a recycled row would otherwise keep
		// the previous entry's pictures; slots beyond this entry's image count stay blank.
		holder.images[0].setImageBitmap(null);
		holder.images[0].setImageDrawable(null);
		holder.images[1].setImageBitmap(null);
		holder.images[1].setImageDrawable(null);
		holder.images[2].setImageBitmap(null);
		holder.images[2].setImageDrawable(null);
		holder.images[3].setImageBitmap(null);
		holder.images[3].setImageDrawable(null);
		// Save time is in seconds; multiplying by 1000L gives milliseconds and makes the product a
		// long.
		holder.timeText.setText(TimeFormatter.formatTimeAgo(trendsInfo.getSave_time() * 1000L) + "");
		String head_image_url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, trendsInfo.getTx_id());
		imageLoader.display(holder.headImage, head_image_url);
		holder.userName.setText(trendsInfo.getUser_name());
		holder.titleText.setText(trendsInfo.getTitle());
		String msg = null;
		if (trendsInfo.getMsg() != null) {
			msg = trendsInfo.getMsg().replaceAll("\\[img:.*?\\]", "[图片]").replaceAll("cs://.*", "").replaceAll("\\[yy:.*?:.*?\\]", "").replaceAll("\\n", "");
		} else {
			msg = "";
		}

		// Fills imageIds and audioInfo for this entry; the voice and image checks below depend on
		// it running first.
		extractMedia(trendsInfo.getContent());

		if (msg != null && msg.trim().length() > 0) {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.contentText.setText(msg);
		} else {
			holder.contentLayout.setVisibility(View.GONE);
		}
		if (audioInfo.size() > 0) {// 有语音
			holder.voiceLayout.setVisibility(View.VISIBLE);
			// audio_ms must be a decimal number, because Long.parseLong throws
			// NumberFormatException otherwise.
			holder.audioPlay.setAudio(audioInfo.get("audio_id"), Long.parseLong(audioInfo.get("audio_ms")));
		} else {
			holder.voiceLayout.setVisibility(View.GONE);
		}
		// 图片加载
		if (imageIds.size() <= 0) {// 没有图片
			holder.imageLayout.setVisibility(View.GONE);

		} else {

			holder.imageLayout.setVisibility(View.VISIBLE);
			// At most the first four image ids are shown, one per slot; with fewer ids, only that
			// many slots are loaded.
			if (imageIds.size() >= 4) {
				for (int i = 0; i < 4; i++) {
					String img_url = ImageUrls
							.getUrl(context, R.string.comm_cut_img_url, imageIds.get(i));
					imageLoader.display(holder.images[i], img_url);
				}
			} else {
				for (int i = 0; i < imageIds.size(); i++) {
					String img_url = ImageUrls
							.getUrl(context, R.string.comm_cut_img_url, imageIds.get(i));
					imageLoader.display(holder.images[i], img_url);
				}
			}
		}
		convertView.setOnClickListener(new TrendClickListener(trendsInfo));
		return convertView;
	}
	/*
	 * 界面点击监听器
	 */

	public class TrendClickListener implements View.OnClickListener {
		private TrendsInfo trend;

		public TrendClickListener(TrendsInfo trend) {
			this.trend = trend;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, LbbsPostViewActivity.class);
			intent.putExtra("page", "inbox_me");
			intent.putExtra("inbox_me_info", trend);
			// The post id comes from the cs string via parsePostId, and is null when that string
			// contains no dot.
			intent.putExtra("post_id", parsePostId(trend.getCs()));
			// 社区类
			intent.putExtra("kind_id", trend.getKind_id());
			intent.putExtra("uid", trend.getUid());
			context.startActivity(intent);
		}
	}

	/**
	 * Collects image ids and the voice clip from content and returns the content with those tags
	 * removed. content must not be null, because the StringBuffer constructor throws on null.
	 * Image tags are matched on the original text; voice tags are matched on the text left after
	 * the images are removed.
	 */
	public String extractMedia(String content) {
		imageIds = new LinkedList<String>();
		audioInfo = new LinkedHashMap<String, String>();
		StringBuffer buffer = new StringBuffer(content);
		imgMatcher = imgPattern.matcher(content);
		while (imgMatcher != null && imgMatcher.find()) {
			String img = imgMatcher.group();

			// Removes the first remaining copy of the matched tag from the buffer. The id is the
			// tag without its [img: prefix and closing bracket, so [img:42] yields 42.
			buffer.delete(buffer.indexOf(img), buffer.indexOf(img) + img.length());
			imageIds.add(img.replace("[img:", "").replace("]", ""));

		}
		Log.e("imgId", imageIds.size() + "");
		Log.e("buffer.toString()", buffer.toString() + "");
		audioMatcher = audioPattern.matcher(buffer.toString());
		while (audioMatcher != null && audioMatcher.find()) {
			String audioTag = audioMatcher.group();
			buffer.delete(buffer.indexOf(audioTag), buffer.indexOf(audioTag) + audioTag.length());
			// The id lies between the first and last colon, and the length between the last colon
			// and the final character, so a tag [yy:abc:1500] gives abc and 1500. Each match
			// overwrites both keys, so only the last voice tag is kept.
			audioInfo.put("audio_id", audioTag.substring(audioTag.indexOf(":") + 1, audioTag.lastIndexOf(":")));
			audioInfo.put("audio_ms", audioTag.substring(audioTag.lastIndexOf(":") + 1, audioTag.length() - 1));
		}

		return buffer.toString();
	}

	public class TrendViewHolder {
		public ImageView headImage;
		public TextView userName;
		public TextView timeText;
		public TextView titleText;
		public TextView contentText;
		public AudioPlayLayout audioPlay;
		public LinearLayout imageLayout;
		public RelativeLayout contentLayout;
		public RelativeLayout voiceLayout;
		public ImageView[] images = new ImageView[4];
		public TextView commentText;
		public TrendsInfo info;
	}

	public String parsePostId(String cs) {
		// Matches the first dot followed by any number of digits, so "x.123" gives "123". A dot
		// with no digits after it still matches and yields an empty string.
		Pattern p = Pattern.compile("\\.[0-9]*");
		Matcher m = p.matcher(cs);
		if (m != null && m.find()) {
			return m.group().replace(".", "");
		}
		return null;
	}
}
