/*
 * Fallback RecordListener used when none is set; every callback is a no-op.
 */
package com.eltevio.dgc.widget;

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
    public boolean onSendCheck(boolean bForceSend, String attachId, long timeLength, String fileName) {
        // Returns false for every send check, whatever the arguments are.
        return false;
    }

    @Override
    public void onSendResult(boolean bSendOk, String msg, String attachId, long timelen) {
    }
}
