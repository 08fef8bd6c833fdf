/*
 * Hides the loading layout and the result view on the password recovery page; while submitting is
 * true, the click is ignored.
 */
package selnotia.basic;

import android.view.View;

// 找回密码页标题栏的刷新：不在提交中时清掉上次的结果
class TitleRefreshListener implements View.OnClickListener {
	final UserFindPwdActivity activity;

	TitleRefreshListener(UserFindPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.submitting) {
			activity.loadingLayout.setVisibility(View.GONE);
			activity.resultView.setVisibility(View.GONE);
		}
	}
}
