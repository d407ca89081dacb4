/*
 * Shows a copy of the shared queue, read in refresh, colouring selected rows first and the current
 * track next. Outside selection a tap replays the shown list from that row; a long press turns on
 * selection, after which taps toggle rows and removeItemSelected deletes those positions from the
 * shared queue. The empty hooks onLongItemClicked and onItemSelected hand the pressed position and
 * the selection count to subclasses.
 */
package com.branobex.edmmusic.ncs.tabview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.adapter.TrackAdapter;
import com.branobex.edmmusic.ncs.playback.QueueItemManager;
import com.branobex.edmmusic.ncs.service.PlaybackService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The queue, current track marked. A tap plays a track; a long press starts selecting, and taps
 * then toggle tracks until cancelLongPressed.
 */
public class NowPlayingTabView extends ListView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private final ArrayList<QueueItem> mItems = new ArrayList<>();
    private final Set<Integer> mSelected = new HashSet<>();
    private final TrackAdapter mAdapter;
    private boolean mLongPressed;

    public NowPlayingTabView(Context context) {
        super(context);
        mAdapter = new TrackAdapter(context, mItems) {
            @Override
            protected int getRowColor(int position) {
                if (mSelected.contains(position)) {
                    return ContextCompat.getColor(getContext(), R.color.color_row_selected);
                }
                // The current index is read live, so any notifyDataSetChanged repaints the current
                // row after a skip.
                return position == QueueItemManager.getInstance().getCurrentIndex()
                        ? ContextCompat.getColor(getContext(), R.color.color_row_current) : super.getRowColor(position);
            }
        };
        setAdapter(mAdapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    /**
     * Re-reads the queue and its current track; a selection in progress stays.
     */
    public void refresh() {
        mItems.clear();
        mItems.addAll(QueueItemManager.getInstance().getQueue());
        mAdapter.notifyDataSetChanged();
    }

    public void onLongItemClicked(int position) {
    }

    public void onItemSelected(int num) {
    }

    public boolean isItemLongPressed() {
        return mLongPressed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mLongPressed) {
            // remove returns false when the row was not selected, so the tap adds it instead: a
            // toggle.
            if (!mSelected.remove(position)) {
                mSelected.add(position);
            }
            mAdapter.notifyDataSetChanged();
            onItemSelected(mSelected.size());
        } else {
            // Replaces the shared queue with the shown list, starting at the tapped row.
            PlaybackService.playQueue(getContext(), mItems, position);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press while selecting changes nothing, but returning true still consumes it so no
        // tap follows.
        if (!mLongPressed) {
            mLongPressed = true;
            mSelected.add(position);
            mAdapter.notifyDataSetChanged();
            onLongItemClicked(position);
        }
        return true;
    }

    /**
     * Selects every track, or none when all are selected.
     */
    public void switchSelectAllItem() {
        // With 3 rows and 3 selected everything is cleared; any other count selects all 3.
        boolean all = mSelected.size() == mItems.size();
        mSelected.clear();
        if (!all) {
            for (int i = 0; i < mItems.size(); i++) {
                mSelected.add(i);
            }
        }
        mAdapter.notifyDataSetChanged();
        onItemSelected(mSelected.size());
    }

    public void removeItemSelected() {
        // Positions refer to the shown list, so they match the shared queue only if it has not
        // changed since the last refresh; selection mode stays on afterwards.
        QueueItemManager.getInstance().removeItems(mSelected);
        mSelected.clear();
        refresh();
        onItemSelected(0);
    }

    public void cancelLongPressed() {
        mLongPressed = false;
        mSelected.clear();
        mAdapter.notifyDataSetChanged();
    }
}
