package com.eltevio.dgc;

import android.content.Context;

import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.global.SelnotiaApplication;

/**
 * 应用入口，提供全局的 Context，并初始化应用的配置。
 */
public class MainApplication extends SelnotiaApplication {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppPrefs.init(this);
    }
}
