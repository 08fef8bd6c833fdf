/*
 * A TextView that passes every setText through optional global hooks in TextViewHooks: emoji
 * replacement, a text filter, link binding and styling. It always stores the text as a spannable
 * buffer. Auto-linking starts as web URLs only, and a long-click listener switches between that
 * mode and a saved mask. Two layout attributes set directVisitCS and the image show mode.
 */
package selnotia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Selection;
import android.text.Spannable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import selnotia.emoji.TextViewHooks;
import selnotia.imgtop.StyleIds;

import java.util.ArrayList;

public class CommTextView extends TextView {
	public static String TAG = "CommTextView-TAG";
	
	private final boolean enabled = true;
	
	Context context = null;
	
	protected boolean directVisitCS = false;
	protected boolean imgGoodShow = false;
	protected boolean imgMiddleShow = false;
	
	protected int mode = 0;

	protected ArrayList<String> texts = null;
	protected ArrayList<ImgSec> imgSections = null;
	
	public static class ImgSec {
		public int width = 0;
		public int height = 0;
		public String id = null;
		public String title = null;
	}
	
	
	public boolean getDirectVisitCS() { return this.directVisitCS; }
	
	public boolean getImgGoodShow() { return imgGoodShow; }
	public void setImgGoodShow(boolean show) { imgGoodShow = show; } 
	
	public boolean getImgMiddleShow() { return imgMiddleShow; }
	
	int autoLinkMaskBackup = 0;
	
	public CommTextView(Context c) {
		this(c, null);
		init(c, null);
	}

	public CommTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CommTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public void notifyHelper() {
		if (TextViewHooks.linkHelper != null) {
			TextViewHooks.linkHelper.refresh(this);
		}
	}
	
	/**
	 * Emoji replacement runs before the filter, so the filter sees the replaced text. A NORMAL
	 * buffer is upgraded to SPANNABLE so link helpers can attach spans and the long-click
	 * listener's cast to Spannable holds.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		CharSequence mText = text;
		if (TextViewHooks.emojiParser != null)
			mText = TextViewHooks.emojiParser.replaceEmojis(text, (int)this.getTextSize());
		if (TextViewHooks.textFilter != null) {
			mText = TextViewHooks.textFilter.filter(this, mText);
		}

		super.setText(mText, type == BufferType.NORMAL ? BufferType.SPANNABLE : type);

		if (TextViewHooks.linkHelper != null) {
			TextViewHooks.linkHelper.bind(this);
		}
		if (TextViewHooks.styleHelper != null) {
			TextViewHooks.styleHelper.apply(this);
		}
		// The long-click listener is attached only while some auto-link mask is active.
		if (getAutoLinkMask() != 0) {
			this.setOnLongClickListener(longClickListener);
		}
	}
	
	/**
	 * The backup is taken only while it is zero and excludes phone numbers. For example, a mask of
	 * WEB_URLS|EMAIL_ADDRESSES|PHONE_NUMBERS (7) saves 3. A mask of 0 or only phone numbers leaves
	 * the backup at 0, so a later call tries again.
	 */
	public void enableAutoLink() {
		if (autoLinkMaskBackup == 0)
			autoLinkMaskBackup = getAutoLinkMask()&(~Linkify.PHONE_NUMBERS);
		setAutoLinkMask(Linkify.WEB_URLS);
	}
	
	/**
	 * A mask other than 1 (WEB_URLS) is switched to web-only, the listener is removed and the
	 * press is consumed. A web-only mask is restored to the backup and returns false, so default
	 * long-click handling still runs. Without a backup, the selection is cleared and the press is
	 * consumed.
	 */
	OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (autoLinkMaskBackup != 0)
			{
				int mask = getAutoLinkMask();
				if (mask != 1) {
					selnotia.util.ToastUtils.showToast(context, "点击启用链接功能");
					setAutoLinkMask(Linkify.WEB_URLS);
					setOnLongClickListener(null);
					Selection.removeSelection((Spannable)getText());
					return true;
				}
				selnotia.util.ToastUtils.showToast(context, "长按可重置链接功能");
				setAutoLinkMask(autoLinkMaskBackup);
				return false;
			} else {
				selnotia.util.ToastUtils.showToast(context, "此项内容不可操作");
				Selection.removeSelection((Spannable)getText());
				return true;
			}
		}
	};
	
	/**
	 * Show mode 1 sets imgGoodShow and 2 sets imgMiddleShow; the default -1 leaves both false.
	 */
	void init(Context context, AttributeSet attrs) {
		if (attrs != null)  {
			TypedArray a = context.obtainStyledAttributes(attrs, StyleIds.Styleable.MyTextView);
			this.directVisitCS = a.getBoolean(0, false);
			int showMode = a.getInt(1, -1);
			this.imgGoodShow = showMode == 1;
			this.imgMiddleShow = showMode == 2;
		}
		this.context = context;
		this.enableAutoLink();
	}
}
