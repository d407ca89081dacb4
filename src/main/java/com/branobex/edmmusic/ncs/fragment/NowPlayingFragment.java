/*
 * Hosts the play queue list and switches the action bar between a normal mode and a multi-select
 * mode started by a long press. While selecting, the title shows how many items are selected and
 * the options menu shows the queue group instead of the now playing group and the timer item. Each
 * invalidateOptionsMenu call makes onPrepareOptionsMenu pick between the two again. Metadata
 * changes refresh the list, and a page change drops any selection.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.tabview.NowPlayingTabView;

public class NowPlayingFragment extends AbstractNowPlayingFragment {
    private NowPlayingTabView playingTabView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The anonymous subclass forwards the list's long-press and selection callbacks to this
        // fragment.
        playingTabView = new NowPlayingTabView(getActivity()) {
            @Override
            public void onLongItemClicked(int position) {
                // Acts only if the long press really entered selection mode, which starts with one
                // item selected.
                if (isItemLongPressed()) {
                    NowPlayingFragment.this.invalidateOptionsMenu();
                    NowPlayingFragment.this.showNumItemSelected(1);
                }
            }

            @Override
            public void onItemSelected(int num) {
                NowPlayingFragment.this.showNumItemSelected(num);
            }
        };
        return playingTabView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both branches set all three menu entries, so the menu switches correctly in either
        // direction.
        if (playingTabView != null && playingTabView.isItemLongPressed()) {
            menu.setGroupVisible(R.id.group_queue, true);
            menu.findItem(R.id.action_timer).setVisible(false);
            menu.setGroupVisible(R.id.group_nowplaying, false);
        } else {
            menu.setGroupVisible(R.id.group_queue, false);
            menu.findItem(R.id.action_timer).setVisible(true);
            menu.setGroupVisible(R.id.group_nowplaying, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_selectall:
                if (playingTabView != null) {
                    playingTabView.switchSelectAllItem();
                }
                break;
            case R.id.action_remove:
                if (playingTabView != null) {
                    playingTabView.removeItemSelected();
                }
                break;
        }
        // Always returns the superclass result, even for the two items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        super.onMetadataChanged(metadata);
        if (playingTabView != null) {
            playingTabView.refresh();
        }
    }

    @Override
    public void onPageActive(boolean isActive) {
        // isActive is ignored, so both activating and leaving the page clear the selection.
        resetQueuePlaying();
    }

    private void showNumItemSelected(int num) {
        getSupportActionBar().setTitle(String.valueOf(num));
        // Clears any earlier subtitle while the count is shown as the title.
        getSupportActionBar().setSubtitle("");
    }

    public boolean isItemLongPressed() {
        return playingTabView != null && playingTabView.isItemLongPressed();
    }

    public void resetQueuePlaying() {
        // The selection is cancelled only in selection mode, but the menu is rebuilt in every
        // case.
        if (playingTabView != null && isItemLongPressed()) {
            playingTabView.cancelLongPressed();
        }
        invalidateOptionsMenu();
    }
}
