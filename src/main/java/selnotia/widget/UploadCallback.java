/*
 * HTTP callback for an audio upload.
 */
package selnotia.widget;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

/** 录音上传的应答：回到主线程，收起“上传中”，处理结果 */
class UploadCallback implements HttpCallback {

    final AudioRecordLayout layout;

    UploadCallback(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onResult(JSONObject json) {
        // The result is stored on the callback thread. The sending flag, the loading view and
        // handleUploadResult then run in that order on the handler's thread.
        layout.uploadResult = json;
        layout.handler.post(new Runnable() {
            @Override
            public void run() {
                layout.sending = false;
                layout.showLoading(false);
                layout.handleUploadResult();
            }
        });
    }
}
