/*
 * Drives playback through the search screen and checks the QueueItemManager singleton directly.
 * Two tests tap a track in the search results and wait on the playback state, which the base class
 * reads. They then check the mini control bar through pause, resume, next, previous and a stop
 * command, or make Robolectric's media player fail. The remaining tests fill the shared queue with
 * synthetic items. They check how skip moves the current index under each repeat and shuffle mode,
 * kept through PlayMode, and how removal keeps the current track.
 */
package com.branobex.edmmusic.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat.QueueItem;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branobex.edmmusic.ncs.activity.SearchActivity;
import com.branobex.edmmusic.ncs.fragment.FullPlaybackControlsFragment;
import com.branobex.edmmusic.ncs.fragment.QuickPlaybackControlsFragment;
import com.branobex.edmmusic.ncs.playback.PlayMode;
import com.branobex.edmmusic.ncs.playback.QueueItemManager;
import com.branobex.edmmusic.ncs.service.PlaybackService;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaybackTest extends AppTest {

    /**
     * Opens the search for "house" and taps its second track, then waits for the given state.
     */
    private SearchActivity playSecondHouseTrack(final int state) throws Exception {
        // The query "house" goes in EXTRA_TEXT, and the result list is taken as the view pager's
        // first child.
        SearchActivity activity = start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra(Intent.EXTRA_TEXT, "house"));
        final ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0);
        // The click below needs the rows in place, and the test expects exactly three results for
        // this query.
        pumpUntil(() -> list.getCount() == 3);
        // Position 1 with id 1 is the second row, and no view is passed for the click.
        list.performItemClick(null, 1, 1);
        pumpUntil(() -> playState() == state);
        // Checks that the wanted state actually holds once pumping has stopped, so reaching it is
        // a requirement of every caller.
        assertEquals(state, playState());
        return activity;
    }

    /**
     * Builds items whose media ids are "t" plus the position and whose queue ids equal the
     * position, so queue(3) gives t0, t1 and t2 with ids 0, 1 and 2.
     */
    private static List<QueueItem> queue(int size) {
        List<QueueItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(new QueueItem(new MediaDescriptionCompat.Builder().setMediaId("t" + i).build(), i));
        }
        return items;
    }

    @Test
    public void tappingATrackPlaysItAndTheMiniBarFollows() throws Exception {
        SearchActivity activity = playSecondHouseTrack(PlaybackStateCompat.STATE_PLAYING);
        // The whole result list becomes the queue, not just the tapped track.
        assertEquals(3, QueueItemManager.getInstance().getQueue().size());
        View bar = activity.findViewById(R.id.quick_controls);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Golden Hour", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        assertEquals("House", ((TextView) bar.findViewById(R.id.artist)).getText().toString());
        ImageView playPause = (ImageView) bar.findViewById(R.id.btnPlayPause);
        // The play/pause icon is told apart by drawable level: 1 while playing, and 0 after
        // pausing, as checked below.
        assertEquals(1, playPause.getDrawable().getLevel());

        playPause.performClick();
        pump();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playState());
        assertEquals(0, playPause.getDrawable().getLevel());
        playPause.performClick();
        pump();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playState());

        // Next from index 1 moves to the third result, and previous then returns to "Golden Hour",
        // each waiting for playback to resume.
        bar.findViewById(R.id.btnNext).performClick();
        pumpUntil(() -> playState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Ocean Drive Anthem", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        bar.findViewById(R.id.btnPrev).performClick();
        pumpUntil(() -> playState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Golden Hour", ((TextView) bar.findViewById(R.id.title)).getText().toString());

        // Stop is sent as a service intent with the stop action rather than through the bar.
        app.startService(new Intent(app, PlaybackService.class).setAction(PlaybackService.ACTION_STOP_CMD));
        pump();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, playState());
    }

    @Test
    public void playbackControlsAttachToAContainer() {
        SearchActivity activity = start(SearchActivity.class, null);
        View content = activity.findViewById(android.R.id.content);
        // Each fragment is added in turn to the activity's content view, and its root must hang
        // directly under that container with a play/pause button inside.
        for (Fragment controls : new Fragment[]{new FullPlaybackControlsFragment(), new QuickPlaybackControlsFragment()}) {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, controls).commitNow();
            assertSame(content, controls.getView().getParent());
            assertNotNull(controls.getView().findViewById(R.id.btnPlayPause));
        }
    }

    @Test
    public void aPlayerErrorReachesError() throws Exception {
        // Every data source reports a 200000 ms duration and no preparation delay, and errors 10
        // ms into playback, so tapping a track must end in STATE_ERROR.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(200000, 0);
            info.scheduleErrorAtOffset(10, 1, 0);
            return info;
        });
        playSecondHouseTrack(PlaybackStateCompat.STATE_ERROR);
    }

    @Test
    public void skipFollowsRepeatAndShuffleModes() {
        QueueItemManager queue = QueueItemManager.getInstance();
        // Three items with the last one, index 2, current.
        queue.setQueue(queue(3), 2);
        PlayMode.putRepeatMode(app, PlayMode.RepeatMode.NONE);
        // With no repeat, next from the last item returns false and keeps index 2, while previous
        // moves to 1.
        assertFalse(queue.skip(app, true));
        assertEquals(2, queue.getCurrentIndex());
        assertTrue(queue.skip(app, false));
        assertEquals(1, queue.getCurrentIndex());

        queue.setCurrentIndex(2);
        // REPEAT_ALL wraps both ways: next from 2 gives 0, and previous from 0 gives 2.
        PlayMode.putRepeatMode(app, PlayMode.RepeatMode.REPEAT_ALL);
        assertTrue(queue.skip(app, true));
        assertEquals(0, queue.getCurrentIndex());
        assertTrue(queue.skip(app, false));
        assertEquals(2, queue.getCurrentIndex());

        PlayMode.putRepeatMode(app, PlayMode.RepeatMode.REPEAT_ONE);
        // REPEAT_ONE reports success yet keeps index 2.
        assertTrue(queue.skip(app, true));
        assertEquals(2, queue.getCurrentIndex());

        PlayMode.putRepeatMode(app, PlayMode.RepeatMode.NONE);
        PlayMode.putShuffleMode(app, PlayMode.ShuffleMode.ON);
        // With shuffle on and no repeat, each of ten skips must succeed and land on an index other
        // than the one before it.
        for (int i = 0; i < 10; i++) {
            int before = queue.getCurrentIndex();
            assertTrue(queue.skip(app, true));
            assertNotEquals(before, queue.getCurrentIndex());
        }
    }

    @Test
    public void removingItemsKeepsTheCurrentTrack() {
        QueueItemManager queue = QueueItemManager.getInstance();
        queue.setQueue(queue(5), 3);
        // Removing positions 0 and 4 leaves t1, t2 and t3, and t3 stays current.
        queue.removeItems(Arrays.asList(0, 4));
        assertEquals(3, queue.getQueue().size());
        assertEquals("t3", queue.getCurrent().getDescription().getMediaId());
        // Removing the current item t3 makes t2, the item that preceded it, current.
        queue.removeItems(Arrays.asList(2));
        assertEquals("t2", queue.getCurrent().getDescription().getMediaId());
        // Emptying the queue leaves no current item, so getCurrent returns null.
        queue.removeItems(Arrays.asList(0, 1));
        assertTrue(queue.isQueueEmpty());
        assertEquals(null, queue.getCurrent());
    }
}
