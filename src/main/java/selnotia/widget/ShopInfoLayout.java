/*
 * Compound view showing a shop's logo, name, notice and address. Values arrive either directly
 * through setShopInfo or through setShopId, which posts shop_id with from=user to the shop-info
 * URL. bindResponse then copies name, notice, address and img_id from response when ret is true.
 * Both paths end in bindViews, which redraws the texts and the logo. Construction binds shop "0"
 * and logo "0" with empty texts, so the views start filled.
 */
package selnotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnotia.imgtop.R;

import selnotia.http.HttpAsyncClient;
import selnotia.db.LocalDb;
import selnotia.util.Logger;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ShopImageLoader;

import org.json.JSONObject;

public class ShopInfoLayout extends LinearLayout {

	public static String TAG="ShopInfoLayout-TAG";
	
	protected String shopId,logoId,name,shopExtra,address,notice;
	protected ImageView logoView=null;
	
	public interface LogoLoadListener{
		public void onLogoLoaded(Bitmap bmp);
	}
	
	LogoLoadListener logoCallback=null;
	
	ShopImageLoader imageLoader=null;
	protected Context context=null;
	
	public View.OnClickListener clickListener=new ShopLogoClickListener(this);
	
	protected TextView nameView=null;
	protected TextView addrView=null;
	protected TextView noticeView=null;
	
	final Handler handler=new Handler();
	final Runnable onLoadShopTask=new ShopRefreshRunnable(this);
	
	public ShopInfoLayout(Context ctx) {
		super(ctx);
		initView(ctx);
	}

	public ShopInfoLayout(Context ctx,AttributeSet attrs){
		super(ctx, attrs);
		initView(ctx);
	}
	void initView(Context ctx){
		context=ctx;
		LayoutInflater.from(context).inflate(R.layout.shop_info_widget,this,true);
		logoView=(ImageView) findViewById(R.id.logo);
		nameView=(TextView) findViewById(R.id.shop_name);
		noticeView=(TextView) findViewById(R.id.shop_notice);
		addrView=(TextView) findViewById(R.id.shop_addr);
		
		imageLoader=new ShopImageLoader(context);

		setShopInfo("0","0",null,null,null,null);		
	}
	public void setShopInfo(String id,String logo,
			String sname,String extra,String snotice,String saddr){
		
		shopId=id;
		logoId=logo;
		name=sname;
		notice=snotice;
		address=saddr;
		shopExtra=extra;
		
		bindViews();
	}
	public void setShopId(String id){
		shopId=id;
		getShopInfo();
	}
	public void setLoadLogoCallback(LogoLoadListener listener){
		logoCallback=listener;
	}
	/**
	 * Nulls become empty strings before setText, and the fields keep those values afterwards. The
	 * logo is drawn twice: getLogo sets a background from ShopImageLoader, then the cast requires
	 * the logo view to be an ImageViewComm, which loads logoId itself.
	 */
	void bindViews(){
		
		getLogo();			

		if(name==null)name="";
		if(notice==null)notice="";
		if(address==null)address="";
			
		nameView.setText(name);
		noticeView.setText(notice);
		addrView.setText(address);
		
		((ImageViewComm)logoView).loadImage(logoId, true);
	}
	/**
	 * A null bitmap from the loader leaves the current background; LogoImageCallback is given this
	 * layout for later delivery.
	 */
	void getLogo(){
		Bitmap bmp=imageLoader.loadShopImage(logoId, new LogoImageCallback(this));
		if(bmp!=null){
			BitmapHolderDrawable bhd=new BitmapHolderDrawable(bmp);
			logoView.setBackgroundDrawable(bhd);
		}
	}
	
	boolean loadingInfo=false;
	JSONObject response=null;
	
	/**
	 * While loadingInfo is true, further calls send nothing, including those from setShopId, which
	 * still overwrites shopId.
	 */
	void getShopInfo(){
		if(!loadingInfo){
			loadingInfo=true;
			HttpAsyncClient mHttp=new HttpAsyncClient(new LocalDb(context));
			mHttp.postJsonById(R.string.shop_info_url, new ShopInfoCallback(this), 
					new Object[]{"shop_id",shopId,"from","user"});	
		}
	}
	
	/**
	 * shopId and shopExtra are kept. A missing key throws before bindViews, so fields already
	 * copied change but are not shown, and the error is logged.
	 */
	void bindResponse(){
		try{
			if(response!=null){
				if(	response.getBoolean("ret")){
					name=response.getString("name");
					notice=response.getString("notice");
					address=response.getString("address");
					logoId=response.getString("img_id");
					bindViews();
				}
			}
		}catch(Exception e){
			Logger.log(TAG,""+(e!=null?e.getLocalizedMessage():"null"));
		}
	}
}
