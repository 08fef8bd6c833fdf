package selnotia.lbbs;

import android.app.Activity;

/**
 * 帖子详情
 */
public class LbbsPostViewActivity extends Activity {
}
