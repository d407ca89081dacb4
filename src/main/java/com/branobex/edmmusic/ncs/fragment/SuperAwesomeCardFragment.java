/*
 * Builds a list page from newInstance's type and id, loading it in the background each time the
 * view is created. Favourite pages, search pages and, for any other type, the tracks of the
 * playlist with that id all go through ScData.retrieveTracks. A TYPE_PLAYLISTS page lists the
 * playlists themselves, one row each, and keeps their TabItems. A tapped playlist row opens
 * SearchActivity on that playlist, and a tapped track starts the page's whole list in
 * PlaybackService from that row.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branobex.edmmusic.ncs.activity.BaseMusicActivity;
import com.branobex.edmmusic.ncs.activity.SearchActivity;
import com.branobex.edmmusic.ncs.adapter.TrackAdapter;
import com.branobex.edmmusic.ncs.api.ScData;
import com.branobex.edmmusic.ncs.api.ScUrlUtil;
import com.branobex.edmmusic.ncs.model.TabItem;
import com.branobex.edmmusic.ncs.service.PlaybackService;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab page: the user's favourites, the playlists, one playlist's tracks or a search's tracks.
 * A failed load leaves the page empty.
 */
public class SuperAwesomeCardFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final int TYPE_FAVORITE = 127;
    public static final int TYPE_PLAYLISTS = -128;
    /**
     * A search page, whose id is the query.
     */
    public static final int TYPE_SEARCH = 126;
    private static final String ARG_TYPE = "type";
    private static final String ARG_ID = "id";
    /**
     * The adapter's own backing list: addAll in onPostExecute adds the rows here, and onItemClick
     * hands this list to PlaybackService.
     */
    private final ArrayList<QueueItem> mItems = new ArrayList<>();
    /**
     * Set by a TYPE_PLAYLISTS load in the same order as the rows, so a row's position is its index
     * here.
     */
    private ArrayList<TabItem> mTabs;
    private TrackAdapter mAdapter;

    public static SuperAwesomeCardFragment newInstance(int type, String id) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_ID, id);
        SuperAwesomeCardFragment fragment = new SuperAwesomeCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int getType() {
        return getArguments().getInt(ARG_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // The field outlives the view; without clearing, a re-created view would load again and
        // show every row twice.
        mItems.clear();
        mAdapter = new TrackAdapter(getActivity(), mItems);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // The task gets the application context, which does not end with the activity.
        load(getActivity().getApplicationContext(), getArguments().getString(ARG_ID));
        return listView;
    }

    private void load(final Context context, final String id) {
        // executeParallel runs on the thread pool, so several pages can load at once instead of
        // waiting in the serial queue.
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, List<QueueItem>>() {
            @Override
            protected List<QueueItem> doInBackground(Void... params) {
                try {
                    switch (getType()) {
                        case TYPE_FAVORITE:
                            return ScData.retrieveTracks(ScUrlUtil.favoritesUrl(context));
                        case TYPE_SEARCH:
                            return ScData.retrieveTracks(ScUrlUtil.searchUrl(context, id));
                        case TYPE_PLAYLISTS:
                            ArrayList<TabItem> tabs = ScData.retrieveTabs(ScUrlUtil.playlistUrl(context));
                            List<QueueItem> rows = new ArrayList<>();
                            for (TabItem tab : tabs) {
                                // Each playlist becomes a row with the playlist id as media id and
                                // its title; the queue id is the count before adding, so 0, 1, 2
                                // and so on.
                                rows.add(new QueueItem(new MediaDescriptionCompat.Builder()
                                        .setMediaId(tab.getTabId()).setTitle(tab.getTitle()).build(), rows.size()));
                            }
                            mTabs = tabs;
                            return rows;
                        default:
                            return ScData.retrieveTracks(ScUrlUtil.tracksUrl(context, id));
                    }
                } catch (Exception e) {
                    // Any exception, whether network, JSON or other, becomes null, and nothing is
                    // added.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<QueueItem> items) {
                // addAll also notifies the list view, which redraws with the new rows.
                if (items != null && mAdapter != null) {
                    mAdapter.addAll(items);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after a load has finished, and a TYPE_PLAYLISTS load sets mTabs before
        // returning, so mTabs is set whenever a row can be tapped.
        if (getType() == TYPE_PLAYLISTS) {
            startActivityForResult(new Intent(getActivity(), SearchActivity.class)
                    .putExtra(Intent.EXTRA_STREAM, mTabs)
                    .putExtra(BaseMusicActivity.EXTRA_TYPE, TYPE_PLAYLISTS)
                    .putExtra(BaseMusicActivity.EXTRA_INDEX, position), BaseMusicActivity.REQUEST_CODE_SEARCH);
        } else {
            PlaybackService.playQueue(getActivity(), mItems, position);
        }
    }
}
