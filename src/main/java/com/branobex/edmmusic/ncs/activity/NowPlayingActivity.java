/*
 * Builds the player screen inside the base activity's root view as a three-page pager of disc,
 * now-playing and ad pages, with the tab bar hidden. On every page change it tells each created
 * page, through onPageActive, whether it is now the shown page, so pages can react to becoming
 * visible or hidden. The intent's show_queue extra picks page 1 instead of page 0 at start.
 */
package com.branobex.edmmusic.ncs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.fragment.AbstractNowPlayingFragment;
import com.branobex.edmmusic.ncs.fragment.AdViewFragment;
import com.branobex.edmmusic.ncs.fragment.DiscViewFragment;
import com.branobex.edmmusic.ncs.fragment.NowPlayingFragment;

/**
 * The player: disc, queue and ad pages above the full controls.
 */
public class NowPlayingActivity extends MarshmallowActivity {
    private static final String EXTRA_SHOW_QUEUE = "show_queue";
    private static final int PAGE_COUNT = 3;

    /**
     * Opens the player, on the queue page when showQueue is true.
     */
    public static void startActivity(Activity activity, boolean showQueue) {
        activity.startActivity(new Intent(activity, NowPlayingActivity.class).putExtra(EXTRA_SHOW_QUEUE, showQueue));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tabLayout).setVisibility(View.GONE);
        // Inflated against rootView for its layout params but attached only later, once the pager
        // is set up.
        View childView = getLayoutInflater().inflate(R.layout.layout_nowplaying, rootView, false);
        ViewPager pager = (ViewPager) childView.findViewById(R.id.view_pager);
        // A limit of PAGE_COUNT - 1, here 2, keeps all three pages alive, so none is destroyed
        // while paging and each can be found by its tag below.
        pager.setOffscreenPageLimit(PAGE_COUNT - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new DiscViewFragment()
                        : position == 1 ? new NowPlayingFragment() : new AdViewFragment();
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the page at position gets true; pages not yet created have no fragment
                // under their tag and are skipped by the null check.
                for (int i = 0; i < PAGE_COUNT; i++) {
                    // FragmentPagerAdapter's tag for page i.
                    Fragment page = getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
                    if (page != null) {
                        ((AbstractNowPlayingFragment) page).onPageActive(i == position);
                    }
                }
            }
        });
        // true maps to page 1, and false or a missing extra maps to page 0.
        pager.setCurrentItem(getIntent().getBooleanExtra(EXTRA_SHOW_QUEUE, false) ? 1 : 0);
        rootView.addView(childView);
        inflateNavigationMenu();
        loadInterstitial();
    }

    @Override
    public void onBackPressed() {
        finishAActivity();
    }
}
