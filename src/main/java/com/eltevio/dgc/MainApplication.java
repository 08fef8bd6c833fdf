/*
 * Application entry that keeps the application Context in a static field, initialises AppPrefs and
 * the text view hooks, and stores the app kind, version and life-module flag from string
 * resources. It also records the current network status, once at start and again on every
 * connectivity change broadcast.
 */
package com.eltevio.dgc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.emoji.TextViewHooks;
import selnotia.global.SelnotiaApplication;
import selnotia.imgtop.R;
import selnotia.util.NetworkUtil;

/**
 * 应用入口，提供全局的 Context，并初始化应用的配置。
 */
public class MainApplication extends SelnotiaApplication {

    /**
     * Set in onCreate; null until the application has been created.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // AppPrefs must be initialised before any getInstance call below.
        AppPrefs.init(this);
        TextViewHooks.install(this);
        AppPrefs.getInstance().setIbgKind(getString(R.string.ibg_kind));
        AppPrefs.getInstance().setIbgVer(getString(R.string.version));
        AppPrefs.getInstance().setIsOpenLife(getString(R.string.is_open_life));// 这一版应用开启生活模块
        saveNetStatus();
        // The receiver stays registered for the life of the process, and each connectivity
        // broadcast rewrites the saved status.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                saveNetStatus();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 保存网络状态：No（无网络）、2G/3G、wifi，请求时作为 s_net_status 发送
     */
    void saveNetStatus() {
        // Type -1 maps to "No", 1 maps to "2G/3G", and any other value maps to "wifi".
        int type = NetworkUtil.getNetworkType(this);
        AppPrefs.getInstance().setNetStatus(type == -1 ? "No" : type == 1 ? "2G/3G" : "wifi");
    }
}
