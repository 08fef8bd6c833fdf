// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which no registry serves and which
// renders maps from Baidu's servers: a plain view that draws nothing of a map. It keeps the point it is
// centred on (getController().setCenter, getMapCenter); a tap moves the centre to the point tapped, the
// view's width spanning 0.02 degrees.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends View {

    static final double SPAN = 0.02;

    GeoPoint center = new GeoPoint(0, 0);
    private final MapController controller = new MapController(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    /** The SDK's lifecycle calls, which pause, resume and release its renderer; the stand-in has none. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            double degreesE6 = SPAN * 1e6 / getWidth();
            center = new GeoPoint((int) (center.getLatitudeE6() - (event.getY() - getHeight() / 2f) * degreesE6),
                    (int) (center.getLongitudeE6() + (event.getX() - getWidth() / 2f) * degreesE6));
        }
        return true;
    }
}
