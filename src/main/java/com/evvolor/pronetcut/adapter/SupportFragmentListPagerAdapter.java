package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Same pager feeding as the platform variant, but for support-library Fragments and
 * FragmentManager, with one page per list entry in list order.
 */
public final class SupportFragmentListPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private List<Fragment> fragments;

    public SupportFragmentListPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, List<Fragment> list, Context context) {
        super(fragmentManager);
        this.fragments = list;
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final int getItemPosition(Object obj) {
        // -2 is PagerAdapter.POSITION_NONE. After notifyDataSetChanged the pager treats every page
        // as removed and rebuilds each one.
        return -2;
    }
}
