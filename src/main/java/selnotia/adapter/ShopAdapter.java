/*
 * Shows a list of BDShopInfo as rows with name, formatted distance, address and phone. Recycled
 * rows are reused through a ShopViewHolder kept in the view's tag. The call and map buttons get
 * click listeners that are inner classes of BDShopsActivity. Because of that, the context given to
 * the constructor must be a BDShopsActivity, or getView throws ClassCastException.
 */
package selnotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.basic.BDShopsActivity;
import selnotia.imgtop.R;
import selnotia.util.StringUtils;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
	private List<BDShopInfo> shops;		

	private LayoutInflater inflater;
	
	/**
	 * Kept so getView can cast it to BDShopsActivity when building click listeners.
	 */
	Context context ;

	private class ShopViewHolder {
		TextView nameView;
		TextView distanceView;
		TextView addrView;
		TextView phoneView;
		View takePhoneView;
		View mapView;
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
		return position;
	}

	@Override
	public View getView(int position,
			android.view.View convertView,
			android.view.ViewGroup parent) {

		ShopViewHolder shopViewHolder;
		
		// Views are looked up only for a newly inflated row; a recycled row takes its holder from
		// the tag this branch set earlier.
		if(convertView==null) {
			convertView = inflater.inflate(R.layout.baidu_shops_item, null);
			shopViewHolder = new ShopViewHolder();
			shopViewHolder.nameView = (TextView) convertView.findViewById(R.id.shop_name);
			shopViewHolder.nameView.getPaint();
			shopViewHolder.distanceView = (TextView) convertView.findViewById(R.id.DistanceText);
			shopViewHolder.addrView = 
					(TextView) convertView.findViewById(R.id.shop_addr);
			shopViewHolder.phoneView = 
					(TextView) convertView.findViewById(R.id.shop_phone);
			
			shopViewHolder.mapView= convertView.findViewById(R.id.view_map);
			shopViewHolder.takePhoneView =convertView.findViewById(R.id.take_phone);
			
			convertView.setTag(shopViewHolder);
		} else {
			shopViewHolder = (ShopViewHolder) convertView.getTag();
		}

		BDShopInfo shop = shops.get(position);

		shopViewHolder.nameView.setText(shops.get(position).getName());		
		shopViewHolder.distanceView.setText(StringUtils.formatDistance(shops.get(position).getDistance()));
		// The address is shown with a leading "@".
		shopViewHolder.addrView.setText("@"+shops.get(position).getAddress());
		// Only the phone view is null-checked, so the layout may leave out shop_phone, but every
		// other id must be present.
		if(shopViewHolder.phoneView!=null) shopViewHolder.phoneView.setText("电话："+shops.get(position).getPhone());

		// Listeners are replaced on each call so a recycled row never keeps acting on the shop it
		// showed before.
		shopViewHolder.takePhoneView.setOnClickListener(((BDShopsActivity)context).new PhoneClickListener(shops.get(position)));
		shopViewHolder.mapView.setOnClickListener(((BDShopsActivity)context).new ShopMapClickListener(shops.get(position)));
		
		
		return convertView;
	}
	
	/**
	 * The inflater and the list come from the arguments; the list is held by reference, not
	 * copied.
	 */
	public ShopAdapter(Context pContext,  List<BDShopInfo> pShops ) {		
		inflater = LayoutInflater.from(pContext);
		this.shops = pShops;
		context = pContext;
	}
}
