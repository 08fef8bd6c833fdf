/*
 * Thread wrapper with the fixed thread name BackgroundTask; nothing runs until the caller calls
 * start.
 */
package selnotia.util;

/** 在后台线程上执行一件事 */
public class BackgroundTask extends Thread {

    public BackgroundTask(Runnable task) {
        super(task, "BackgroundTask");
    }
}
