/*
 * Smaller title bar with just a return button and one operation button, built the same way:
 * inflate title_simple_layout, apply visibility from attributes or stored flags, then attach
 * retClickListener to return. setOPListener and setOPDrawable give the operation button its action
 * and look.
 */
package selnotia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.imgtop.R;
import selnotia.imgtop.StyleIds;

public class TitleSimpleLayout extends RelativeLayout {

	public static String TAG="TitleSimpleLayout-TAG";

	boolean showOp=true;
	boolean showRet=true;
	
	Context context=null;
	
	TextView titleView=null;
	TextView retBtn=null;
	
	TextView opBtn=null;
	
	String title=null;
	
	String subTitle=null;
	String extraText=null;
	
	public TextView getOPBtn(){
		return opBtn;
	}
	/**
	 * Reads index 3 of the same TitleLayout styleable for the operation button and index 0 for
	 * return, both shown by default. Each call clears both buttons' text, so any text set on them
	 * is lost on setButtonsVisible.
	 */
	void applyAttrs(AttributeSet attrs){
		if(attrs!=null){
			TypedArray a = context.obtainStyledAttributes(attrs,StyleIds.Styleable.TitleLayout);
			showOp=a.getBoolean(3, true);
			showRet=a.getBoolean(0, true);
		}
		titleView=(TextView)findViewById(R.id.inner_title);
		retBtn=(TextView)findViewById(R.id.inner_ret_btn);
		
		opBtn=(TextView)findViewById(R.id.inner_op_btn);	
	
		retBtn.setText("");
		opBtn.setText("");
		
		int opVisible=showOp?View.VISIBLE:View.GONE;
		opBtn.setVisibility(opVisible);
		
		int retVisible=showRet?View.VISIBLE:View.GONE;
		retBtn.setVisibility(retVisible);
		
	}
	void init(AttributeSet attrs){
		context=getContext();
		LayoutInflater.from(context).inflate(R.layout.title_simple_layout, this,true);
		applyAttrs(attrs);
		
		retBtn.setOnClickListener(retClickListener);

	}
	
	/**
	 * Ids of zero or less are ignored, as in setRetDrawable.
	 */
	public void setOPDrawable(int id){
		if(id>0){
			opBtn.setBackgroundResource(id);
		}
	}
	public void setRetDrawable(int id){
		if(id>0){
			retBtn.setBackgroundResource(id);
		}
	}
	/**
	 * Null becomes "", so getTitle gives null only before the first call.
	 */
	public void setTitle(String ti){
		if(ti==null)ti="";
		title=ti;
		titleView.setText(ti);
	}
	public void setTitleColor(int resId){
		titleView.setTextColor(context.getResources().getColorStateList(resId));
	}
	public void setTitleLisenter(View.OnClickListener listener){
		titleView.setOnClickListener(listener);
	}

	public void setButtonsVisible(boolean ret,boolean op){
		showOp=op;
		showRet=ret;
		applyAttrs(null);
	}
	public String getTitle(){
		return title;
	}

	
	public TitleSimpleLayout(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		init(attrs);
	}
	public TitleSimpleLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(attrs);
	}
	public TitleSimpleLayout(Context ctx) {
		super(ctx);
		init(null);
	}
	
	public void setRetListener(View.OnClickListener retListener){
		retBtn.setOnClickListener(retListener);
	}
	
	/**
	 * Assigned before init runs, because field initializers run after super() and ahead of the
	 * constructor body.
	 */
	View.OnClickListener retClickListener=new SimpleTitleRetClickListener(this);
	
	public void setOPListener(View.OnClickListener opListener){
		opBtn.setOnClickListener(opListener);
	}
}
