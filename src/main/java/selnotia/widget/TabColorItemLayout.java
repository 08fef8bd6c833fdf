/*
 * Tab item that shows a title and switches between two looks. Selected uses the xiabiankuang
 * background with blue text, and unselected uses the pressed background with gray text.
 * setSelectedState records the choice so isTabSelected can report it, and initView hides the
 * optional news marker at start.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.imgtop.R;

public class TabColorItemLayout extends RelativeLayout{

	public static String TAG="TabColorItemLayout-TAG";
	
	TextView tipsView=null;
	View unreadView=null;
	
	int normalBg=R.drawable.dgc_tab_color_bg;
	int pressedBg=R.drawable.dgc_tab_color_pressed_bg;
	
	Context context=null;
	
	boolean selected=false;
	
	public TabColorItemLayout(Context ctx,AttributeSet attrs,int defStyle) {
		super(ctx, attrs, defStyle);
		initView(ctx);
	}
	public TabColorItemLayout(Context ctx,AttributeSet attrs) {
		super(ctx, attrs);
		initView(ctx);
	}
	void initView(Context ctx){
		context=ctx;
		LayoutInflater.from(context).inflate(R.layout.tab_color_item, this, true);
		tipsView=(TextView)findViewById(R.id.tips);
		unreadView=findViewById(R.id.unread);
		
		hideNewsView();
	}
	public void setTipsTextSize(float textSize){
		tipsView.setTextSize(textSize);
	}
	/**
	 * A null title is ignored and the previous text stays.
	 */
	public void setTitle(String tips){
		if(tips!=null){
			tipsView.setText(""+tips);
		}
	}
	/**
	 * The news view may be absent from the layout, in which case nothing is hidden.
	 */
	public void hideNewsView(){
		View v=findViewById(R.id.news);
		if(v!=null){
			v.setVisibility(View.GONE);
		}
	}
	public void setSelectedState(boolean select){
		if(select){
			setBackgroundResource(R.drawable.xiabiankuang);
			tipsView.setTextColor(this.getResources().getColor(R.color.jdft_nav_blue));
			selected=true;
		}else{
			selected=false;
			setBackgroundResource(R.drawable.dgc_tab_color_pressed_bg);
			tipsView.setTextColor(this.getResources().getColor(R.color.jdft_nav_gray));
		}
	}
	public boolean isTabSelected(){
		return selected;
	}
}
