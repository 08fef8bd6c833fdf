/*
 * Collapsible section: taps on the header area go to TipsClickListener, and setSelectedState
 * points the arrow down and shows the body, or turns it back and hides it. The body is not built
 * up front; the first selection asks the BodyViewProvider with createBodyView(true) and adds the
 * result under rootView.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.imgtop.R;

public class TabVerticalLayout extends LinearLayout{

	public static String TAG="TabVerticalLayout-TAG";
	
	public interface BodyViewProvider{
		public View createBodyView(boolean init);
	}

	Context context=null;
	View tipsArea=null;
	LinearLayout rootView=null;
	View bodyView=null;
	ImageView directImg=null;
	TextView tipsView=null;
	
	
	int arrowDownRes=R.drawable.friend_arrow_down;
	int arrowRes=R.drawable.friend_arrow;
	
	BodyViewProvider tabListener=null;
	
	public TabVerticalLayout(Context ctx,AttributeSet attrs) {
		super(ctx, attrs);
		initView(ctx);
	}
	public void setTabLisenter(BodyViewProvider listener){
		tabListener=listener;
	}
	void initView(Context ctx){
		context=ctx;
		LayoutInflater.from(context).inflate(R.layout.tab_item_vertical, this, true);
		rootView=(LinearLayout) findViewById(R.id.root_view);
		tipsArea=findViewById(R.id.tips_area);
		directImg=(ImageView) findViewById(R.id.direct_img);
		tipsView=(TextView)findViewById(R.id.tips);
		
		tipsArea.setOnClickListener(new TipsClickListener(this));
		hideNewsView();
	}
	public void setTitle(String tips){
		if(tips!=null){
			tipsView.setText(""+tips);
		}
	}
	public void hideNewsView(){
		View v=findViewById(R.id.news);
		if(v!=null){
			v.setVisibility(View.GONE);
		}
	}
	/**
	 * A body is requested only when selecting, a provider is set and no body exists yet, so later
	 * selections reuse it. If the provider returns null, nothing is shown and the next selection
	 * asks again. Selecting also hides the news view and makes the body focusable.
	 */
	public void setSelectedState(boolean selected){
		directImg.setBackgroundResource(selected?arrowDownRes:arrowRes);
		if(selected)
			hideNewsView();
		if(selected&&tabListener!=null&&bodyView==null){
			setBodyView(tabListener.createBodyView(true));
		}
		
		if(bodyView!=null){
			if(selected){
				bodyView.setVisibility(View.VISIBLE);
				bodyView.setFocusable(true);
				bodyView.setFocusableInTouchMode(true);
			}else
				bodyView.setVisibility(View.GONE);
		}
	}
	public View getBodyView(){
		return bodyView;
	}
	/**
	 * A null view is ignored and the current body stays. The new body fills the width and wraps
	 * its height.
	 */
	void setBodyView(View view){
		if(view!=null){
			if(bodyView!=null){
				removeView(bodyView);
				bodyView.setVisibility(View.GONE);
			}
			LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			bodyView=view;
			rootView.addView(view, lp);

		}
	}
}
