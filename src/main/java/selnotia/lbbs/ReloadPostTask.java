package selnotia.lbbs;

class ReloadPostTask implements Runnable {
    final LbbsPostViewActivity activity;

    ReloadPostTask(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showShare(null, false, false);
    }
}
