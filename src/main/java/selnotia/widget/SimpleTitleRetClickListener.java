/*
 * Back button for the simple title bar.
 */
package selnotia.widget;

import android.app.Activity;
import android.view.View;

/**
 * 简单标题栏的返回按钮（页面没有另设时）：关掉所在的页面。
 */
class SimpleTitleRetClickListener implements View.OnClickListener {

    final TitleSimpleLayout title;

    SimpleTitleRetClickListener(TitleSimpleLayout title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // When the view's context is not an Activity, the click does nothing.
        if (title.getContext() instanceof Activity) {
            ((Activity) title.getContext()).finish();
        }
    }
}
