// Stand-in for the paint board library's dialog (com.net.android.widget.PaintBoardDialog), which no
// registry serves: a dialog holding a PaintBoardLayout with 清除 / 取消 / 完成. 完成 saves the picture
// as a PNG under the app's cache dir (paint/) and reports (true, its path) to the PaintListener;
// 取消 reports (false, "取消"); an empty board reports (false, "画板是空的") and stays open.
package com.net.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

public class PaintBoardDialog extends Dialog {

    final PaintBoardLayout board;
    PaintBoardLayout.PaintListener listener;

    public static PaintBoardDialog create(Context context) {
        return new PaintBoardDialog(context);
    }

    PaintBoardDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        board = new PaintBoardLayout(context);
        root.addView(board, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (300 * density)));
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        button(buttons, "清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.clear();
            }
        });
        button(buttons, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                report(false, "取消");
            }
        });
        button(buttons, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
    }

    public void setPaintListener(PaintBoardLayout.PaintListener listener) {
        this.listener = listener;
    }

    void finish() {
        if (!board.isPainted()) {
            report(false, "画板是空的");
            return;
        }
        File file = new File(getContext().getCacheDir(), "paint/paint_" + System.currentTimeMillis() + ".png");
        dismiss();
        if (board.save(file)) {
            report(true, file.getPath());
        } else {
            report(false, "保存图片失败");
        }
    }

    void report(boolean ok, String msg) {
        if (listener != null) {
            listener.onPaintResult(ok, msg);
        }
    }

    static void button(LinearLayout row, String text, View.OnClickListener listener) {
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
