/* Stand-in for the adsmobi ad SDK, which no registry serves: the members this app calls. */
package net.adsmobi.app.libs.os;

import android.content.Context;

/**
 * The remote config's is_fb flag: Facebook ads instead of AdMob.
 */
public class SdkPreferenceCompat {
    private static final String PREFS = "adsmobi_sdk";
    private static final String KEY_FACEBOOK = "is_fb";

    public static boolean isFacebookEnable(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_FACEBOOK, false);
    }

    public static void setFacebookEnable(Context context, boolean enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_FACEBOOK, enable).apply();
    }
}
