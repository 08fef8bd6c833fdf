/*
 * On click, reloads emojiTitles from resources, then builds the emoji popup with initEmojiPopWin
 * and shows it with showPopWin(true).
 */
package selnotia.widget;

import android.view.View;

import selnotia.imgtop.R;

class EmojiButtonListener implements View.OnClickListener {

	final EmojiInputLayout layout;
	
	EmojiButtonListener(EmojiInputLayout layout){
		this.layout=layout;
	}
	@Override
	public void onClick(View view) {
		layout.emojiTitles=layout.context.getResources().getStringArray(R.array.emoji_titles);
		
		layout.initEmojiPopWin();
		layout.showPopWin(true);
	}

}
