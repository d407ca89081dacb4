/*
 * Base class for the Robolectric tests. Before each test it resets the shared state the app reads:
 * the stub server address in preferences, granted permissions, the service binder, the media
 * durations and the singleton queue. Subclasses drive the app with start and pump. Robolectric
 * only records started-service intents, so pump hands each one to the single PlaybackService
 * instance and idles the main looper before and after. pumpUntil repeats this with short real
 * sleeps for work that finishes off the looper.
 */
package com.branobex.edmmusic.ncs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.branobex.edmmusic.ncs.playback.QueueItemManager;
import com.branobex.edmmusic.ncs.service.PlaybackService;
import com.sun.net.httpserver.HttpServer;
import stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Hosts the app as the device would: the stub server on a free port with the app's settings
 * pointing at it, the manifest's permissions granted, PlaybackService bound and started on request,
 * and streams that MediaPlayer can prepare.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    /**
     * This is the one service instance: bindService returns its binder and pump delivers every
     * started-service intent to it.
     */
    protected PlaybackService service;
    /**
     * Holds the current stub server. serve replaces it and tearDownHost stops whichever one is
     * current.
     */
    private HttpServer server;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serve(new File("stubs/server/data"));
        // Grants every permission the manifest requests, so permission checks pass without
        // prompting.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
        // Every data source reports a duration of 200000 ms with no preparation delay, so prepare
        // succeeds for any stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        // The queue manager is a singleton that lives across tests, so it is reset to an empty
        // queue with index -1.
        QueueItemManager.getInstance().setQueue(new ArrayList<MediaSessionCompat.QueueItem>(), -1);
    }

    @After
    public void tearDownHost() {
        server.stop(0);
    }

    /**
     * Serves dir on a free port and points the catalogue and config addresses at it.
     */
    protected void serve(File dir) throws Exception {
        // Tests that serve their own folder call this again, so the earlier server is stopped
        // first.
        if (server != null) {
            server.stop(0);
        }
        // Port 0 lets the system pick a free port, which is read back to build the base address.
        server = StubServer.start(0, dir);
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        // commit writes synchronously, so both addresses are stored before the test goes on to
        // start any activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_base_url", base).putString("mob_api_url", base + "config").commit();
    }

    /**
     * Runs the main looper and the started service commands until done, for at most 15 s.
     */
    protected void pumpUntil(Callable<Boolean> done) throws Exception {
        // 300 rounds of 50 ms sleeps give the 15 s cap. done is checked before each round, so a
        // condition that is already true costs no pumping. On timeout the method returns silently.
        for (int i = 0; i < 300 && !done.call(); i++) {
            pump();
            Thread.sleep(50);
        }
    }

    protected void pump() {
        // The first idle runs posted work that may start services. Those intents are then
        // delivered by hand, and the second idle runs what the commands posted.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(started, 0, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int playState() {
        PlaybackStateCompat state = ((PlaybackService.Controller) service.onBind(null)).getPlaybackState();
        return state.getState();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible. The pump
        // afterwards flushes what those callbacks posted or started.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        pump();
        return activity;
    }
}
