/*
 * Draws the disc page from the playback callbacks. New metadata sets the action bar title and
 * subtitle and loads the artwork twice, plain into the disc and blurred into the backdrop, while
 * state changes start or stop the disc's turning. The static helpers fill a native ad's views and
 * register them with the ad view; they use no fragment state.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.activity.BaseMusicActivity;
import com.branobex.edmmusic.ncs.activity.TransitionBlurredBitmapDisplayer;
import com.branobex.edmmusic.ncs.animation.AnimationCompat;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The disc page: the artwork in a circle, turning while playing, over the same artwork blurred.
 */
public class DiscViewFragment extends AbstractNowPlayingFragment {
    /**
     * Shared options for the backdrop: cached in memory and on disk and shown through
     * TransitionBlurredBitmapDisplayer.
     */
    private static final DisplayImageOptions BLURRED = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new TransitionBlurredBitmapDisplayer(20, 4, 500)).build();
    private ImageView imgDisc, imgBackground;
    /**
     * URL of the artwork last loaded, so metadata updates with the same artwork do not reload both
     * images.
     */
    private String artworkUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_discview, container, false);
        imgDisc = (ImageView) view.findViewById(R.id.album_art);
        imgBackground = (ImageView) view.findViewById(R.id.disc_background);
        return view;
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        super.onMetadataChanged(metadata);
        if (metadata == null) {
            return;
        }
        // getString gives null for a missing key, which leaves the bar title empty.
        getSupportActionBar().setTitle(metadata.getString("__TITLE"));
        getSupportActionBar().setSubtitle(metadata.getString("__GENRE"));
        String url = metadata.getString("__ARTWORK");
        // A null URL keeps the images already shown.
        if (url != null && !url.equals(artworkUrl)) {
            artworkUrl = url;
            ImageLoader.getInstance().displayImage(url, imgDisc);
            ImageLoader.getInstance().displayImage(url, imgBackground, BLURRED);
        }
    }

    @Override
    protected void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
        super.onPlaybackStateChanged(state);
        if (state.getState() != PlaybackStateCompat.STATE_PLAYING) {
            // clearAnimation drops the rotation, so the disc stands still at its unrotated angle
            // until it plays again.
            imgDisc.clearAnimation();
        } else if (imgDisc.getAnimation() == null) {
            AnimationCompat.updateAnimation(imgDisc, new LinearInterpolator(),
                    BaseMusicActivity.optDegrees(BaseMusicActivity.getDegrees(getActivity(), 0)));
        }
    }

    @Override
    public void onPageActive(boolean active) {
        // The active flag is ignored; the options menu is rebuilt on every page change.
        invalidateOptionsMenu();
    }

    /**
     * Writes a native ad's headline, body, call to action and first image into the ad layout's
     * views.
     */
    private static void fill(View adView, CharSequence headline, CharSequence body,
                             CharSequence callToAction, List<NativeAd.Image> images) {
        ((TextView) adView.findViewById(R.id.ad_headline)).setText(headline);
        ((TextView) adView.findViewById(R.id.ad_body)).setText(body);
        ((Button) adView.findViewById(R.id.ad_call_to_action)).setText(callToAction);
        // Only the first image is shown; with none, the image view keeps what it had.
        if (images != null && !images.isEmpty()) {
            ((ImageView) adView.findViewById(R.id.ad_image)).setImageDrawable(images.get(0).getDrawable());
        }
    }

    public static void populateAppInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        // The asset views are registered with the ad view before setNativeAd, which links the ad
        // to them for clicks and impressions.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        fill(adView, ad.getHeadline(), ad.getBody(), ad.getCallToAction(), ad.getImages());
        adView.setNativeAd(ad);
    }

    /**
     * The same steps, applied to content ads.
     */
    public static void populateContentAdView(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        fill(adView, ad.getHeadline(), ad.getBody(), ad.getCallToAction(), ad.getImages());
        adView.setNativeAd(ad);
    }
}
