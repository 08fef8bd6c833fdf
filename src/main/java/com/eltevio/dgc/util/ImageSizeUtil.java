/*
 * Collects the sizes of a post's images that are large enough to show.
 */
package com.eltevio.dgc.util;

import com.eltevio.dgc.entity.api.PostsSimpleInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子中可以显示的图片
 */
public class ImageSizeUtil {

    /**
     * @return 图片id到宽高（"w"、"h"）的映射，只含宽高都不小于120的图片，按帖子中的顺序
     */
    public static Map<String, Map<String, Integer>> getImageSizes(PostsSimpleInfo post) {
        // LinkedHashMap keeps the order of img_list.
        Map<String, Map<String, Integer>> sizes = new LinkedHashMap<String, Map<String, Integer>>();
        List<String> pics = post.getImg_list();
        Map<String, String> wh = post.getImg_wh();
        // A post without an image list or a size map yields an empty map.
        if (pics == null || wh == null) {
            return sizes;
        }
        for (String pic : pics) {
            // Sizes are keyed by the image id with a w or h prefix. For id a1 with wa1=640 and
            // ha1=100, the height is below 120, so a1 is skipped.
            String w = wh.get("w" + pic);
            String h = wh.get("h" + pic);
            // A missing size counts as 0 and drops the image; a non-numeric one makes parseInt
            // throw NumberFormatException.
            int width = w == null ? 0 : Integer.parseInt(w);
            int height = h == null ? 0 : Integer.parseInt(h);
            if (width >= 120 && height >= 120) {
                Map<String, Integer> size = new HashMap<String, Integer>();
                size.put("w", width);
                size.put("h", height);
                sizes.put(pic, size);
            }
        }
        return sizes;
    }
}
