// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which no registry serves and which
// renders maps from Baidu's servers: a plain view that draws nothing of a map. The app only keeps it in
// fields of its map screens.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
