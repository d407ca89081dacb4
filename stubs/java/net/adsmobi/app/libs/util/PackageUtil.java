/* Stand-in for the adsmobi ad SDK, which no registry serves: the members this app calls. */
package net.adsmobi.app.libs.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtil {

    public static boolean isInstalledOnDevice(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openMarketWithUrl(Context context, String url) {
        openUrl(context, url);
    }

    public static void openBrowserWithUrl(Context context, String url) {
        openUrl(context, url);
    }
}
