/*
 * Builds and immediately shows a platform AlertDialog whose view is a padded TextView inside a
 * ScrollView, so long tips scroll, with one confirm button whose null listener only closes it.
 */
package selnotia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 系统提示（如用户协议）：标题和一段可滚动的文字，带“确定”按钮。
 */
public class SystemTipsDialog {

    final Context context;

    SystemTipsDialog(Context context) {
        this.context = context;
    }

    public static SystemTipsDialog create(Context context) {
        return new SystemTipsDialog(context);
    }

    /**
     * @param tips  提示的文字
     * @param tipsId 提示的编号，协议等固定的提示为 "0"
     * @param title 标题
     */
    public AlertDialog showSystemTips(String tips, String tipsId, String title) {
        // 16dp in pixels, e.g. 32 px at density 2, used on all four sides of the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setPadding(pad, pad, pad, pad);
        text.setText(tips);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(text);
        return new AlertDialog.Builder(context).setTitle(title).setView(scroll).setPositiveButton("确定", null).show();
    }
}
