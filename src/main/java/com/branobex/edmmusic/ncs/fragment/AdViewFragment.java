/*
 * Now-playing page whose body is an ad area, with the now-playing menu and off-timer shown. For
 * non-premium users it picks a banner or a native ad first at random. If the first choice fails to
 * load, it tries the other. If that also fails, it adds a large native express ad. The isBanner,
 * isTryBannerAd and isTryNativeAd flags record which path came first and which fallback is
 * running. Premium users get a MobFlexAdView, and when the Facebook SDK is enabled both paths add
 * FacebookAdUtil's native ad with no fallback chain.
 */
package com.branobex.edmmusic.ncs.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.util.AdmobUtil;
import com.branobex.edmmusic.ncs.util.FacebookAdUtil;
import com.branobex.edmmusic.ncs.util.PreferencesUtil;

import java.util.Random;

import net.adsmobi.app.libs.os.SdkPreferenceCompat;
import net.adsmobi.app.libs.widget.MobFlexAdView;

public class AdViewFragment extends AbstractNowPlayingFragment {
    /**
     * isBanner records the first choice; the other two mark that the fallback to banner or to
     * native has started.
     */
    private boolean isTryBannerAd, isBanner, isTryNativeAd;
    /**
     * Container, cast to LinearLayout, that every ad view is added to and that is shown or hidden
     * as loads succeed or fail.
     */
    private ViewGroup parentAdview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated through the activity's inflater rather than the one passed in.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.layout_mobflexview, container, false);
        parentAdview = (LinearLayout) view.findViewById(R.id.parentAdview);
        displayAd();
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the queue group and shows the timer item and the now-playing group.
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.group_queue, false);
        menu.findItem(R.id.action_timer).setVisible(true);
        menu.setGroupVisible(R.id.group_nowplaying, true);
    }

    @Override
    public void onPageActive(boolean active) {
        // Rebuilding the menu reruns onPrepareOptionsMenu so this page's item visibility applies
        // when the page changes.
        invalidateOptionsMenu();
    }


    public void displayAd() {
        if (!PreferencesUtil.isEnablePremium(getActivity())) {
            // nextInt(5) gives 0 to 4, and only 0 and 3 pass % 3 == 0, so the banner comes first 2
            // times in 5.
            isBanner = new Random().nextInt(5) % 3 == 0;
            if (isBanner) {
                displayPublisherAdView();
            } else {
                displayNativeAdview();
            }
        } else {
            parentAdview.addView(new MobFlexAdView(getActivity()));
        }
    }

    private void displayPublisherAdView() {
        if (SdkPreferenceCompat.isFacebookEnable(getActivity())) {
            FacebookAdUtil.addNativeAd300(getActivity(), parentAdview, null);
        } else {
            AdmobUtil.addPublisherAdView(getActivity(), parentAdview, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container becomes visible only after a successful load.
                    parentAdview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // The failed container is hidden before any fallback, and exceptions from
                        // the fallback are swallowed.
                        parentAdview.setVisibility(View.GONE);
                        // Banner was the first choice, so native is tried next and marked as
                        // tried.
                        if (isBanner) {
                            isTryNativeAd = true;
                            displayNativeAdview();
                        } else {
                            // Banner was itself the fallback from native, so the last option is
                            // the native express ad.
                            if (isTryBannerAd) {
                                AdmobUtil.addNativeExpressLarge(getActivity(), parentAdview, "YOUR_NATIVE_EXPRESS_AD_UNIT_ID");
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    private void displayNativeAdview() {
        if (SdkPreferenceCompat.isFacebookEnable(getActivity())) {
            FacebookAdUtil.addNativeAd300(getActivity(), parentAdview, null);
        } else {
            // One loader accepts both app-install and content formats; if populating either one
            // throws, the container is emptied and hidden.
            AdLoader adLoader = new AdLoader.Builder(getActivity(), "YOUR_NATIVE_AD_UNIT_ID")
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            try {
                                populate(nativeAppInstallAd);
                            } catch (Exception e) {
                                parentAdview.removeAllViews();
                                parentAdview.setVisibility(View.GONE);
                            }
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            try {
                                populate(nativeContentAd);
                            } catch (Exception e) {
                                parentAdview.removeAllViews();
                                parentAdview.setVisibility(View.GONE);
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            try {
                                parentAdview.setVisibility(View.GONE);
                                // Mirror of the banner failure path: native first falls back to
                                // banner, and a native fallback falls back to native express.
                                if (!isBanner) {
                                    isTryBannerAd = true;
                                    displayPublisherAdView();
                                } else {
                                    if (isTryNativeAd) {
                                        AdmobUtil.addNativeExpressLarge(getActivity(), parentAdview, "YOUR_NATIVE_EXPRESS_AD_UNIT_ID");
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    })
                    .build();
            adLoader.loadAd(AdmobUtil.newAdRequest());

        }
    }


    /**
     * Replaces whatever the container held with a layout that matches the ad format, filled by
     * DiscViewFragment's helpers. Any other NativeAd type leaves the container empty but visible.
     * Exceptions reach the loader callbacks, which clear and hide the container.
     */
    @SuppressLint("InflateParams")
    private void populate(NativeAd nativeAd) throws Exception {
        parentAdview.removeAllViews();
        if (nativeAd instanceof NativeAppInstallAd) {
            final NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity().getLayoutInflater().inflate(R.layout.ad_app_install, null);
            DiscViewFragment.populateAppInstallAdView((NativeAppInstallAd) nativeAd, adView);
            parentAdview.addView(adView);
        } else if (nativeAd instanceof NativeContentAd) {
            final NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater().inflate(R.layout.ad_content, null);
            DiscViewFragment.populateContentAdView((NativeContentAd) nativeAd, adView);
            parentAdview.addView(adView);
        }
        parentAdview.setVisibility(View.VISIBLE);
    }
}
