/*
 * playQueue fills the shared QueueItemManager and sends ACTION_PLAY_CMD; onStartCommand then plays
 * the current queue item, or stops on ACTION_STOP_CMD. playCurrent drops any old player, publishes
 * metadata from the item and prepares a new MediaPlayer asynchronously; onPrepared starts it,
 * onCompletion advances the queue or stops, and onError releases it. Session buttons and the bound
 * Controller both go through the one session callback, while setState and setMetadata push every
 * change to the session and to the registered callbacks. mPrepared guards each call that needs a
 * prepared player.
 */
package com.branobex.edmmusic.ncs.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.branobex.edmmusic.ncs.api.ScData;
import com.branobex.edmmusic.ncs.api.ScUrlUtil;
import com.branobex.edmmusic.ncs.playback.QueueItemManager;
import com.branobex.edmmusic.ncs.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Streams the queue's current track with MediaPlayer behind a media session. Screens bind to it
 * and get a Controller that carries the transport controls and the session's state and metadata.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_STOP_CMD = "com.branobex.edmmusic.ncs.ACTION_STOP_CMD";
    /**
     * Plays the queue from its current track.
     */
    public static final String ACTION_PLAY_CMD = "com.branobex.edmmusic.ncs.ACTION_PLAY_CMD";
    /**
     * Every published state offers this same set of actions, whatever the state.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    /**
     * Static so IntentUtil can read it without binding; it holds the newest player's session id,
     * or 0 before the first track.
     */
    private static int sAudioSessionId;

    private final Controller mController = new Controller();
    /**
     * Filled only through Controller; notifications walk a copy, so a callback may unregister
     * while being notified.
     */
    private final List<MediaControllerCompat.Callback> mCallbacks = new ArrayList<>();
    private MediaSessionCompat mSession;
    private MediaPlayer mPlayer;
    /**
     * True only from onPrepared until the next releasePlayer; start, seekTo and getCurrentPosition
     * are called only while it holds.
     */
    private boolean mPrepared;
    /**
     * The track the player holds, which stays the same if the queue changes while it prepares.
     */
    private MediaDescriptionCompat mDescription;
    /**
     * Last published state, set in onCreate, so a bound Controller never hands out null for it.
     */
    private PlaybackStateCompat mState;
    private MediaMetadataCompat mMetadata;

    /**
     * Queues the items from index on and asks the service to play them.
     */
    public static void playQueue(Context context, List<MediaSessionCompat.QueueItem> items, int index) {
        // The queue is set before the service is started, so playCurrent reads the new current
        // item.
        QueueItemManager.getInstance().setQueue(items, index);
        context.startService(new Intent(context, PlaybackService.class).setAction(ACTION_PLAY_CMD));
    }

    public static int getAudioSessionId() {
        return sAudioSessionId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "PlaybackService");
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setCallback(mCallback);
        mSession.setActive(true);
        // Publishes STATE_NONE so a state exists before any screen binds.
        setState(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mController;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no action, such as the one playCurrent sends, does nothing here.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_STOP_CMD.equals(action)) {
            mCallback.onStop();
        } else if (ACTION_PLAY_CMD.equals(action)) {
            playCurrent();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }

    private final MediaSessionCompat.Callback mCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            // When unprepared, play restarts the current queue item from the beginning, even while
            // it is still buffering.
            if (mPrepared) {
                mPlayer.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                playCurrent();
            }
        }

        @Override
        public void onPause() {
            if (mPrepared && mPlayer.isPlaying()) {
                mPlayer.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            releasePlayer();
            setState(PlaybackStateCompat.STATE_STOPPED);
            stopSelf();
        }

        @Override
        public void onSeekTo(long pos) {
            if (mPrepared) {
                mPlayer.seekTo((int) pos);
                // Republishing the same state records the new position.
                setState(mState.getState());
            }
        }

        @Override
        public void onSkipToNext() {
            // When skip finds no track, the current player goes on untouched.
            if (QueueItemManager.getInstance().skip(PlaybackService.this, true)) {
                playCurrent();
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (QueueItemManager.getInstance().skip(PlaybackService.this, false)) {
                playCurrent();
            }
        }
    };

    private void playCurrent() {
        MediaSessionCompat.QueueItem item = QueueItemManager.getInstance().getCurrent();
        if (item == null) {
            return;
        }
        // The old player is freed and mPrepared turns false before the new one is built, so
        // published positions read 0 until it is prepared.
        releasePlayer();
        mDescription = item.getDescription();
        // The duration from the item's extras is shown until onPrepared replaces it with the
        // player's own.
        setMetadata(mDescription, mDescription.getExtras().getLong(ScData.EXTRA_DURATION));
        // Starts the service with no action so it keeps running after screens unbind;
        // onStartCommand ignores this intent.
        startService(new Intent(this, PlaybackService.class));
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(ScUrlUtil.streamUrl(this, String.valueOf(mDescription.getMediaUri())));
            // Read from each new player, so the equalizer and the effect broadcast follow the
            // current track.
            sAudioSessionId = mPlayer.getAudioSessionId();
            if (PreferencesUtil.isAudioEffectEnable(this)) {
                sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                        .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sAudioSessionId)
                        .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName()));
            }
            // Returns at once; onPrepared or onError follows, and the state shows buffering
            // meanwhile.
            mPlayer.prepareAsync();
            setState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (Exception e) {
            // Any failure here, such as a bad data source, goes the same way as a player error:
            // released, then STATE_ERROR.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void releasePlayer() {
        mPrepared = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before the metadata and state calls so they read the player's position.
        mPrepared = true;
        mp.start();
        setMetadata(mDescription, mp.getDuration());
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Under REPEAT_ONE skip keeps the index, so the same track plays again.
        if (QueueItemManager.getInstance().skip(this, true)) {
            playCurrent();
        } else {
            mCallback.onStop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        setState(PlaybackStateCompat.STATE_ERROR);
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    private void setState(int state) {
        // 0 while no prepared player exists; the speed is always 1.0.
        long position = mPrepared ? mPlayer.getCurrentPosition() : 0;
        mState = new PlaybackStateCompat.Builder().setActions(ACTIONS)
                .setState(state, position, 1.0f).build();
        mSession.setPlaybackState(mState);
        for (MediaControllerCompat.Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onPlaybackStateChanged(mState);
        }
    }

    private void setMetadata(MediaDescriptionCompat description, long duration) {
        mMetadata = new MediaMetadataCompat.Builder()
                .putString("__TITLE", String.valueOf(description.getTitle()))
                .putString("__GENRE", String.valueOf(description.getSubtitle()))
                .putString("__ARTWORK", description.getIconUri() == null ? null : description.getIconUri().toString())
                .putLong("__DURATION", duration)
                .putLong("__CURRENT_POSITION", mPrepared ? mPlayer.getCurrentPosition() : 0)
                .build();
        mSession.setMetadata(mMetadata);
        for (MediaControllerCompat.Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onMetadataChanged(mMetadata);
        }
    }

    /**
     * What a bound screen holds: the transport controls, and the state and metadata with their
     * changes.
     */
    public class Controller extends Binder {
        public Controller getTransportControls() {
            // Returns itself, so the one object supplies the transport controls, the state and the
            // callbacks.
            return this;
        }

        public PlaybackStateCompat getPlaybackState() {
            return mState;
        }

        public MediaMetadataCompat getMetadata() {
            return mMetadata;
        }

        public void registerCallback(MediaControllerCompat.Callback callback) {
            mCallbacks.add(callback);
        }

        public void unregisterCallback(MediaControllerCompat.Callback callback) {
            mCallbacks.remove(callback);
        }

        public void play() {
            // Runs the session callback directly, the same path as media buttons.
            mCallback.onPlay();
        }

        public void pause() {
            mCallback.onPause();
        }

        public void seekTo(long pos) {
            mCallback.onSeekTo(pos);
        }

        public void skipToNext() {
            mCallback.onSkipToNext();
        }

        public void skipToPrevious() {
            mCallback.onSkipToPrevious();
        }
    }
}
