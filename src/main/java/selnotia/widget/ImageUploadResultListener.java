/*
 * Closes the widget's dialog only on success and only while it is showing, then always forwards
 * the result to the widget's listener, failures included.
 */
package selnotia.widget;

/**
 * 对话框里的图片传完了：成功时关掉对话框，把结果（图片 id，种类 "img"）交给控件的监听。
 */
class ImageUploadResultListener implements ImageUploadLayout.UploadListener {

    final ImageUploadWidget widget;

    ImageUploadResultListener(ImageUploadWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onResult(boolean result, String msg, String imgId) {
        if (result && widget.dialog != null && widget.dialog.isShowing()) {
            widget.dialog.dismiss();
        }
        // The msg text is not passed on; the listener gets only the flag, the id and "img".
        widget.listener.onUploadResult(result, imgId, "img");
    }
}
