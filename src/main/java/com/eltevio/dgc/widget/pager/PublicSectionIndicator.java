/*
 * Row of three tab headers above a ViewPager. Clicking a header moves the pager to the page with
 * the same index. setItemChose highlights one header by showing its underline and switching its
 * text colour. The pager must be given through setViewPager before any header is clicked.
 */
package com.eltevio.dgc.widget.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.util.DrawableUtil;

import selnotia.imgtop.R;

public class PublicSectionIndicator extends RelativeLayout implements View.OnClickListener {

    private View rootView;
    private Context context;

    /**
     * These three arrays and navTitles are parallel, so index i names the views and title of tab i
     * and also pager page i.
     */
    private int[] navLayoutIds = new int[]{
            R.id.nav_btn_rl1, R.id.nav_btn_rl2, R.id.nav_btn_rl3
    };

    private int[] navLineIds = new int[]{
            R.id.nav_btn_iv1, R.id.nav_btn_iv2, R.id.nav_btn_iv3
    };

    private int[] navTextIds = new int[]{
            R.id.nav_btn_tv1, R.id.nav_btn_tv2, R.id.nav_btn_tv3
    };
    private String[] navTitles = new String[]{"创建频道", "社区频道", "附近热点"};

    private RelativeLayout[] navLayouts;
    private ImageView[] navLines;
    private TextView[] navTexts;

    private ViewPager viewPager;

    public PublicSectionIndicator(Context context) {
        this(context, null);
    }

    public PublicSectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // With attachToRoot true the layout is added to this view, and the returned rootView is
        // this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.indicator_public_section, this, true);
        // Guards against the id arrays going out of step, since the loop below indexes all three
        // arrays with the same i.
        if (navLayoutIds.length != navLineIds.length ||
                navLayoutIds.length != navTextIds.length || navLineIds.length != navTextIds.length) {
            throw new IllegalArgumentException("The number of widgets is not equal ! Please check!");
        }
        navLayouts = new RelativeLayout[navLayoutIds.length];
        navLines = new ImageView[navLineIds.length];
        navTexts = new TextView[navTextIds.length];

        for (int i = 0; i < navLayoutIds.length; i++) {
            navLayouts[i] = (RelativeLayout) rootView.findViewById(navLayoutIds[i]);
            navLines[i] = (ImageView) rootView.findViewById(navLineIds[i]);
            //设置下划线的颜色
            navLines[i].setBackgroundDrawable(DrawableUtil.getDrawable("oc_section_top_nav_line_color"));
            // Every underline starts hidden until setItemChose marks a tab as chosen.
            navLines[i].setVisibility(View.GONE);
            navTexts[i] = (TextView) rootView.findViewById(navTextIds[i]);
            navTexts[i].setText(navTitles[i]);
            // The colour from DrawableUtil is applied afterwards and replaces this resource
            // colour.
            navTexts[i].setTextColor(getResources().getColor(R.color.oc_section_top_nav_font_color));
            //设置字体的颜色
            navTexts[i].setTextColor(DrawableUtil.getColor("oc_section_top_nav_font_color"));

            navLayouts[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A click before setViewPager throws instead of being ignored.
        if (viewPager == null) {
            throw new NullPointerException("ViewPager has not been initail");
        }
        // The clicked view's id is matched against the header ids; for example a click on
        // nav_btn_rl2 selects page 1.
        for (int i = 0; i < navLayoutIds.length; i++) {
            if (v.getId() == navLayoutIds[i]) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Unselected underlines become INVISIBLE, so they keep their space. An index outside 0 to 2
     * leaves every tab unselected.
     */
    public void setItemChose(int index) {
        for (int i = 0; i < navLineIds.length; i++) {
            if (i == index) {
                navLines[i].setVisibility(View.VISIBLE);
                navTexts[i].setTextColor(getResources().getColor(R.color.oc_section_top_nav_font_color_));
                //设置被选中的字体颜色
                navTexts[i].setTextColor(DrawableUtil.getColor("oc_section_top_nav_font_color_"));
            } else {
                navLines[i].setVisibility(View.INVISIBLE);
                navTexts[i].setTextColor(getResources().getColor(R.color.oc_section_top_nav_font_color));
                //设置没有被选择的字体的颜色
                navTexts[i].setTextColor(DrawableUtil.getColor("oc_section_top_nav_font_color"));
            }
        }
    }
}
