/*
 * Listener for a pick from the server image gallery.
 */
package selnotia.widget;

/** 从云图库（UserImgsPopWin）选了图：这张图就是上传框的结果，像传完一样交给它的监听 */
public class ServerImageListener implements UserImgsPopWin.ResultListener {

    final ImageUploadLayout uploadLayout;

    public ServerImageListener(ImageUploadLayout uploadLayout) {
        this.uploadLayout = uploadLayout;
    }

    @Override
    public void onResult(boolean ok, String op, String imgId) {
        // A failed pick is dropped without telling the upload listener. On success, imgId is
        // stored on the layout first and then reported as a successful upload.
        if (ok) {
            uploadLayout.imgId = imgId;
            uploadLayout.uploadListener.onResult(true, op, imgId);
        }
    }
}
