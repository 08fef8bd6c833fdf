/*
 * Counts publishes per shop per day under a date-stamped key, so each new day starts with no
 * count. Below two, the comment page opens directly.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.Intent;

import selnotia.db.LocalDb;
import selnotia.util.DateUtil;

/**
 * 发布商家评论前的检查：同一商家当天已发布 2 次时先确认。
 */
class CommentDoubleCheck {

	static final int MAX_TIMES_A_DAY = 2;

	/** 今天为这个商家（keywords）发布过的次数在 LocalDb 里的键 */
	static String todayKey(String keywords) {
		return "shuiji:" + keywords + ":" + DateUtil.formatDate(System.currentTimeMillis());
	}

	static void shoutDoDoubleCheckDialog(Activity activity, String keywords, String titleDesc, Intent intent) {
		String times = new LocalDb(activity).getValue(todayKey(keywords));
		// A stored count of 2 or more, for example "2", shows the confirm dialog; no entry counts
		// as zero.
		if (times != null && Integer.parseInt(times) >= MAX_TIMES_A_DAY) {
			SelnotiaBaseActivity.showDoubleCheckDialog(activity, "发布商家评论", titleDesc, "继续发布", "不发了", intent);
		} else {
			activity.startActivity(intent);
		}
	}
}
