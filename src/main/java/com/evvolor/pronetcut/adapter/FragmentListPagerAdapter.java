/*
 * Feeds a ViewPager from a fixed list of platform Fragments, with one page per list entry in list
 * order.
 */
package com.evvolor.pronetcut.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import java.util.List;

public final class FragmentListPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, List<Fragment> list, Context context) {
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
        // -2 is PagerAdapter.POSITION_NONE. Every current page is treated as no longer present, so
        // all pages are rebuilt after notifyDataSetChanged.
        return -2;
    }
}
