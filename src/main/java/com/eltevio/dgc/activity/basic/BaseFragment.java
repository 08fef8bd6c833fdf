/*
 * Base fragment that gives subclasses the hosting activity as their context and a one-call way to
 * show a short toast through that activity.
 */
package com.eltevio.dgc.activity.basic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 页面的基类
 */
public class BaseFragment extends Fragment {

    /**
     * 页面所在的界面
     */
    public Context getHostContext() {
        return getActivity();
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
