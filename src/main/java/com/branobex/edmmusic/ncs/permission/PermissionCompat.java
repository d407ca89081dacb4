/*
 * Thin helpers over the support library's runtime permission calls: checking that every permission
 * in an array is granted, asking whether any of them needs a rationale, requesting the array, and
 * checking the grant results that come back.
 */
package com.branobex.edmmusic.ncs.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionCompat {
    /**
     * Grant results meaning "granted".
     */
    public static final int[] PERMISSION_GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int REQUEST_CODE = 0;

    /**
     * An empty array passes, since no permission is found missing.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // True as soon as one permission needs a rationale; an empty array gives false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void askForPermission(Activity activity, String[] permissions) {
        // Every request uses code 0.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * True when there are results and all of them are granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Empty results count as not granted; {GRANTED, DENIED} also gives false, because one
        // denial is enough.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
