/*
 * List adapter that shows each OrderItem as a row with a description line and a computed amount. A
 * row is inflated only when no convertView is passed in. Its two TextViews are cached in a holder
 * stored as the view tag and reused when the list hands the row back.
 */
package selnotia.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.imgtop.R;

import java.util.List;

public class OrderInfoAdapter extends BaseAdapter{

	private List<OrderItem> orders = null;

	private LayoutInflater inflater = null;

	public OrderInfoAdapter(Context context, List<OrderItem> orders) {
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
		// The id is just the position, so it does not follow an order if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderInfoHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_info_item, null);
			holder = new OrderInfoHolder();

			holder.info = (TextView)convertView.findViewById(R.id.info);
			holder.money = (TextView)convertView.findViewById(R.id.money);

			convertView.setTag(holder);
		}else{
			holder = (OrderInfoHolder)convertView.getTag();
		}
		
		OrderItem order = orders.get(position);
		
		// The description reads name(￥price/unit ×quantity), built from the item's string fields.
		holder.info.setText(order.getName() + "(￥" + order.getPrice() + "/" + order.getUnit() + " ×" + order.getQuantity() + ")");
		
		// The amount is price times quantity, both parsed from strings. For price "2.5" and
		// quantity "4" the row shows ￥10.0. A non-numeric price or quantity throws
		// NumberFormatException out of getView.
		double m = Double.parseDouble(order.getPrice()) * Integer.parseInt(order.getQuantity());
		
		holder.money.setText("￥" + m);
		
		return convertView;
	}
	
	private class OrderInfoHolder {
		TextView info;
		TextView money;
	}

}
