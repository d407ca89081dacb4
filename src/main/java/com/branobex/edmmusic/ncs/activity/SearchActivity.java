/*
 * Shows a single-tab pager for one TabItem chosen from the launching intent. A playlist list sent
 * with type TYPE_PLAYLISTS yields the tab at the given index, plus a sub-tab menu over the whole
 * list. Otherwise a search tab is built from the text extra. The tab's title also becomes the
 * action bar title.
 */
package com.branobex.edmmusic.ncs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.fragment.CustomPageAdapter;
import com.branobex.edmmusic.ncs.fragment.SuperAwesomeCardFragment;
import com.branobex.edmmusic.ncs.model.TabItem;

import java.util.ArrayList;

/**
 * One page: the tracks matching EXTRA_TEXT, or with EXTRA_TYPE -128 the tab at EXTRA_INDEX of the
 * EXTRA_STREAM tab list.
 */
public class SearchActivity extends BaseMusicActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<TabItem> tabs = (ArrayList<TabItem>) intent.getSerializableExtra(Intent.EXTRA_STREAM);
        TabItem tab;
        if (tabs != null && intent.getIntExtra(EXTRA_TYPE, 0) == SuperAwesomeCardFragment.TYPE_PLAYLISTS) {
            // The index defaults to 0; an index outside the list makes get throw.
            int index = intent.getIntExtra(EXTRA_INDEX, 0);
            tab = tabs.get(index);
            addSubTabMenu(tabs, index);
        } else {
            String query = intent.getStringExtra(Intent.EXTRA_TEXT);
            tab = new TabItem();
            tab.setType(SuperAwesomeCardFragment.TYPE_SEARCH);
            // A missing query becomes an empty title, and the title doubles as the tab id, so both
            // hold the query.
            tab.setTitle(query == null ? "" : query);
            tab.setTabId(tab.getTitle());
        }
        getSupportActionBar().setTitle(tab.getTitle());
        ArrayList<TabItem> pages = new ArrayList<>();
        // A one-item list gives the adapter and the tab bar exactly one page.
        pages.add(tab);
        View childView = getLayoutInflater().inflate(R.layout.layout_viewpager, rootView, false);
        ViewPager pager = (ViewPager) childView.findViewById(R.id.view_pager);
        pager.setAdapter(new CustomPageAdapter(getSupportFragmentManager(), pages));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(pager);
        rootView.addView(childView);
        inflateNavigationMenu();
        displayAdToView();
        loadInterstitial();
    }

    @Override
    public void onBackPressed() {
        finishAActivity();
    }
}
