/*
 * RecordListener that does nothing: it ignores the start and upload events and answers false when
 * a recording finishes.
 */
package selnotia.widget;

/** 没有设监听时：录完由控件自己上传，结果只有控件的提示 */
class DefaultRecordListener implements AudioRecordLayout.RecordListener {

    final AudioRecordLayout layout;

    DefaultRecordListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public boolean onRecordFinished(boolean success, String msg, long xlen, String fp) {
        return false;
    }

    @Override
    public void onUploadResult(boolean success, String msg, String audio_id, long len) {
    }
}
