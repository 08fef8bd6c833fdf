/*
 * Opens the order history screen by class name with user_start set, falling back to a short toast
 * when no activity of that name resolves.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * “历史订单”：我的订单列表（selnotia.basic.MyOrderActivity，extra user_start）；
 * 该页面还没有加入应用时提示暂未开放
 */
class HistoryClickListener implements View.OnClickListener {

    final MeFragment host;

    HistoryClickListener(MeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent().setClassName(host.getActivity(), "selnotia.basic.MyOrderActivity");
        intent.putExtra("user_start", true);
        // Checking resolveActivity first keeps startActivity from throwing
        // ActivityNotFoundException for a class the app does not declare.
        if (host.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
            host.startActivity(intent);
        } else {
            Toast.makeText(host.getActivity(), "历史订单暂未开放", Toast.LENGTH_SHORT).show();
        }
    }
}
