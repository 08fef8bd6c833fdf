/*
 * Mutable popup-menu entry with a label, a label color and a drawable resource id. Because an
 * itemNameColor of 0 means the default color, callers must test for 0 before applying the color.
 */
package com.eltevio.dgc.entity;

/**
 * 弹出菜单的一项
 */
public class ItemEntity {

    private String itemName;
    private int itemNameColor;// 0 为默认颜色
    private int drawableId;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemNameColor() {
        return itemNameColor;
    }

    public void setItemNameColor(int itemNameColor) {
        this.itemNameColor = itemNameColor;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
