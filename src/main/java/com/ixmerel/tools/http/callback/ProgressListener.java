package com.ixmerel.tools.http.callback;

/**
 * 传输进度，在传输线程上调用（上传请求体时 isUploading 为 true，下载文件时为 false）。
 */
public interface ProgressListener {

    /** @return false 时停止传输 */
    boolean onProgress(long total, long current, boolean isUploading);
}
