/*
 * Runnable that calls bindNotifyReceiver on the activity group, so the registration can be posted
 * to run after the screen is built.
 */
package selnotia.basic;

/**
 * 界面创建后稍等再注册未读消息通知的接收器
 */
class BindNotifyRunnable implements Runnable {
    final SelnotiaActivityGroup group;

    BindNotifyRunnable(SelnotiaActivityGroup group) {
        this.group = group;
    }

    @Override
    public void run() {
        group.bindNotifyReceiver();
    }
}
