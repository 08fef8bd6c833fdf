/*
 * A Dialog with no window title whose content is built in code: a white vertical column with a
 * bold title, optional message, content or custom views, and a row of equal-width buttons ordered
 * by position. Every content adder inserts just above the button row, so those parts appear in
 * call order. Each button's own handler dismisses the dialog before running the caller's listener,
 * and the builder-style methods return this for chaining.
 */
package selnotia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 应用的提示框：标题和一排按钮（位置 1 左、2 中、4 右），按下按钮先关掉对话框再执行它的监听。
 */
public class MyAlertDialog extends Dialog {

    final LinearLayout root;
    final TextView titleView;
    final LinearLayout buttonRow;

    public static MyAlertDialog create(Context context) {
        return new MyAlertDialog(context);
    }

    MyAlertDialog(Context context) {
        super(context);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 12dp in pixels, used for the outer padding and the gap under the title.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);// 文字是浅色主题的深色

        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(17);
        titleView.setPadding(0, 0, 0, pad);
        // Hidden until setTitle gets a non-null text.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        root.addView(buttonRow);

        setContentView(root);
    }

    public MyAlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * 加一个按钮；同一位置再加则替换。
     * @param position 1 左、2 中、4 右
     */
    public MyAlertDialog setButtonWithText(String text, int position, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        // The position tag is how later calls find and order this button; every child of buttonRow
        // must carry an Integer tag for the cast below.
        button.setTag(position);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs with the dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Scanning from the end, a same-position button is removed and the insert point moved back
        // one, while a higher position sets the point; e.g. tags [1,4] plus 2 give index 1 and
        // [1,2,4], and [1,2,4] plus 2 removes the old 2 and inserts at 1 again.
        int index = buttonRow.getChildCount();
        for (int i = buttonRow.getChildCount() - 1; i >= 0; i--) {
            int at = (Integer) buttonRow.getChildAt(i).getTag();
            if (at == position) {
                buttonRow.removeViewAt(i);
                index--;
            } else if (at > position) {
                index = i;
            }
        }
        // Zero width with weight 1 makes the buttons share the row equally.
        buttonRow.addView(button, index, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    // ---- 帖子页（selnotia.lbbs）用到的

    /** 只有标题和文字、点空白处关闭的提示框 */
    public static MyAlertDialog from(Context context) {
        MyAlertDialog dialog = new MyAlertDialog(context);
        // Tapping outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public MyAlertDialog withTitle(String title) {
        return setTitle(title);
    }

    /** 标题下的一段文字 */
    public MyAlertDialog withMessage(String message) {
        TextView messageView = new TextView(getContext());
        messageView.setText(message == null ? "" : message);
        messageView.setTextSize(16);
        // Inserted just above the buttons, so several messages stack in call order.
        root.addView(messageView, root.indexOfChild(buttonRow));
        return this;
    }

    // ---- 图片上传框（ImageUploadWidget）用到的

    /** 自定义内容所在的滚动区，在标题和按钮之间 */
    CustomArea customArea;
    /**
     * Read by CustomArea on every intercept check, so a change takes effect on an area already
     * shown.
     */
    boolean scrollInterceptable = true;

    /** 标题下放一个自定义视图（再放则替换） */
    public MyAlertDialog setCustomView(View view) {
        // The scroll area is created and placed once; later calls only swap its single child.
        if (customArea == null) {
            customArea = new CustomArea(getContext());
            root.addView(customArea, root.indexOfChild(buttonRow),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        customArea.removeAllViews();
        customArea.addView(view);
        return this;
    }

    /** 自定义内容区是否拦下滑动自己滚动；false 时滑动交给内容里的视图 */
    public MyAlertDialog setScrollInterceptable(boolean interceptable) {
        scrollInterceptable = interceptable;
        return this;
    }

    /** 按钮一排的显示与隐藏 */
    public MyAlertDialog setOpVisibility(int visibility) {
        buttonRow.setVisibility(visibility);
        return this;
    }

    class CustomArea extends ScrollView {

        CustomArea(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When false, interception is refused outright so moves reach the content's own views.
            return scrollInterceptable && super.onInterceptTouchEvent(ev);
        }
    }

    // ---- 设置页（selnotia.imgtop）和检查更新用到的

    /** 标题下的一段文字 */
    public MyAlertDialog setContent(String content) {
        TextView contentView = new TextView(getContext());
        contentView.setText(content == null ? "" : content);
        contentView.setTextSize(15);
        // Same placement as withMessage, so it stacks above the buttons in call order.
        root.addView(contentView, root.indexOfChild(buttonRow));
        return this;
    }

    /** 加一个“确定”按钮，位置同 setButtonWithText */
    public MyAlertDialog setButton(int position, View.OnClickListener listener) {
        return setButtonWithText("确定", position, listener);
    }

    // ---- 云通讯录传送门（CircleInfoPopWin）用到的

    /** 左右的留白（像素） */
    public MyAlertDialog setHorizontalPadding(int padding) {
        // Top and bottom keep their current padding, 12dp unless changed.
        root.setPadding(padding, root.getPaddingTop(), padding, root.getPaddingBottom());
        return this;
    }
}
