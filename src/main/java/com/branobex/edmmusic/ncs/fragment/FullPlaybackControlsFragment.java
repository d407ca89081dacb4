/*
 * Shows the full-screen transport controls: a seek bar with elapsed and total time, play/pause,
 * previous and next buttons, and shuffle and repeat toggles whose state is read from and written
 * to PlayMode. Playback state callbacks from the base class set the play/pause icon level, show a
 * buffering snackbar, and start or stop a progress refresh that runs about once per second. The
 * refresh is scheduled on a single background thread, but that thread only posts
 * mUpdateProgressTask to mHandler, so the views are changed on the thread that built the fragment.
 * Touching the seek bar pauses the refresh. Releasing it seeks the controller and restarts the
 * refresh, and onDestroy cancels it and shuts the executor down.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.playback.PlayMode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FullPlaybackControlsFragment extends AbstractMediaPlaybackControlsFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Runs each refresh tick on mHandler's thread rather than on the executor thread, because the
     * seek bar may only be changed from the UI side.
     */
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Handler() binds to the looper of the thread that constructs the fragment.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds one worker thread. After the shutdown in onDestroy, scheduleSeekbarUpdate no longer
     * schedules anything.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Tint for an active shuffle or repeat icon. It is loaded in onCreate because getActivity() is
     * available there.
     */
    private int mColorSelected;
    private TextView mStart, mEnd;
    private SeekBar mSeekbar;
    /**
     * The periodic refresh currently scheduled, or null before the first schedule. Each new
     * schedule replaces it.
     */
    private ScheduledFuture<?> mScheduleFuture;
    private ImageView btnShuffleMode, btnPlayPause, btnRepeatMode;
    private Snackbar snackbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mColorSelected = ContextCompat.getColor(getActivity(), R.color.color_wave_view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds it to the container.
        View parentView = inflater.inflate(R.layout.full_playback_controls, container, false);
        mStart = (TextView) parentView.findViewById(R.id.startText);
        mEnd = (TextView) parentView.findViewById(R.id.endText);
        mSeekbar = (SeekBar) parentView.findViewById(R.id.seekBar);
        mSeekbar.setOnSeekBarChangeListener(this);

        btnShuffleMode = (ImageView) parentView.findViewById(R.id.btnShuffleMode);
        btnRepeatMode = (ImageView) parentView.findViewById(R.id.btnRepeatMode);

        btnShuffleMode.setOnClickListener(this);
        btnRepeatMode.setOnClickListener(this);
        parentView.findViewById(R.id.btnPrev).setOnClickListener(this);
        parentView.findViewById(R.id.btnNext).setOnClickListener(this);
        btnPlayPause = (ImageView) parentView.findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(this);

        // Placeholders until metadata arrives; the max of 100 is replaced by the track duration in
        // milliseconds.
        mStart.setText(DateUtils.formatElapsedTime(0L));
        mEnd.setText(DateUtils.formatElapsedTime(0L));
        mSeekbar.setMax(100);
        mSeekbar.setProgress(0);
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored modes on every resume so the icons match what PlayMode holds.
        updatePlayMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSeekbarUpdate();
        mExecutorService.shutdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShuffleMode:
                // Reads the current mode, stores the next one, then redraws both icons from
                // storage.
                PlayMode.ShuffleMode shuffleMode = PlayMode.getShuffleMode(getActivity());
                PlayMode.putShuffleMode(getActivity(), PlayMode.switchShuffleMode(shuffleMode));
                updatePlayMode();
                break;
            case R.id.btnRepeatMode:
                PlayMode.RepeatMode repeatMode = PlayMode.getRepeatMode(getActivity());
                PlayMode.putRepeatMode(getActivity(), PlayMode.switchRepeatMode(repeatMode));
                updatePlayMode();
                break;
            case R.id.btnPlayPause:
                setMediaControlListener(false, false, true);
                togglePlayPause();
                break;
            case R.id.btnPrev:
                setMediaControlListener(true, false, false);
                skipToPrevious();
                break;
            case R.id.btnNext:
                setMediaControlListener(false, true, false);
                skipToNext();
                break;
        }
    }

    @Override
    protected void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
        super.onPlaybackStateChanged(state);
        // A negative level leaves the play/pause icon as it is.
        int imgLevel = getPlayStateLevel(state);
        if (btnPlayPause != null && imgLevel > -1) {
            btnPlayPause.setImageLevel(imgLevel);
        }
        // Buffering resets both labels to 0:00 and shows an indefinite snackbar. The snackbar is
        // created once, needs getView() to be non-null, and is reused afterwards.
        if (state.getState() == PlaybackStateCompat.STATE_BUFFERING) {
            mStart.setText(DateUtils.formatElapsedTime(0));
            mEnd.setText(DateUtils.formatElapsedTime(0));
            if (snackbar == null) {
                snackbar = Snackbar.make(getView(), R.string.label_media_buferring, Snackbar.LENGTH_INDEFINITE);
            }
            snackbar.show();
        }
        switch (state.getState()) {
            // PLAYING and ERROR both dismiss the snackbar and restart the refresh. Buffering,
            // paused and stopped stop it, and any other state leaves the refresh as it was.
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_ERROR:
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                scheduleSeekbarUpdate();
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                stopSeekbarUpdate();
                break;
        }
        // The position is in milliseconds, which matches the seek bar max taken from the duration.
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_PAUSED) {
            mSeekbar.setProgress((int) state.getPosition());
        }
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        super.onMetadataChanged(metadata);
        if (metadata != null) {
            // Both values are milliseconds read from custom keys; the label divides by 1000
            // because formatElapsedTime takes seconds, so 215000 shows as 3:35.
            int currentPosition = (int) metadata.getLong("__CURRENT_POSITION");
            int duration = (int) metadata.getLong("__DURATION");
            mEnd.setText(DateUtils.formatElapsedTime(duration / 1000));
            mSeekbar.setMax(duration);
            mSeekbar.setProgress(currentPosition);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This fires for programmatic updates as well as drags, so the start label follows every
        // refresh tick. For example, 65400 ms becomes 65 s, shown as 1:05.
        mStart.setText(DateUtils.formatElapsedTime(progress / 1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticks so they don't pull the thumb away while the user drags it.
        stopSeekbarUpdate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PlaybackStateCompat stateObj = getPlayStateCompat();
        // Seeks only with a controller and a paused or playing state. Otherwise the thumb stays
        // where it was released and the refresh stays stopped until the next playing state.
        if (getControllerCompat() != null && stateObj != null && (stateObj.getState() == PlaybackStateCompat.STATE_PAUSED || stateObj.getState() == PlaybackStateCompat.STATE_PLAYING)) {
            getControllerCompat().getTransportControls().seekTo(seekBar.getProgress());
            scheduleSeekbarUpdate();
        }
    }

    private void updatePlayMode() {
        PlayMode.ShuffleMode shuffleMode = PlayMode.getShuffleMode(getActivity());
        PlayMode.RepeatMode repeatMode = PlayMode.getRepeatMode(getActivity());
        if (shuffleMode == PlayMode.ShuffleMode.ON) {
            btnShuffleMode.getDrawable().setColorFilter(mColorSelected, PorterDuff.Mode.SRC_IN);
        } else {
            btnShuffleMode.getDrawable().clearColorFilter();
        }
        // REPEAT_ALL only tints and does not set an image resource, so it keeps the icon already
        // shown.
        switch (repeatMode) {
            case NONE:
                btnRepeatMode.setImageResource(R.drawable.ic_repeat_white_36dp);
                btnRepeatMode.getDrawable().clearColorFilter();
                break;
            case REPEAT_ALL:
                btnRepeatMode.getDrawable().setColorFilter(mColorSelected, PorterDuff.Mode.SRC_IN);
                break;
            case REPEAT_ONE:
                btnRepeatMode.setImageResource(R.drawable.ic_repeat_one_white_36dp);
                btnRepeatMode.getDrawable().setColorFilter(mColorSelected, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    private void scheduleSeekbarUpdate() {
        // Cancelling first means at most one periodic task feeds the handler.
        stopSeekbarUpdate();
        if (!mExecutorService.isShutdown()) {
            // The first tick comes after 100 ms and the rest every 1000 ms; each tick only posts
            // to the handler.
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           mHandler.post(mUpdateProgressTask);
                                                                       }
                                                                   }, 100
                    , 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            // cancel(false) lets a running tick finish, and a runnable it already posted can still
            // update the bar once.
            mScheduleFuture.cancel(false);
        }
    }

    private void updateProgress() {
        PlaybackStateCompat stateObj = getPlayStateCompat();
        if (stateObj == null) {
            return;
        }
        long currentPosition = stateObj.getPosition();
        if (stateObj.getState() != PlaybackStateCompat.STATE_PAUSED) {
            // Unless paused, estimate the current position from the time elapsed since the
            // last position update: (delta * speed) + last known position.
            long timeDelta = SystemClock.elapsedRealtime() - stateObj.getLastPositionUpdateTime();
            // For example, a last position of 30000 updated 2000 ms ago at speed 1.0 gives 32000.
            // The int cast applies to timeDelta before the multiply.
            currentPosition += (int) timeDelta * stateObj.getPlaybackSpeed();
        }
        mSeekbar.setProgress((int) currentPosition);
    }
}
