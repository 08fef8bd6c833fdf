/*
 * Plain holder for one picked local image: id, original path, thumbnail path and rotation in
 * degrees. Only id and origin_path can be set here; thumbnail path and rotation are only read.
 */
package com.ixmerel.tools.entity;

/**
 * 选中的一张本地图片：原图路径、缩略图路径和要转的角度
 */
public class ImageItem {

    private String id;
    private String origin_path;
    private String thumbnail_path;
    private int rotationDegree;

    public void setId(String id) {
        this.id = id;
    }

    public String getOrigin_path() {
        return origin_path;
    }

    public void setOrigin_path(String origin_path) {
        this.origin_path = origin_path;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public int getRotationDegree() {
        return rotationDegree;
    }
}
