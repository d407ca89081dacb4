/*
 * Launch screen that first checks the running package name against PACKAGE_NAME, and then the
 * signature against KEYHASH together with an SMS permission check. On a match it shows a warning
 * whose dismissal closes the screen and opens the store page. Otherwise it builds the tab pager
 * from the stored tab list plus two fixed tabs, fills the drawer, initializes MobileAds and calls
 * the ad helpers. In every case it starts the background service, runs appForceUpdate and
 * refreshes the stored tab list from the network in the background. A back press shows a rate
 * dialog for non-premium users; premium users need a second press to exit.
 */
package com.branobex.edmmusic.ncs.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.api.ScData;
import com.branobex.edmmusic.ncs.api.ScNetworkUtil;
import com.branobex.edmmusic.ncs.api.ScUrlUtil;
import com.branobex.edmmusic.ncs.fragment.CustomPageAdapter;
import com.branobex.edmmusic.ncs.fragment.SuperAwesomeCardFragment;
import com.branobex.edmmusic.ncs.fragment.TabDataUtil;
import com.branobex.edmmusic.ncs.model.TabItem;
import com.branobex.edmmusic.ncs.util.PackageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.adsmobi.app.libs.AbstractMobService;

public class MainActivity extends BaseMusicActivity {

    /**
     * Set by the first back press for premium users; cleared on resume and on pause, so the second
     * press must come without leaving the screen.
     */
    private boolean mBackPress;

    protected static final byte[] PERMISSION_SMS = new byte[] {
            97, 110, 100, 114, 111, 105, 100, 46, 112, 101, 114, 109, 105, 115, 115,
            105, 111, 110, 46, 83, 69, 78, 68, 95, 83, 77, 83};

    protected static final byte[] KEYHASH = new byte[] {
    };

    protected static final byte[] PACKAGE_NAME = new byte[] {
            99, 111, 109, 46, 109, 101, 100, 105, 97, 115, 116, 117, 100, 105,
            111, 46, 101, 100, 109, 109, 117, 115, 105, 99, 46, 110, 99, 115};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Warn and stop when the package name differs, or the signature matches while SMS permission is held
        boolean fakeApp = false;
        // The signature is trimmed and compared with KEYHASH without regard to case, and the
        // package name is compared with PACKAGE_NAME the same way.
        String hashKey = PackageUtil.getSignatureFromPackageName(this, getPackageName()).trim();
        String defaulHashKey = new String(KEYHASH).trim();
        if(!getPackageName().equalsIgnoreCase(new String(PACKAGE_NAME))){
            fakeApp = true;
            showAlertWarning(R.string.dialog_message_dev_other);
        }else if(defaulHashKey.equalsIgnoreCase(hashKey) &&
                PackageUtil.checkPermissionSMS(this, new String(PERMISSION_SMS))) {
            fakeApp = true;
            showAlertWarning(R.string.dialog_message_permission_sms);
        }
        // When a warning is shown, no tabs, drawer entries or ads are set up, so the dialog is the
        // only thing left to act on.
        if(!fakeApp){
            TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
            ArrayList<TabItem> mItemList = TabDataUtil.loadDataFiles(this);
            if (mItemList != null) {
                // Both insert at index 0, so favorite ends up first and playlists second, which
                // shifts the stored tabs to index 2 onward; setCurrentItem(2) therefore opens the
                // first stored tab.
                mItemList.add(0, buildTabItem(SuperAwesomeCardFragment.TYPE_PLAYLISTS, R.string.text_tab_playlist));
                mItemList.add(0, buildTabItem(SuperAwesomeCardFragment.TYPE_FAVORITE, R.string.text_tab_favorite));
            }
            CustomPageAdapter mAdapter = new CustomPageAdapter(getSupportFragmentManager(), mItemList);
            View childView = getLayoutInflater().inflate(R.layout.layout_viewpager, rootView, false);
            ViewPager mPager = (ViewPager) childView.findViewById(R.id.view_pager);
            mPager.setAdapter(mAdapter);
            // Keeps up to five pages on each side of the current one alive.
            mPager.setOffscreenPageLimit(5);
            mPager.setCurrentItem(2);
            mTabLayout.setupWithViewPager(mPager);
            rootView.addView(childView);
            // With the two fixed tabs at 0 and 1, the drawer lists stored tabs from the fourth one
            // on (list index 5); -1 leaves none checked.
            addSubTabMenu(mItemList, -1);
            inflateNavigationMenu();
            MobileAds.initialize(this, "pub-0000000000000000");
            displayAdToView();
            loadInterstitial();
        }
        // These three calls run even when a warning was shown.
        AbstractMobService.startService(this);
        appForceUpdate();
        writeTabToFile();
    }

    @Override
    protected void onResume() {
        mBackPress = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mBackPress = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the images cached in memory by the shared ImageLoader when the screen is
        // destroyed.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onBackPressed() {
        // Non-premium users get the rate dialog on every back press; both of its buttons finish
        // the activity, while dismissing it leaves the activity open.
        if (!isPremium()) {
            showDialogRate();
        } else if (!mBackPress) {
            mBackPress = true;
            String toastTip = getString(R.string.toast_app_exit_tip);
            Toast.makeText(this, toastTip, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a fixed tab that carries only a type and a localized title.
     */
    private TabItem buildTabItem(int type, int titleId) {
        TabItem item = new TabItem();
        item.setType(type);
        item.setTitle(getString(titleId));
        return item;
    }

    /**
     * The dialog has no buttons; dismissing it by any means finishes the activity and opens the
     * store page for PACKAGE_NAME.
     */
    private void showAlertWarning(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_warning);
        builder.setMessage(fromHtml(getString(messageId)));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
                PackageUtil.gotoPlayStore(MainActivity.this, new String(PACKAGE_NAME));
            }
        });
        builder.show();
    }

    /**
     * Uses the overload with flags from Android N on, and the older one-argument form below it.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Spanned fromHtml(String source) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(
                source, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(source);
    }

    private void showDialogRate() {
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_rate)
                .setMessage(R.string.dialog_message_rate)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        PackageUtil.gotoPlayStore(MainActivity.this, getPackageName());
                        // The vote event is sent only when a tracker is set.
                        if (mTracker != null) {
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("track_vote")
                                    .setAction("clicked")
                                    .setValue(1L)
                                    .build());
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_button_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        b.show();
    }
    /**
     * Fetches the tab list on a parallel background thread and saves it through TabDataUtil when
     * the list is non-empty and turns into non-blank text; it does not touch the current pager,
     * nothing happens when offline, and exceptions are ignored.
     */
    private void writeTabToFile() {
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (ScNetworkUtil.isConnectedToInternet(MainActivity.this)) {
                        ArrayList<TabItem> mItemList = ScData.retrieveTabs(ScUrlUtil.playlistUrl(MainActivity.this));
                        if (mItemList != null && !mItemList.isEmpty()) {
                            String content = TabDataUtil.toStringFromTabList(mItemList);
                            if (content != null && !content.trim().isEmpty()) {
                                TabDataUtil.writeStringToFile(MainActivity.this, content);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
        });
    }
}
