/*
 * Lists PindaoInfo entries, each row showing its title, its description and an image loaded
 * through ImageLoader from a URL built out of the entry's img_id. Rows are inflated once and
 * reused, but their child views are looked up again on every bind. Each row's tag is set to its
 * entry so a click handler can read it back from the view.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.PindaoInfo;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;

import java.util.List;

public class PindaoAdapter extends BaseAdapter {
	private Context context;
	private List<PindaoInfo> pindaoList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public PindaoAdapter(Context context, List<PindaoInfo> pindaoList) {
		this.context = context;
		this.pindaoList = pindaoList;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list yields an empty list view rather than an exception.
		return pindaoList != null ? pindaoList.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return pindaoList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.check_pindao_item, null);
		}
		final PindaoInfo pindao = pindaoList.get(i);
		ImageView img = (ImageView) convertView.findViewById(R.id.pindao_img);

		String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, pindao.getImg_id());
		imageLoader.display(img, imgUrl);

		TextView name = (TextView) convertView.findViewById(R.id.pindao_name);
		name.setText(pindao.getTitle());

		TextView desc = (TextView) convertView.findViewById(R.id.pindao_desc);
		desc.setText(pindao.getDesc());

		convertView.setTag(pindao);
		return convertView;
	}
	

}
