/*
 * Title bar laid out in code with three parts left to right: a back text, a title that takes the
 * remaining width, and a right area for extra views. The back text finishes the hosting activity.
 * The right button is created on first request and placed in the right area, so
 * setRightBtnDrawable also creates it.
 */
package com.eltevio.dgc.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.util.DrawableUtil;

/**
 * 页面顶部的标题栏：返回、标题，右侧可放入按钮
 */
public class OCTitleLayout extends LinearLayout {

    private final TextView leftBtn;
    private final TextView titleText;
    private final LinearLayout rightExpandLL;
    private Button rightBtn;

    public OCTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in raw pixels, not dp.
        TextView back = leftBtn = new TextView(context);
        back.setText("返回");
        back.setPadding(24, 0, 24, 0);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the context is not an Activity, for example a wrapped context.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        // Weight 1 with zero width lets the title fill the space between the back text and the
        // right area.
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightExpandLL = new LinearLayout(context);
        rightExpandLL.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightExpandLL, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /** 左侧的返回按钮 */
    public View getLeftBtn() {
        return leftBtn;
    }

    /** 换肤后重新取标题栏的背景 */
    public void applySkin() {
        // Reads the "oc_title_bg" drawable; call this again after a skin change.
        setBackgroundDrawable(DrawableUtil.getDrawable("oc_title_bg"));
    }

    /** 右侧放按钮的区域 */
    public LinearLayout getRightExpandLL() {
        return rightExpandLL;
    }

    /** 右侧按钮的图片 */
    public void setRightBtnDrawable(int resId) {
        getRightBtn().setBackgroundResource(resId);
    }

    /** 右侧的按钮，第一次取时放入右侧区域 */
    public Button getRightBtn() {
        // Created only once, and appended after any views already in the right area.
        if (rightBtn == null) {
            rightBtn = new Button(getContext());
            rightExpandLL.addView(rightBtn);
        }
        return rightBtn;
    }
}
