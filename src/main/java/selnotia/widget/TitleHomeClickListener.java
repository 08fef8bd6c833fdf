/*
 * Home button for the title bar.
 */
package selnotia.widget;

import android.content.Intent;
import android.view.View;

/**
 * 标题栏的主页按钮：回到应用的主界面（启动页），其上的页面都关掉。
 */
class TitleHomeClickListener implements View.OnClickListener {

    final TitleLayout title;

    TitleHomeClickListener(TitleLayout title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        Intent home = title.getContext().getPackageManager()
                .getLaunchIntentForPackage(title.getContext().getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then nothing happens.
        if (home != null) {
            // CLEAR_TOP finishes the activities above an existing instance of the launch activity,
            // and SINGLE_TOP reuses that instance instead of creating another.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            title.getContext().startActivity(home);
        }
    }
}
