/*
 * Robolectric tests of how the app reacts to its remote config, to the ad gap, to a missing
 * network and to failing ad requests. The config tests write a config.json into a temporary folder
 * and serve it through AppTest.serve, which points the config address at that server. They then
 * pump the main looper until the expected dialog or stored flag appears. The fallback ad test runs
 * the real ad SDK offline and waits in real time.
 */
package com.branobex.edmmusic.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branobex.edmmusic.ncs.activity.BroadCastActivity;
import com.branobex.edmmusic.ncs.activity.MainActivity;
import com.branobex.edmmusic.ncs.activity.NowPlayingActivity;
import com.branobex.edmmusic.ncs.activity.SearchActivity;
import com.branobex.edmmusic.ncs.api.ScPrefHelper;
import com.google.android.gms.ads.NativeExpressAdView;

import net.adsmobi.app.libs.os.SdkPreferenceCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class AdsConfigTest extends AppTest {
    /**
     * TemporaryFolder gives each test a fresh directory that is deleted afterwards, so one test's
     * config never reaches another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void serveConfig(String json) throws Exception {
        // The file is written before serve restarts the stub server on this folder, so the first
        // request already finds it.
        Files.write(new File(folder.getRoot(), "config.json").toPath(), json.getBytes("UTF-8"));
        serve(folder.getRoot());
    }

    private Dialog dialogTitled(String title) {
        // Searches every dialog shown so far, not only the latest, and skips dismissed ones
        // through isShowing. It returns null when no showing dialog has a title view with exactly
        // this text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = (TextView) dialog.findViewById(R.id.alertTitle);
            if (dialog.isShowing() && view != null && title.contentEquals(view.getText())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void remoteConfigShowsTheUpdateDialogAndStoresItsSettings() throws Exception {
        // The config carries the dialog's title and message, the link opened by the positive
        // button and the is_fb flag. It also carries a pipe-separated uri whose user_id and
        // client_id parts are read back through ScPrefHelper below.
        serveConfig("{\"status\":1,\"app_code\":7,\"title\":\"Fresh beats\",\"message\":\"Version 7 is out\","
                + "\"app_url\":\"https://example.org/app\",\"is_fb\":true,\"uri\":\"user_id=dj42|client_id=key9\"}");
        MainActivity activity = start(MainActivity.class, null);
        // The dialog shows only after the config arrives, so the looper is pumped until it is
        // found. If it never appears, pumpUntil returns after 15 s and the lookup below yields
        // null.
        pumpUntil(() -> dialogTitled("Fresh beats") != null);
        AlertDialog dialog = (AlertDialog) dialogTitled("Fresh beats");
        assertEquals("Version 7 is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(SdkPreferenceCompat.isFacebookEnable(activity));
        assertEquals("dj42", ScPrefHelper.getUserId(activity));
        assertEquals("key9", ScPrefHelper.getClientId(activity));
        // Tapping the positive button starts an activity for the config's app_url. The test reads
        // it from the application shadow's queue of started activities.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertEquals("https://example.org/app", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void configWithoutTitleShowsNothing() throws Exception {
        // This is the same config without a title: the settings are still stored, but no dialog
        // may appear.
        serveConfig("{\"status\":1,\"app_code\":7,\"message\":\"Version 7 is out\",\"app_url\":\"https://example.org/app\",\"is_fb\":true}");
        SearchActivity activity = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        activity.appForceUpdate();
        // Waiting on the stored flag shows the config was processed, so the empty dialog list
        // checked next is not just an early read.
        pumpUntil(() -> SdkPreferenceCompat.isFacebookEnable(activity));
        assertTrue(SdkPreferenceCompat.isFacebookEnable(activity));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void facebookInterstitialIsShownOnlyAfterTheGap() throws Exception {
        // With the flag on, the first finishAActivity call finishes right after start. After just
        // over 5 s of real time, the finish is deferred until the looper runs again.
        SdkPreferenceCompat.setFacebookEnable(app, true);
        SearchActivity early = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        early.finishAActivity();
        assertTrue(early.isFinishing());

        SearchActivity late = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        // The test relies on wall-clock time here, sleeping 5.1 s so the gap has passed.
        Thread.sleep(5100);
        late.finishAActivity();
        assertFalse(late.isFinishing());
        pump();
        assertTrue(late.isFinishing());
    }

    @Test
    public void broadcastScreenWithoutNetworkFinishes() {
        // Clearing the active network info makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(start(BroadCastActivity.class, null).isFinishing());
    }

    /**
     * Offline, each ad request of the real SDK fails after about 10 s; after the first format and
     * its fallback fail, the page ends with a native express ad. Waits up to a minute.
     */
    @Test
    public void adPageFallsBackWhenItsFirstAdFails() throws Exception {
        NowPlayingActivity activity = start(NowPlayingActivity.class, new Intent(app, NowPlayingActivity.class));
        final ViewGroup ads = (ViewGroup) activity.findViewById(R.id.parentAdview);
        // The loop allows 1200 rounds of 50 ms sleeps, which is 60 s plus pumping time. It ends
        // early once the last child of parentAdview is a NativeExpressAdView.
        for (int i = 0; i < 1200 && !(ads.getChildAt(ads.getChildCount() - 1) instanceof NativeExpressAdView); i++) {
            pump();
            Thread.sleep(50);
        }
        assertTrue(ads.getChildAt(ads.getChildCount() - 1) instanceof NativeExpressAdView);
    }
}
