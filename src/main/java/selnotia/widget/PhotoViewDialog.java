/*
 * Full-screen image dialog. Each show call builds a new ImageListViewLayout, fills it with the
 * image ids starting at index, and shows the dialog. A click reported by the list dismisses the
 * dialog, and dismissing it pauses the list.
 */
package selnotia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

/** 全屏看图：可左右翻页、放大缩小、保存 */
public class PhotoViewDialog extends Dialog {

    ImageListViewLayout imageList;

    public PhotoViewDialog(Context context, int theme) {
        super(context, theme);
    }

    /** 显示 urls（图片 id）中的第 index 张 */
    public void show(String[] urls, int index) {
        // A new layout on every call replaces the previous content, so the same dialog can be
        // shown again with other images.
        imageList = new ImageListViewLayout(getContext());
        setContentView(imageList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageList.setImages(urls, index, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }, null);
        // Set again on each show, and it pauses whichever list is current at dismiss time.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                imageList.onPause();
            }
        });
        show();
    }
}
