/*
 * Stores the shuffle and repeat modes as enum names in the default shared preferences, giving OFF
 * and NONE when nothing is stored. The switch methods only compute the next mode, so callers must
 * pass it to the matching put method to keep it; QueueItemManager.skip reads the stored modes on
 * each skip.
 */
package com.branobex.edmmusic.ncs.playback;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Shuffle and repeat modes, kept in the default preferences.
 */
public class PlayMode {
    private static final String KEY_SHUFFLE = "play_mode_shuffle";
    private static final String KEY_REPEAT = "play_mode_repeat";

    public enum ShuffleMode {OFF, ON}

    public enum RepeatMode {NONE, REPEAT_ALL, REPEAT_ONE}

    public static ShuffleMode getShuffleMode(Context context) {
        return ShuffleMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SHUFFLE, ShuffleMode.OFF.name()));
    }

    public static void putShuffleMode(Context context, ShuffleMode mode) {
        // apply writes in the background, but the next get already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_SHUFFLE, mode.name()).apply();
    }

    public static ShuffleMode switchShuffleMode(ShuffleMode mode) {
        return mode == ShuffleMode.ON ? ShuffleMode.OFF : ShuffleMode.ON;
    }

    public static RepeatMode getRepeatMode(Context context) {
        return RepeatMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_REPEAT, RepeatMode.NONE.name()));
    }

    public static void putRepeatMode(Context context, RepeatMode mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_REPEAT, mode.name()).apply();
    }

    /**
     * NONE, REPEAT_ALL, REPEAT_ONE, then NONE again.
     */
    public static RepeatMode switchRepeatMode(RepeatMode mode) {
        RepeatMode[] modes = RepeatMode.values();
        // Steps by ordinal and wraps around: REPEAT_ONE has ordinal 2, (2 + 1) % 3 = 0, so NONE
        // follows it.
        return modes[(mode.ordinal() + 1) % modes.length];
    }
}
