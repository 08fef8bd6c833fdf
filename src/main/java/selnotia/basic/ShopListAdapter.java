/*
 * List adapter that renders ShopItem rows with logo, name, distance, notice, extra info, address
 * and a collected marker. Rows come from shop_item3 and are recycled through a holder kept in the
 * view tag, so findViewById runs only for newly inflated rows. Every field is set again on each
 * bind because a recycled row still shows the previous shop.
 */
package selnotia.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.imgtop.R;

import java.util.List;

public class ShopListAdapter extends BaseAdapter{

	private List<ShopItem> shops = null;

	private LayoutInflater inflater = null;

	public ShopListAdapter(Context context, List<ShopItem> shops) {
		this.shops = shops;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not tied to particular shops.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopItemHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_item3, null);
			holder = new ShopItemHolder();

			holder.logo = (ImageView)convertView.findViewById(R.id.ShopItemLogo);
			holder.name = (TextView)convertView.findViewById(R.id.shop_name);
			holder.name.getPaint(); 
			holder.distance = (TextView)convertView.findViewById(R.id.DistanceText);
			holder.notice = (TextView)convertView.findViewById(R.id.shop_notice);
			holder.etcInfo = (TextView)convertView.findViewById(R.id.shop_item_etcinfo);
			holder.address = (TextView)convertView.findViewById(R.id.shop_addr);
			holder.likeImg = (ImageView)convertView.findViewById(R.id.like_img);

			convertView.setTag(holder);
		}else{
			holder = (ShopItemHolder)convertView.getTag();
		}
		
		ShopItem item = shops.get(position);
		
		// The logo is read from the item on every bind, so a drawable swapped into the ShopItem
		// later shows the next time this row is bound.
		holder.logo.setBackgroundDrawable(shops.get(position).getLogo());
		holder.name.setText(shops.get(position).getName());
		holder.distance.setText(shops.get(position).getDistance());
		holder.notice.setText(shops.get(position).getNotice());
		holder.etcInfo.setText(shops.get(position).getEtcInfo());
		// The address gets an @ prefix; a null address shows as @null through string
		// concatenation.
		holder.address.setText("@"+shops.get(position).getAddress());
		
		// Visibility is set in both branches so a recycled row that showed a collected shop does
		// not keep the marker. GONE also removes the image's space from the layout.
		if(item.isCollected()){
			holder.likeImg.setVisibility(View.VISIBLE);
		}else{
			holder.likeImg.setVisibility(View.GONE);
		}

		
		return convertView;
	}
	
	private class ShopItemHolder {
		ImageView logo;
		TextView name;
		TextView distance;
		TextView notice;
		TextView etcInfo;
		ImageView likeImg;
		TextView address;
	}

}
