/*
 * ImageView that draws its image through a matrix. The image is fitted inside the view, multiplied
 * by scale, centred, and then shifted by a drag offset that is kept within how far the image
 * overhangs the view. Every zoom, whether from a pinch or from the step methods, goes through
 * zoomTo. zoomTo also tells the listener whether swipes belong to the image (zoomed in) or to the
 * pager (at original size). While zoomed, one-finger moves drag the image; pushing further against
 * a side edge hands swipes back to the pager if there is a neighbouring image.
 */
package selnotia.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：按钮或两指缩放（原大的 MIN_SCALE 到 MAX_SCALE 倍），放大后拖动。
 * 放大时滑动留给图片，拖到边上或缩回原大时交还给翻页（TouchImageListener）。
 */
public class TouchImageView extends ImageView {

    public interface TouchImageListener {
        boolean hasPrevious();

        boolean hasNext();

        /** 翻页拿走滑动 */
        void requestFocusScroll();

        /** 滑动留给图片 */
        void releaseFocusScroll();
    }

    public static final double MIN_SCALE = 1.0;
    public static final double MAX_SCALE = 3.0;

    /**
     * Zoom factor on top of fit-to-view. It stays within MIN_SCALE..MAX_SCALE because zoomTo is
     * the only place that assigns it.
     */
    double scale = MIN_SCALE;
    /**
     * offsetX and offsetY are the drag shift in pixels from centred; lastX and lastY hold the
     * previous touch point for move deltas.
     */
    float offsetX, offsetY, lastX, lastY;
    /**
     * When false, moves never drag the image, but a pinch still zooms.
     */
    boolean touchMove = true;
    TouchImageListener listener;
    final ScaleGestureDetector pinch;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous event, so it multiplies the current
                // scale. For example, 2.0 times 1.1 gives 2.2.
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setTouchImageLisenter(TouchImageListener listener) {
        this.listener = listener;
    }

    public void setBigger(double step) {
        zoomTo(scale + step);
    }

    public void setSmaller(double step) {
        zoomTo(scale - step);
    }

    public void reset() {
        zoomTo(MIN_SCALE);
    }

    public double getScale() {
        return scale;
    }

    /** 放大着：滑动应当留给图片 */
    public boolean getNeedFocus() {
        return scale > MIN_SCALE;
    }

    public void setTouchMove(boolean move) {
        touchMove = move;
    }

    void zoomTo(double value) {
        // Clamps the value: 3.5 becomes 3.0 and 0.8 becomes 1.0.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, value));
        // Back at original size the offset is cleared, so the image is centred again.
        if (!getNeedFocus()) {
            offsetX = offsetY = 0;
        }
        updateMatrix();
        // Notified on every call, even when the scale did not actually change.
        if (listener != null) {
            if (getNeedFocus()) {
                listener.releaseFocusScroll();
            } else {
                listener.requestFocusScroll();
            }
        }
    }

    /** 图片居中适应视图再乘 scale，拖动不超出图片的边 */
    void updateMatrix() {
        Drawable d = getDrawable();
        // Before layout (width 0), or with no drawable or no intrinsic size, the matrix is left as
        // it is. setImageDrawable and onSizeChanged call this method again later.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float w = getWidth(), h = getHeight(), iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
        // For example, a 1000x800 view and a 500x500 image fit at min(2, 1.6) = 1.6, which becomes
        // 3.2 at scale 2.
        float fit = (float) (Math.min(w / iw, h / ih) * scale);
        // Half the overhang. The 1600-wide image in a 1000-wide view allows offsetX in ±300, and
        // the limit is 0 when the image fits.
        float maxX = Math.max(0, (iw * fit - w) / 2), maxY = Math.max(0, (ih * fit - h) / 2);
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
        Matrix matrix = new Matrix();
        matrix.postScale(fit, fit);
        matrix.postTranslate((w - iw * fit) / 2 + offsetX, (h - ih * fit) / 2 + offsetY);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pinch detector sees every event first, so the drag below is skipped while a pinch is
        // in progress.
        pinch.onTouchEvent(ev);
        float x = ev.getX(), y = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchMove && getNeedFocus() && !pinch.isInProgress()) {
            float before = offsetX;
            offsetX += x - lastX;
            offsetY += y - lastY;
            updateMatrix();
            // An unchanged offsetX despite horizontal motion means clamping held it, so the image
            // is at a side edge or is no wider than the view.
            boolean atEdge = offsetX == before && x != lastX;
            // Moving left asks for the next page and moving right for the previous one, but only
            // if that page exists.
            if (atEdge && listener != null && (x < lastX ? listener.hasNext() : listener.hasPrevious())) {
                listener.requestFocusScroll();   // 拖到边上再拖，翻到下一张
            }
        }
        // Updated on every event, including DOWN, so the first move measures its delta from the
        // touch-down point.
        lastX = x;
        lastY = y;
        // Consumes all touches, so MOVE events keep arriving.
        return true;
    }
}
