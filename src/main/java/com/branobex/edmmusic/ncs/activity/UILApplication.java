/*
 * Application that records the first launch once, sets up the global ImageLoader with caching and
 * a circular fade-in displayer, and lazily builds the analytics tracker that SuperActivity takes
 * in onCreate.
 */
package com.branobex.edmmusic.ncs.activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.util.PreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.TransitionCircleBitmapDisplayer;

public class UILApplication extends Application {
    private Tracker mTracker;
    public static final String PROPERTY_ID = "YOUR_GA_TRACKING_ID";

    public void onCreate() {
        super.onCreate();

        // Runs only on the first launch, so later launches keep the original timestamp.
        if (!PreferencesUtil.isAppOpened(this)) {
            PreferencesUtil.putAppOpened(this, true);
            PreferencesUtil.putAppLaunchFirstTime(this, System.currentTimeMillis());
        }

        // 4 MB memory cache and 200 disk files named by the MD5 of the URI; LIFO order loads the
        // most recently requested images first, and one drawable serves for loading, failure and
        // an empty URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .memoryCacheSize(4 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .displayer(new TransitionCircleBitmapDisplayer(250, true, true, false))
                        .showImageOnLoading(R.drawable.default_discview_solid)
                        .showImageOnFail(R.drawable.default_discview_solid)
                        .showImageForEmptyUri(R.drawable.default_discview_solid)
                        .build())
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Synchronized so that concurrent callers share a single tracker, built on the first request.
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(PROPERTY_ID);
            mTracker.enableAutoActivityTracking(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableExceptionReporting(true);
        }
        return mTracker;
    }
}
