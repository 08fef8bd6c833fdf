/*
 * Share button for the title bar.
 */
package selnotia.widget;

import android.content.Intent;
import android.view.View;

/**
 * 标题栏的分享按钮：页面设了分享监听就由它分享，否则用系统分享发出页面给的文字（没有时为标题）。
 */
class TitleShareClickListener implements View.OnClickListener {

    final TitleLayout title;

    TitleShareClickListener(TitleLayout title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // A set share listener takes over completely, and the system chooser is not shown.
        if (title.shareListener != null) {
            title.shareListener.onSetShare();
            return;
        }
        // Falls back to the title when no share-string listener is set; a null result is sent as
        // empty text.
        String text = title.shareStrListener != null ? title.shareStrListener.getShareStr() : title.getTitle();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        title.getContext().startActivity(Intent.createChooser(send, "分享"));
    }
}
