/*
 * Calls joinCircle only when the owner reports a logged-in user; otherwise the join is skipped
 * here.
 */
package selnotia.widget;

import android.view.View;

/** “加入”：登录后申请加入云通讯录 */
class JoinClickListener implements View.OnClickListener {
    final CircleInfoPopWin owner;

    JoinClickListener(CircleInfoPopWin owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isLoginUser()) {
            owner.joinCircle();
        }
    }
}
