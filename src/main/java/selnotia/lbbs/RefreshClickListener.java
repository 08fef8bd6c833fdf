package selnotia.lbbs;

import android.view.View;

/** 保存失败提示下的“重试”：再提交一次 */
class RefreshClickListener implements View.OnClickListener {
    final LbbsPostEditActivity activity;

    RefreshClickListener(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitPost();
    }
}
