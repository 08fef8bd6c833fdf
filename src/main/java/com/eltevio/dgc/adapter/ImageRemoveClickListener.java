/*
 * Handles a tap on a grid cell's delete button: drops the image's path from
 * PostedNewActivity.selectedImages and removes the item at the captured position. It keeps a
 * trailing add slot, then rebinds the grid through setImages and notifyDataSetChanged.
 */
package com.eltevio.dgc.adapter;

import android.view.View;

import com.eltevio.dgc.activity.PostedNewActivity;
import com.ixmerel.tools.entity.ImageItem;

class ImageRemoveClickListener implements View.OnClickListener {
    final ImageGridAdapter adapter;
    final int position;

    ImageRemoveClickListener(ImageGridAdapter imageGridAdapter, int position) {
        this.adapter = imageGridAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PostedNewActivity.selectedImages.remove(this.adapter.images.get(this.position).getOrigin_path());
        this.adapter.images.remove(this.position);
        // keep an empty "add" slot once the list drops below the maximum
        if (this.adapter.images.size() == 8 && this.adapter.images.get(7).getOrigin_path().length() > 0) {
            // Example: removing one of nine real images leaves eight with a real item at index 7,
            // so a blank item is appended; a list already ending in a blank has it at index 7 and
            // gets none.
            ImageItem item = new ImageItem();
            item.setOrigin_path("");
            item.setId("");
            this.adapter.images.add(item);
        }
        this.adapter.setImages(this.adapter.images);
        this.adapter.notifyDataSetChanged();
    }
}
