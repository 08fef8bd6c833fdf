/*
 * Shows a text button whose clicks go to EmojiButtonListener, and builds a popup grid of emoji
 * icons shown at the bottom of the window. Tapping an icon closes the popup and passes the
 * listener the icon's index, the marker pattern and an Intent carrying the bracketed title under
 * "patterStr". initEmojiPopWin builds the grid from emojiTitles and emojiImgs, and showPopWin does
 * nothing until it has run, since popWin stays null.
 */
package selnotia.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import selnotia.imgtop.R;

import java.util.regex.Pattern;

/**
 * 表情按钮：点开一格表情，点一个就把它的标记（如 [f003]，名字见 R.array.emoji_titles）交给监听。
 */
public class EmojiInputLayout extends LinearLayout {

    public interface OnEmojiListener {
        /**
         * 选了一个表情
         * @param actionId 表情的序号
         * @param pattern 表情标记的格式
         * @param data "patterStr"：要插入的标记
         */
        void onAdd(int actionId, Pattern pattern, Intent data);
    }

    /** 表情图，与 R.array.emoji_titles 一一对应 */
    public static int[] emojiImgs = { R.drawable.emoji_f000, R.drawable.emoji_f001, R.drawable.emoji_f002,
            R.drawable.emoji_f003, R.drawable.emoji_f004, R.drawable.emoji_f005, R.drawable.emoji_f006,
            R.drawable.emoji_f007, R.drawable.emoji_f008, R.drawable.emoji_f009, R.drawable.emoji_f010,
            R.drawable.emoji_f011 };

    /** 表情标记 [f000]–[f199] */
    public static final Pattern EMOJI_PATTERN = Pattern.compile("\\[f[0-1][0-9][0-9]\\]");

    /**
     * Icons per grid row; with the 12 images and enough titles, this gives two rows of six.
     */
    static final int COLUMNS = 6;

    Context context;
    String[] emojiTitles;
    PopupWindow popWin;
    /**
     * May be null; a tap then only dismisses the popup.
     */
    OnEmojiListener listener;

    public EmojiInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiInputLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared by both constructors; the button is the only child added here.
     */
    void init(Context context) {
        this.context = context;
        TextView button = new TextView(context);
        button.setText("表情");
        button.setPadding(16, 8, 16, 8);
        button.setOnClickListener(new EmojiButtonListener(this));
        addView(button);
    }

    public void setListener(OnEmojiListener listener) {
        this.listener = listener;
    }

    /** 建表情格的弹窗（每次按当前的 emojiTitles） */
    void initEmojiPopWin() {
        // 36dp in pixels, e.g. 72 px at density 2, used as each icon's width and height.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        grid.setBackgroundColor(Color.WHITE);
        LinearLayout row = null;
        // Taking the shorter of the two arrays keeps both indexes in range; e.g. 20 titles and 12
        // images show 12 icons.
        int count = Math.min(emojiTitles.length, emojiImgs.length);
        for (int i = 0; i < count; i++) {
            // A new row starts at 0, 6, 12…, so row is set before the first icon is added; with
            // count 0 the grid stays empty.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            ImageView icon = new ImageView(context);
            icon.setImageResource(emojiImgs[i]);
            icon.setContentDescription(emojiTitles[i]);
            icon.setPadding(4, 4, 4, 4);
            // A final copy for the click handler, which runs long after the loop has moved on.
            final int index = i;
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before the listener is told.
                    showPopWin(false);
                    if (listener != null) {
                        // emojiTitles is read at click time, so the marker follows the array as it
                        // stands then.
                        listener.onAdd(index, EMOJI_PATTERN, new Intent().putExtra("patterStr", "[" + emojiTitles[index] + "]"));
                    }
                }
            });
            row.addView(icon, new LayoutParams(size, size));
        }
        // Replaces any earlier popup; the last argument makes it focusable.
        popWin = new PopupWindow(grid, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setOutsideTouchable(true);
    }

    void showPopWin(boolean show) {
        if (popWin == null) {
            return;
        }
        // State changes only when needed, so a repeated show or hide has no further effect.
        if (show && !popWin.isShowing()) {
            popWin.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        } else if (!show && popWin.isShowing()) {
            popWin.dismiss();
        }
    }
}
