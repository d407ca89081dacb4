/*
 * Shows an interstitial ad and then closes. Without a connection, or if setup throws, it finishes
 * at once; otherwise it loads an ad, shows it as soon as it loads, and finishes when the ad is
 * closed or fails to load. The "component" extra is read at start, and isComponentValid splits it
 * into package and class parts, which the getters then return.
 */
package com.branobex.edmmusic.ncs.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.branobex.edmmusic.ncs.util.AdmobUtil;

import net.adsmobi.app.libs.util.NetworkUtil;
import net.adsmobi.app.libs.util.PackageUtil;

public class BroadCastActivity extends Activity {

    private InterstitialAd interstitialAd;
    private String component;
    private String componentPkg;
    private String componentCls;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            component = getIntent() != null ? getIntent().getStringExtra("component") : null;
            if (!NetworkUtil.isConnectedToInternet(this)) {
                onPostActivity();
            } else {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        onPostActivity();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Showing from onAdLoaded puts the ad up as soon as it is ready; if it
                        // never loads, onAdFailedToLoad finishes the activity instead.
                        interstitialAd.show();

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        onPostActivity();
                    }
                });
                interstitialAd.loadAd(AdmobUtil.newAdRequest());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onPostActivity();
        }
    }

    /**
     * Accepts only text that splits on "/" into exactly two parts, so "a.b/a.b.C" gives package
     * a.b and class a.b.C; the result is true only if that package is installed, and the fields
     * are set even when it is not.
     */
    public boolean isComponentValid() {
        boolean valid = false;
        if (!isComponentEmpty()) {
            String[] components = component.split("/");
            if (components.length == 2) {
                componentPkg = components[0];
                componentCls = components[1];
                valid = PackageUtil.isInstalledOnDevice(this, components[0]);
            }
        }
        return valid;
    }

    public boolean isComponentEmpty() {
        return component == null || component.trim().length() == 0;
    }

    /**
     * Null until isComponentValid has split a two-part component.
     */
    public String getComponentPkg() {
        return componentPkg;
    }

    public String getComponentCls() {
        return componentCls;
    }

    public void onPostActivity() {
        finish();
    }

}
