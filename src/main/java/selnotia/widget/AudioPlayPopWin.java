/*
 * Shows a dialog that previews an audio clip, with a line saying where the clip came from. The
 * PortalInfo constructor splits the portal's source string into a numeric source id and a "from"
 * name; the url-and-id constructor sets the id directly and leaves the name empty. showPreview
 * hands the url and id to an AudioPlayLayout and registers this object as its share listener, so
 * the layout can call getPortalInfo.
 */
package selnotia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnotia.AudioPlayLayout;
import com.selnotia.CSShareLayout;

import selnotia.imageparser.PortalInfo;
import selnotia.imageparser.PortalParser;
import selnotia.util.StringUtils;
import selnotia.imgtop.R;

/*
 * 
 * 音频预听弹窗。
 * 
 * */
public class AudioPlayPopWin implements CSShareLayout.CSShareLayoutListener {
	public String tag = "AudioPlayPopWin-TAG";

	String url = null;
	long sourceId = 0;

	String fromName = "";
	PortalInfo portalInfo = null;
	
	Context context = null;
	
	AudioPlayLayout playLayout = null;
	
	public AudioPlayPopWin(Context context, PortalInfo portalInfo) {
		this.context = context;	
		this.url = portalInfo.url;
		this.portalInfo = portalInfo;
		
		// This must run after portalInfo is assigned, because parseSource reads portalInfo.source.
		parseSource();
	}
	
	/*
	 * 
	 * url: 音频播放链接
	 * sourceId: 音频来源图片id
	 * 
	 * */
	public AudioPlayPopWin(Context context, String url, long sourceId) {
		this.context = context;
		this.url = url;
		this.sourceId = sourceId;
	}
	
	/**
	 * Splits the source at its first colon into id and name. For example, "123:Gallery" gives
	 * sourceId 123 and fromName "Gallery". "abc" gives an empty name, and sourceId stays 0 because
	 * the id part is not numeric.
	 */
	void parseSource() {
		String source = portalInfo.source;
		String idPart = null;
		
		// The test needs the index to be greater than 0, so a source that starts with a colon
		// keeps the whole string as the id part.
		if (source != null && source.indexOf(":") > 0) {
			int colon = source.indexOf(':');
			idPart = source.substring(0, colon);
			fromName = source.substring(colon + 1, source.length());
		} else {
			fromName = "";
			idPart = source;
		}
		
		sourceId = 0;
		
		if (StringUtils.isNumeric(idPart))
			sourceId = Integer.parseInt(idPart);
	}

	@Override
	public PortalInfo getPortalInfo() {
		// Parses the from name as portal text and returns null when PortalParser rejects it.
		if (fromName != null) {
			PortalInfo info = new PortalInfo();
			if (PortalParser.parse(fromName, info))
				return info;
		}
		
		return null;
	}
	
	public void showPreview() {
		
		// Stops the clip of any earlier preview before playLayout is replaced by the new one.
		if (playLayout != null)
			playLayout.stop();
		
		View view = LayoutInflater.from(context).inflate(R.layout.cs_audio_preview, null);
		playLayout = (AudioPlayLayout)view.findViewById(R.id.audio_play);
		TextView fromV = (TextView)view.findViewById(R.id.from);
		
		fromV.setText(fromName);

		playLayout.setAudio(url, sourceId);
		
		playLayout.setShareFromCSListener(this);
		
		MyAlertDialog builder = MyAlertDialog.create(context);
		builder.setTitle(context.getString(R.string.prelisten_tips))
				.setCustomView(view)
				.setButtonWithText("确定", 1, null)
				.setButtonWithText("取消", 4,
						new PrelistenCancelListener(this))
				.setOnKeyListener(new PrelistenKeyListener(this));
		

		builder.show();
	}
}
