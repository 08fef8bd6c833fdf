/*
 * Runnable that calls the owning PostPreViewLayout's adjustHeight, so the call can be posted to
 * run later.
 */
package selnotia.widget;

/** 内容显示后把预览的高度调到能放下内容 */
class PostHeightAdjustTask implements Runnable {
    final PostPreViewLayout owner;

    PostHeightAdjustTask(PostPreViewLayout owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.adjustHeight();
    }
}
