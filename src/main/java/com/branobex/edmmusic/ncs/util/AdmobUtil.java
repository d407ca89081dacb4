/*
 * Creates AdMob views, adds each to the given container and loads it at once: a banner with the
 * fixed unit id, a medium-rectangle publisher view that reports to a listener, or a full-width
 * native express view with a unit id from the caller. The resume, pause and destroy calls then
 * walk the container's children and pass the lifecycle step only to AdView children.
 */
package com.branobex.edmmusic.ncs.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * AdMob views added to a container, and their life cycle.
 */
public class AdmobUtil {
    private static final String BANNER_UNIT_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
    private static final String PUBLISHER_UNIT_ID = "YOUR_PUBLISHER_AD_UNIT_ID";

    public static AdRequest newAdRequest() {
        // A plain request with no targeting.
        return new AdRequest.Builder().build();
    }

    /**
     * Adds and loads a banner: a large one when largeBanner is set, else a smart banner.
     */
    public static void addAdmob(Activity activity, ViewGroup parent, boolean largeBanner) {
        AdView adView = new AdView(activity);
        // SMART_BANNER fits the screen width; LARGE_BANNER is a fixed size.
        adView.setAdSize(largeBanner ? AdSize.LARGE_BANNER : AdSize.SMART_BANNER);
        adView.setAdUnitId(BANNER_UNIT_ID);
        parent.addView(adView);
        adView.loadAd(newAdRequest());
    }

    public static void addPublisherAdView(Activity activity, ViewGroup parent, AdListener listener) {
        PublisherAdView adView = new PublisherAdView(activity);
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(PUBLISHER_UNIT_ID);
        adView.setAdListener(listener);
        parent.addView(adView);
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    public static void addNativeExpressLarge(Activity activity, ViewGroup parent, String unitId) {
        NativeExpressAdView adView = new NativeExpressAdView(activity);
        // Full width and 300 dp high.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 300));
        adView.setAdUnitId(unitId);
        parent.addView(adView);
        // The container is made visible as soon as the view is added, before any ad has loaded.
        parent.setVisibility(View.VISIBLE);
        adView.loadAd(newAdRequest());
    }

    /**
     * The three calls below act on the banners that addAdmob put in parent, which may be null.
     */
    public static void adResume(ViewGroup parent) {
        // The null check sits in the loop condition, so a null parent just skips the loop.
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).resume();
            }
        }
    }

    public static void adPause(ViewGroup parent) {
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).pause();
            }
        }
    }

    public static void adDestroy(ViewGroup parent) {
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).destroy();
            }
        }
    }
}
