package com.ixmerel.tools.bitmap.callback;

/**
 * 图片的来处。
 */
public enum LoadSource {
    /** 内存缓存 */
    MEMORY_CACHE,
    /** 磁盘缓存 */
    DISK_CACHE,
    /** 从地址下载 */
    URI
}
