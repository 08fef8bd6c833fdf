/*
 * Registers a page-scoped component with its context when that context is a ResumableRegistry,
 * which then calls pause and resume from its own lifecycle. resume forwards to the optional
 * Listener, and pause does nothing.
 */
package com.selnotia;

import android.content.Context;

/**
 * 随页面暂停、恢复的部件：页面（ResumableRegistry）收下它，在 onPause/onResume 里调用 pause/resume；
 * 恢复时通知它的 Listener。
 */
public class Resumable {

    /** 收集页面上的 Resumable（通常是 Activity） */
    public interface ResumableRegistry {
        void addResumable(Resumable resumable);
    }

    public interface Listener {
        void onResume();
    }

    Listener listener = null;

    /**
     * When the context is not a ResumableRegistry nothing registers the component, so resume runs
     * only when called directly.
     */
    public Resumable(Context context) {
        if (context instanceof ResumableRegistry) {
            ((ResumableRegistry) context).addResumable(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** 页面暂停：没有要停下的事，恢复时再通知 */
    public void pause() {
    }

    public void resume() {
        if (listener != null) {
            listener.onResume();
        }
    }
}
