/*
 * Abstract click listener that turns every click into a call to onRefresh.
 */
package selnotia.widget;

import android.view.View;

/** 加载失败后点“刷新”：onRefresh */
public abstract class OnRefreshListener implements View.OnClickListener {

    public abstract void onRefresh();

    @Override
    public void onClick(View v) {
        onRefresh();
    }
}
