/*
 * Click handler that asks the ImageUploadWidget to show its upload dialog; it keeps no state of
 * its own.
 */
package selnotia.widget;

import android.view.View;

/** 点“添加图片”：打开上传图片的对话框 */
class ImageUploadWidgetClickListener implements View.OnClickListener {

    final ImageUploadWidget widget;

    ImageUploadWidgetClickListener(ImageUploadWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        widget.showDialog();
    }
}
