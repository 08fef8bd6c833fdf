/*
 * Opens the location picker for a new channel and waits for its result.
 */
package com.eltevio.dgc.fragment.channel;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.LocationSelectActivity;

/**
 * 选频道的位置
 */
class LocationClickListener implements View.OnClickListener {
    final CreateChannelFragment fragment;

    LocationClickListener(CreateChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The picked location comes back to the fragment's onActivityResult under request code 88.
        fragment.startActivityForResult(new Intent(fragment.getHostContext(), LocationSelectActivity.class), 88);
    }
}
