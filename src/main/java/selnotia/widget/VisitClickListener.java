/*
 * Visit button in CircleInfoPopWin.
 */
package selnotia.widget;

import android.view.View;

import selnotia.util.ToastUtils;

/** “访问”：云通讯录的页面还没有加入应用，关掉传送门并提示 */
class VisitClickListener implements View.OnClickListener {
    final CircleInfoPopWin owner;

    VisitClickListener(CircleInfoPopWin owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Dismisses the owner's dialog before showing the toast through the owner's context.
        owner.dialog.dismiss();
        ToastUtils.showToast(owner.context, "云通讯录暂未开放");
    }
}
