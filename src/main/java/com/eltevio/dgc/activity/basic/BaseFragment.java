package com.eltevio.dgc.activity.basic;

import android.content.Context;
import android.support.v4.app.Fragment;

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
}
