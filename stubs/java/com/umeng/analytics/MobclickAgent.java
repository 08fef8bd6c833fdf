// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves:
// the app only reports page resume/pause to it, so these calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Umeng's MobclickAgent.onResume starts timing the page for its session statistics; this stub
     * ignores the context and records nothing.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
