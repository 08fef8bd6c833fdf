/*
 * A channel news item: it inflates pindao_news_layout and offers setters for its logo, kind text
 * and info text. The three child views are looked up once in init, so the setters only work after
 * construction.
 */
package selnotia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnotia.imgtop.R;

public class PindaoNewsLayout extends RelativeLayout{

	Context context = null;
	
	String logTag="PindaoNewsLayout-TAG";
	
	ImageView logoView = null;
	TextView kindView;
	TextView infoView;
	
	public PindaoNewsLayout(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		
		init(context);
	}
	public PindaoNewsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	void init(Context context){
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.pindao_news_layout, this,true);
		
		logoView = (ImageView)findViewById(R.id.logo);
		kindView = (TextView)findViewById(R.id.kind);
		infoView = (TextView)findViewById(R.id.info);
	}
	
	/**
	 * 设置频道LOGO
	 */
	public void setImageView(Drawable img){
		// The drawable is set as the logo view's background rather than its image content, so it
		// is stretched to the view's bounds.
		logoView.setBackgroundDrawable(img);
	}
	
	public void setKind(String kind){
		kindView.setText(kind);
	}
	
	public void setInfo(String info){
		infoView.setText(info);
	}
}
