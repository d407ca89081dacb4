/*
 * Sets a one-shot wall-clock alarm that broadcasts to this receiver; when it fires, the off-timer
 * preference is cleared and PlaybackService gets ACTION_STOP_CMD. scheduleAlarm and cancelAlarm
 * build the same PendingIntent, so cancel finds the alarm that was set.
 */
package com.branobex.edmmusic.ncs.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branobex.edmmusic.ncs.util.PreferencesUtil;

/**
 * The off timer's alarm: when it fires, the timer is switched off and playback stops.
 */
public class OffTimerReceiver extends BroadcastReceiver {

    private static PendingIntent alarmIntent(Context context) {
        // Same request code and intent each time, so a later schedule replaces the earlier alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, OffTimerReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleAlarm(Context context, int seconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The long multiply avoids int overflow; 1800 seconds gives an alarm 1,800,000 ms from
        // now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, alarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferencesUtil.putEnableOffTimer(context, false);
        context.startService(new Intent(context, PlaybackService.class).setAction(PlaybackService.ACTION_STOP_CMD));
    }
}
