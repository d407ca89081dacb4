/*
 * Robolectric tests of the catalogue screens against the stub server's data. They cover the tab
 * list falling back from assets to the server's playlists, the favorites, playlists and drawer
 * pages of SearchActivity, a failed load, and search submission. A page is the first child of the
 * ViewPager, read after pumping until its adapter has rows. New screens are launched from the
 * intents the shadows record.
 */
package com.branobex.edmmusic.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.branobex.edmmusic.ncs.activity.BaseMusicActivity;
import com.branobex.edmmusic.ncs.activity.MainActivity;
import com.branobex.edmmusic.ncs.activity.SearchActivity;
import com.branobex.edmmusic.ncs.fragment.CustomPageAdapter;
import com.branobex.edmmusic.ncs.fragment.TabDataUtil;
import com.branobex.edmmusic.ncs.model.TabItem;
import com.branobex.edmmusic.ncs.util.MySuggest;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

public class CatalogueTest extends AppTest {

    private ListView page(SearchActivity activity) throws Exception {
        final ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0);
        // Waits up to 15 s for rows. If none arrive it still returns the list and leaves the
        // failing assertion to the caller.
        pumpUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private String title(ListView list, int position) {
        // The ListView creates no row views until it is laid out. 480 by 2000 px is tall enough
        // for the rows read here, and position is a child index that matches the adapter position
        // only because the list is unscrolled.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return String.valueOf(((android.widget.TextView) list.getChildAt(position).findViewById(R.id.title)).getText());
    }

    @Test
    public void tabListFallsBackToAssetsThenSavesTheServersPlaylists() throws Exception {
        ArrayList<TabItem> first = TabDataUtil.loadDataFiles(app);
        // Before any server fetch, the list comes from the bundled assets and has 5 tabs.
        assertEquals(5, first.size());
        start(MainActivity.class, null);
        final File saved = new File(app.getFilesDir(), "tabs.json");
        // MainActivity saves the server's tab list to tabs.json, so the file's appearance marks
        // the end of the fetch.
        pumpUntil(saved::exists);
        // Once the file exists, loading yields 7 tabs, the last with id 107 and title Chill Mix.
        ArrayList<TabItem> tabs = TabDataUtil.loadDataFiles(app);
        assertEquals(7, tabs.size());
        assertEquals("107", tabs.get(6).getTabId());
        assertEquals("Chill Mix", tabs.get(6).getTitle());
        // Two placeholder tabs are prepended, as openTab does, making 9 items. CustomPageAdapter
        // still reports 5 pages, so its count is not the list size.
        tabs.add(0, new TabItem());
        tabs.add(0, new TabItem());
        assertEquals(5, new CustomPageAdapter(null, tabs).getCount());
    }

    /**
     * The home tab list as MainActivity builds it, opened at index as a drawer entry opens it.
     */
    private SearchActivity openTab(int index) {
        ArrayList<TabItem> tabs = TabDataUtil.loadDataFiles(app);
        // The loop inserts at 0, so the tab of type 127 ends up first and the tab of type -128
        // second, ahead of the loaded tabs.
        for (int type : new int[]{-128, 127}) {
            TabItem tab = new TabItem();
            tab.setType(type);
            tabs.add(0, tab);
        }
        // The whole tab list travels in EXTRA_STREAM. EXTRA_TYPE -128 and EXTRA_INDEX tell the
        // activity which page to open.
        return start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra(Intent.EXTRA_STREAM, tabs)
                .putExtra(BaseMusicActivity.EXTRA_TYPE, -128).putExtra(BaseMusicActivity.EXTRA_INDEX, index));
    }

    @Test
    public void favoritesAndPlaylistsPagesListTheUsersCatalogue() throws Exception {
        // Index 0 opens a page of 3 rows whose second title is Static Hearts.
        ListView favorites = page(openTab(0));
        assertEquals(3, favorites.getCount());
        assertEquals("Static Hearts", title(favorites, 1));

        SearchActivity activity = openTab(1);
        ListView playlists = page(activity);
        assertEquals(7, playlists.getCount());
        // Clicking row 6, the seventh playlist, records an intent for another SearchActivity. The
        // test starts that intent and expects Firefly Fields first.
        playlists.performItemClick(null, 6, 6);
        ListView chillMix = page(start(SearchActivity.class, shadowOf(activity).getNextStartedActivity()));
        assertEquals("Firefly Fields", title(chillMix, 0));
    }

    @Test
    public void aFailedLoadLeavesThePageEmpty() throws Exception {
        // Points the API at port 1, where no stub server listens, so the page's fetch fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", "http://localhost:1/").commit();
        SearchActivity activity = openTab(2);
        // A failure has no condition to wait for, so the test sleeps and pumps once. It then
        // expects an empty list and an activity that is still open.
        Thread.sleep(500);
        pump();
        assertEquals(0, ((ListView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0)).getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerPlaylistEntryOpensItsPlaylist() throws Exception {
        SearchActivity activity = openTab(2);
        ListView list = page(activity);
        assertEquals(4, list.getCount());
        assertEquals("Neon Skyline", title(list, 0));
        assertEquals("Top Hits", activity.getSupportActionBar().getTitle());

        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Drawer item ids match tab indexes here: id 6 is Drum & Bass, id 2 has no entry and id 5
        // has one.
        assertEquals("Drum & Bass", drawer.findItem(6).getTitle());
        assertTrue(drawer.findItem(2) == null && drawer.findItem(5) != null);
        // Choosing item 6 starts a new SearchActivity with EXTRA_INDEX 6 instead of switching
        // pages in place.
        drawer.performIdentifierAction(6, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(6, next.getIntExtra(BaseMusicActivity.EXTRA_INDEX, -1));
        assertEquals("Midnight Runner", title(page(start(SearchActivity.class, next)), 0));
    }

    @Test
    public void submittedQueryIsSavedAndOpensTheMatchingTracks() throws Exception {
        SearchActivity activity = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        MenuItem item = activity.getToolbar().getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();

        // Submitting the one-letter query h starts no activity, while submitting House does.
        searchView.setQuery("h", true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        searchView.setQuery("House", true);
        // The submitted query is saved at the front of the MySuggest singleton's list and passed
        // on in EXTRA_TEXT.
        assertEquals("House", MySuggest.getInstance().getSuggestList().get(0));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("House", search.getStringExtra(Intent.EXTRA_TEXT));
        ListView list = page(start(SearchActivity.class, search));
        assertEquals(3, list.getCount());
        assertEquals("Ocean Drive Anthem", title(list, 2));
    }
}
