/*
 * Shows the current URL in a long toast when the link title bar is long-pressed.
 */
package com.eltevio.dgc.fragment;

import android.view.View;
import android.widget.Toast;

/**
 * 长按超链标题栏显示当前网址
 */
class SuperLinkTitleLongClickListener implements View.OnLongClickListener {

    final SuperLinkFragment fragment;

    SuperLinkTitleLongClickListener(SuperLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(v.getContext(), fragment.getCurrentUrl(), Toast.LENGTH_LONG).show();
        // Returning true consumes the press so no click fires after it.
        return true;
    }
}
