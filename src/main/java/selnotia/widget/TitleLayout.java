/*
 * Title bar with a return button, a share button, a refresh button and two split lines. After
 * title_layout is inflated, applyAttrs sets which parts show, first from XML attributes and later
 * from stored flags when setButtonsVisible passes null. init then wires return to retClickListener
 * and share to TitleShareClickListener, and later setters can replace these listeners or
 * backgrounds. initRetButton restyles the return button by unread state and routes it to
 * TitleHomeClickListener.
 */
package selnotia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotia.CSShareLayout;

import selnotia.imgtop.MenuState;
import selnotia.imgtop.R;
import selnotia.imgtop.StyleIds;

public class TitleLayout extends RelativeLayout {

	public static String TAG="TitleLayout-TAG";

	boolean showRefresh=true;
	boolean showShare=true;
	boolean showRet=true;
	
	Context context=null;
	
	TextView titleView=null;
	TextView retBtn=null;
	
	TextView refreshBtn=null;
	TextView shareBtn=null;
	View splitLine1,splitLine2;
	
	String title=null;
	
	String subTitle=null;
	String extraText=null;
	
	CSShareLayout.onSetShareListener shareListener;
	CSShareLayout.onShareStrListener shareStrListener;
	
	public TextView getRefreshBtn(){
		return refreshBtn;
	}
	/**
	 * Styleable index 0 drives return, 1 refresh and 2 share, each shown by default. The child
	 * lookups also happen here, so this must run after inflation. splitLine2 follows refresh and
	 * splitLine1 follows return.
	 */
	void applyAttrs(AttributeSet attrs){
		if(attrs!=null){
			TypedArray a = context.obtainStyledAttributes(attrs,StyleIds.Styleable.TitleLayout);
			showRefresh=a.getBoolean(1, true);
			showShare=a.getBoolean(2, true);
			showRet=a.getBoolean(0, true);
			a.recycle();
		}
		titleView=(TextView)findViewById(R.id.inner_title);
		retBtn=(TextView)findViewById(R.id.inner_ret_btn);
		
		splitLine1=findViewById(R.id.split_line1);
		splitLine2=findViewById(R.id.split_line2);
		
		refreshBtn=(TextView)findViewById(R.id.inner_refresh);
		shareBtn=(TextView)findViewById(R.id.inner_share_btn);
	
		int rVisible=showRefresh?View.VISIBLE:View.GONE;
		splitLine2.setVisibility(rVisible);
		refreshBtn.setVisibility(rVisible);
		
		int sVisible=showShare?View.VISIBLE:View.GONE;
		shareBtn.setVisibility(sVisible);
		
		int retVisible=showRet?View.VISIBLE:View.GONE;
		splitLine1.setVisibility(retVisible);
		retBtn.setVisibility(retVisible);
		
	}
	void init(AttributeSet attrs){
		context=getContext();
		LayoutInflater.from(context).inflate(R.layout.title_layout, this,true);
		applyAttrs(attrs);
		
		retBtn.setOnClickListener(retClickListener);
		shareBtn.setOnClickListener(new TitleShareClickListener(this));
	}
	
	/**
	 * Ids of zero or less are ignored and keep the current background, as in setRetDrawable.
	 */
	public void setRefreshDrawable(int id){
		if(id>0){
			refreshBtn.setBackgroundResource(id);
		}
	}
	public void setRetDrawable(int id){
		if(id>0){
			retBtn.setBackgroundResource(id);
		}
	}
	/**
	 * Null becomes "", so getTitle returns null only before the first call.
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

	/**
	 * Stores the flags and reapplies them without attributes; for example, (true, false, true)
	 * hides only the share button.
	 */
	public void setButtonsVisible(boolean ret,boolean share,boolean refresh){
		showRefresh=refresh;
		showShare=share;
		showRet=ret;
		applyAttrs(null);
	}
	public String getTitle(){
		return title;
	}

	
	public TitleLayout(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		init(attrs);
	}
	public TitleLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(attrs);
	}
	public TitleLayout(Context ctx) {
		super(ctx);
		init(null);
	}
	
	public void setRetListener(View.OnClickListener retListener){
		retBtn.setOnClickListener(retListener);
	}
	
	/**
	 * Field initializers run after super() and before the constructor calls init, so this listener
	 * exists when init attaches it.
	 */
	View.OnClickListener retClickListener=new TitleRetClickListener(this);
	
	public void setRefreshListener(View.OnClickListener refreshListener){
		refreshBtn.setOnClickListener(refreshListener);
	}
	public void setShareListener(CSShareLayout.onSetShareListener listener){
		shareListener=listener;
	}
	public void setShareClickListener(View.OnClickListener listener){
		shareBtn.setOnClickListener(listener);
	}
	public void setShareStrListener(CSShareLayout.onShareStrListener str_listener){
		shareStrListener=str_listener;
	}
	/**
	 * The red selector marks unread counts reported by MenuState.notifier, and a null notifier
	 * gives the plain selector. The return button is then forced visible while share and refresh
	 * keep their flags.
	 */
	public void initRetButton(){
		if(MenuState.notifier!=null&&MenuState.notifier.hasUnreadCounts())
			setRetDrawable(R.drawable.pindao_more_bg_red_selector);
		else
			setRetDrawable(R.drawable.pindao_more_bg_selector);
		setRetListener(new TitleHomeClickListener(this));
		setButtonsVisible(true,showShare,showRefresh);
	}
}
