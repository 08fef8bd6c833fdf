/*
 * Base activity that fixes how every subclass builds itself. It runs the framework's onCreate
 * first and then the three abstract hooks in a set order. A subclass sets its content view, then
 * finds and wires views, then loads data into them. A static toast helper can be used from any
 * context, not only from an activity.
 */
package com.eltevio.dgc.activity.basic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 界面的基类：创建时依次 initLayout、initViews、initData。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework's onCreate must finish before the hooks run, so the activity is fully
        // created before the layout is set.
        super.onCreate(savedInstanceState);
        // The order matters: initViews finds views in the layout set here, and initData writes
        // into adapters that initViews created, as LifeActivity does.
        initLayout();
        initViews();
        initData();
    }

    /** 设置界面的布局 */
    protected abstract void initLayout();

    /** 找到并设置界面上的控件 */
    protected abstract void initViews();

    /** 加载数据 */
    protected abstract void initData();

    public Context getActivityContext() {
        return this;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
