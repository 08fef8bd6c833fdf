// Stand-in for the paint board library (com.net.android.widget.PaintBoardLayout), which no registry
// serves: a small drawing view. A finger draws black strokes on a white board; the picture can be
// cleared or saved as a PNG file. PaintListener is how the board's dialog reports a saved picture.
package com.net.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PaintBoardLayout extends View {

    /** The result of painting: success and the saved picture's file path, or failure and why. */
    public interface PaintListener {
        void onPaintResult(boolean bFlag, String msg);
    }

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Path stroke = new Path();
    Bitmap board;
    Canvas canvas;
    boolean painted;

    public PaintBoardLayout(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            Bitmap old = board;
            board = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(board);
            canvas.drawColor(Color.WHITE);
            if (old != null) {
                canvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        if (board != null) {
            c.drawBitmap(board, 0, 0, null);
        }
        c.drawPath(stroke, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            stroke.reset();
            stroke.moveTo(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            stroke.lineTo(x, y);
            break;
        case MotionEvent.ACTION_UP:
            stroke.lineTo(x, y);
            if (canvas != null) {
                canvas.drawPath(stroke, paint);
                painted = true;
            }
            stroke.reset();
            break;
        default:
            return false;
        }
        invalidate();
        return true;
    }

    boolean isPainted() {
        return painted;
    }

    void clear() {
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);
        }
        stroke.reset();
        painted = false;
        invalidate();
    }

    /** Writes the picture as PNG; returns false if there is nothing to write or it cannot be written. */
    boolean save(File file) {
        if (board == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return board.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
