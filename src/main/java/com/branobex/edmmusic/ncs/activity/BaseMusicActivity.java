/*
 * Base screen shared by the music activities: it builds the toolbar and navigation drawer, handles
 * drawer menu picks, and wires the toolbar search box to saved suggestions. A submitted query is
 * saved to MySuggest, the suggestion list is refreshed, and SearchActivity is started with the
 * text; drawer entries added by addSubTabMenu also start SearchActivity, with a tab list and an
 * index. Subclasses call addSubTabMenu and inflateNavigationMenu after onCreate has set up
 * navigationView. Static helpers keep a rotation angle in default shared preferences, reduced
 * below 360 before it is written.
 */
package com.branobex.edmmusic.ncs.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.adapter.SuggestionAdapter;
import com.branobex.edmmusic.ncs.fragment.SuperAwesomeCardFragment;
import com.branobex.edmmusic.ncs.model.TabItem;
import com.branobex.edmmusic.ncs.util.ActivityUtil;
import com.branobex.edmmusic.ncs.util.MySuggest;
import com.branobex.edmmusic.ncs.util.PackageUtil;
import com.branobex.edmmusic.ncs.util.PreferencesUtil;

import java.util.ArrayList;

public class BaseMusicActivity extends SuperActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Extra keys for the SearchActivity launch from drawer sub-tabs; EXTRA_INDEX carries the menu
     * item id, which equals the tab's list index.
     */
    public static final String EXTRA_TYPE = "android.intent.extra.TYPE";
    public static final String EXTRA_INDEX = "android.intent.extra.INDEX";
    public static final int REQUEST_CODE_SEARCH = 10;
    /**
     * Tabs before this list index get no drawer entry; see addSubTabMenu.
     */
    public static final int START_INDEX = 5;
    private static final String DEGREES = "rotate_degrees";
    private Toolbar toolbar;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected LinearLayout rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setTranslucentStatusFlag(this, true);
        ActivityUtil.setTaskDescription(this);
        // The lookups below rely on activity_main containing these ids.
        setContentView(R.layout.activity_main);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setBackgroundColor(Color.WHITE);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer; syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new
                ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes before any action, including for ids that match no case.
        drawerLayout.closeDrawers();
        switch (item.getItemId()) {
            case R.id.action_removeads:
                upgradeAppAndRemoveAds();
                break;
            case R.id.action_favorite:
                PackageUtil.gotoPlayStore(this, getPackageName());
                Toast.makeText(this,R.string.toast_vote,Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_moreapps:
                PackageUtil.moreApp(this);
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
        // Returning false leaves the tapped item unselected in the drawer.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Suggestions are loaded here, before the adapter below reads getSuggestList.
        MySuggest.getInstance().ensureLoaded(this);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        final SearchView.SearchAutoComplete searchAutoComplete =
                (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchView.setQueryRefinementEnabled(false);
        searchView.setQueryHint(getString(R.string.text_menu_hint_search));
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The query this screen was started with goes back into the box only when this
                // instance is SearchActivity, 200 ms after the tap, with select-all on focus so
                // that typing replaces it.
                if (BaseMusicActivity.this.getClass().getName().equals(SearchActivity.class.getName())) {
                    String text = getIntent() != null ? getIntent().getStringExtra(Intent.EXTRA_TEXT) : null;
                    if (!TextUtils.isEmpty(text)) {
                        final String query = text;
                        searchAutoComplete.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                searchAutoComplete.setText(query);
                                searchAutoComplete.setSelectAllOnFocus(true);
                            }
                        }, 200);
                    }
                }
                return true;
            }
        });
        // A tap on the icon copies a suggestion into the box without submitting it, while a tap on
        // the row (below) submits it.
        final ArrayAdapter<String> suggestAdapter = new SuggestionAdapter(
                this,
                R.layout.select_dropdown_item,
                MySuggest.getInstance().getSuggestList()) {
            @Override
            protected void onItemIconClicked(String query) {
                searchView.setQuery(query, false);
            }
        };

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_popup_background_mtrl_mult);
        searchAutoComplete.setDropDownBackgroundDrawable(drawable);
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                searchView.setQuery((CharSequence) suggestAdapter.getItem(position), true);
            }
        });
        searchAutoComplete.setAdapter(suggestAdapter);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MenuItemCompat.collapseActionView(searchItem);
                // The view collapses on every submit, but only queries of two or more characters
                // are saved, refresh the suggestions and open SearchActivity; for example "a" is
                // dropped and "ab" is searched.
                if (query != null && query.length() > 1) {
                    MySuggest.getInstance().writeWords(BaseMusicActivity.this, query);
                    // The adapter list is rebuilt from MySuggest so the new word shows in the next
                    // dropdown.
                    suggestAdapter.clear();
                    suggestAdapter.addAll(MySuggest.getInstance().getSuggestList());
                    suggestAdapter.notifyDataSetChanged();
                    startActivityForResult(new Intent(BaseMusicActivity.this, SearchActivity.class)
                            .putExtra(Intent.EXTRA_TEXT, query), REQUEST_CODE_SEARCH);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds a checkable drawer entry for each non-null tab from START_INDEX on, using the list
     * index as the item id; for example, with 8 tabs the entries for indexes 5, 6 and 7 are added,
     * and a checkIndex of -1 checks none. Lists of five or fewer tabs add nothing.
     */
    protected void addSubTabMenu(final ArrayList<TabItem> mItemList, int checkIndex) {
        int size = mItemList.size();
        if (START_INDEX < size) {
            Menu menu = navigationView.getMenu();
            for (int i = START_INDEX; i < size; i++) {
                final TabItem tabItem = mItemList.get(i);
                if (tabItem != null) {
                    MenuItem item = menu.add(Menu.NONE, i, Menu.NONE, tabItem.getTitle())
                            .setChecked(checkIndex == i)
                            .setCheckable(true)
                            .setIcon(R.drawable.ic_queue_music_white_24dp);
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            drawerLayout.closeDrawers();
                            // A tap on the entry that is already checked only closes the drawer.
                            if (!item.isChecked()) {
                                // Sends the whole tab list plus the chosen index, with the
                                // playlists type, to SearchActivity.
                                startActivityForResult(new Intent(BaseMusicActivity.this, SearchActivity.class)
                                        .putExtra(Intent.EXTRA_STREAM, mItemList)
                                        .putExtra(EXTRA_TYPE, SuperAwesomeCardFragment.TYPE_PLAYLISTS)
                                        .putExtra(EXTRA_INDEX, item.getItemId()), REQUEST_CODE_SEARCH);
                            }
                            // Returning false lets the menu pass the tap on to its usual handling.
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Inflates the drawer menu and hides the remove-ads entry once premium is on; any exception,
     * such as from a missing item, is swallowed and the activity carries on.
     */
    protected void inflateNavigationMenu() {
        try {
            navigationView.inflateMenu(R.menu.menu_drawer);
            navigationView.getMenu().findItem(R.id.action_removeads).setVisible(!PreferencesUtil.isEnablePremium(this));
        } catch (Exception e) {
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Reads the angle last stored by commitDegrees, or defVal when none is stored.
     */
    public static float getDegrees(Context context, float defVal) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(DEGREES, defVal);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    private static boolean putDegrees(Context context, float degrees) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putFloat(DEGREES, degrees)
                .commit();
    }

    /**
     * Synchronized on the class so that concurrent callers write one at a time; optDegrees reduces
     * the angle first.
     */
    public static synchronized void commitDegrees(Context context, float currentDegrees) {
        putDegrees(context, optDegrees(currentDegrees));
    }

    /**
     * Subtracts 360 until the value is below 360, so 725 becomes 365 and then 5; values already
     * below 360, negatives included, come back unchanged.
     */
    public static float optDegrees(float degrees) {
        float tmp = degrees;
        while (tmp >= 360f) {
            tmp -= 360f;
        }
        return tmp;
    }
}
