/*
 * Opens a dialog for uploading an image when this widget is tapped. init inflates the widget
 * layout and sends taps to ImageUploadWidgetClickListener. setInitInfo stores the Activity and
 * builds the dialog, whose content is an ImageUploadLayout set up with the stored udid and an
 * upload URL from ServerConfig. Upload results go to ImageUploadResultListener. setInitInfo should
 * come before showDialog: showDialog only builds a dialog when none exists, and otherwise it would
 * build one with a null activity.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import selnotia.db.LocalDb;
import selnotia.http.ServerConfig;
import selnotia.imgtop.R;

public class ImageUploadWidget extends LinearLayout {

	public String logTag="ImageUploadWidget-TAG";
	
	public static interface UploadListener{
		public void onUploadResult(boolean suc,String id,String xkind);
	}
	
	Context context = null;
	ImageView imageView=null;
	LocalDb prefStore=null;
	String udid=null;
	String title=null;
	Activity activity=null;
	
	UploadListener listener = null;
	
	MyAlertDialog dialog=null;
	
	ImageUploadLayout uploadLayout = null;
	
	public ImageUploadWidget(Context context) { 
		super(context); 
		init(context);
	} 

	public ImageUploadWidget(Context context,AttributeSet attrs) { 
		super(context, attrs); 
		init(context);
	} 
	
	void init(Context context){
		this.context = context;
		
    	// defaultListener is assigned by a field initializer, so it already exists when the
    	// constructor body reaches this call. Results then have a target even if setListener is
    	// never called.
    	this.listener = defaultListener;
		
		prefStore = new LocalDb(context);
		
		LayoutInflater.from(context).inflate(R.layout.img_upload_widget, this,true);
		
		setOnClickListener(new ImageUploadWidgetClickListener(this));
	}
	
	//设置图片上传结果的监听，为null时使用默认监听
	public void setListener(UploadListener listener) {
		
		// A null argument is replaced by the do-nothing default, so callers can reset the listener
		// by passing null.
		if(listener == null)this.listener  = defaultListener;
		else this.listener = listener;
	}

	//设置当前的Activity并创建对话框
	public void setInitInfo(Activity activity) {
		this.activity = activity;
		
		buildDialog();
	}
	
	//返回上传图片的Layout类
	public ImageUploadLayout getImgUploadLayout(){
		return uploadLayout;
	}
	
	void buildDialog(){
		
    	// Rebuilds only when there is no dialog or the current one is hidden, so an open dialog is
    	// never swapped out. Each rebuild makes a new uploadLayout, and getImgUploadLayout returns
    	// that one, or null before the first build.
    	if(dialog==null || !dialog.isShowing()){
    		udid = prefStore.getValue("ibg_udid");
    		
    		dialog = MyAlertDialog.create(context);

    		String url = (new ServerConfig(context)).getUrl(R.string.comm_up_img_url);
    		
    		uploadLayout = new ImageUploadLayout(context);
    		
    		// The last argument appends "_textimg" to the udid. If getValue returned null, string
    		// concatenation gives "null_textimg".
    		uploadLayout.configure(udid,ImageUploadLayout.LEVEL_SMALL,activity,url,udid+"_textimg");
    		uploadLayout.setUploadListener(new ImageUploadResultListener(this));    		
    		 		
    		dialog.setTitle("添加图片");
    		dialog.setCustomView(uploadLayout);
    		dialog.setScrollInterceptable(true);
    		
    		//隐藏按钮
    		dialog.setOpVisibility(View.GONE);
    	}
	}
	
	//如果当前处于显示并在Activity之中，则不需要再create
    public void showDialog(){

    	if(dialog==null || !dialog.isShowing()){
    		// A hidden dialog that already exists is shown again as it is, keeping its earlier
    		// activity and upload state.
    		if(dialog==null){
    			buildDialog();
    		}

    		dialog.show();
    	}
    }
	
	UploadListener defaultListener = new UploadListener(){

		@Override
		public void onUploadResult(boolean suc, String id, String xkind) {
			
		}
	};
	
}
