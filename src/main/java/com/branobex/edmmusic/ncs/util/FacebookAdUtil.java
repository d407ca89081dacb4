package com.branobex.edmmusic.ncs.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

/**
 * Facebook Audience Network views added to a container.
 */
public class FacebookAdUtil {
    private static final String BANNER_PLACEMENT_ID = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    private static final String NATIVE_PLACEMENT_ID = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";

    public static void adDestroy(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * Whether native video ads start by themselves; the ads added here show no video.
     */
    private static boolean sVideoAutoplay = true;

    public static void setVideoAutoplay(boolean autoplay) {
        sVideoAutoplay = autoplay;
    }

    /**
     * Adds and loads a banner, 90 dp high when large is set, else 50 dp.
     */
    public static void addFacebookBanner(Activity activity, ViewGroup parent, boolean large) {
        add(activity, parent, BANNER_PLACEMENT_ID, large ? 90 : 50, null);
    }

    public static void addNativeAd300(Activity activity, ViewGroup parent, AdListener listener) {
        add(activity, parent, NATIVE_PLACEMENT_ID, 300, listener);
    }

    private static void add(Activity activity, ViewGroup parent, String placementId, int heightDp, AdListener listener) {
        AdView adView = new AdView(activity, placementId);
        adView.setAdListener(listener);
        parent.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (heightDp * activity.getResources().getDisplayMetrics().density)));
        adView.loadAd();
    }
}
