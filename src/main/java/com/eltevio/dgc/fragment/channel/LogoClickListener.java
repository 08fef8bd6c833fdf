/*
 * Lets the user pick a channel icon from the gallery, using ACTION_PICK on external images.
 */
package com.eltevio.dgc.fragment.channel;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 从相册选频道图标
 */
class LogoClickListener implements View.OnClickListener {
    final CreateChannelFragment fragment;

    LogoClickListener(CreateChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chosen image's URI comes back to the fragment's onActivityResult under request code
        // 2.
        fragment.startActivityForResult(intent, 2);
    }
}
