/*
 * Runnable that calls the activity's showShare with a null first argument and both flags false.
 */
package selnotia.lbbs;

class ShowShareTask implements Runnable {
    final LbbsPostViewActivity activity;

    ShowShareTask(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showShare(null, false, false);
    }
}
