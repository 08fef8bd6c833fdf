/*
 * A compound input view that combines a text field, an audio recorder, an audio player and emoji,
 * image and paint inputs, all inflated from one layout in init, which both constructors call.
 * Callers configure it through setRecord or setInitInfo, which set the upload parameters and
 * extras visibility and then call loadAudio to fill the text and the player. Emoji picks, uploaded
 * images and paint results all end in insertText. A successful audio upload goes through loadAudio
 * and then, when enabled, to the CSShareLayout listener's onSave.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnotia.AudioPlayLayout;
import com.selnotia.CSShareLayout;
import com.net.android.widget.PaintBoardDialog;
import com.net.android.widget.PaintBoardLayout;

import selnotia.imageparser.EmojiParser;
import selnotia.imageparser.PatternUtil;
import selnotia.imgtop.StyleIds;
import selnotia.imgtop.R;
import selnotia.util.Logger;

import java.util.regex.Pattern;

/**
 * Implements the paint listener so the PaintBoardDialog opened by showPaintBoard reports back
 * through onPaintResult.
 */
public class AudioTextRecord extends LinearLayout implements PaintBoardLayout.PaintListener {
	public static String TAG = "AudioTextRecord-TAG";
	EditText textInput = null;
	View textArea = null;
	AudioRecordLayout recordLayout = null;
	AudioPlayLayout audioPlayLayout = null;
	EmojiInputLayout emojiInput = null;
	EmojiParser helper = null;
	ImageUploadWidget imgUploadWidget = null;
	PaintBoardDialog paintBoard = null;
	
	View paintBoardBtn = null;
	View delBtn = null;
	View audioPlayArea = null;
	
	Context context = null;
	
	/**
	 * Mirrors the values passed to the last loadAudio call; getAudioId and getAudioLen return
	 * these, not anything read back from the player.
	 */
	String audioId = null;
	String text = null;
	long audioLen;
	
	String audioPath = null;
	String uploadUrl = null;
	
	/**
	 * showExtras toggles the emoji input, text area and paint button in setRecord; playable keeps
	 * the play area visible even when the player has no audio.
	 */
	boolean showExtras = true;
	boolean playable = false;
	/**
	 * Read from styled attribute index 0; when true, init installs a focus listener that empties
	 * the text on every focus gain.
	 */
	boolean focusClearable = false;
	
	/**
	 * onSave fires only when this flag is true and callback is non-null, so setCallback(false,
	 * listener) silences it.
	 */
	boolean hasCallback = false;
	
	int minLines = 6;
	int maxLines = 2;
	
	/**
	 * Bundles the arguments of setRecord for setInitInfo. The four-argument constructor leaves
	 * audioId and text null and length 0, so loadAudio then shows empty text.
	 */
	public static class AudioInfo2 {
		public String audioId = null;
		public String text = null;
		public String audioPath = null;
		public String uploadUrl = null;
		public long length = 0;
		public boolean playable = false;
		public boolean visible = true;
	
		public AudioInfo2() {
			
		}
		
		public AudioInfo2(String audioPath, String uploadUrl, boolean visible,
				boolean playable) {
			this.audioPath = audioPath;
			this.uploadUrl = uploadUrl;
			this.playable = playable;
			this.visible = visible;
		}
	}
	
	CSShareLayout.Listener callback = null;
	
	public AudioTextRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AudioTextRecord(Context context) {
		super(context);
		init(context, null);
	}
	
	public void setCallback(boolean hasCallback, CSShareLayout.Listener callback) {
		this.hasCallback = hasCallback;
		this.callback = callback;
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden recorder takes no layout space.
	 */
	public void setRecordVisiable(boolean visiable) {
		if (visiable) {
			recordLayout.setVisibility(View.VISIBLE);
		} else {
			recordLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets playable before calling loadAudio, because loadAudio reads it to decide whether the
	 * play area shows.
	 */
	public void setRecord(String audioId, long audioLen, String defaultText, String audioPath,
			String uploadUrl, boolean visible, boolean playable) {
		this.audioPath = audioPath;
		this.uploadUrl = uploadUrl;
		// The third upload parameter is passed as null here; setRecordUploadUrl is the only shown
		// path that supplies it.
		recordLayout.setUploadParams(this.audioPath, this.uploadUrl, null);
		this.showExtras = visible;
		this.playable = playable;
		
		if (this.showExtras) {
			emojiInput.setVisibility(VISIBLE);
			textArea.setVisibility(VISIBLE);
			if (this.paintBoardBtn != null) this.paintBoardBtn.setVisibility(VISIBLE);
		} else {
			emojiInput.setVisibility(GONE);
			textArea.setVisibility(GONE);
			if (this.paintBoardBtn != null) this.paintBoardBtn.setVisibility(GONE);
		}
		this.loadAudio(defaultText, audioId, audioLen);
	}

	public void setInitInfo(AudioInfo2 info) {
		this.setRecord(info.audioId, info.length, info.text, info.audioPath, 
				info.uploadUrl, info.visible, info.playable);
	}
	
	/**
	 * A null text becomes an empty string before it reaches the EditText. setAudio must run before
	 * hasAudio, because the check reads the player's new state. The area hides only when the
	 * player reports no audio and playable is false.
	 */
	public void loadAudio(String text, String audioId, long audioLen) {
		this.audioId = audioId;
		this.audioLen = audioLen;
		
		this.text = text;
		this.text = this.text==null?"":this.text;
		textInput.setText(this.text);
		
		audioPlayLayout.setAudio(this.audioId, this.audioLen);
		if (!audioPlayLayout.hasAudio() && !playable) {
			audioPlayArea.setVisibility(View.GONE);
		} else {
			audioPlayArea.setVisibility(View.VISIBLE);
		}
	}
	
	public AudioPlayLayout getAudioPlay() {
		return audioPlayLayout;
	}
	
	/**
	 * Inflation must come before every findViewById. Attributes must be read before the focus
	 * listener step, because focusClearable decides whether that listener is installed.
	 */
	void init(Context context, AttributeSet attrs) {
		this.context = context;
		
		this.helper = new EmojiParser(context);
		
		LayoutInflater.from(context).inflate(R.layout.audio_text_record, this, true);

		if (attrs != null) {
			// Indices 0, 1 and 2 map to focusClearable, minLines and maxLines; absent attributes
			// keep the field initializers as defaults, and the TypedArray is recycled once read.
			TypedArray a = context.obtainStyledAttributes(attrs, StyleIds.Styleable.AudioTextRecord);
			
			this.focusClearable = a.getBoolean(0, this.focusClearable);
			this.minLines = a.getInt(1, this.minLines);
			this.maxLines = a.getInt(2, this.maxLines);
			a.recycle();
		}
		
		this.textInput = (EditText) this.findViewById(R.id.text);
		this.textArea = this.findViewById(R.id.textArea);
		
		if (this.focusClearable) { //focus listener
			textInput.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							setText("");
						}
					}
				});
		}
		
		
		this.recordLayout = (AudioRecordLayout) this.findViewById(R.id.audio_record);
		this.audioPlayLayout = (AudioPlayLayout)this.findViewById(R.id.audio_play);		
		this.emojiInput = (EmojiInputLayout)this.findViewById(R.id.emoji_input);
		this.imgUploadWidget = (ImageUploadWidget)this.findViewById(R.id.img_upload);
		// The image uploader stays hidden until showUploadWidget is called with an Activity.
		this.imgUploadWidget.setVisibility(View.GONE);
		
		this.delBtn = this.findViewById(R.id.del);
		this.audioPlayArea = this.findViewById(R.id.audio_play_area);
		
		// The play area is null-checked here, but loadAudio uses it without a check.
		if (this.audioPlayArea != null) {
			this.audioPlayArea.setVisibility(View.GONE);
		}
		
		//click event listen
		this.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete resets to id "0" and length 0, and it also wipes the typed text because
				// the text argument is empty.
				loadAudio("", "0", 0);
			}
		});
			
		View rootView = this.findViewById(R.id.root_view);
		
		recordLayout.setAnchorView(rootView);
		// audioPath and uploadUrl are still null at this point; setRecord later sends the real
		// values.
		recordLayout.setUploadParams(this.audioPath, this.uploadUrl, null);
		
		recordLayout.setListener(new AudioRecordLayout.RecordListener() {
				@Override
				public void onUploadResult(boolean success, String msg, String id, long length) {
					// Failed uploads are ignored. On success, audioId and text are cleared first.
					// getText then re-reads the EditText, so the typed text survives the reload.
					// If id is null, the fields stay cleared but the view is not reloaded.
					if (!success) return;
					audioId = null;
					text = null;
					if (id != null){
						loadAudio(getText(), id, length);
						if (hasCallback && callback != null) {
							callback.onSave();
						}
					}
				}

				@Override
				public void onRecordStart() {
				}

				@Override
				public boolean onRecordFinished(boolean success, String msg, long xlen, String fp) {
					// Returns false for every finished recording and keeps no state from it.
					return false;
				}
		
			});
	
		emojiInput.setListener(new EmojiInputLayout.OnEmojiListener() {
				@Override
				public void onAdd(int actionId, Pattern pattern, Intent data) {
					// The pattern string arrives in the intent extra keyed "patterStr".
					insertText(data.getStringExtra("patterStr"));
				}
					
		});
		
		imgUploadWidget.setListener(new ImageUploadWidget.UploadListener() {
				@Override
				public void onUploadResult(boolean suc, String id, String xkind) {
					// Spaces around the pattern keep it separated from neighbouring text.
					if (suc) insertText(" "+PatternUtil.toPattern(id)+" ");
				}
			});
		
		this.paintBoardBtn = this.findViewById(R.id.paint_board_btn);
		// The paint button is optional in the layout; without it, the paint board can't be opened
		// from this view.
		if (this.paintBoardBtn != null) {
			this.paintBoardBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPaintBoard();
					}
				});
		}
	}
	
	/**
	 * A new dialog is created on each call. The key listener returns false only for BACK, so BACK
	 * keeps its default handling while every other key is consumed.
	 */
	void showPaintBoard() {
		paintBoard = PaintBoardDialog.create(context);
		paintBoard.setPaintListener(this);
		paintBoard.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return false;
					}
					return true;
				}	
		});
		paintBoard.show();
	}
	
	/**
	 * Inserts at the cursor when it lies in [0, length), and appends otherwise. For example, with
	 * "ab" and the cursor at 1 the result is "a"+text+"b", while a cursor at 2 or -1 appends. The
	 * content is then set again through setText, and the cursor moves to the end of the whole
	 * text, not just past the insertion.
	 */
	void insertText(String text) {
		if (text != null) {
			int index = this.textInput.getSelectionStart();
			Editable toBeInsert = this.textInput.getEditableText();
			if(index >= 0 && index < toBeInsert.length()){
				toBeInsert.insert(index, text);
			}else{
				toBeInsert.append(text);
			}
			this.textInput.setText(this.textInput.getText());
			index += text.length();
			if (this.textInput.getText() != null)
				this.textInput.setSelection(this.textInput.getText().length());
		}
	}
	
	public void showUploadWidget(Activity activity) {
		imgUploadWidget.setInitInfo(activity);
		imgUploadWidget.setVisibility(View.VISIBLE);
	}
	
	public ImageUploadWidget getImgUploadWidget() {
		return imgUploadWidget;
	}
	
	/**
	 * Keeps the path and URL stored by setRecord and supplies only the third parameter.
	 */
	public void setRecordUploadUrl(String uploadUrl) {
		recordLayout.setUploadParams(this.audioPath, this.uploadUrl, uploadUrl);
	}
	
	/**
	 * Also refreshes the cached text field as a side effect, which the upload listener relies on.
	 */
	public String getText() {
		this.text = this.textInput.getText().toString();
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
		this.text = this.text==null?"":this.text;
		this.textInput.setText(this.text);
	}
	
	public String getAudioId() {
		return this.audioId;
	}
	
	public long getAudioLen() {
		return this.audioLen;
	}

	/**
	 * On success msg is treated as an image id and inserted as a spaced pattern; on failure it is
	 * only logged.
	 */
	@Override
	public void onPaintResult(boolean bFlag, String msg) {
		if (bFlag) {
			insertText(" "+PatternUtil.toPattern(msg)+" ");
		} else {
			Logger.log(TAG, "bFlag:"+bFlag+" msg:"+msg);
		}
	}
}
