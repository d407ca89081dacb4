/*
 * Holds a billing connection from onCreate to onDestroy and runs the premium purchase through it.
 * upgradeAppAndRemoveAds does nothing unless onCreate connected, which here needs a subclass whose
 * isSupportInappPurchase returns true. A successful purchase stores the premium flag and recreates
 * the activity so its screen is rebuilt with the flag set, while a failed one shows a toast.
 */
package com.branobex.edmmusic.ncs.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.branobex.edmmusic.ncs.R;
import com.branobex.edmmusic.ncs.util.PreferencesUtil;

import billing.Billing;

/**
 * Connects to billing while the screen lives, when isSupportInappPurchase() says so, and sells
 * the premium upgrade that removes the ads.
 */
public class InAppPurchaseActivity extends AppCompatActivity {
    public static final String SKU_PREMIUM = "premium";
    private Billing mBilling;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSupportInappPurchase()) {
            mBilling = Billing.connect(this);
        }
    }

    @Override
    protected void onDestroy() {
        // mBilling is null when billing was never connected, so there is nothing to release.
        if (mBilling != null) {
            mBilling.release();
        }
        super.onDestroy();
    }

    protected boolean isSupportInappPurchase() {
        return false;
    }

    public void upgradeAppAndRemoveAds() {
        if (mBilling == null) {
            return;
        }
        mBilling.purchase(this, SKU_PREMIUM, new Billing.PurchaseListener() {
            @Override
            public void onPurchaseFinished(boolean purchased) {
                if (purchased) {
                    PreferencesUtil.putEnablePremium(InAppPurchaseActivity.this, true);
                    recreate();
                } else {
                    Toast.makeText(InAppPurchaseActivity.this, R.string.toast_purchase_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
