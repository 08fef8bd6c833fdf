/*
 * Keeps a static list of weak references to the activities passed to track.
 */
package selnotia.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记下打开过的页面（弱引用，已结束或已回收的随时去掉）。
 */
public class ActivityTracker {

    static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    /**
     * Before adding, drops entries whose activity was collected or is finishing, and drops this
     * same activity. Repeated calls therefore keep one entry per activity, and dead pages do not
     * pile up.
     */
    public static synchronized void track(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing() || a == activity) {
                it.remove();
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }
}
