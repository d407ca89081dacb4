/*
 * Checks the app's free and premium paths and its storage permission flow. The remove-ads purchase
 * goes through the billing stub, which answers unpaid until answerPurchasedForTest(true). That
 * flag is static, so the @After method resets it for the next test. Other tests drive the drawer's
 * favorite and settings entries, back-press handling for free and premium users, and the
 * first-launch time in default shared preferences. The last one runs MarshmallowActivity's
 * permission request through a subclass that records which callback ran.
 */
package com.branobex.edmmusic.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.ViewGroup;

import com.branobex.edmmusic.ncs.activity.MainActivity;
import com.branobex.edmmusic.ncs.activity.MarshmallowActivity;
import com.branobex.edmmusic.ncs.activity.SearchActivity;
import com.branobex.edmmusic.ncs.activity.SettingsActivity;
import com.branobex.edmmusic.ncs.activity.UILApplication;
import com.branobex.edmmusic.ncs.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;

public class PremiumTest extends AppTest {

    /**
     * Records the outcome of MarshmallowActivity's permission flow.
     */
    public static class StorageActivity extends MarshmallowActivity {
        /**
         * Null until a callback runs, then "granted" or "refused" from the latest one.
         */
        String outcome;

        @Override
        protected void onPermissionGranted() {
            outcome = "granted";
        }

        @Override
        protected void onPermissionRefused() {
            outcome = "refused";
        }
    }

    @After
    public void unpaid() {
        Billing.answerPurchasedForTest(false);
    }

    private Menu drawer(SearchActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreSaysPurchased() {
        SearchActivity activity = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        // With the store answering unpaid, the purchase shows a toast, premium stays off and the
        // ad layout still holds an ad view.
        drawer(activity).performIdentifierAction(R.id.action_removeads, 0);
        assertEquals("The purchase did not complete", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesUtil.isEnablePremium(activity));
        assertTrue(((ViewGroup) activity.findViewById(R.id.layout_ads)).getChildCount() > 0);

        Billing.answerPurchasedForTest(true);
        drawer(activity).performIdentifierAction(R.id.action_removeads, 0);
        assertTrue(PreferencesUtil.isEnablePremium(activity));
        // A freshly started activity is checked, showing premium on launch: the remove-ads entry
        // is hidden and no ad view is added.
        SearchActivity premium = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        assertFalse(drawer(premium).findItem(R.id.action_removeads).isVisible());
        assertEquals(0, ((ViewGroup) premium.findViewById(R.id.layout_ads)).getChildCount());
    }

    @Test
    public void drawerFavoriteAndSettingsEntries() {
        SearchActivity activity = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        drawer(activity).performIdentifierAction(R.id.action_favorite, 0);
        // The favorite entry opens this package's store page through a market URI and thanks the
        // user with a toast.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Thank you for your vote!", ShadowToast.getTextOfLatestToast());

        drawer(activity).performIdentifierAction(R.id.action_settings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The intent captured from the drawer builds the settings screen, and one click on its
        // first preference must leave audio effects enabled.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        screen.getPreferenceScreen().onItemClick(null, null, 0, 0);
        assertTrue(PreferencesUtil.isAudioEffectEnable(app));
    }

    @Test
    public void backPressRatesForFreeUsersAndExitsOnDoublePressForPremium() {
        MainActivity free = start(MainActivity.class, null);
        // A free user's back press shows a rate dialog, and its negative button finishes the
        // activity.
        free.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump();
        assertTrue(free.isFinishing());

        // Premium is set before the second activity starts, so its first back press only toasts
        // and the second one finishes.
        PreferencesUtil.putEnablePremium(app, true);
        MainActivity premium = start(MainActivity.class, null);
        premium.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());
        premium.onBackPressed();
        assertTrue(premium.isFinishing());
    }

    @Test
    public void firstLaunchIsRecordedOnce() {
        // The first-launch time is already nonzero, and running onCreate again must leave it
        // unchanged.
        long first = PreferenceManager.getDefaultSharedPreferences(app).getLong("app_launch_first_time", 0);
        assertNotEquals(0, first);
        ((UILApplication) app).onCreate();
        assertEquals(first, PreferenceManager.getDefaultSharedPreferences(app).getLong("app_launch_first_time", 0));
    }

    @Test
    public void storagePermissionIsAskedThenGrantedOrRefused() {
        StorageActivity granted = start(StorageActivity.class, null);
        assertEquals("granted", granted.outcome);

        // With both storage permissions denied, starting the activity requests them with request
        // code 0.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageActivity asked = start(StorageActivity.class, null);
        assertEquals(0, shadowOf(asked).getLastRequestedPermission().requestCode);
        String[] permissions = shadowOf(asked).getLastRequestedPermission().requestedPermissions;
        // One denied result out of two gives "refused"; both must be granted for "granted".
        asked.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("refused", asked.outcome);
        asked.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", asked.outcome);

        // With a rationale flagged for reading storage, a dialog comes up, and cancelling it
        // reports "refused".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        StorageActivity explained = start(StorageActivity.class, null);
        ShadowDialog.getLatestDialog().cancel();
        pump();
        assertEquals("refused", explained.outcome);
    }
}
