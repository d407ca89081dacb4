/*
 * Robolectric tests of the now-playing screen and a blur helper. Most tests reach the player as a
 * user would. They load a house search from the stub server, play its first track until the
 * service reports STATE_PLAYING, then start NowPlayingActivity from the intent recorded for the
 * mini bar click. From there they exercise queue marking and multi-select removal, the shuffle and
 * repeat buttons, the 30-minute off timer and its alarm, and screenshot sharing.
 */
package com.branobex.edmmusic.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.branobex.edmmusic.ncs.activity.NowPlayingActivity;
import com.branobex.edmmusic.ncs.activity.SearchActivity;
import com.branobex.edmmusic.ncs.activity.TransitionBlurredBitmapDisplayer;
import com.branobex.edmmusic.ncs.fragment.NowPlayingFragment;
import com.branobex.edmmusic.ncs.playback.PlayMode;
import com.branobex.edmmusic.ncs.playback.QueueItemManager;
import com.branobex.edmmusic.ncs.tabview.NowPlayingTabView;
import com.branobex.edmmusic.ncs.util.PreferencesUtil;

import org.junit.Test;

import java.io.File;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class NowPlayingTest extends AppTest {

    /**
     * Plays the search for "house" from its first track, then taps the mini bar.
     */
    private NowPlayingActivity openFromMiniBar() throws Exception {
        SearchActivity search = start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra(Intent.EXTRA_TEXT, "house"));
        final ListView list = (ListView) ((ViewPager) search.findViewById(R.id.view_pager)).getChildAt(0);
        // The house search returns 3 tracks from the stub data. Playback starts only after row 0
        // is clicked and the service commands are pumped.
        pumpUntil(() -> list.getCount() == 3);
        list.performItemClick(null, 0, 0);
        pumpUntil(() -> playState() == PlaybackStateCompat.STATE_PLAYING);
        search.findViewById(R.id.quick_controls).performClick();
        // The mini bar click only records an intent. The test checks its target and then starts
        // NowPlayingActivity from it by hand.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), intent.getComponent().getClassName());
        return start(NowPlayingActivity.class, intent);
    }

    private NowPlayingFragment queuePage(NowPlayingActivity activity) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds page 1, the queue.
        return (NowPlayingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
    }

    /**
     * The colour resource of the shown row's background, or 0 when it is plain.
     */
    private int markedRow(NowPlayingTabView queue, int row) {
        // Every row background is cast to ColorDrawable. A row in the current-row colour maps to
        // R.color.color_row_current and any other colour maps to 0.
        int color = ((ColorDrawable) queue.getChildAt(row).getBackground()).getColor();
        return color == app.getColor(R.color.color_row_current) ? R.color.color_row_current : 0;
    }

    @Test
    public void playerShowsTheTrackAndQueueEditingShortensTheQueue() throws Exception {
        NowPlayingActivity activity = openFromMiniBar();
        // The title is the first track's name and the subtitle is House, both from the stub data.
        assertEquals("Neon Skyline", activity.getSupportActionBar().getTitle());
        assertEquals("House", activity.getSupportActionBar().getSubtitle());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        NowPlayingFragment page = queuePage(activity);
        NowPlayingTabView queue = (NowPlayingTabView) page.getView();
        View controls = activity.findViewById(R.id.full_controls);
        // Next moves the queue index from 0 to 1 and the marked row follows it. Prev moves both
        // back to row 0.
        controls.findViewById(R.id.btnNext).performClick();
        pump();
        assertEquals(1, QueueItemManager.getInstance().getCurrentIndex());
        assertEquals(R.color.color_row_current, markedRow(queue, 1));
        assertEquals(0, markedRow(queue, 0));
        controls.findViewById(R.id.btnPrev).performClick();
        pump();
        assertEquals(R.color.color_row_current, markedRow(queue, 0));
        assertEquals(0, markedRow(queue, 1));
        // A long press on row 0 enters selection mode with one row selected, and the title shows
        // the count of selected rows. Clicking row 2 raises it to 2.
        queue.getOnItemLongClickListener().onItemLongClick(queue, null, 0, 0);
        assertTrue(page.isItemLongPressed());
        assertEquals("1", activity.getSupportActionBar().getTitle());
        queue.performItemClick(null, 2, 2);
        assertEquals("2", activity.getSupportActionBar().getTitle());

        // Select all toggles: the first call selects all 3 rows, the second selects none.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_selectall, 0);
        assertEquals("3", activity.getSupportActionBar().getTitle());
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_selectall, 0);
        assertEquals("0", activity.getSupportActionBar().getTitle());
        // Rows 1 and 2 are selected and removed, leaving 1 item in both the queue manager and the
        // list.
        queue.performItemClick(null, 1, 1);
        queue.performItemClick(null, 2, 2);
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_remove, 0);
        assertEquals(1, QueueItemManager.getInstance().getQueue().size());
        assertEquals(1, queue.getCount());

        // Going back to page 0 ends selection mode.
        pager.setCurrentItem(0);
        assertFalse(page.isItemLongPressed());
    }

    @Test
    public void shuffleAndRepeatButtonsSwitchThePlayMode() throws Exception {
        NowPlayingActivity activity = openFromMiniBar();
        View controls = activity.findViewById(R.id.full_controls);
        // Turning shuffle on tints the button, which shows as a colour filter on its drawable.
        controls.findViewById(R.id.btnShuffleMode).performClick();
        assertEquals(PlayMode.ShuffleMode.ON, PlayMode.getShuffleMode(activity));
        assertNotNull(((ImageView) controls.findViewById(R.id.btnShuffleMode)).getDrawable().getColorFilter());
        // From the default mode, two taps reach REPEAT_ONE and a third wraps to NONE.
        controls.findViewById(R.id.btnRepeatMode).performClick();
        controls.findViewById(R.id.btnRepeatMode).performClick();
        assertEquals(PlayMode.RepeatMode.REPEAT_ONE, PlayMode.getRepeatMode(activity));
        controls.findViewById(R.id.btnRepeatMode).performClick();
        assertEquals(PlayMode.RepeatMode.NONE, PlayMode.getRepeatMode(activity));
    }

    @Test
    public void thirtyMinuteTimerSchedulesTheAlarmThatStopsPlayback() throws Exception {
        NowPlayingActivity activity = openFromMiniBar();
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_timer, 0);
        // radio2 in the timer dialog enables the timer and stores 30 minutes through
        // PreferencesUtil.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio2).performClick();
        assertTrue(PreferencesUtil.isEnableOffTimer(activity));
        assertEquals(30, PreferencesUtil.getOffTimer(activity));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The expected trigger is now plus 30 × 60 × 1000 = 1800000 ms. The 2000 ms slack covers
        // the time spent since scheduling.
        assertEquals(30 * 60 * 1000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2000);

        // The alarm's PendingIntent is sent by hand and the pump delivers what it starts. That
        // clears the enabled flag and stops playback.
        alarm.operation.send();
        pump();
        assertFalse(PreferencesUtil.isEnableOffTimer(activity));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, playState());
    }

    @Test
    public void shareSendsAScreenshotOfThePlayer() throws Exception {
        NowPlayingActivity activity = openFromMiniBar();
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The screenshot's URI comes in EXTRA_STREAM, and a non-empty file shows the image was
        // written.
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(file.getPath()).length() > 0);
    }

    @Test
    public void blurredArtworkIsDownsampledAndNeedsAValidRadius() {
        Bitmap artwork = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        artwork.eraseColor(Color.RED);
        // With arguments 4 and 20, the 80×40 input comes out 20×10, each side divided by 4.
        BitmapDrawable blurred = (BitmapDrawable) TransitionBlurredBitmapDisplayer.createBlurredImageFromBitmap(artwork, app, 4, 20);
        assertEquals(20, blurred.getBitmap().getWidth());
        assertEquals(10, blurred.getBitmap().getHeight());
        // A uniformly red image stays nearly pure red after blurring. The pixel at (10, 5) is
        // checked with some tolerance.
        int pixel = blurred.getBitmap().getPixel(10, 5);
        assertTrue(Color.red(pixel) > 240 && Color.blue(pixel) < 16);
        // The same call with 30 in place of 20 returns null instead of throwing.
        assertNull(TransitionBlurredBitmapDisplayer.createBlurredImageFromBitmap(artwork, app, 4, 30));
    }
}
