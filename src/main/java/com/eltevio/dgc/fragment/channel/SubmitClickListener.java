/*
 * Passes the submit tap straight to the fragment's submitChannel, which does the actual creation.
 */
package com.eltevio.dgc.fragment.channel;

import android.view.View;

/**
 * 创建频道
 */
class SubmitClickListener implements View.OnClickListener {
    final CreateChannelFragment fragment;

    SubmitClickListener(CreateChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitChannel();
    }
}
