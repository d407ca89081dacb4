/*
 * Window helpers for an activity: switching the translucent status bar flag, and on Lollipop and
 * newer setting the recent-tasks label and colour.
 */
package com.branobex.edmmusic.ncs.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.branobex.edmmusic.ncs.R;

public class ActivityUtil {

    public static void setTranslucentStatusFlag(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Shows the app's name and colour in the recent tasks list.
     */
    public static void setTaskDescription(Activity activity) {
        // setTaskDescription only exists from Lollipop on; older versions get nothing, and the
        // icon is left null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setTaskDescription(new ActivityManager.TaskDescription(activity.getString(R.string.app_name),
                    null, ContextCompat.getColor(activity, R.color.colorPrimary)));
        }
    }
}
