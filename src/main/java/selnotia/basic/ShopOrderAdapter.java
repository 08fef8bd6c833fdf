/*
 * List adapter for a shop's incoming orders. Each row shows the order name with total price, a
 * status label, the formatted save time and the customer's name and phone. Rows are recycled
 * through a holder kept in the view tag. The status label comes from the order's rejected and
 * accepted flags, and the label text then picks the color.
 */
package selnotia.basic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.imgtop.R;
import selnotia.util.DateUtil;

import java.util.List;

public class ShopOrderAdapter extends BaseAdapter{

	private List<OrderItem> orders = null;

	private LayoutInflater inflater = null;

	public ShopOrderAdapter(Context context, List<OrderItem> orders) {
		this.orders = orders;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopOrderHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_order_item, null);
			holder = new ShopOrderHolder();

			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.saveTime= (TextView)convertView.findViewById(R.id.save_time);
			holder.userInfo= (TextView)convertView.findViewById(R.id.user_info);

			convertView.setTag(holder);
		}else{
			holder = (ShopOrderHolder)convertView.getTag();
		}
		
		OrderItem order = orders.get(position);
		
		holder.name.setText(order.getName() + "(￥" + order.getTotalPrice() + ")");
		
		String status = null;
		
		// Rejected takes priority, so an order flagged both rejected and accepted shows as
		// rejected. The unprocessed label appears only when neither flag is set.
		if ( order.isRejected() || order.isAccepted() ) {
			if (order.isRejected()) {
				status = "[已拒绝]";
			} else {
				status = "[已接受]";
			}
		} else {
			status = "[未处理]";
		}
		
		holder.status.setText(status);
		
		// The color is chosen by comparing the label text, so these literals must match the ones
		// assigned above exactly or the row falls through to the last branch. Each branch sets a
		// fixed opaque ARGB color.
		if ( status.equals("[已拒绝]") ){
			holder.status.setTextColor(Color.RED);
		} else if ( status.equals("[未处理]") ) {
			holder.status.setTextColor(0xff0a9d3b);
		} else {
			holder.status.setTextColor(0xff396cb6);
		}
		
		holder.saveTime.setText(DateUtil.formatTime(order.getSaveTime()));
		// A missing name or phone appears as the text null, since the values are concatenated.
		holder.userInfo.setText(order.getUserName() + "," + order.getUserPhone());
		
		return convertView;
	}
	
	private class ShopOrderHolder {
		TextView name;
		TextView status;
		TextView saveTime;
		TextView userInfo;
	}

}
