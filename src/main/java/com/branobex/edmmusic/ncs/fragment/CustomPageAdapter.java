/*
 * Pager adapter that turns a TabItem list into SuperAwesomeCardFragment pages, each built from the
 * tab's type and its id as a string. Each page is titled with its tab's title.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branobex.edmmusic.ncs.activity.BaseMusicActivity;
import com.branobex.edmmusic.ncs.model.TabItem;

import java.util.ArrayList;

/**
 * Mengimplementasikan FragmentPagerAdapter
 */
public class CustomPageAdapter extends FragmentPagerAdapter {
    /**
     * Holds the caller's list itself, so later changes to that list affect this adapter.
     */
    private final ArrayList<TabItem> mItemList;

    public CustomPageAdapter(FragmentManager fm, ArrayList<TabItem> playLists) {
        super(fm);
        mItemList = playLists;
    }

    @Override
    public int getCount() {
        // The page count is the smaller of the list size and BaseMusicActivity.START_INDEX, so
        // items past that limit never get a page.
        return mItemList.size() <= BaseMusicActivity.START_INDEX ? mItemList.size() : BaseMusicActivity.START_INDEX;
    }

    @Override
    public Fragment getItem(int position) {
        TabItem tab = mItemList.get(position);
        // Called only when the pager needs a page that the FragmentManager has not already
        // created.
        return SuperAwesomeCardFragment.newInstance(tab.getType(), String.valueOf(tab.getTabId()));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItemList.get(position).getTitle();
    }
}
