/*
 * Adds screen-view reporting and banner and interstitial ads to the purchase-aware base activity,
 * and forwards pause, resume and destroy to the banner container held in parentAdView. A subclass
 * calls displayAdToView once its layout holds R.id.layout_ads, and loadInterstitial before
 * showInterstitialAd or finishAActivity; without a loaded ad those fall straight through to the
 * listener. The ad network, Facebook or AdMob, is chosen on every call from
 * SdkPreferenceCompat.isFacebookEnable, a flag that appForceUpdate refreshes from a remote config
 * fetched off the main thread. The caller's AAdListener waits in aadListener until the network's
 * close callback runs it, and premium users get no banner or interstitial.
 */
package com.branobex.edmmusic.ncs.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.api.ScPrefHelper;
import com.branobex.edmmusic.ncs.util.AdmobUtil;
import com.branobex.edmmusic.ncs.util.FacebookAdUtil;
import com.branobex.edmmusic.ncs.util.PackageUtil;
import com.branobex.edmmusic.ncs.util.PreferencesUtil;

import net.adsmobi.app.libs.api.MobAPI;
import net.adsmobi.app.libs.os.SdkPreferenceCompat;

import org.json.JSONObject;

/**
 * Adds analytics screen tracking, banner and interstitial ads to the purchase-aware base activity.
 * Interstitials are rationed by a time gap kept in gapStartTime.
 */
public class SuperActivity extends InAppPurchaseActivity {
    /**
     * Taken from the application in onCreate; every use checks it for null first.
     */
    protected Tracker mTracker;

    /**
     * Set by displayAdToView and null until then; the AdmobUtil lifecycle calls receive it as it
     * is.
     */
    protected ViewGroup parentAdView;
    /**
     * Created by loadInterstitial when Facebook ads are off, and reloaded by admobAdListener after
     * each close.
     */
    protected com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Created by loadInterstitial when Facebook ads are on, and released in onDestroy.
     */
    protected InterstitialAd mFacebookInterstitialAd;

    /**
     * Listener waiting for the shown interstitial to close; setCallbackAAdClosed runs it once and
     * then clears it.
     */
    private AAdListener aadListener;
    /**
     * Time in milliseconds of activity creation or of the last interstitial actually shown;
     * showAdBackPress measures the elapsed time from here.
     */
    private long gapStartTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get tracker.
        mTracker = ((UILApplication) getApplication()).getTracker();
        // The screen name is the concrete subclass, so each activity is reported on its own.
        if (mTracker != null) {
            mTracker.setScreenName(this.getClass().getName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Starting the gap at creation means showAdBackPress shows no interstitial in the first 5
        // seconds of the activity.
        gapStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        // Reporting again on resume counts each return to the activity; on first start onCreate
        // and onResume together send two views.
        if (mTracker != null) {
            mTracker.setScreenName(this.getClass().getName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Resume the AdView.
        AdmobUtil.adResume(parentAdView);

        super.onResume();
    }

    @Override
    protected void onPause() {
        AdmobUtil.adPause(parentAdView);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdmobUtil.adDestroy(parentAdView);

        FacebookAdUtil.adDestroy(mFacebookInterstitialAd);

        super.onDestroy();
    }

    @Override
    protected boolean isSupportInappPurchase() {
        // Reports in-app purchase support as on for every activity built on this one.
        return true;
    }

    /**
     * All network and parsing work runs on a parallel background task, and any exception is only
     * printed, so the caller never sees a failure. The config is acted on only when its status is
     * 1.
     */
    public void appForceUpdate() {
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    MobAPI mAPI = new MobAPI(getApplicationContext());
                    JSONObject jso = mAPI.getConfig();
                    if (jso != null && jso.optInt("status") == 1) {

                        int oldVersionCode = PackageUtil.getVersionCode(SuperActivity.this, 1);
                        // Example: installed version code 12 and app_code 13 brings up a dialog;
                        // an app_code of 12 brings up none.
                        final int newVersion = jso.optInt("app_code", 1);
                        final String appUrl = jso.optString("app_url", null);
                        final String title = jso.optString("title", null);
                        final String message = jso.optString("message", null);

                        // Stored before the dialog checks, so the ad network choice updates even
                        // when no prompt is shown; a missing is_fb reads as false, which selects
                        // AdMob.
                        SdkPreferenceCompat.setFacebookEnable(SuperActivity.this, jso.optBoolean("is_fb"));

                        // A prompt needs all three texts; when any is empty the dialog is skipped,
                        // but the uri pairs below are still read.
                        if (TextUtils.isEmpty(appUrl) || TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
                            // Do nothing
                        } else if (newVersion > oldVersionCode) {
                            // Dialogs have to be built on the UI thread; errors while showing them
                            // are swallowed.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if (appUrl.startsWith("purchase://")) {
                                            // A premium user has nothing left to buy.
                                            if (!isPremium()) {
                                                showDialogPurchase(title, message, appUrl);
                                            }
                                        } else {
                                            showDialog(title, message, appUrl);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        }

                        // Parse user_id and client_id
                        String uri = jso.optString("uri", null);
                        if (!TextUtils.isEmpty(uri)) {
                            // The value holds pipe-separated pairs; for example
                            // "user_id=abc|client_id=xyz" stores abc and xyz. Other keys are
                            // ignored, and an empty value leaves the stored one unchanged.
                            String[] uriAttributes = uri.split("\\|");

                            for (String uriAttribute : uriAttributes) {
                                if (uriAttribute.startsWith("user_id=")) {

                                    String str = uriAttribute.substring("user_id=".length());
                                    if (!TextUtils.isEmpty(str)) {
                                        ScPrefHelper.putUserId(SuperActivity.this, str);
                                    }
                                } else if (uriAttribute.startsWith("client_id=")) {
                                    String str = uriAttribute.substring("client_id=".length());
                                    if (!TextUtils.isEmpty(str)) {
                                        ScPrefHelper.putClientId(SuperActivity.this, str);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    private void showDialog(final String title, final String message, final String appUrl) throws Exception {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton(
                R.string.dialog_button_later, null).setPositiveButton(
                R.string.dialog_button_i_known, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (appUrl.startsWith("market://")) {
                            net.adsmobi.app.libs.util.PackageUtil.openMarketWithUrl(
                                    getApplicationContext(), appUrl);
                        } else {
                            net.adsmobi.app.libs.util.PackageUtil.openBrowserWithUrl(
                                    getApplicationContext(), appUrl);
                        }

                    }
                }).show();
    }

    /**
     * The positive button starts the upgrade flow of the purchase base class.
     */
    private void showDialogPurchase(final String title, final String message,
                                    final String appUrl) throws Exception {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton(
                R.string.dialog_button_later, null).setPositiveButton(
                R.string.dialog_button_upgrade, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upgradeAppAndRemoveAds();
                    }
                }).show();
    }

    /**
     * Synchronized so that concurrent callers share one lazily built tracker; it only builds one
     * when mTracker is still null after onCreate.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(UILApplication.PROPERTY_ID);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
            mTracker.enableExceptionReporting(true);
        }
        return mTracker;
    }

    /**
     * Read from preferences on every call, so a purchase counts at the next check without a
     * restart.
     */
    protected synchronized boolean isPremium() {
        return PreferencesUtil.isEnablePremium(this);
    }

    public void finishAActivity() {
        finishAActivity(0);
    }

    /**
     * The activity finishes in every case, either after the ad closes or at once when no ad is due
     * or loaded; addTime lengthens the required gap in milliseconds.
     */
    public void finishAActivity(int addTime) {
        showAdBackPress(new AAdListener() {

            @Override
            public void onAAdClosed() {
                finish();
            }
        }, addTime);
    }

    protected void showAdBackPress(AAdListener listener) {
        showAdBackPress(listener, 0);
    }

    protected void showAdBackPress(AAdListener listener, int addTime) {
        // Example: with addTime 0, 6000 ms since gapStartTime tries an ad, while 3000 ms calls the
        // listener at once.
        if (gapStartTime > 0
                && (System.currentTimeMillis() - gapStartTime >= (5000 + addTime))) {
            showInterstitialAd(listener);
        } else if (listener != null) {
            listener.onAAdClosed();
        }
    }

    /**
     * Converts the screen height to dp and picks a banner height: 400 or less gives 32, 401 to 720
     * gives 50, and above gives 90. For example 1920 px at density 3.0 is 640 dp, which gives 50.
     */
    protected int heightAdsize() {
        int height = 32;
        DisplayMetrics mDisplayMetrics = this.getResources().getDisplayMetrics();
        if (mDisplayMetrics != null) {
            int screenHeight = (int) (mDisplayMetrics.heightPixels / mDisplayMetrics.density);
            if (screenHeight > 400) {
                height = (screenHeight <= 720) ? 50 : 90;
            }
        }
        return height;
    }

    /**
     * Any exception, such as a failed cast of the container, is logged and leaves no banner.
     */
    public void displayAdToView() {
        if (!isPremium()) {
            try {
                parentAdView = (ViewGroup) this.findViewById(R.id.layout_ads);
                if (SdkPreferenceCompat.isFacebookEnable(this)) {
                    FacebookAdUtil.setVideoAutoplay(false);
                    FacebookAdUtil.addFacebookBanner(this, parentAdView, true);
                } else {
                    AdmobUtil.addAdmob(this, parentAdView, false);
                }
            } catch (Exception ex) {
                Log.e("appdebug", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a new interstitial for the network selected now; showInterstitialAd checks the flag
     * again at show time.
     */
    public void loadInterstitial() {
        if (!isPremium()) {
            if (SdkPreferenceCompat.isFacebookEnable(this)) {
                mFacebookInterstitialAd = new InterstitialAd(this,
                        "YOUR_FACEBOOK_PLACEMENT_ID");
                mFacebookInterstitialAd.setAdListener(facebookAdListener);
                mFacebookInterstitialAd.loadAd();
            } else {
                mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
                mInterstitialAd.setAdListener(admobAdListener);
                mInterstitialAd.loadAd(AdmobUtil.newAdRequest());
            }
        }
    }

    public void showInterstitialAd(AAdListener listener) {
        if (!isPremium()) {
            // Kept so that the network's close callback can continue the caller's flow.
            aadListener = listener;

            if (SdkPreferenceCompat.isFacebookEnable(this)) {

                if (mFacebookInterstitialAd != null && mFacebookInterstitialAd.isAdLoaded()) {
                    // The gap restarts only when an ad is really shown.
                    gapStartTime = System.currentTimeMillis();

                    mFacebookInterstitialAd.show();
                } else if (listener != null) {
                    listener.onAAdClosed();
                }
            } else {

                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    gapStartTime = System.currentTimeMillis();

                    mInterstitialAd.show();
                } else if (listener != null) {
                    listener.onAAdClosed();
                }
            }
        } else if (listener != null) {
            listener.onAAdClosed();
        }
    }

    /**
     * An exception thrown by the listener is printed instead of reaching the ad SDK callback.
     */
    private void setCallbackAAdClosed() {
        if (aadListener != null) {
            synchronized (aadListener) {
                try {
                    aadListener.onAAdClosed();
                    aadListener = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * After a close, continues the caller's flow and then requests the next ad so that one is
     * ready for the following show.
     */
    private AdListener admobAdListener = new AdListener() {

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            setCallbackAAdClosed();

            mInterstitialAd.loadAd(AdmobUtil.newAdRequest());
        }
    };

    /**
     * Only dismissal acts here: it resumes the caller and reloads the same ad object.
     */
    private InterstitialAdListener facebookAdListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            setCallbackAAdClosed();

            ad.loadAd();
        }

        @Override
        public void onError(Ad ad, AdError error) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };
}
