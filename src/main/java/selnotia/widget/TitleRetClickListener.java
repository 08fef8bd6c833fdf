/*
 * Back button for the title bar.
 */
package selnotia.widget;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏的返回按钮：关掉所在的页面。
 */
class TitleRetClickListener implements View.OnClickListener {

    final TitleLayout title;

    TitleRetClickListener(TitleLayout title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // When the title's context is not an Activity, the click does nothing.
        if (title.getContext() instanceof Activity) {
            ((Activity) title.getContext()).finish();
        }
    }
}
