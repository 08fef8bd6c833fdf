/*
 * Hosts the public channel pages in a ViewPager with a tab indicator. Before building the UI it
 * makes sure the launching intent carries a "pin_dao_list" extra. When the caller passed none, the
 * extra is filled from the current user's database, or with an empty list if that query throws
 * DbException. The indicator follows the pager through a page-change listener.
 */
package com.eltevio.dgc;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.eltevio.dgc.adapter.MainPagerAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.util.DbProvider;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.eltevio.dgc.widget.pager.PublicSectionIndicator;
import com.ixmerel.tools.exception.DbException;

import java.util.ArrayList;

import selnotia.imgtop.R;

/**
 * 公共频道：创建频道、社区频道（新的）、附近热点三页。extra pin_dao_list：我关注的频道，没有时取用户数据库里的
 */
public class PublicSectionActivity extends FragmentActivity {

    PublicSectionIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the pager and its adapter are created, so the extra is already in the intent
        // by the time the pages exist.
        if (!getIntent().hasExtra("pin_dao_list")) {
            try {
                getIntent().putExtra("pin_dao_list", new ArrayList<PindaoInfo>(DbProvider.getUserDb(this,
                        AppPrefs.getInstance().getUdid()).findAll(PindaoInfo.class)));
            } catch (DbException e) {
                getIntent().putExtra("pin_dao_list", new ArrayList<PindaoInfo>());
            }
        }
        setContentView(R.layout.activity_public_section);
        ((OCTitleLayout) findViewById(R.id.custom_title_layout)).setTitleText("公共频道");
        ViewPager pager = (ViewPager) findViewById(R.id.public_section_pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        indicator = (PublicSectionIndicator) findViewById(R.id.public_section_indicator);
        indicator.setViewPager(pager);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setItemChose(position);
            }
        });
        // Marks the starting tab, since onPageSelected fires only on later page changes.
        indicator.setItemChose(pager.getCurrentItem());
    }
}
