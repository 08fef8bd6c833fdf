/*
 * Shows a fixed load-failure message. It inflates a simple layout, overwrites its single text view
 * with an error string, and keeps no other state beyond the base fragment's lifecycle.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.activity.basic.BaseFragment;

import selnotia.imgtop.R;

public class LoadErrorFragment extends BaseFragment {

    private LinearLayout rootView;
    private TextView messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_zero, container, false);
        this.messageText = (TextView) rootView.findViewById(R.id.tv);
        messageText.setText("加载出现问题！");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
