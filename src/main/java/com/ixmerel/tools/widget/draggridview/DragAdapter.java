package com.ixmerel.tools.widget.draggridview;

/**
 * DragGridView 的适配器：拖动时交换数据，并隐藏被拖动的那一项。
 */
public interface DragAdapter {

    /** 把 oldPosition 的数据移到 newPosition */
    void reorderItems(int oldPosition, int newPosition);

    /** 隐藏 hiddenPosition 的项，-1 表示都显示 */
    void setHiddenItem(int hiddenPosition);
}
