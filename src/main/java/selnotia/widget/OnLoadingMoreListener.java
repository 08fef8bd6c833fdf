/*
 * Abstract click listener that turns every click into a call to onLoadingMore and ignores the
 * view.
 */
package selnotia.widget;

import android.view.View;

/** 点“查看更多”：onLoadingMore */
public abstract class OnLoadingMoreListener implements View.OnClickListener {

    public abstract void onLoadingMore();

    @Override
    public void onClick(View v) {
        onLoadingMore();
    }
}
