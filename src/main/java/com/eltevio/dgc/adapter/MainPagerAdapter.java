/*
 * Feeds exactly three fragments to a view pager, either a default set built here or a caller's
 * list, which must contain exactly three.
 */
package com.eltevio.dgc.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eltevio.dgc.fragment.channel.CreateChannelFragment;
import com.eltevio.dgc.fragment.channel.PindaoListFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm) {
        this(fm, null);
    }


    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);

        // Without a list, the pages are a CreateChannelFragment followed by two
        // PindaoListFragments; the first list page carries a "fragment" argument set to an empty
        // string, and the second has no arguments.
        if (fragmentList == null) {
            fragments = new ArrayList<Fragment>();
            fragments.add(new CreateChannelFragment());
            PindaoListFragment pindaoListFragment = new PindaoListFragment();
            Bundle pindaoListBundle = new Bundle();
            pindaoListBundle.putString("fragment", "");
            pindaoListFragment.setArguments(pindaoListBundle);
            fragments.add(pindaoListFragment);
            fragments.add(new PindaoListFragment());
        } else {
            fragments = fragmentList;
            if (fragments.size() != 3) throw new IllegalArgumentException("fragmentList`s size is not equals to 6");
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at 3 to match the size check, so getItem is only asked for positions 0 to 2.
        return 3;
    }
}
