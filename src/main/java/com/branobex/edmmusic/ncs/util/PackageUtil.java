/*
 * Static helpers around the package manager and the store: they open this app's or the publisher's
 * store page, read this app's version code, hash a package's first signing certificate and check a
 * permission. The version and signature lookups return a fallback value instead of throwing when
 * the package can't be read.
 */
package com.branobex.edmmusic.ncs.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;

import com.branobex.edmmusic.ncs.R;

import java.security.MessageDigest;

public class PackageUtil {

    /**
     * Opens a store page in the store app, else on the store's web site.
     */
    private static void openStore(Context context, String page) {
        // The store-app scheme is tried first. If no activity handles it, the same page path is
        // opened as a web address. An ActivityNotFoundException from that second start is not
        // caught and reaches the caller.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + page)));
        }
    }

    public static void gotoPlayStore(Context context, String packageName) {
        // A package name x gives the page path details?id=x, which is then used under either
        // scheme.
        openStore(context, "details?id=" + packageName);
    }

    public static void moreApp(Context context) {
        // The publisher's developer page is built from the publisher_id string resource.
        openStore(context, "dev?id=" + context.getString(R.string.publisher_id));
    }

    public static int getVersionCode(Context context, int defaultValue) {
        try {
            // Reads this app's own version code. The default is returned only when the package
            // manager can't find the app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * The Base64 SHA-1 hash of the package's first signing certificate, or "" when it has none.
     */
    public static String getSignatureFromPackageName(Context context, String packageName) {
        try {
            // Only signatures[0] is hashed, so a package with several certificates yields the hash
            // of the first one listed. Any exception, including an unknown package or a missing
            // digest algorithm, returns the same empty string as a package without certificates.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance("SHA");
            return Base64.encodeToString(digest.digest(signatures[0].toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean checkPermissionSMS(Context context, String permission) {
        // Checks whatever permission is passed, for the calling process or this one. Nothing in
        // the body limits it to SMS permissions.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
