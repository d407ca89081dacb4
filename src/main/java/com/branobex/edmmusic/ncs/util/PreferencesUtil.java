/*
 * Typed getters and setters over the default shared preferences. Each pair is bound to one private
 * key constant, except the audio-effect key, which is public. Setters use apply, so the disk write
 * is queued while later reads see the new value at once. Readers return false, 15 or 0 when a key
 * was never written. The first-launch time has a writer only.
 */
package com.branobex.edmmusic.ncs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and state in the default preferences.
 */
public class PreferencesUtil {
    private static final String APP_OPENED = "app_opened";
    private static final String APP_LAUNCH_FIRST_TIME = "app_launch_first_time";
    private static final String PREMIUM = "enable_premium";
    /**
     * The enabled flag and the timer length are separate keys. Turning the timer off leaves the
     * stored minutes untouched, so the last chosen length survives.
     */
    private static final String OFF_TIMER_ENABLED = "enable_off_timer";
    private static final String OFF_TIMER = "off_timer";
    private static final String START_TIMER = "start_timer";
    /**
     * Also the key of SettingsActivity's switch.
     */
    public static final String AUDIO_EFFECT = "enable_audio_effect";

    /**
     * The preferences are looked up on each call, so the class keeps no state of its own and any
     * Context of the app may be passed.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isAppOpened(Context context) {
        return prefs(context).getBoolean(APP_OPENED, false);
    }

    public static void putAppOpened(Context context, boolean opened) {
        prefs(context).edit().putBoolean(APP_OPENED, opened).apply();
    }

    /**
     * The value is stored as a long in whatever unit the caller passes. Nothing here reads it
     * back.
     */
    public static void putAppLaunchFirstTime(Context context, long time) {
        prefs(context).edit().putLong(APP_LAUNCH_FIRST_TIME, time).apply();
    }

    public static boolean isEnablePremium(Context context) {
        return prefs(context).getBoolean(PREMIUM, false);
    }

    public static void putEnablePremium(Context context, boolean premium) {
        prefs(context).edit().putBoolean(PREMIUM, premium).apply();
    }

    public static boolean isEnableOffTimer(Context context) {
        return prefs(context).getBoolean(OFF_TIMER_ENABLED, false);
    }

    public static void putEnableOffTimer(Context context, boolean enable) {
        prefs(context).edit().putBoolean(OFF_TIMER_ENABLED, enable).apply();
    }

    /**
     * The timer's length in minutes.
     */
    public static long getOffTimer(Context context) {
        // Returns 15 when no length was ever stored.
        return prefs(context).getLong(OFF_TIMER, 15);
    }

    public static void putOffTimer(Context context, long minutes) {
        prefs(context).edit().putLong(OFF_TIMER, minutes).apply();
    }

    public static long getStartTimer(Context context) {
        // Returns 0 when no start time has been stored.
        return prefs(context).getLong(START_TIMER, 0);
    }

    public static void putStartTimer(Context context, long time) {
        prefs(context).edit().putLong(START_TIMER, time).apply();
    }

    public static boolean isAudioEffectEnable(Context context) {
        return prefs(context).getBoolean(AUDIO_EFFECT, false);
    }

    public static void putAudioEffectEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean(AUDIO_EFFECT, enable).apply();
    }
}
