/*
 * Holds a maximum width and height for a decoded image, stored as given without any range check.
 */
package com.ixmerel.tools.bitmap.config;

/**
 * 一次显示所用的设置：解码后图片的最大尺寸。
 */
public class DisplayConfig {

    private final int maxWidth;
    private final int maxHeight;

    public DisplayConfig(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
