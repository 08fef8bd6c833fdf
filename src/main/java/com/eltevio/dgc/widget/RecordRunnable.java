/*
 * Uploads the recorded audio and hands the reply back to the layout. run starts the upload of the
 * recorder's output file to saveUrl. onResult stores the JSON reply on the layout, then switches
 * to the layout's UI handler to clear the sending state and hide loading before saveAudioResult
 * runs.
 */
package com.eltevio.dgc.widget;

import java.io.File;

import org.json.JSONObject;

import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;

/** 发送录好的语音：上传到 saveUrl，应答回到主线程后交给 saveAudioResult */
class RecordRunnable implements Runnable, HttpCallback {

    final AudioRecordLayout layout;

    RecordRunnable(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // The file is sent as the multipart field "file".
        new HttpAsyncClient(new LocalDb(layout.context)).uploadFile(layout.saveUrl, "file",
                new File(layout.recorder.outputPath), this);
    }

    @Override
    public void onResult(JSONObject json) {
        // Set before posting, so saveAudioResult can read the reply.
        layout.sendResult = json;
        // The reply may arrive off the main thread, so the view updates are posted to uiHandler.
        layout.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                layout.isSending = false;
                layout.showLoading(false);
                layout.saveAudioResult();
            }
        });
    }
}
