/*
 * Title-less dialog with a bold header, a ReplyInputLayout and a row of equal-width buttons
 * ordered by Integer tags. A cancel button with tag 0 is added first and dismisses the dialog.
 * Callers add more buttons through withAction, which chains like withHeader.
 */
package selnotia.lbbs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 发言对话框：标题、评论输入（文字和语音），下面一排按钮。
 */
public class ReplyDialog extends Dialog {

    final TextView header;
    final ReplyInputLayout input;
    final LinearLayout actions;

    public ReplyDialog(Context context, String tag) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        header = new TextView(context);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setTextSize(17);
        root.addView(header);
        input = new ReplyInputLayout(context);
        // The tag is passed on to the input, which uses it to name its recording file.
        input.setTag(tag);
        root.addView(input);
        actions = new LinearLayout(context);
        actions.setGravity(Gravity.CENTER);
        root.addView(actions);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTag(0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Zero width with weight 1 makes every button share the row equally.
        actions.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setContentView(root);
    }

    public ReplyDialog withHeader(String text) {
        header.setText(text);
        return this;
    }

    /** 加一个按钮，按 position 从左到右排；按下不关闭对话框（发送成功后才关） */
    public ReplyDialog withAction(int position, String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(position);
        button.setOnClickListener(listener);
        int index = actions.getChildCount();
        // Ends on the lowest index whose tag exceeds position, so the new button goes just before
        // it and equal tags keep their insertion order. Example: tags [0, 2] plus 1 gives [0, 1,
        // 2], and adding 2 again appends after the existing 2. Every child's tag must be an
        // Integer for the cast.
        for (int i = actions.getChildCount() - 1; i >= 0; i--) {
            if ((Integer) actions.getChildAt(i).getTag() > position) {
                index = i;
            }
        }
        actions.addView(button, index, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    public ReplyInputLayout getReplyInput() {
        return input;
    }
}
