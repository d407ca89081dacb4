/*
 * Shows a mini player bar with a title, a genre line, round artwork and previous, play/pause and
 * next buttons. The bar stays hidden until a playing state arrives and is hidden again when
 * QueueItemManager reports an empty queue. Artwork is loaded by Universal Image Loader with this
 * fragment as its listener. The loader callbacks set mBitmapDisplayed and artworkUrl, which decide
 * whether the artwork rotates and whether a new URL must be loaded. The rotation angle is stored
 * through BaseMusicActivity so it continues from the last angle. Horizontal swipes on the bar
 * change the music volume, and a tap opens NowPlayingActivity.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.activity.BaseMusicActivity;
import com.branobex.edmmusic.ncs.activity.NowPlayingActivity;
import com.branobex.edmmusic.ncs.animation.AnimationCompat;
import com.branobex.edmmusic.ncs.playback.QueueItemManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.TransitionCircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class QuickPlaybackControlsFragment extends AbstractMediaPlaybackControlsFragment implements ImageLoadingListener, View.OnClickListener {
    private View parentPanel;
    private ImageView imgArtwork;
    private ImageView btnPlayPause;
    private TextView txtTitle, txtArtist;
    /**
     * The last playback state received, or null before the first one. It drives visibility and
     * whether the rotation is frozen.
     */
    private PlaybackStateCompat mStateCompat;
    /**
     * The last interpolation input seen while playing. It is returned while not playing so the
     * artwork holds its angle.
     */
    private float interpolatedTime;
    private boolean mBitmapDisplayed;
    private GestureDetectorCompat mGestureDetector;
    /**
     * touchSlop is the swipe distance in pixels that counts as one volume step, never less than 8.
     */
    private int maxVolume, touchSlop;
    private AudioManager audioManager;
    /**
     * URL of the last image the loader finished with. A matching URL, ignoring case, is not loaded
     * again.
     */
    private String artworkUrl;

    // Horizontal swipes on the panel adjust the music volume; a tap opens the now playing screen.
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // This is the anchor x for counting volume steps. A value of 0 means unset, so the first
        // scroll of each gesture anchors at the down event.
        private float pointerX;

        @Override
        public boolean onDown(MotionEvent e) {
            pointerX = 0;
            // Consuming the down keeps the panel's own click from firing too, so a tap opens the
            // now playing screen once, through onSingleTapConfirmed.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            pointerX = (pointerX == 0 ? e1.getX() : pointerX);
            // A positive distance means the finger moved left, which lowers the volume; a negative
            // distance raises it. For example, with touchSlop 16, anchor 200 and finger at 165,
            // distance is 35 and step is 2, yet only one adjust call is made and the anchor moves
            // to 165.
            int distance = (int) (pointerX - e2.getX());
            int step = Math.abs(distance / touchSlop);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (distance > 0) {
                pointerX = (step > 0 ? e2.getX() : pointerX);
                // The bounds checks keep the volume from being adjusted below 0 or above the
                // stream maximum.
                if (step > 0 && currentVolume > 0) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
            } else if (distance < 0) {
                pointerX = (step > 0 ? e2.getX() : pointerX);
                if (step > 0 && currentVolume < maxVolume) {
                    pointerX = e2.getX();
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
            }
            // Returning false leaves the scroll unconsumed.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            NowPlayingActivity.startActivity(getActivity(), false);
            return super.onSingleTapConfirmed(e);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds it to the container.
        View parentView = inflater.inflate(R.layout.quick_playback_controls, container, false);
        parentPanel = parentView.findViewById(R.id.parentPanel);
        txtTitle = (TextView) parentView.findViewById(R.id.title);
        txtArtist = (TextView) parentView.findViewById(R.id.artist);
        btnPlayPause = (ImageView) parentView.findViewById(R.id.btnPlayPause);
        imgArtwork = (ImageView) parentView.findViewById(R.id.album_art);

        parentView.findViewById(R.id.btnPrev).setOnClickListener(this);
        parentView.findViewById(R.id.btnNext).setOnClickListener(this);
        btnPlayPause.setOnClickListener(this);
        // With the gesture detector installed below, its touch listener consumes the events, so
        // this click only matters in the branch where there is no audio manager.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NowPlayingActivity.startActivity(getActivity(), false);
            }
        });
        // Hidden at start and shown only once a playing state arrives.
        showMiniPlaybackControls(View.GONE);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
            // The minimum of 8 px also keeps the divisor in onScroll above zero.
            touchSlop = (touchSlop <= 8 ? 8 : touchSlop);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mGestureDetector = new GestureDetectorCompat(getActivity(), gestureListener);
            parentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    return mGestureDetector.onTouchEvent(event);
                }
            });
        } else {
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NowPlayingActivity.startActivity(getActivity(), false);
                }
            });
        }
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on resume, since the queue may have emptied while the fragment was paused.
        shouldShowQuickPlaybackControl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrev:
                skipToPrevious();
                break;
            case R.id.btnPlayPause:
                togglePlayPause();
                break;
            case R.id.btnNext:
                skipToNext();
                break;
        }
    }

    @Override
    protected void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
        super.onPlaybackStateChanged(state);
        mStateCompat = state;
        int imgLevel = getPlayStateLevel(state);
        if (btnPlayPause != null && imgLevel > -1) {
            btnPlayPause.setImageLevel(imgLevel);
        }

        // Only PLAYING shows the bar; other states never hide it here.
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            showMiniPlaybackControls(View.VISIBLE);
        }

        // Restarts the rotation only if the artwork bitmap has been displayed.
        if (mBitmapDisplayed && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            updateAnimation(imgArtwork);
        }
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        super.onMetadataChanged(metadata);
        if (metadata != null) {
            shouldShowQuickPlaybackControl();
            // The genre is shown in the artist line.
            updateMediaInfo(metadata.getString("__TITLE"),
                    metadata.getString("__GENRE"), metadata.getString("__ARTWORK"));
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mBitmapDisplayed = true;
        artworkUrl = imageUri;
        // The rotation starts even when playback is not running, because the interpolator then
        // holds the stored angle.
        updateAnimation(view);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mBitmapDisplayed = false;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failure counts as completion, so the fallback image rotates and the URL is not
        // retried. NETWORK_DENIED is the exception: it clears both values so the next metadata
        // update tries the URL again.
        onLoadingComplete(imageUri, view, null);
        if (failReason != null && failReason.getType() == FailReason.FailType.NETWORK_DENIED) {
            mBitmapDisplayed = false;
            artworkUrl = null;
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Cancelling still starts the rotation, but it clears the state so the same URL loads
        // again next time.
        onLoadingComplete(imageUri, view, null);
        mBitmapDisplayed = false;
        artworkUrl = null;
    }

    public void updateMediaInfo(String title, String genre, String bitmapUrl) {
        txtTitle.setText(title);
        txtArtist.setText(genre);
        // Loads only a non-empty URL that differs from artworkUrl, ignoring case.
        if (!TextUtils.isEmpty(bitmapUrl) && (artworkUrl == null || !artworkUrl.equalsIgnoreCase(bitmapUrl))) {
            ImageLoader.getInstance().displayImage(bitmapUrl, imgArtwork, buildArtOptions(), this);
        }
    }

    private DisplayImageOptions buildArtOptions() {
        // The current drawable is kept as the loading placeholder so the old artwork stays visible
        // until the new one appears; the default image is used when there is none.
        Drawable drawable = imgArtwork.getDrawable();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new TransitionCircleBitmapDisplayer(500, true, true, true)).showImageOnFail(R.drawable.default_discview_play_bar).showImageForEmptyUri(R.drawable.default_discview_play_bar);
        if (drawable != null) {
            builder.showImageOnLoading(drawable);
        } else {
            builder.showImageOnLoading(R.drawable.default_discview_play_bar);
        }
        return builder.build();
    }

    private void shouldShowQuickPlaybackControl() {
        // An empty queue always hides the bar. A non-empty queue shows it only if the last state
        // was playing; otherwise the visibility is left unchanged.
        if (QueueItemManager.getInstance().isQueueEmpty()) {
            showMiniPlaybackControls(View.GONE);
        } else if (mStateCompat != null && mStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING) {
            showMiniPlaybackControls(View.VISIBLE);
        }
    }

    private void showMiniPlaybackControls(int visibility) {
        try {
            if (parentPanel != null) {
                parentPanel.setVisibility(visibility);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAnimation(View view) {
        // The start angle comes from the stored degrees, with 0 as the default.
        final float degrees = BaseMusicActivity.optDegrees(BaseMusicActivity.getDegrees(getActivity(), 0));
        AnimationCompat.updateAnimation(view, new LinearInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // Freeze the rotation while not playing; otherwise remember the rotated angle.
                if (mStateCompat != null && mStateCompat.getState() != PlaybackStateCompat.STATE_PLAYING) {
                    return interpolatedTime;
                }
                interpolatedTime = input;
                // Stores the angle on every frame. For example, a start of 90 degrees at input
                // 0.25 stores 180.
                BaseMusicActivity.commitDegrees(getActivity(), degrees + 360.0f * input);
                return super.getInterpolation(input);
            }
        }, degrees);
    }
}
