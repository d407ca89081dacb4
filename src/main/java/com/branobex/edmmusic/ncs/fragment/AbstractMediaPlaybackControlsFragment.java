/*
 * Base for playback UI pieces: binding starts in onStart and ends in onStop, and the Controller
 * the binder provides is kept only while connected. Subclasses override the two change hooks to
 * redraw, and call togglePlayPause, skipToPrevious and skipToNext, which act through the
 * controller and do nothing while it is absent. getPlayStateLevel maps a state to the play/pause
 * drawable level.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.branobex.edmmusic.ncs.service.PlaybackService;

/**
 * While started, stays bound to PlaybackService and passes its state and metadata, the current
 * ones first, to onPlaybackStateChanged and onMetadataChanged.
 */
public abstract class AbstractMediaPlaybackControlsFragment extends Fragment {
    /**
     * Image levels of the play/pause button's level-list drawable.
     */
    public static final int LEVEL_PLAY = 0, LEVEL_PAUSE = 1;
    /**
     * Null before the binding connects, after onStop and after the service disconnects.
     */
    private PlaybackService.Controller mController;
    private boolean mPreviousPressed, mNextPressed, mPlayPausePressed;

    private final MediaControllerCompat.Callback mCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Null states are dropped, so states reaching the hook through this callback are never
            // null.
            if (state != null) {
                AbstractMediaPlaybackControlsFragment.this.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            AbstractMediaPlaybackControlsFragment.this.onMetadataChanged(metadata);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be PlaybackService's Controller, which holds only when the service
            // runs in this process.
            mController = (PlaybackService.Controller) service;
            mController.registerCallback(mCallback);
            // Pushes the current state through mCallback at once, null check included, so the UI
            // matches before the next change arrives.
            mCallback.onPlaybackStateChanged(mController.getPlaybackState());
            if (mController.getMetadata() != null) {
                onMetadataChanged(mController.getMetadata());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away; the binding stays, and
            // onServiceConnected runs again if the service restarts.
            mController = null;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously, so
        // the controller is null for a while after onStart.
        getActivity().bindService(new Intent(getActivity(), PlaybackService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        if (mController != null) {
            // Unregistering first stops callbacks from reaching a stopped fragment; unbindService
            // runs every time, pairing with the bind in onStart.
            mController.unregisterCallback(mCallback);
            mController = null;
        }
        getActivity().unbindService(mConnection);
        super.onStop();
    }

    protected void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
    }

    protected void onMetadataChanged(MediaMetadataCompat metadata) {
    }

    /**
     * LEVEL_PAUSE while playing, LEVEL_PLAY while paused, stopped or failed, -1 otherwise.
     */
    protected int getPlayStateLevel(PlaybackStateCompat state) {
        // state must not be null; for example STATE_BUFFERING falls to the default branch and
        // gives -1.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                return LEVEL_PAUSE;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                return LEVEL_PLAY;
            default:
                return -1;
        }
    }

    protected void togglePlayPause() {
        PlaybackStateCompat state = getPlayStateCompat();
        // A null state means no controller or no state yet, and the press is ignored.
        if (state == null) {
            return;
        }
        // Any state other than playing, buffering included, leads to play().
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            mController.pause();
        } else {
            mController.play();
        }
    }

    protected void skipToPrevious() {
        if (mController != null) {
            mController.skipToPrevious();
        }
    }

    protected void skipToNext() {
        if (mController != null) {
            mController.skipToNext();
        }
    }

    /**
     * Records which transport control was pressed last.
     */
    protected void setMediaControlListener(boolean previous, boolean next, boolean playPause) {
        mPreviousPressed = previous;
        mNextPressed = next;
        mPlayPausePressed = playPause;
    }

    protected PlaybackStateCompat getPlayStateCompat() {
        return mController == null ? null : mController.getPlaybackState();
    }

    protected PlaybackService.Controller getControllerCompat() {
        return mController;
    }
}
