package com.eltevio.dgc.activity.life;

import android.app.Activity;

/**
 * 生活
 */
public class LifeActivity extends Activity {
}
