package selnotia.widget;

/**
 * 能从用户已上传的图片（云图库）里选图的页面；ImageUploadLayout 的“云图库”按钮交给它。
 */
public interface ImageUploadActivity {

    /** @param show true 时显示云图库以供选择 */
    void selectImageFromServer(boolean show);
}
