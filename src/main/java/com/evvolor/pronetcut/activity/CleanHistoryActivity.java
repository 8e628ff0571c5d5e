package com.evvolor.pronetcut.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.R;
import com.evvolor.pronetcut.clean.CleanGrayPackageFragment;
import com.evvolor.pronetcut.clean.CleanHistoryFragment;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.NotScrollViewPager;
import com.evvolor.pronetcut.view.RedTipTextView;
import com.evvolor.pronetcut.view.VriangleView;

import java.util.ArrayList;
import java.util.List;

public class CleanHistoryActivity extends BaseActivity implements View.OnClickListener {

    NotScrollViewPager viewPager;

    TextView gprsTextView;
    RedTipTextView totalTextView;
    VriangleView triangleView;

    FragmentPagerAdapter pagerAdapter;
    List<Fragment> fragments;
    CleanHistoryFragment gprsFragment;
    CleanGrayPackageFragment unreadFragment;
    LinearLayout titleLayout;

    TextView unreadCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.internet.security.evvolor.R.layout.activity_clean_history);
        StatusBarUtils.translucentStatusBar(this);
        viewPager = (NotScrollViewPager) findViewById(com.internet.security.evvolor.R.id.clean_history_viewpager);
        gprsTextView = (TextView) findViewById(com.internet.security.evvolor.R.id.gprs_textView);

        totalTextView = (RedTipTextView) findViewById(com.internet.security.evvolor.R.id.total_textView);
        triangleView = (VriangleView) findViewById(com.internet.security.evvolor.R.id.vriangle_view);
        titleLayout = (LinearLayout) findViewById(com.internet.security.evvolor.R.id.title_layout);
        unreadCountView = (TextView) findViewById(com.internet.security.evvolor.R.id.tv_record_unread_count);

        fragments = new ArrayList<Fragment>();
        gprsFragment = new CleanHistoryFragment();
        unreadFragment = new CleanGrayPackageFragment();
        fragments.add(gprsFragment);
        fragments.add(unreadFragment);

        unreadFragment.setOnListSizeChangeListener(new CleanGrayPackageFragment.OnListSizeChangeListener() {
            @Override
            public void onChange(int listsize, int unknowcount) {
                if (unknowcount > 0) {
                    unreadCountView.setText(String.valueOf(unknowcount));
                    unreadCountView.setVisibility(View.VISIBLE);
                    // The first call comes from the pager's measure pass, which drops the layout
                    // request; the badge asks again once that pass is over.
                    unreadCountView.post(new Runnable() {
                        @Override
                        public void run() {
                            unreadCountView.requestLayout();
                        }
                    });
                } else {
                    unreadCountView.setVisibility(View.GONE);
                }
                // The second page is only shown while its list has entries
                if (listsize == 0) {
                    if (fragments.size() == 2) {
                        fragments.remove(1);
                    }
                    viewPager.setScrollAble(false);
                    pagerAdapter.notifyDataSetChanged();
                    titleLayout.setVisibility(View.GONE);
                } else {
                    if (fragments.size() == 1) {
                        fragments.add(unreadFragment);
                    }
                    viewPager.setScrollAble(true);
                    pagerAdapter.notifyDataSetChanged();
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        pagerAdapter = new FragmentPagerAdapter(getFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

        };

        findViewById(com.internet.security.evvolor.R.id.total_layout).setOnClickListener(this);
        gprsTextView.setOnClickListener(this);
        findViewById(com.internet.security.evvolor.R.id.battery_saver_titleimg_add).setOnClickListener(this);
        ((ActionBar) findViewById(com.internet.security.evvolor.R.id.actionbar)).setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CleanHistoryActivity.this.onBackPressed();
            }
        });

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                triangleView.setState(position + positionOffset);
                gprsTextView.setTextColor(Color.argb((int) (127f * (2 - position - positionOffset)), 0xff, 0xff, 0xff));
                totalTextView.setTextColor(Color.argb((int) (127f * (position + 1 + positionOffset)), 0xff, 0xff, 0xff));
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    gprsFragment.loadAd();
                } else if (position == 1) {
                    unreadFragment.loadAd();
                    unreadCountView.setVisibility(View.GONE);
                    unreadFragment.setAllRead();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.internet.security.evvolor.R.id.gprs_textView:
                viewPager.setCurrentItem(0);
                break;
            case com.internet.security.evvolor.R.id.total_layout:
                viewPager.setCurrentItem(1);
                break;
            case com.internet.security.evvolor.R.id.battery_saver_titleimg_add:
                ActivityNavigator.toAppIgnoreList(this, 122);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (viewPager.getCurrentItem()) {
            case 0:
                gprsFragment.loadAd();
                break;

            case 1:
                unreadFragment.loadAd();
                break;

            default:
                break;
        }
    }
}
