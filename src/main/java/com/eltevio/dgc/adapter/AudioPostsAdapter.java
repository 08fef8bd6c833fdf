/*
 * Backs a list of voice posts. Callers replace or append AudioInfo items. Each row shows the
 * subject, reply and praise counts, and an inline audio player. Tapping a row opens the post view
 * activity, passing the post id and the whole AudioInfo as extras. The adapter holds its own list
 * and copies items into it, so later changes to the caller's list do not reach it.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.AudioInfo;
import com.selnotia.AudioPlayLayout;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.ArrayList;
import java.util.List;

public class AudioPostsAdapter extends BaseAdapter {
	Context context;
	List<AudioInfo> audios;

	private ImageLoader imageLoader;

	public AudioPostsAdapter(Context context) {
		this.context = context;
		audios = new ArrayList<AudioInfo>();
		imageLoader = new ImageLoader(context);

	}

	/**
	 * A null or empty list is ignored rather than clearing the adapter, so the rows already shown
	 * stay put; otherwise the contents are replaced and the view refreshed.
	 */
	public void setAudios(List<AudioInfo> audios) {
		if (audios != null && audios.size() > 0) {
			this.audios.clear();
			this.audios.addAll(audios);
			this.notifyDataSetChanged();
		}
	}

	public void addAudios(List<AudioInfo> audios) {
		if (audios != null && audios.size() > 0) {
			this.audios.addAll(audios);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return audios.size();
	}

	@Override
	public Object getItem(int position) {
		return audios.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AudioViewHolder holder = null;
		// A recycled view is reused only when its tag is this holder type; any other tag gets a
		// fresh inflation, so the cast in the else branch only ever sees an AudioViewHolder.
		if (convertView == null || !(convertView.getTag() instanceof AudioViewHolder)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.voice_posts_item, parent, false);
			holder = new AudioViewHolder();
			holder.audioPlay = (AudioPlayLayout) convertView
					.findViewById(R.id.audio_play_layout);
			holder.subjectText = (TextView) convertView
					.findViewById(R.id.voice_posts_item_subject_tv);
			holder.praiseText = (TextView) convertView
					.findViewById(R.id.voice_item_zan_tv);
			holder.replyText = (TextView) convertView
					.findViewById(R.id.voice_item_comment_tv);

			convertView.setTag(holder);
		} else {
			holder = (AudioViewHolder) convertView.getTag();
		}
		// Stops the player before binding, since a recycled row's player may still hold the clip
		// of the row it showed before.
		holder.audioPlay.stop();

		// Concatenating with an empty string shows a null subject as the text null instead of
		// failing.
		holder.subjectText.setText(audios.get(position).getSubject() + "");
		holder.replyText.setText("评论" + audios.get(position).getReply_num());
		holder.praiseText.setText("赞" + audios.get(position).getPraise_num());

		holder.audioPlay.setAudio(audios.get(position).getAudio_id(),
				audios.get(position).getAudio_len());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up when tapped, not when bound, so the intent carries
				// whatever sits at this position at click time.
				AudioInfo audioInfo = audios.get(position);

				Intent intent = new Intent();
				intent.setClass(context, LbbsPostViewActivity.class);

				intent.putExtra("post_id", audioInfo.getPost_id());
				intent.putExtra("audioInfo", audioInfo);
				intent.putExtra("page", "audio_page");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class AudioViewHolder {
		AudioPlayLayout audioPlay;
		TextView subjectText;
		TextView replyText;
		TextView praiseText;
	}
}
