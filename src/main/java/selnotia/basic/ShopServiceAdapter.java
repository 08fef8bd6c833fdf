/*
 * Backs a list of shop services, one row per ShopServiceInfo, with image, name, price, count,
 * description and plus/minus buttons. Rows are reused through a ViewHolder kept in the view tag.
 * The plus and minus listeners rewrite the count string on the shared item and call
 * notifyDataSetChanged, which redraws the rows from the updated items. The list passed in is kept
 * by reference, so the adapter and its caller see the same items.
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
import selnotia.util.Logger;
import selnotia.widget.ImageViewComm;

import java.util.List;

public class ShopServiceAdapter extends BaseAdapter{
	
	public String logTag = "ShopServiceInfoAdapter-TAG";
			
  private List<ShopServiceInfo> items;
  private LayoutInflater inflater;
  
  public ShopServiceAdapter(Context context, List<ShopServiceInfo> items){
    this.items=items;
    this.inflater=LayoutInflater.from(context);
  }
  
  @Override 
  public int getCount() {
    return items.size();
  }

  @Override 
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override 
  public long getItemId(int i) {
    // The position doubles as the id, so an item's id changes if the list order changes.
    return i;
  }

  @Override 
  public View getView(int i, View view, ViewGroup viewGroup) {
    
    ShopServiceInfo item = items.get(i);
    
    ViewHolder holder;
    // A row is inflated only when no recycled view is given; a recycled view brings its holder in
    // the tag, so the findViewById lookups run once per row view.
    if(view==null){
      view=this.inflater.inflate(R.layout.shop_service_color, null);
      holder=new ViewHolder();
      holder.serviceImg = (ImageView) view.findViewById(R.id.ServiceImg);
      holder.minusButton = (View)view.findViewById(R.id.minus);
      holder.plusButton = (View)view.findViewById(R.id.plus);
      holder.nameView = (TextView) view.findViewById(R.id.name);
      holder.numberView = (TextView) view.findViewById(R.id.number);
      holder.priceView = (TextView) view.findViewById(R.id.price);
      holder.descView = (TextView)view.findViewById(R.id.desc);
      holder.numOpView = (View)view.findViewById(R.id.num_op);
      
      view.setTag(holder);              
    }
    else{
      holder=(ViewHolder)view.getTag();
    } 
    

    ((ImageViewComm)(holder.serviceImg)).loadImage(item.imgId, true);
    holder.serviceImg.setBackgroundDrawable(item.getDrawable());
    //初始时不显示减号按钮
    holder.minusButton.setVisibility(View.INVISIBLE);
    holder.nameView.setText(item.getName());
    holder.priceView.setText(item.getPriceText());
    // The count is held as a decimal string, so setText gets text here and not an int resource id.
    holder.numberView.setText(item.getCount());
    
    String desc = item.getInfo();
    // A description that arrived as the literal text "null" is shown empty; a real null goes on to
    // setText.
    if(desc != null && desc.equals("null")) {
      desc = "";
    }
    holder.descView.setText(desc);

    //判断数目是否为0
    if(Integer.parseInt(item.getCount()) != 0) {
      holder.minusButton.setVisibility(View.VISIBLE);
    }      
    
    //减号按钮始终显示
    holder.minusButton.setVisibility(View.VISIBLE);
    
    // New listeners are made on every bind so that, in a recycled row, they point at the item now
    // shown rather than the one shown before.
    holder.minusButton.setOnClickListener(new MinusClickListener(item));
    holder.plusButton.setOnClickListener(new PlusClickListener(item));
    
    // One listener, created once per adapter, serves every row's count area.
    holder.numOpView.setOnClickListener(numOpClickListener);
    
    return view;
  }

  private class ViewHolder{
    ImageView serviceImg;
    View minusButton;
    View plusButton;
    TextView nameView;
    TextView numberView;
    TextView priceView;
    TextView descView;
    View numOpView;
  }
  
  View.OnClickListener numOpClickListener = new NumOpClickListener(this);
  
  class PlusClickListener implements View.OnClickListener{
    ShopServiceInfo item = null;
    public PlusClickListener(ShopServiceInfo item){
      this.item = item;
    }
    @Override
    public void onClick(View arg0) {
      // The stored count must parse as an int or this throws; a negative count is reset to 0
      // first, so plus on "-3" gives "1".
      int num = Integer.parseInt(item.getCount());
      if (num < 0) {
        num = 0;
      }
      num ++;
      item.setCount("" + num);

      Logger.debug(logTag, "plus-onclick:" + num);
      
      notifyDataSetChanged();
    }
  }
  
  class MinusClickListener implements View.OnClickListener{
    ShopServiceInfo item = null;
    public MinusClickListener(ShopServiceInfo item){
      this.item = item;
    }
    
    @Override
    public void onClick(View arg0) {
      // Minus stops at zero: "1" becomes "0" and "0" stays "0".
      int num = Integer.parseInt(item.getCount());
      if(num > 0)
        num--;
      item.setCount("" + num);
      Logger.debug(ShopServiceAdapter.this.logTag, "minus-onclick:" + num);
      
      notifyDataSetChanged();
    }
  }
}
