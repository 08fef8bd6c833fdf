package selnotia.imageparser;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotia.AudioPlayLayout;
import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.CutImageLoader;
import com.selnotia.imagecache.ImageLoader.ImageUtilListener;
import com.ixmerel.tools.util.DebugLog;

import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.util.ScreenUtil;
import selnotia.util.StringUtils;
import selnotia.widget.AudioPlayPopWin;
import selnotia.widget.AudioPlayText;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds voice tags of the form [yy:id:duration] in a TextView's text and replaces each with a
 * rendered audio-player image plus a clickable span that opens a playback popup. parse calls
 * replaceTags, which prepares the CutImageLoader, takes each bitmap from the cache or renders it,
 * and sets the spanned text back on the view. buildTag produces the text that the pattern matches.
 */
public class YyTagParser {

	public static String TAG = "YYImageParser-TAG";

	public static double MIN_SCALE = 1;
	public static double MAX_SCALE = 1.6;

	CutImageLoader imgUtil = null; 
	Bitmap placeholder = null; // 默认占位图片
	
	/**
	 * replaceTags adds the view here at its start and removes it at its end, so a call for the
	 * same view made in between returns at once.
	 */
	HashMap<TextView,String> pendingViews = new HashMap<TextView,String>();
	
	private Pattern tagPattern;
	private Context context;
	
	/**
	 * Doubled in initImageUtil, so the loader is requested at 400 by 400.
	 */
	int defaultWidth = 200;
	
	public YyTagParser(Context context){
		this.context = context;
		// initImageUtil later asks for width 400, so ensureImageUtil replaces this loader whenever
		// its reqWidth differs.
		imgUtil = new CutImageLoader(context,200,200);
		
		tagPattern = compilePattern();
	}

	// 语音标签格式: [yy:id:时长]
	private Pattern compilePattern(){
		StringBuilder sbPtn = new StringBuilder(100);
		// Ids and durations are limited to 1 to 15 digits, and 999,999,999,999,999 fits in a long,
		// so the parseLong in replaceTags cannot overflow.
		String pat= "\\[yy:[0-9]{1,15}:[0-9]{1,15}\\]";
		return Pattern.compile(pat);
	}

	/**
	 * Rebuilds the loader when the width or context changes. Only loaders built here get the
	 * placeholder bitmap; one supplied by an ImageUtilListener context keeps its own defaults.
	 */
	void ensureImageUtil(Context context, int width){
		if(imgUtil==null || imgUtil.reqWidth != width || !imgUtil.getContext().equals(context)){
			boolean cached = false;
			if(imgUtil == null && context instanceof ImageUtilListener){
				imgUtil = (CutImageLoader) ((ImageUtilListener)context).createLoader(width, width);
				if(imgUtil != null) cached = true; 
			}
			if(!cached){
				Logger.debug(TAG,"create new imgUtil-w:"+width);
				imgUtil = new CutImageLoader(context, width, width); 
				
				placeholder = imgUtil.loadResourceBitmap(R.drawable.attach_img_new);
				imgUtil.defaultBitmap = placeholder;
				imgUtil.defaultResId = R.drawable.attach_img_new;
			}
		}
	}

	void initImageUtil(TextView view){
		int w = defaultWidth * 2;
		ensureImageUtil(view.getContext(),w);
	}

	public void parse(TextView view){
		replaceTags(view,true);
	}

	/**
	 * A null or empty id gives ""; buildTag("42", 7) gives "[yy:42:7]".
	 */
	public static String buildTag(String id,long dur){
		String ret = "";
		if(StringUtils.isNotEmpty(id)){
			ret = "[yy:"+id+":"+dur+"]";
		}
		return ret;
	}


	/**
	 * Renders an AudioPlayText view off screen and caches the bitmap under "audioPlay:" plus the
	 * id. The key ignores dur, so a later tag with the same id and another duration reuses the
	 * first image.
	 */
	protected Bitmap createAudioBitmap(TextView view, String id, long dur){
		Bitmap ret = null;
		
		AudioPlayLayout playLayout = new AudioPlayText(view.getContext(), null);
		playLayout.setShareVisiable(true);
		if(playLayout.getLayoutParams()!=null){
			playLayout.getLayoutParams().width = 300;
		}
		playLayout.setAudio(id, dur);
		ret =  ScreenUtil.getViewBitmap(playLayout);
		
		SoftReference<Bitmap> bmpSr = imgUtil.cacheBitmap("audioPlay:"+id, ret);
		if(bmpSr!=null){
			ret = bmpSr.get();
		}
		
		return ret;
	}

	protected void replaceTags(TextView view,boolean override){
		if(view==null)return;
		
		if(pendingViews.get(view)!=null){
			return;
		}else{
			pendingViews.put(view, "");
		}
		
		int textSize = (int) view.getTextSize();
		
		//初始化Image-Util
		initImageUtil(view);
		
		// Built from the current text so that existing spans survive; tags already covered by an
		// ImageSpan are skipped below.
		SpannableStringBuilder ssb = new SpannableStringBuilder(view.getText());
		Matcher matcher = tagPattern.matcher(view.getText().toString());
		while(matcher!=null && matcher.find()){
			//检查是否已经被处理过了
			ImageSpan[] oldSpans = ssb.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
			if(oldSpans!=null && oldSpans.length>0){
				//已经处理过了，跳过
				continue;
			}
			
			String tag = matcher.group();
			// The substring starts after "[yy:" (index 4) and stops before "]", so "[yy:42:7]"
			// gives "42:7" and then ["42", "7"].
			String[] vals = tag.substring("yy:".length()+1, tag.length()-1).split(":");
			if(vals.length == 2){
				String audioId = vals[0];
				long dur = Long.parseLong(vals[1]);
				
				//获取缓冲中的语音播放图像
				Bitmap bmp = imgUtil.getCachedBitmap("audioPlay:"+audioId);
				if(bmp == null){
					//如果没有就需要新建，并且存入Cache
					bmp = createAudioBitmap(view,audioId,dur);
				}
				
				if(bmp!=null){
					BitmapHolderDrawable bmpholder = new BitmapHolderDrawable(bmp);
					bmpholder.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
					//先设图片
					ssb.setSpan(new ImageSpan(bmpholder), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					//再设Click事件监听
					ssb.setSpan(new AudioSpan(view,audioId,dur), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					DebugLog.print(false);
				}
			}
		}
		
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(ssb);

		// Puts the cursor after the last character once the new text is in place.
		if(view instanceof EditText && view.getText()!=null){
			((EditText)view).setSelection(view.getText().length());
		}

		pendingViews.remove(view);
	}

	/**
	 * Holds the view only for its context; a tap opens an AudioPlayPopWin for the stored id and
	 * duration.
	 */
	class AudioSpan extends ClickableSpan {
		TextView view = null;
		String audioId = "0";
		long dur = 0L;
		
		public AudioSpan(TextView view, String id, long dur) {
			super();
			this.view = view;
			audioId = id;
			this.dur = dur;
		}

		@Override
		public void onClick(View widget) {
			AudioPlayPopWin popWin = new AudioPlayPopWin(view.getContext(),audioId,dur);
			popWin.showPreview();
		}
	}
}
