/*
 * Posts onLoad to the main thread's queue, so it runs after the main-thread work already queued,
 * such as building the UI. A RuntimeException from onLoad is logged and then runs onFailure.
 */
package selnotia.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 界面建好后在主线程开始加载：运行 onLoad；开始不了（出错）时运行 onFailure。
 */
public class LoadTask {

	final Runnable onLoad;
	final Runnable onFailure;

	public LoadTask(Runnable onLoad, Runnable onFailure) {
		this.onLoad = onLoad;
		this.onFailure = onFailure;
	}

	public void execute() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					onLoad.run();
				} catch (RuntimeException e) {
					Logger.debug("LoadTask", "" + e.getLocalizedMessage());
					onFailure.run();
				}
			}
		});
	}
}
