/*
 * Runnable that hands handling of the join reply to the owner's onJoinResult.
 */
package selnotia.widget;

/** 加入申请的结果 */
class JoinResultRunnable implements Runnable {
    final CircleInfoPopWin owner;

    JoinResultRunnable(CircleInfoPopWin owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onJoinResult();
    }
}
