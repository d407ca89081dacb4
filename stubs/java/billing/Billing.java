/* Stand-in for the store's billing service, which the app names no library for and no registry serves. */
package billing;

import android.app.Activity;
import android.content.Context;

/**
 * Every purchase answers unpaid. Only a test's own call to answerPurchasedForTest makes it answer
 * purchased.
 */
public class Billing {
    private static boolean sAnswerPurchased;
    private boolean connected;

    public interface PurchaseListener {
        void onPurchaseFinished(boolean purchased);
    }

    public static void answerPurchasedForTest(boolean purchased) {
        sAnswerPurchased = purchased;
    }

    public static Billing connect(Context context) {
        Billing billing = new Billing();
        billing.connected = true;
        return billing;
    }

    public void release() {
        connected = false;
    }

    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(connected && sAnswerPurchased);
    }
}
